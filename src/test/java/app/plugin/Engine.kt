/*
 * Plays the Flutter engine's part for tests. It builds a started Robolectric activity, attaches
 * the plugin to the engine before the activity (the order Flutter uses) and turns each channel
 * call into a blocking round trip. call waits on a latch while pumping the main looper, so replies
 * posted back to the main thread arrive before the wait ends.
 */
package app.plugin

import android.app.Activity
import android.os.Looper

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Does the Flutter engine's part under Robolectric: attaches a JifenPlugin to the stand-in
 * messenger with the application context, then to an activity, and sends calls as Dart would.
 */
class Engine {
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val messenger = BinaryMessenger()
    val plugin = JifenPlugin()

    init {
        plugin.onAttachedToEngine(FlutterPlugin.FlutterPluginBinding(activity.applicationContext, messenger))
        plugin.onAttachedToActivity(ActivityPluginBinding(activity))
    }

    /** Sends a call on "jifen_plugin" and gives its reply, "error: ...", or NO_REPLY after 3 s. */
    fun call(method: String, arguments: Any? = null): Any? {
        val done = CountDownLatch(1)
        // Stays NO_REPLY if no Result method fires, so a lost reply can be told apart from a null
        // success.
        var reply: Any? = NO_REPLY
        messenger.sendFromDart(CHANNEL, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = result
                done.countDown()
            }

            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                // Errors come back as text, so tests can match on the error code with startsWith.
                reply = "error: $errorCode $errorMessage"
                done.countDown()
            }

            override fun notImplemented() {
                reply = "error: not implemented"
                done.countDown()
            }
        })
        // Some replies come from worker threads, others from tasks posted to the main looper.
        repeat(60) {
            shadowOf(Looper.getMainLooper()).idle()
            // Sixty rounds of up to 50 ms each give the 3 s limit. Idling first runs any
            // main-looper task that would answer, and the wait then covers replies from worker
            // threads.
            if (done.await(50, TimeUnit.MILLISECONDS)) return reply
        }
        return reply
    }

    companion object {
        const val CHANNEL = "jifen_plugin"
        /**
         * A fresh object compared by identity, so no real reply can equal it.
         */
        val NO_REPLY = object {
            override fun toString() = "no reply"
        }
    }
}
