/*
 * Builds ACTION_SEND intents, either pinned to one package or wrapped in a chooser, and answers
 * the Flutter Result exactly once per share. addImage either prepares the intent and lets the
 * caller go on, or answers false itself when the image is missing. start then answers true when an
 * activity took the intent and false when none was found. The target getters give the package
 * names that callers pin shares to.
 */
package app.plugin

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

import androidx.core.content.FileProvider

import io.flutter.plugin.common.MethodChannel.Result

import java.io.File

/**
 * Shares text or an image to an app, given by its package name, or through the system chooser.
 * Each share replies true when it was started, false when the app or the image file is missing.
 */
class ShareHelper {
    fun defaultTarget() = "org.telegram.messenger"

    fun facebookTarget() = "com.facebook.katana"

    fun whatsappTarget() = "com.whatsapp"

    fun shareImage(imagePath: String?, text: String, activity: Activity, target: String, result: Result) {
        val intent = Intent(Intent.ACTION_SEND).setPackage(target)
        // addImage has already answered false here, so returning stops the result from being
        // answered a second time.
        if (!addImage(intent, imagePath, activity, result)) return
        // An empty text adds no extra, so an image share can go out without a caption.
        if (text.isNotEmpty()) intent.putExtra(Intent.EXTRA_TEXT, text)
        start(activity, intent, result)
    }

    fun shareMessage(activity: Activity, msg: String, target: String, result: Result) {
        val intent = Intent(Intent.ACTION_SEND).setPackage(target).setType("text/plain")
        start(activity, intent.putExtra(Intent.EXTRA_TEXT, msg), result)
    }

    /**
     * A null msg still puts EXTRA_TEXT, with a null value. The chooser is not pinned, so it offers
     * every app that takes the type.
     */
    fun shareToSystem(msg: String?, imagePath: String?, activity: Activity, result: Result) {
        val intent = Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, msg)
        if (!addImage(intent, imagePath, activity, result)) return
        start(activity, Intent.createChooser(intent, null), result)
    }

    /** Attaches the image, or sets text/plain without one; replies false when the file is missing. */
    private fun addImage(intent: Intent, imagePath: String?, activity: Activity, result: Result): Boolean {
        // Checked before File is built, so a null or empty path means a text-only share rather
        // than a missing file.
        if (imagePath.isNullOrEmpty()) {
            intent.type = "text/plain"
            return true
        }
        val file = File(imagePath)
        if (!file.exists()) {
            result.success(false)
            return false
        }
        // getUriForFile looks up the provider under this authority and throws
        // IllegalArgumentException for a file outside that provider's roots.
        val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileProvider", file)
        intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
        // Lets the receiving app read the content URI without a storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return true
    }

    private fun start(activity: Activity, intent: Intent, result: Result) {
        try {
            activity.startActivity(intent)
            result.success(true)
        } catch (e: ActivityNotFoundException) {
            result.success(false)
        }
    }
}
