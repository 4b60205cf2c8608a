/*
 * Checks that the R classes in this package resolve, through the application's resources, to the
 * expected string and resource names.
 */
package com.valrinex.proawd

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun theRClassIdsNameTheShippedResources() {
        val resources = RuntimeEnvironment.getApplication().resources
        assertEquals("proawd", resources.getString(`R$string`.app_name))
        // Dropping everything up to the colon leaves type/name, so the check does not depend on
        // the package prefix.
        assertEquals("mipmap/ic_launcher", resources.getResourceName(`R$mipmap`.ic_launcher).substringAfter(':'))
        assertEquals("xml/provider_paths", resources.getResourceName(`R$xml`.provider_paths).substringAfter(':'))
    }
}
