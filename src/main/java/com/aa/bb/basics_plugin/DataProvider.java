/*
 * Handles insert calls on a content provider by routing on the "action" value. Reward and click
 * actions are forwarded as named events through the static eventSender on the main thread.
 * "sendCode" returns a content URI carrying a code read from private shared preferences. Query,
 * delete and update do nothing. eventSender must be assigned before an adReward or adClick insert
 * is posted, since both send methods use it without a null check.
 */
package com.aa.bb.basics_plugin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import common.EventSender;

import java.util.HashMap;
import java.util.Map;

public class DataProvider extends ContentProvider {
    public static EventSender eventSender;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Sends an adReward event only when the values hold a "value" entry, and nothing otherwise.
     * The entry is converted to a string, so an integer 5 is sent as "5".
     */
    public static void sendAdReward(ContentValues contentValues) {
        if (contentValues.get("value") != null) {
            Map<String, String> args = new HashMap<>();
            args.put("value", contentValues.getAsString("value"));
            eventSender.sendEvent("adReward", args);
        }
    }

    /**
     * Unlike sendAdReward, this always sends its event, with an empty map when offerId is absent.
     */
    public static void sendAdClick(ContentValues contentValues) {
        Map<String, String> args = new HashMap<>();
        if (contentValues.get("offerId") != null) {
            args.put("offerId", contentValues.getAsString("offerId"));
        }
        eventSender.sendEvent("adClick", args);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return "DateProvider";
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        String action = contentValues.getAsString("action");
        // When "action" is missing, getAsString returns null and switching on it throws
        // NullPointerException; unrecognised actions reach the final null.
        switch (action) {
            case "adReward":
                // Posting to the main looper runs the send after insert has already returned null,
                // so the caller gets no delivery result.
                new Handler(Looper.getMainLooper()).post(() -> {sendAdReward(contentValues); });
                return null;
            case "adClick":
                new Handler(Looper.getMainLooper()).post(() -> {  sendAdClick(contentValues); });
                return null;
            case "sendCode":
                if (getContext() == null) return null;
                String randomCode = getContext().getSharedPreferences("randomCode", Context.MODE_PRIVATE).getString("random_code", "");
                Log.e("devuser","cccc"+ randomCode);
                if (!randomCode.isEmpty()) {
                    return Uri.parse("content://" + getContext().getPackageName() + "?value=" + randomCode);
                }
                return null;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String s, String[] strings) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
        return 0;
    }
}
