/*
 * Tests the content provider that acts on inserts by their action column. adReward and adClick are
 * forwarded to the first attached plugin's Dart side, with the remaining columns as arguments, and
 * give a null URI. sendCode returns the code saved through save_random_code. Each insert idles the
 * main looper so that forwarded events are recorded before the assertions.
 */
package com.aa.bb.basics_plugin

import android.content.ContentValues
import android.net.Uri
import android.os.Looper

import app.plugin.Engine

import io.flutter.plugin.common.MethodCall

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DataProviderTest {
    private val uri = Uri.parse("content://com.valrinex.proawd.DataProvider")

    init {
        // The first plugin attached keeps the sender for the whole process, as in the app.
        DataProvider.eventSender = null
    }

    private val engine = Engine()
    private val received = mutableListOf<MethodCall>()

    init {
        engine.messenger.setDartListener(Engine.CHANNEL) { received.add(it) }
    }

    private fun insert(vararg values: Pair<String, String>): Uri? {
        val contentValues = ContentValues().apply { values.forEach { put(it.first, it.second) } }
        return engine.activity.contentResolver.insert(uri, contentValues).also {
            // Idling after the insert lets any event the provider posted reach the Dart listener
            // before the test asserts.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun adRewardAndAdClickReachTheFirstAttachedPluginsDartSide() {
        val later = Engine()
        val laterReceived = mutableListOf<MethodCall>()
        later.messenger.setDartListener(Engine.CHANNEL) { laterReceived.add(it) }

        // The action column selects the event and is not forwarded, so value is the only argument
        // left; the insert returns null.
        assertNull(insert("action" to "adReward", "value" to "5"))
        insert("action" to "adClick", "offerId" to "offer-12")
        insert("action" to "adClick")
        assertEquals(listOf("adReward", "adClick", "adClick"), received.map { it.method })
        assertEquals(mapOf("value" to "5"), received[0].arguments)
        assertEquals(mapOf("offerId" to "offer-12"), received[1].arguments)
        // An adClick with no other columns still sends the event, with an empty map.
        assertEquals(emptyMap<String, String>(), received[2].arguments)
        assertTrue(laterReceived.isEmpty())
    }

    @Test
    fun sendCodeReturnsTheSavedRandomCode() {
        // Before any code is saved, sendCode gives null.
        assertNull(insert("action" to "sendCode"))
        engine.call("save_random_code", mapOf("code" to "A7K2Q9"))
        // The saved code comes back as the value query parameter of a URI with the bare authority.
        assertEquals("content://com.valrinex.proawd?value=A7K2Q9", insert("action" to "sendCode").toString())
    }
}
