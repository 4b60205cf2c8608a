/*
 * Drives the plugin end to end through Engine.call, then checks its effects through Robolectric
 * shadows: started intents, the clipboard, content-resolver inserts, toasts, logs and permission
 * requests. JUnit builds a new instance for each test, so each test gets a fresh Engine and
 * activity. Process-wide state, such as the AnalyticsHolder instance and FileProvider's cache,
 * carries over, so it is reset explicitly where a test depends on it.
 */
package app.plugin

import analytics.AnalyticsSdk
import android.Manifest
import android.app.usage.UsageStatsManager
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.CalendarContract
import android.provider.Settings

import androidx.core.content.FileProvider

import java.io.File
import java.util.Calendar

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class JifenPluginTest {
    private val engine = Engine()
    private val app = engine.activity.application

    init {
        // Each test has its own data folder, while FileProvider keeps the roots that it found first.
        ReflectionHelpers.getStaticField<HashMap<*, *>>(FileProvider::class.java, "sCache").clear()
    }

    @Test
    fun getAndroidIdRepliesTheSecureSetting() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
        // The reply is the value put just before, so get_androidId reads the secure setting when
        // it is called.
        assertEquals("9774d56d682e549c", engine.call("get_androidId"))
    }

    @Test
    fun getGaidRepliesOneUuidWithPlayServicesAndAnErrorWithout() {
        // Without the com.google.android.gms package, AdvertisingIdClient throws; the plugin
        // reports this as a gaid_error error, which Engine prefixes with "error: ".
        assertTrue((engine.call("get_gaid") as String).startsWith("error: gaid_error"))
        // Installing a package with this name is all AdvertisingIdClient checks for.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val id = engine.call("get_gaid") as String
        // Lowercase hex in 8-4-4-4-12 groups, the form UUID.toString gives.
        assertTrue(id.matches(Regex("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}")))
        // A second call gives the same ID because AdvertisingIdClient keeps its first Info in a
        // static field.
        assertEquals(id, engine.call("get_gaid"))
    }

    @Test
    fun installApkOpensTheInstallerOnlyForAFileWithContent() {
        // Any non-empty content will do; only emptiness and absence are tested below.
        val apk = File(app.filesDir, "update.apk").apply { writeBytes(byteArrayOf(0x50, 0x4b)) }
        assertEquals(true, engine.call("install_apk", mapOf("path" to apk.path)))
        val intent = shadowOf(engine.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The authority is the app package plus .fileProvider, and the files segment names the
        // provider root that covers filesDir.
        assertEquals("content://com.valrinex.proawd.fileProvider/files/update.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)

        File(app.filesDir, "empty.apk").createNewFile()
        // An existing but empty file and a missing file both reply false.
        assertEquals(false, engine.call("install_apk", mapOf("path" to File(app.filesDir, "empty.apk").path)))
        assertEquals(false, engine.call("install_apk", mapOf("path" to File(app.filesDir, "none.apk").path)))
    }

    @Test
    fun cheatAppRepliesTheCodesOfTheChecksThatTripped() {
        // No check trips on the default Robolectric device, and codes are joined with ", ", so no
        // codes give the empty string.
        assertEquals("", engine.call("cheat_app"))
        // sdk_gphone in the fingerprint trips code 1 and ADB_ENABLED set to 1 trips code 3, while
        // root and VPN stay clear, giving "1, 3".
        ShadowBuild.setFingerprint("google/sdk_gphone64_x86_64/emu64x:14/UE1A/1:user/release-keys")
        Settings.Global.putInt(app.contentResolver, Settings.Global.ADB_ENABLED, 1)
        assertEquals("1, 3", engine.call("cheat_app"))
    }

    @Test
    fun homeActionMovesTheTaskToTheBack() {
        // The reply is not checked; only the shadow's moved-to-back flag is.
        engine.call("home_action")
        assertTrue(shadowOf(engine.activity).isTaskMovedToBack)
    }

    @Test
    fun requestScanAppPermissionOpensUsageAccessSettings() {
        engine.call("requestScanAppPermission")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, intent.action)
        // The mask keeps only the NEW_TASK bit, so other flags on the intent do not affect the
        // check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    @Test
    fun usageStatsOfTheLastDay() {
        // The only change between this call and the next is the usage stats added, so their
        // presence is what turns the reply from false to true.
        assertEquals(false, engine.call("checkScanAppPermission"))
        val now = System.currentTimeMillis()
        // Both timestamps fall within the past day, an hour ago and a second ago. The 42 000 ms in
        // the foreground is the expected checkAppUse reply.
        val stats = UsageStatsBuilder.newBuilder().setPackageName("com.example.game")
            .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now - 1000).setTotalTimeInForeground(42_000).build()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(UsageStatsManager.INTERVAL_BEST, stats)
        assertEquals(true, engine.call("checkScanAppPermission"))
        assertEquals(42_000L, engine.call("checkAppUse", mapOf("packageName" to "com.example.game")))
        // A package with no stats gives 0 as a Long, not null or an error.
        assertEquals(0L, engine.call("checkAppUse", mapOf("packageName" to "com.example.other")))
    }

    @Test
    fun sendMessageToAppOpensTheChosenAppWithTheTextOnTheClipboard() {
        // appTarget 1 picks the default target package. messageId becomes the telegram.me path,
        // and userId and msg are joined on the clipboard as "userId:u7\nhi".
        engine.call("sendMessageToApp", mapOf("appTarget" to 1, "userId" to "u7", "msg" to "hi", "messageId" to "support"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("org.telegram.messenger", intent.`package`)
        assertEquals("https://telegram.me/support", intent.dataString)
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("userId:u7\nhi", clipboard.primaryClip!!.getItemAt(0).text)

        engine.call("sendMessageToApp", mapOf("appTarget" to 4, "msg" to "hi"))
        // appTarget 4 starts no activity at all.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun biEventTracksThroughTheAnalyticsInstanceHandedIn() {
        val args = mapOf("elementName" to "sign_in", "parameters" to mapOf("day" to 3, "source" to "home"))
        // With no analytics instance, bi_event has nothing to track through, so nothing is logged.
        AnalyticsHolder.instance.init(null)
        engine.call("bi_event", args)
        assertTrue(ShadowLog.getLogsForTag(AnalyticsSdk.TAG).isEmpty())

        AnalyticsHolder.instance.init(AnalyticsSdk())
        engine.call("bi_event", args)
        val logs = ShadowLog.getLogsForTag(AnalyticsSdk.TAG)
        assertEquals(1, logs.size)
        // AnalyticsSdk.track logs the name, a space, then the JSON, so splitting at the first
        // space separates them.
        val (name, json) = logs[0].msg.split(" ", limit = 2)
        assertEquals("sign_in", name)
        val properties = org.json.JSONObject(json)
        // Exactly the two parameters are sent; elementName is not copied into the properties.
        assertEquals(2, properties.length())
        assertEquals(3, properties.getInt("day"))
        assertEquals("home", properties.getString("source"))
    }

    @Test
    fun calendarMethodsAskForThePermissionWithoutIt() {
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        // Removing WRITE_CALENDAR from the package's requested permissions makes both calendar
        // calls ask for it instead of inserting.
        info.requestedPermissions = info.requestedPermissions!!.filter { it != Manifest.permission.WRITE_CALENDAR }.toTypedArray()
        engine.call("add_kyc_reward_calendar", mapOf("calendar_title" to "KYC", "calendar_desc" to "d"))
        engine.call("addCalendar", mapOf("calendar_title" to "KYC", "calendar_desc" to "d", "calendar_time" to 1L))
        // No insert at all, not even an event without its reminder.
        assertTrue(shadowOf(app.contentResolver).insertStatements.isEmpty())
        val request = shadowOf(engine.activity).lastRequestedPermission
        // Only WRITE_CALENDAR is requested, with no other permission alongside it.
        assertEquals(listOf(Manifest.permission.WRITE_CALENDAR), request.requestedPermissions.toList())
    }

    @Test
    fun addKycRewardCalendarAddsADailyEventAtElevenWithAnAlert() {
        engine.call("add_kyc_reward_calendar", mapOf("calendar_title" to "KYC reward", "calendar_desc" to "Claim it"))
        // The first two inserts are, in order, the event and then its reminder.
        val (event, reminder) = shadowOf(app.contentResolver).insertStatements
        assertEquals(CalendarContract.Events.CONTENT_URI, event.uri)
        assertEquals("KYC reward", event.contentValues.getAsString(CalendarContract.Events.TITLE))
        assertEquals("FREQ=DAILY", event.contentValues.getAsString(CalendarContract.Events.RRULE))
        // Read in the default time zone, so the check is 11:00 local time on whatever date the
        // plugin chose.
        val start = Calendar.getInstance().apply { timeInMillis = event.contentValues.getAsLong(CalendarContract.Events.DTSTART) }
        assertEquals(11, start[Calendar.HOUR_OF_DAY])
        assertEquals(0, start[Calendar.MINUTE])
        assertEquals(CalendarContract.Reminders.CONTENT_URI, reminder.uri)
        // MINUTES 0 makes the alert fire at the event start.
        assertEquals(0, reminder.contentValues.getAsInteger(CalendarContract.Reminders.MINUTES))
        // The toast text is the fixed word success.
        assertEquals("success", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addCalendarAddsTheEventWithAReminderFiveMinutesBefore() {
        // A fixed epoch-millisecond start that is passed through unchanged, so no time-zone
        // arithmetic is involved.
        val time = 1_767_261_600_000L
        engine.call("addCalendar", mapOf("calendar_title" to "Draw", "calendar_desc" to "d", "calendar_time" to time,
            "calendar_end_time" to time + 1_800_000))
        val (event, reminder) = shadowOf(app.contentResolver).insertStatements
        assertEquals(time, event.contentValues.getAsLong(CalendarContract.Events.DTSTART))
        assertEquals(time + 1_800_000, event.contentValues.getAsLong(CalendarContract.Events.DTEND))
        assertEquals(5, reminder.contentValues.getAsInteger(CalendarContract.Reminders.MINUTES))
        // The reminder refers to its event by id 1, the id of the first insert into this fresh
        // resolver.
        assertEquals(1L, reminder.contentValues.getAsLong(CalendarContract.Reminders.EVENT_ID))
    }

    @Test
    fun shareImageSendsItToTheChosenApp() {
        val image = File(app.filesDir, "invite.png").apply { writeBytes(byteArrayOf(1)) }
        // The intent is pinned to the package whatsappTarget gives. msg becomes EXTRA_TEXT and
        // imgPath becomes the streamed content URI.
        assertEquals(true, engine.call("shareToWhatsapp", mapOf("msg" to "Join me", "imgPath" to image.path)))
        val intent = shadowOf(engine.activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, intent.action)
        assertEquals("com.whatsapp", intent.`package`)
        assertEquals("content://com.valrinex.proawd.fileProvider/files/invite.png",
            intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString())
        assertEquals("Join me", intent.getStringExtra(Intent.EXTRA_TEXT))

        // Without msg, the image share still starts, this time pinned to facebookTarget's package.
        assertEquals(true, engine.call("shareToFacebook", mapOf("imgPath" to image.path)))
        assertEquals("com.facebook.katana", shadowOf(engine.activity).nextStartedActivity.`package`)
    }

    @Test
    fun shareRepliesFalseWhenTheAppOrTheImageIsMissing() {
        // With this set, startActivity throws ActivityNotFoundException when no activity resolves,
        // so the uninstalled target app gives false.
        shadowOf(app).checkActivities(true)
        assertEquals(false, engine.call("shareToTelegram", mapOf("msg" to "Join me")))
        // The image path does not exist, so addImage answers false before any start is tried.
        assertEquals(false, engine.call("shareToSystem", mapOf("msg" to "Join me", "imgPath" to "/no/such.png")))
    }

    @Test
    fun reviewAppRepliesFalseWithoutPlayStore() {
        // With no Play Store on the test device, the reply is false.
        assertEquals(false, engine.call("reviewApp"))
    }
}
