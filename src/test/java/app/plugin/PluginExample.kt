/*
 * Replays a scripted sequence against one Engine and prints each reply and each call the plugin
 * pushes back to Dart, so the output reads as a transcript. Setup must come before the first call:
 * the analytics instance is installed before the Engine attaches the plugin, and the Play services
 * package is added so that get_gaid gets an ID rather than an error.
 */
package app.plugin

import analytics.AnalyticsSdk
import android.content.ContentValues
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper

import java.io.File

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The start: runs the plugin as the app does, on the JSON list of calls in the file given as
 * -Dcalls. {"method": M, "args": {...}} is sent on "jifen_plugin" as the Dart side sends it;
 * {"insert": {...}} is inserted into DataProvider as another app would.
 *
 *     mvn -q test -Dtest=PluginExample -Dcalls=src/test/resources/calls.json
 */
@RunWith(RobolectricTestRunner::class)
class PluginExample {
    @Test
    fun run() {
        AnalyticsHolder.instance.init(AnalyticsSdk())
        val engine = Engine()
        // The device has Google Play services, which the advertising ID needs.
        shadowOf(engine.activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // Sends Android Log output to stdout, so tracked analytics events appear in the
        // transcript.
        ShadowLog.stream = System.out
        // Each call the plugin sends to Dart is printed as it arrives, between the replies.
        engine.messenger.setDartListener(Engine.CHANNEL) { println("dart <- ${it.method} ${it.arguments}") }
        // A missing -Dcalls gives null, and File then throws NullPointerException before any call
        // runs.
        val entries = JSONArray(File(System.getProperty("calls")).readText())
        for (i in 0 until entries.length()) {
            val entry = entries.getJSONObject(i)
            val insert = entry.optJSONObject("insert")
            // An entry with an insert object is inserted. Any other entry must have a method
            // string, or getString throws.
            if (insert != null) {
                val values = ContentValues()
                // getString turns numbers into text, so {"value": 5} is inserted as "5".
                insert.keys().forEach { values.put(it, insert.getString(it)) }
                val uri = engine.activity.contentResolver.insert(Uri.parse("content://com.valrinex.proawd.DataProvider"), values)
                // Idling runs tasks that the insert posted to the main looper, so their Dart calls
                // print before this line.
                shadowOf(Looper.getMainLooper()).idle()
                println("insert $insert -> $uri")
            } else {
                val method = entry.getString("method")
                // A missing args key gives null from opt, so the call is sent with null arguments.
                println("$method -> ${engine.call(method, fromJson(entry.opt("args")))}")
            }
        }
    }

    /** JSON objects as maps, arrays as lists, whole numbers as Integer or Long. */
    private fun fromJson(value: Any?): Any? = when (value) {
        is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
        is JSONArray -> (0 until value.length()).map { fromJson(value.get(it)) }
        // A JSON null inside args becomes a Kotlin null rather than the JSONObject.NULL marker.
        JSONObject.NULL -> null
        else -> value
    }
}
