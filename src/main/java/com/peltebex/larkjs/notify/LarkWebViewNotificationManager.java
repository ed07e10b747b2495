package com.peltebex.larkjs.notify;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.blankj.utilcode.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Pushes app events to every open LarkWebView, and keeps the last messages handed to pages so a
 * test or driver can read them (getSentToPage).
 */
public class LarkWebViewNotificationManager {

    private static final String TAG = "LarkWebViewNotify";

    /**
     * The page function that receives handlePushEvent's object.
     */
    public static final String PUSH_EVENT_NAME = "larkjs.pushEvent";

    private static final int MAX_KEPT = 50;

    private static final LinkedList<String> sSentToPage = new LinkedList<>();

    /**
     * @param json e.g. {"groupId":"12","groupName":"Living room"}; reaches the pages as
     *             larkjs.pushEvent(params).
     */
    public static void handlePushEvent(String json) {
        try {
            JSONObject push = new JSONObject();
            push.put("name", PUSH_EVENT_NAME);
            push.put("params", new JSONObject(json));
            Intent intent = new Intent("LARKCOMMON_CALL_TO_LARKJS");
            intent.putExtra("data", push.toString());
            LocalBroadcastManager.getInstance(Utils.getApp()).sendBroadcast(intent);
        } catch (JSONException e) {
            Log.e(TAG, "handlePushEvent: not a JSON object " + json, e);
        }
    }

    /**
     * Called by LarkWebView for each message it evaluates into its page.
     */
    public static void recordSentToPage(String data) {
        synchronized (sSentToPage) {
            sSentToPage.add(data);
            if (sSentToPage.size() > MAX_KEPT) {
                sSentToPage.removeFirst();
            }
        }
    }

    /**
     * The last messages (oldest first) sent to pages, at most 50.
     */
    public static List<String> getSentToPage() {
        synchronized (sSentToPage) {
            return new ArrayList<>(sSentToPage);
        }
    }
}
