/*
 * Tests which broadcast BroadcastHelper picks for a badge update. It sends the generic badge
 * action when a receiver takes it, otherwise the given intent's own action, each aimed at the
 * receiver's package. It throws BadgeException when neither action resolves.
 */
package plugin.badge

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter

import badger.BadgeException

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BroadcastHelperTest {
    private val app = RuntimeEnvironment.getApplication()
    private val badge = Intent("android.intent.action.BADGE_COUNT_UPDATE").putExtra("badge_count", 3)

    /** With a launcher receiver for action only, sends the badge and gives the one broadcast sent. */
    private fun sendWithLauncherFor(action: String): Intent {
        val launcher = ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver")
        shadowOf(app.packageManager).addReceiverIfNotPresent(launcher)
        // The receiver answers only this action, so the broadcast that goes out shows which action
        // the helper chose.
        shadowOf(app.packageManager).addIntentFilterForReceiver(launcher, IntentFilter(action))
        BroadcastHelper.sendBadgeUpdate(app, badge)
        // single() fails unless exactly one broadcast was sent, so the helper uses only one
        // action.
        val sent = shadowOf(app).broadcastIntents.single()
        assertEquals(action, sent.action)
        assertEquals("com.example.launcher", sent.`package`)
        return sent
    }

    @Test
    fun sendsTheGenericBadgeActionFirst() {
        val sent = sendWithLauncherFor("me.leolin.shortcutbadger.BADGE_COUNT_UPDATE")
        // The badge_count of 3 from the given intent is carried over to the generic action.
        assertEquals(3, sent.getIntExtra("badge_count", 0))
    }

    @Test
    fun fallsBackToTheGivenIntent() {
        sendWithLauncherFor("android.intent.action.BADGE_COUNT_UPDATE")
    }

    @Test
    fun throwsWhenNoReceiverResolves() {
        // No receiver is registered in this test, so neither action resolves.
        assertThrows(BadgeException::class.java) { BroadcastHelper.sendBadgeUpdate(app, badge) }
    }
}
