/*
 * Connects a Flutter method channel named jifen_plugin to Android services: device identifiers,
 * usage statistics, calendar inserts, APK installation, sharing, analytics tracking and in-app
 * review. Each Flutter call arrives at onMethodCall, which dispatches on the method name, reads
 * arguments from the call, and replies through result, performs a side effect, or both. The
 * application context comes from engine attachment and the activity from activity attachment, so
 * the cases that use the activity only act while one is attached. Some cases finish on a worker
 * thread or a task callback and reply from there instead of inside onMethodCall.
 */
package app.plugin

import android.Manifest
import android.app.Activity
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import android.provider.Settings
import android.text.format.DateUtils
import android.util.Log
import android.widget.Toast

import androidx.core.content.FileProvider

import com.aa.bb.basics_plugin.DataProvider
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.play.core.review.ReviewManagerFactory

import common.EventSender

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.File
import java.util.Calendar

import kotlin.concurrent.thread

import org.json.JSONException
import org.json.JSONObject

/**
 * Two lifecycles feed state that onMethodCall reads: context is set once on engine attach, while
 * activity is cleared and replaced as activities detach and reattach.
 */
class JifenPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    /**
     * Assigned in onAttachedToEngine before the handler is registered; the event sender lambda
     * installed there reads this property each time it sends, so it sees the current channel.
     */
    private lateinit var channel: MethodChannel

    /**
     * Application context, so activities started from it need FLAG_ACTIVITY_NEW_TASK, as
     * requestScanAppPermission and shareToApp set; most cases are wrapped in context?.let and do
     * nothing while it is null.
     */
    private var context: Context? = null

    /**
     * Non-null only between onAttachedToActivity or onReattachedToActivityForConfigChanges and the
     * matching detach callback.
     */
    private var activity: Activity? = null

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "get_androidId" -> {
                context?.let { ctx ->
                    val androidId = Settings.Secure.getString(
                        ctx.contentResolver,
                        Settings.Secure.ANDROID_ID
                    )
                    // Replies with the Settings.Secure ANDROID_ID string read through the
                    // application's content resolver.
                    result.success(androidId)
                }
            }
            "get_gaid"->{
                // fetchAdvertisingId replies from its worker thread: the ID, or an error when the
                // lookup fails.
                context?.let { ctx ->
                    fetchAdvertisingId(ctx, { e -> result.error("gaid_error", e.toString(), null) }){
                        result.success(it)
                    }
                }
            }
            "install_apk"->{
                context?.let { ctx ->
                   val path = call.argument<String>("path")!!
                    val file = File(path)
                    installApk(ctx,file,result)
                }
            }
            "cheat_app"-> {
                context?.let { ctx ->
                    val device = DeviceCheck.create(ctx)
                    // The reply is sent from the runChecks callback, and the codes are joined with
                    // the default ", " separator, so codes a and b arrive as "a, b".
                    device.runChecks { codes ->
                        Log.e("devlog", "code====${codes.joinToString()}")
                        result.success(codes.joinToString())
                    }
                }

            }
            "custom_web_header"->{
                context?.let { ctx ->
                    Log.e("devlog","custom_header====${call.argument<String>("packageName")}")
                    val prefs = ctx.getSharedPreferences("webview_config", Context.MODE_PRIVATE)
                    prefs.edit().apply {
                        // The value stored is the packageName argument, kept under custom_header
                        // in the webview_config preferences file.
                        putString("custom_header", call.argument<String>("packageName"))
                        apply()
                    }
                }


            }
            "home_action"->{
                // Passing true moves the whole task to the background even when this activity is
                // not the task root, rather than finishing it.
                activity?.moveTaskToBack(true)
            }
            "save_random_code"->{
                context?.let { ctx ->
                    val prefs = ctx.getSharedPreferences("randomCode", Context.MODE_PRIVATE)
                    prefs.edit().apply {
                        // A missing code argument makes putString store null, which removes the
                        // random_code key instead of saving a value.
                        putString("random_code", call.argument<String>("code"))
                        apply()
                    }
                }
            }
            "requestScanAppPermission"->{
                context?.let { ctx ->
                    try {
                        val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS).apply {
                            // NEW_TASK is needed because ctx is the application context; any
                            // failure to open the usage access screen is only printed.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        ctx.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            "checkScanAppPermission"->{
                // Replies true or false using the same 24-hour query that hasUsageAccess makes.
                context?.let { ctx ->
                    result.success(hasUsageAccess(ctx))
                }
            }
            "checkAppUse"->{
                context?.let { ctx ->
                    val packageName = call.argument<String>("packageName")
                    // 查询 App 使用时长并返回给 Flutter
                    val usageTime = getUsageTimeMillis(ctx, packageName?:"")
                    // Replies with the foreground milliseconds that getUsageTimeMillis summed over
                    // the past day for the given package.
                    result.success(usageTime)
                }
            }
            "sendMessageToApp" -> {
                context?.let { ctx ->
                    val appTarget = call.argument<Int>("appTarget") ?: 0
                    val userId = call.argument<String>("userId") ?: ""
                    val msg = call.argument<String>("msg") ?: ""
                    val messageId = call.argument<String>("messageId") ?: ""
                    shareToApp(ctx, appTarget, userId, messageId, msg)

                }
            }
            "bi_event"->{
                context?.let { ctx ->
                    try {
                        val parametersMap = call.argument<Map<String, Any>>("parameters")
                        val jsonObject = JSONObject()
                        // Each parameter pair is copied into the JSON object; a null or empty map
                        // leaves the object empty, and it is still tracked.
                        parametersMap?.takeIf { it.isNotEmpty() }?.let { map ->
                            for ((key, value) in map) {
                                jsonObject.put(key, value)
                            }
                        }
                        // This return leaves onMethodCall itself, because let is inline, so
                        // nothing is tracked when the analytics holder has no SDK.
                        val dataeyeAnalytics = AnalyticsHolder.instance.sdk() ?: return
                        dataeyeAnalytics.track(call.argument<String>("elementName") ?: "", jsonObject)
                    }catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            }
            "add_kyc_reward_calendar"->{
                context?.let { ctx ->
                    if(ctx.packageManager.checkPermission(Manifest.permission.WRITE_CALENDAR,ctx.packageName) ==PackageManager.PERMISSION_GRANTED){
                        val title = call.argument<String>("calendar_title")
                        val desc = call.argument<String>("calendar_desc")
                        if (addDailyCalendarEvent(ctx ,title,desc)) {
                            Toast.makeText(ctx, "success", Toast.LENGTH_SHORT).show()
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Request code 1 asks for calendar write access through the activity;
                            // the event is not added during this call, so the caller must call
                            // again once access is granted.
                            activity?.requestPermissions(arrayOf(Manifest.permission.WRITE_CALENDAR), 1)
                        }
                    }
                }
            }
            "addCalendar"->{
                context?.let { ctx ->
                    if(ctx.packageManager.checkPermission(Manifest.permission.WRITE_CALENDAR,ctx.packageName) ==PackageManager.PERMISSION_GRANTED){
                        val title = call.argument<String>("calendar_title")
                        val desc = call.argument<String>("calendar_desc")
                        // A missing start time becomes 0 and a missing end time falls back to the
                        // start, so passing only calendar_time = 1000 gives an event from 1000 to
                        // 1000.
                        val startTime = call.argument<Long>("calendar_time")?:0L
                        val endTime= call.argument<Long>("calendar_end_time")?:startTime
                        addCalendarEvent(ctx ,title,desc,startTime,endTime)
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            activity?.requestPermissions(arrayOf(Manifest.permission.WRITE_CALENDAR), 1)
                        }
                    }

                }
            }
            "shareToTelegram"->{
                context?.let { ctx ->
                    activity?.let { act->
                        val shareHelper = ShareHelper()
                        val image = call.argument<String>("imgPath")
                        // A non-empty image path is shared with empty text; otherwise the required
                        // msg argument is shared as text, and its !! throws when msg is missing.
                        if (!image.isNullOrEmpty()) {
                            shareHelper.shareImage(image,  "", act, shareHelper.defaultTarget(),result)
                        } else {
                            shareHelper.shareMessage(act,call.argument<String>("msg")!!,  shareHelper.defaultTarget() ,result)
                        }

                    }
                }
            }
            "shareToSystem"->{
                context?.let { ctx ->
                    activity?.let { act->
                        val shareHelper = ShareHelper()
                        val image = call.argument<String>("imgPath")
                        // The msg and imgPath arguments are passed on as they are, either of them
                        // possibly null.
                        shareHelper.shareToSystem(call.argument<String>("msg"),image,act,result)
                    }
                }
            }
            "shareToFacebook"->{
                context?.let { ctx ->
                    activity?.let { act->
                        val shareHelper = ShareHelper()
                        val image = call.argument<String>("imgPath")
                        if (!image.isNullOrEmpty()) {
                            shareHelper.shareImage(image,  "", act, shareHelper.facebookTarget(),result)
                        } else {
                            shareHelper.shareMessage(act,call.argument<String>("msg")!!,  shareHelper.facebookTarget() ,result)
                        }

                    }
                }
            }
            "shareToWhatsapp"->{
                context?.let { ctx ->
                    activity?.let { act->
                        val shareHelper = ShareHelper()
                        val image = call.argument<String>("imgPath")
                        // The image path may be null here, and msg is required.
                        shareHelper.shareImage(image, call.argument<String>("msg")!!,  act, shareHelper.whatsappTarget(),result)
                    }
                }
            }
            "reviewApp"->{
                context?.let { ctx ->
                    val manager = ReviewManagerFactory.create(ctx)
                    val request = manager.requestReviewFlow()
                    // Requesting the review flow is asynchronous; the result is answered from this
                    // completion listener.
                    request.addOnCompleteListener { task ->
                        if(task.isSuccessful){
                            val reviewInfo = task.result
                            activity?.let {
                                // The reply is true once the launched flow completes, whether or
                                // not a review was submitted, and nothing is sent when no activity
                                // is attached at that moment.
                                val flow = manager.launchReviewFlow(it, reviewInfo)
                                flow.addOnCompleteListener { _ ->
                                    result.success(true)
                                }
                            }

                        }else{
                            // A failed review-flow request replies false.
                            result.success(false)
                        }

                    }
                }

            }
        }
    }

    /**
     * Adds a daily repeating one-hour event starting today at 11:00, with an alert at start time.
     * Returns false when the event or its reminder could not be added.
     */
    fun addDailyCalendarEvent(context: Context, title: String?, description: String?): Boolean {
        try {
            val cr: ContentResolver = context.getContentResolver()
            val event = ContentValues()
            event.put(CalendarContract.Events.CALENDAR_ID, 1) // 主日历的ID通常为1
            event.put(CalendarContract.Events.TITLE, title)
            event.put(CalendarContract.Events.DESCRIPTION, description)

            // 设置事件开始和结束时间
            val calendar = Calendar.getInstance()
            // Only the hour, minute and second are set, so the start keeps today's date; for
            // example, 11:00:00 plus HOUR_IN_MILLIS (3,600,000 ms) ends at 12:00:00.
            calendar[Calendar.HOUR_OF_DAY] = 11 // 设置开始时间为上午11点
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            val startTime = calendar.timeInMillis
            event.put(CalendarContract.Events.DTSTART, startTime)
            val endTime: Long = startTime + DateUtils.HOUR_IN_MILLIS // 假设事件持续1小时
            event.put(CalendarContract.Events.DTEND, endTime)
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "CST") // 设置时区
            // 设置事件为每天重复
            event.put(CalendarContract.Events.RRULE, "FREQ=DAILY")

            // Inserting the event returns the new row's URI, whose last path segment is read below
            // as the event ID.
            val uri: Uri? = cr.insert(CalendarContract.Events.CONTENT_URI, event)

            // 获取事件ID
            val eventID: Long = uri!!.lastPathSegment!!.toLong()

            // 添加提醒
            val calreminder = ContentValues()
            // A null URI or a non-numeric last segment throws before this reminder is built; the
            // catch below then returns false.
            calreminder.put(CalendarContract.Reminders.EVENT_ID, eventID)
            calreminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            calreminder.put(CalendarContract.Reminders.MINUTES, 0) // 准时提醒
            // The reminder row is linked to the event only through EVENT_ID; the result of this
            // insert is not inspected.
            cr.insert(CalendarContract.Reminders.CONTENT_URI, calreminder)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }
    /**
     * Adds a single, non-repeating event between the given epoch-millisecond times, with an alert
     * five minutes before the start; nothing is returned to the caller.
     */
    fun addCalendarEvent(context: Context, title: String?, description: String?, startTime: Long, endTime: Long) {
        try {
            val cr: ContentResolver = context.getContentResolver()
            val event = ContentValues()
            event.put(CalendarContract.Events.CALENDAR_ID, 1) // 主日历的ID通常为1
            event.put(CalendarContract.Events.TITLE, title)
            event.put(CalendarContract.Events.DESCRIPTION, description)
            event.put(CalendarContract.Events.DTSTART, startTime)
            event.put(CalendarContract.Events.DTEND, endTime)
            event.put(CalendarContract.Events.EVENT_TIMEZONE, "CST") // 设置时区
            val uri: Uri? = cr.insert(CalendarContract.Events.CONTENT_URI, event)

            // 获取事件ID
            val eventID: Long = uri!!.lastPathSegment!!.toLong()

            // 添加提醒
            val calreminder = ContentValues()
            calreminder.put(CalendarContract.Reminders.EVENT_ID, eventID)
            calreminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
            // Any failure, including a null insert uri, is only printed.
            calreminder.put(CalendarContract.Reminders.MINUTES, 5) // 提前5分钟提醒
            cr.insert(CalendarContract.Reminders.CONTENT_URI, calreminder)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * A non-empty list of usage buckets for the last 24 hours counts as granted access, because
     * queryUsageStats yields an empty list when the app lacks usage access.
     */
    fun hasUsageAccess(context: Context): Boolean {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
        val endTime = System.currentTimeMillis()
        val startTime = endTime - DateUtils.DAY_IN_MILLIS // 获取最近24小时的数据

        val stats: List<UsageStats> = usageStatsManager?.queryUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            startTime,
            endTime
        )!!
        return stats.size > 0
    }
    /**
     * Runs the blocking advertising ID lookup on a new thread, so both callbacks run off the main
     * thread.
     */
    fun fetchAdvertisingId(context: Context, onError: (Exception) -> Unit, callback: (String) -> Unit) {
        thread {
            // Stays null when the lookup throws, so after onError neither branch below calls
            // callback; when the returned info has a null ID, neither callback is called.
            var adInfo: AdvertisingIdClient.Info? = null
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: Exception) {
                onError(e)
            }

            if (adInfo != null) {
                val advertisingId: String? = adInfo.id
                if (advertisingId != null) {
                    callback(advertisingId)
                }
            }

        }


    }
    /**
     * Sums totalTimeInForeground over every bucket of the last 24 hours that matches packageName;
     * for example, buckets of 60,000 and 30,000 ms give 90,000.
     */
    fun getUsageTimeMillis(context: Context, packageName: String): Long {
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
        val endTime = System.currentTimeMillis()
        val startTime = endTime - DateUtils.DAY_IN_MILLIS // 获取最近24小时的数据

        // 查询过去24小时的使用统计数据
        val stats: List<UsageStats> = usageStatsManager?.queryUsageStats(
            UsageStatsManager.INTERVAL_BEST,
            startTime,
            endTime
        )!!
        // 查找指定包名的使用情况
        var totalTime = 0L
        for (usageStats in stats) {
            // Every bucket of the package is added.
            if (usageStats.packageName == packageName) {
                totalTime += usageStats.totalTimeInForeground  // 使用时长（毫秒）
            }
        }
        return totalTime  // 如果找不到该应用的数据，返回0
    }
    /**
     * Replies false without starting anything when the file is null, missing or empty; otherwise
     * it opens the package installer on the file and replies true once the activity is started.
     */
    fun installApk(context: Context, file: File?, result: Result?) {
        val fileExists = file?.exists()?:false
        if (!fileExists || (file?.length() ?: 0L) <= 0) {
            result?.success(false)
            return
        }
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // From Android N on, the file is exposed through a FileProvider URI whose authority is the
        // package name plus ".fileProvider", and read access is granted to the receiving app;
        // earlier versions use a plain file URI.
        val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            FileProvider.getUriForFile(context, context.packageName + ".fileProvider", file!!)
        } else {
            Uri.fromFile(file!!)
        }
        intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
        // Requires an attached activity; the !! throws when there is none.
        activity!!.startActivity(intent)
        result?.success(true)
    }

    /**
     * Builds a view intent for the messaging app selected by appTarget 0 to 3, each carrying the
     * text "userId:<userId>" followed by a newline and msg; any other value returns without doing
     * anything.
     */
    fun shareToApp(context: Context, appTarget: Int, userId: String, messageId: String, msg: String) {
        val intent: Intent = when (appTarget) {
            0 -> { // WhatsApp
                Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    `package` = "com.whatsapp"
                    // For target 0 the text travels in the URL, encoded with Uri.encode, and
                    // messageId is used as the phone parameter.
                    data = Uri.parse("https://api.whatsapp.com/send?phone=$messageId&text=${Uri.encode("userId:$userId\n$msg")}")
                }
            }
            1 -> { // Telegram
                // For targets 1 to 3 the text is not placed in the intent; it is copied to the
                // clipboard, and messageId only forms the link path.
                copyToClipboard(context, "userId:$userId\n$msg")
                Intent(Intent.ACTION_VIEW).apply {
                    `package` = "org.telegram.messenger"
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    data = Uri.parse("https://telegram.me/$messageId")
                }
            }
            2 -> { // Facebook
                copyToClipboard(context, "userId:$userId\n$msg")
                Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    `package` = "com.facebook.orca"
                    data = Uri.parse("https://m.me/$messageId")
                }
            }
            3 -> { // KakaoTalk
                Intent(Intent.ACTION_VIEW).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    `package` = "com.kakao.talk"
                }.also {
                    // This target has no data URI, so the clipboard copy is the only way the text
                    // reaches the app.
                    copyToClipboard(context, "userId:$userId\n$msg")
                }
            }
            else -> {
                return
            }
        }

        try {
            // Any exception from starting the activity, such as when no app handles the intent, is
            // ignored.
            context.startActivity(intent)
        } catch (e: Exception) {
        }
    }


    fun copyToClipboard(context: Context, text: String) {
        // Replaces the current primary clip with a plain-text clip labelled "message".
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("message", text)
        clipboard.setPrimaryClip(clip)
    }

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        // The channel is created before the event sender and the call handler are set up, since
        // both use it.
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "jifen_plugin")
        // The event sender is only installed when none exists yet, so an earlier one is kept and
        // keeps sending through this plugin's channel property.
        if (DataProvider.eventSender == null) {
            DataProvider.eventSender = EventSender { method, args -> channel.invokeMethod(method, args) }
        }
        // Context is taken from the engine binding, so it is set before any call can reach the
        // handler registered below.
        context = flutterPluginBinding.applicationContext
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Stops delivery of Flutter calls; context and the event sender stay set.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // Replaces any earlier activity so that activity-dependent cases use the current one.
        activity = binding.activity
    }

    /**
     * The activity is dropped while a configuration change recreates it, and the new one is taken
     * on reattach.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        // After a full detach, cases that need an activity skip their work, and installApk throws
        // on its !!.
        activity = null
    }

}
