package com.peltebex.larkjs;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peltebex.larkjs.bridge.param.LarkJavaScriptMode;
import com.peltebex.larkjs.notify.LarkWebViewNotificationManager;

/**
 * WebView for the app's H5 pages (local assets, product pages under the products folder, remote
 * pages) with the page bridge:
 * <ul>
 * <li>page → app: the page calls {@code window.LarkNative.postMessage(JSON.stringify(
 * {name:"larkjs.notify.device.get.properties", jscallback:"cb1", params:{…}}))}; the text is sent
 * as the local broadcast "LARKJS_CALL_TO_LARKCOMMON" with extra "data".</li>
 * <li>app → page: every local broadcast "LARKCOMMON_CALL_TO_LARKJS" carries a JSON "data" with
 * "params" and either "jscallback" (an answer) or "name" (a push); the page function of that name
 * (a dotted path from window) is called with the params.</li>
 * <li>page → app screens: a message whose name starts with "larkjs.navigate." is not broadcast;
 * it goes to the OnNavigateListener on the main thread: "larkjs.navigate.deviceMore" {dsn},
 * "larkjs.navigate.timerList" {dsn, type 0 normal / 1 cycle, actionName, schPredicate},
 * "larkjs.navigate.deviceGroupMore" {groupId, groupName}.</li>
 * </ul>
 */
public class LarkWebView extends WebView {

    private static final String TAG = "LarkWebView";

    public static final String ACTION_JS_TO_NATIVE = "LARKJS_CALL_TO_LARKCOMMON";
    public static final String ACTION_NATIVE_TO_JS = "LARKCOMMON_CALL_TO_LARKJS";
    public static final String JS_INTERFACE_NAME = "LarkNative";
    public static final String NAVIGATE_PREFIX = "larkjs.navigate.";

    /**
     * Opens the app screen a page asks for.
     */
    public interface OnNavigateListener {
        void onNavigate(String name, LarkJavaScriptMode message);
    }

    private OnNavigateListener onNavigateListener;

    private BroadcastReceiver nativeToJsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendToPage(intent.getStringExtra("data"));
        }
    };

    private boolean receiverRegistered;

    public LarkWebView(Context context) {
        super(context);
        init();
    }

    public LarkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LarkWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setAllowUniversalAccessFromFileURLs(true);
        // Links open inside this view, not in a browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new JsBridge(), JS_INTERFACE_NAME);

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(nativeToJsReceiver, new IntentFilter(ACTION_NATIVE_TO_JS));
        receiverRegistered = true;
    }

    /**
     * Calls the page function named by the message's jscallback (an answer) or name (a push) with
     * its params. Runs on the main thread.
     */
    public void sendToPage(String data) {
        if (data == null) {
            return;
        }
        LarkWebViewNotificationManager.recordSentToPage(data);
        String script = "(function(d){var n=d.jscallback||d.name;if(!n){return;}"
                + "var o=window,p=n.split('.');"
                + "for(var i=0;i<p.length-1&&o;i++){o=o[p[i]];}"
                + "if(o&&typeof o[p[p.length-1]]==='function'){o[p[p.length-1]](d.params);}})(" + data + ")";
        evaluateJavascript(script, null);
    }

    public void setOnNavigateListener(OnNavigateListener listener) {
        onNavigateListener = listener;
    }

    @Override
    public void destroy() {
        if (receiverRegistered) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(nativeToJsReceiver);
            receiverRegistered = false;
        }
        super.destroy();
    }

    /**
     * The object the page sees as window.LarkNative.
     */
    public class JsBridge {

        @JavascriptInterface
        public void postMessage(String json) {
            Log.d(TAG, "postMessage: " + json);
            final LarkJavaScriptMode message = LarkJavaScriptMode.getInstance(json);
            if (message != null && message.getName() != null && message.getName().startsWith(NAVIGATE_PREFIX)) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onNavigateListener != null) {
                            onNavigateListener.onNavigate(message.getName(), message);
                        }
                    }
                });
                return;
            }
            Intent intent = new Intent(ACTION_JS_TO_NATIVE);
            intent.putExtra("data", json);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        }
    }
}
