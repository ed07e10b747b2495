package com.dravitra.larkapp;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.dravitra.larkapp.refactor.login.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import standin.airkiss.AirKissDevice;
import standin.cloud.StandInCloud;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as Android would, under Robolectric: the stand-in cloud on a loopback port, then the manifest's
 * application and its launcher activity; then reads typed commands from standard input (see README). Holds no app logic:
 * it only starts the activities the app asks for, delivers their results and shows what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class StartDriver {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private PrintStream out = System.out;
    /** Any activity of the app: all of them share the record of the activities started. */
    private Activity last;
    /** The last intent the app sent outside itself, answered by commands such as "picture". */
    private ShadowActivity.IntentForResult outside;

    /** The stand-in cloud (state file from -Dlark.cloud.state) starts before the application. */
    @BeforeClass
    public static void startCloud() {
        // the phone's storage is mounted (the app keeps the product pages in its external files folder)
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        StandInCloud.start(Integer.getInteger("lark.cloud.port", 0), System.getProperty("lark.cloud.state"));
    }

    @Test
    public void run() throws Exception {
        start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        out.println("ready: " + name(current()));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.equals("quit")) {
                break;
            }
            try {
                command(line);
            } catch (Throwable e) {
                out.println("error: " + e);
            }
        }
    }

    /** Starts the launcher activity. */
    public void start() {
        bindDownloadService();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        push(Robolectric.buildActivity(SplashActivity.class, launch).setup(), -1);
        settle();
    }

    /**
     * Robolectric binds no services: as Android would, the download library's service (used for the product pages)
     * is created and its binder handed to whoever binds it.
     */
    public static void bindDownloadService() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends android.app.Service> cls : java.util.Arrays.asList(
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class,
                com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class)) {
            Intent intent = new Intent(app, cls);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    Robolectric.buildService(cls, intent).create().get().onBind(intent));
        }
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public void command(String line) throws Exception {
        String[] p = line.split(" ", 3);
        switch (p[0]) {
            case "show":
                show();
                return;
            case "click":
                View v = find(line.substring(6).trim());
                if (v == null) {
                    out.println("no such view");
                    return;
                }
                if (!v.performClick()) {
                    // a text inside a list's row: the row of the nearest list
                    while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
                        v = (View) v.getParent();
                    }
                    if (v.getParent() instanceof AdapterView) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int pos = list.getPositionForView(v);
                        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    }
                }
                break;
            case "longclick": // a long press on the view with that id or text
                View lv = find(line.substring(10).trim());
                if (lv == null) {
                    out.println("no such view");
                    return;
                }
                lv.performLongClick();
                break;
            case "type":
                View field = find(p[1]);
                if (field instanceof android.widget.NumberPicker) { // a number wheel, turned to that number
                    android.widget.NumberPicker wheel = (android.widget.NumberPicker) field;
                    int was = wheel.getValue();
                    wheel.setValue(Integer.parseInt(p[2]));
                    if (shadowOf(wheel).getOnValueChangeListener() != null) {
                        shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, was, wheel.getValue());
                    }
                    break;
                }
                // a field made of several views (e.g. a password box with its eye): its text box
                ((TextView) (field instanceof TextView ? field : findOfClass(field, EditText.class))).setText(p.length > 2 ? p[2] : "");
                break;
            case "item":
                item(find(p[1]), Integer.parseInt(p[2]));
                break;
            case "back":
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    dialog.onBackPressed();
                } else if (current() != null) {
                    current().onBackPressed();
                }
                break;
            case "wait":
                waitFor(Long.parseLong(p[1]));
                return;
            case "shot":
                shot(p[1]);
                return;
            case "done": // the keyboard's Done key in the field being typed in: done <id>
                View typed = find(p[1]);
                typed.requestFocus();
                ((TextView) typed).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                break;
            case "js": // the open page's script sends a bridge message, e.g. js {"name":"…","jscallback":"cb1","params":{…}}
                ((com.peltebex.larkjs.LarkWebView) findOfClass(current().getWindow().getDecorView(),
                        com.peltebex.larkjs.LarkWebView.class)).new JsBridge().postMessage(line.substring(3).trim());
                break;
            case "jsresult": // the page's answer to the script the app evaluated last (e.g. phoneBackButtonListener)
                shadowOf((android.webkit.WebView) findOfClass(current().getWindow().getDecorView(),
                        com.peltebex.larkjs.LarkWebView.class)).getLastEvaluatedJavascriptCallback().onReceiveValue(p[1]);
                break;
            case "page": // what the app sent to pages since the last "page"
                List<String> sent = com.peltebex.larkjs.notify.LarkWebViewNotificationManager.getSentToPage();
                int from = 0;
                for (int i = 0; i < sent.size(); i++) {
                    from = sent.get(i) == pageSeen ? i + 1 : from;
                }
                for (String m : sent.subList(from, sent.size())) {
                    out.println("to page: " + m);
                }
                pageSeen = sent.isEmpty() ? null : sent.get(sent.size() - 1);
                return;
            case "wifi":
                // the phone is on that Wi-Fi (MHz: 2437 unless given), back from the system's Wi-Fi settings
                phoneWifi(p[1], p.length > 2 ? Integer.parseInt(p[2]) : 2437);
                if (current() != null) {
                    stack.get(stack.size() - 1).pause().stop().restart().resume();
                }
                break;
            case "scan":
                // the scanning screen's camera reads this text
                ((QRCodeView.Delegate) current()).onScanQRCodeSuccess(line.substring(5).trim());
                break;
            case "airkiss":
                // a device with that DSN is powered on and waits for AirKiss setup
                AirKissDevice.start(p[1]);
                break;
            case "location": // the phone's location (GPS on) has this fix: location <latitude> <longitude>
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(p[1]));
                fix.setLongitude(Double.parseDouble(p[2]));
                fix.setTime(System.currentTimeMillis());
                LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
                shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
                shadowOf(lm).simulateLocation(fix);
                break;
            case "home": // the home key, then the app is opened again from the launcher
                stack.get(stack.size() - 1).pause().stop().restart().resume();
                break;
            case "allow": // the user allows the permissions the current screen asked for last
                ShadowActivity.PermissionsRequest asked = shadowOf(current()).getLastRequestedPermission();
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                current().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                        new int[asked.requestedPermissions.length]);
                break;
            case "picture": // the gallery app the screen opened last hands back this picture file
                shadowOf(current()).receiveResult(outside.intent, Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(new java.io.File(p[1]))));
                break;
            case "launch": // the app, closed, is opened again from the launcher
                start();
                break;
            case "google": // Google's sign-in screen (opened by the app's sign-in hub) answers: google <server auth code> (an account was picked) or google cancel
                Intent picked = new Intent();
                if (p[1].equals("cancel")) {
                    picked.putExtra("errorCode", com.google.android.gms.common.api.CommonStatusCodes.ERROR);
                } else {
                    java.lang.reflect.Constructor<com.google.android.gms.auth.api.signin.SignInAccount> account =
                            com.google.android.gms.auth.api.signin.SignInAccount.class.getDeclaredConstructor(String.class,
                                    com.google.android.gms.auth.api.signin.GoogleSignInAccount.class, String.class);
                    account.setAccessible(true);
                    picked.putExtra("signInAccount", account.newInstance("standin@example.com",
                            com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa("{\"expirationTime\":\""
                                    + (System.currentTimeMillis() / 1000 + 3600) + "\",\"grantedScopes\":[\"email\"],"
                                    + "\"obfuscatedIdentifier\":\"standin\",\"serverAuthCode\":\"" + p[1] + "\"}"), "standin"));
                }
                shadowOf(current()).receiveResult(outside.intent, p[1].equals("cancel") ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
                break;
            case "wechat": // the WeChat app: "wechat installed" is on the phone; "wechat <code>|cancel|denied" answers the sign-in request
                if (p[1].equals("installed")) {
                    android.content.pm.PackageInfo wx = new android.content.pm.PackageInfo();
                    wx.packageName = "com.tencent.mm";
                    wx.applicationInfo = new android.content.pm.ApplicationInfo();
                    wx.applicationInfo.packageName = wx.packageName;
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
                    break;
                }
                com.tencent.mm.opensdk.modelmsg.SendAuth.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendAuth.Resp();
                resp.errCode = p[1].equals("cancel") ? com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL
                        : p[1].equals("denied") ? com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED : 0;
                resp.code = p[1];
                resp.state = "none";
                com.tencent.mm.opensdk.channel.MMessageActV2.Args answer = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
                answer.bundle = new android.os.Bundle();
                resp.toBundle(answer.bundle);
                answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token"); // the mark of an answer from WeChat
                answer.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
                answer.targetClassName = "connect.app.sunsea.wxapi.WXEntryActivity";  // the application id's entry
                final Intent[] sentByWeChat = new Intent[1];
                com.tencent.mm.opensdk.channel.MMessageActV2.send(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
                    @Override
                    public String getPackageName() {
                        return "com.tencent.mm";
                    }

                    @Override
                    public void startActivity(Intent intent) {
                        sentByWeChat[0] = intent;
                    }

                    @Override
                    public void startActivity(Intent intent, android.os.Bundle options) {
                        sentByWeChat[0] = intent;
                    }

                    @Override
                    public void startActivities(Intent[] intents, android.os.Bundle options) {
                        sentByWeChat[0] = intents[intents.length - 1];
                    }

                    @Override
                    public void startActivities(Intent[] intents) {
                        sentByWeChat[0] = intents[intents.length - 1];
                    }

                    @Override
                    public Context getApplicationContext() {
                        return this;
                    }
                }, answer);
                if (sentByWeChat[0] == null) { // sent through a pending intent: the record of started screens has it
                    sentByWeChat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    shadowOf(last).getNextStartedActivityForResult();
                }
                // WeChat's screen covered the app; the answer's entry screen is translucent, so Android shows the screen under it again first
                stack.get(stack.size() - 1).pause().stop().restart();
                push(Robolectric.buildActivity(Class.forName(sentByWeChat[0].getComponent().getClassName()).asSubclass(Activity.class),
                        sentByWeChat[0]).setup(), -1);
                break;
            default:
                out.println("unknown command: " + p[0]);
                return;
        }
        settle();
    }

    /** Runs the main looper for the given time, letting background work finish, and follows activity changes. */
    public void waitFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            follow();
            if (current() != null) {
                draw();
            }
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** The phone's Wi-Fi connection (and a scan result for it), as the system would report it. */
    public static void phoneWifi(String ssid, int mhz) {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setFrequency(mhz);
        shadowOf(wifi).setConnectionInfo(info);
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.frequency = mhz;
        r.capabilities = "[WPA2-PSK-CCMP][ESS]";
        r.level = -50;
        List<ScanResult> scan = new ArrayList<>();
        if (wifi.getScanResults() != null) {
            scan.addAll(wifi.getScanResults());
        }
        scan.removeIf(x -> ssid.equals(x.SSID));
        scan.add(r);
        shadowOf(wifi).setScanResults(scan);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    private void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            if (!follow()) {
                break;
            }
        }
    }

    /** Starts what the app asked to start and closes what it finished; true if anything changed. */
    private boolean follow() {
        boolean changed = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowActivity.IntentForResult started = last == null ? null : shadowOf(last).getNextStartedActivityForResult();
        Intent next = started == null ? null : started.intent;
        int request = started == null ? -1 : started.requestCode;
        if (started != null) {
            shadowOf(app).getNextStartedActivity();
        }
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                int running = (next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 ? -1 : runningSingleTask(cls);
                if (running >= 0) {
                    // a singleTask screen already running comes to the front: the ones above it finish, it gets the intent
                    for (int i = stack.size() - 1; i > running; i--) {
                        stack.get(i).get().finish();
                    }
                    stack.get(running).newIntent(next);
                } else if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    for (ActivityController<? extends Activity> c : stack) {
                        c.get().finish();
                    }
                } else if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (int i = stack.size() - 1; i >= 0 && stack.get(i).get().getClass() != cls; i--) {
                        stack.get(i).get().finish();
                    }
                }
                // as Android does: the screen below pauses, the new one shows, then the one below stops
                ActivityController<? extends Activity> below = stack.isEmpty() || running >= 0 ? null : stack.get(stack.size() - 1);
                if (below != null) {
                    below.pause();
                }
                if (running < 0) {
                    push(Robolectric.buildActivity(cls, next).setup(), request);
                }
                if (below != null) {
                    below.stop();
                }
            } catch (ClassNotFoundException e) {
                out.println("not an activity of the app: " + next);
            }
            changed = true;
        } else if (next != null) {
            out.println("outside intent: " + next);
            outside = started;
        }
        // finished screens close after the screen they started shows, as on Android
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing()) {
                pop(i);
                changed = true;
            }
        }
        return changed;
    }

    /** Where in the stack the manifest's singleTask screen of this class runs, or -1 (also for a library's screen the manifest lacks). */
    private int runningSingleTask(Class<? extends Activity> cls) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            if (app.getPackageManager().getActivityInfo(new android.content.ComponentName(app, cls), 0).launchMode
                    != android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK) {
                return -1;
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return -1;
        }
        for (int i = 0; i < stack.size(); i++) {
            if (stack.get(i).get().getClass() == cls && !stack.get(i).get().isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    private void push(ActivityController<? extends Activity> c, int requestCode) {
        last = c.get();
        stack.add(c);
        requestCodes.add(requestCode);
    }

    private void pop(int i) {
        ActivityController<? extends Activity> c = stack.remove(i);
        int requestCode = requestCodes.remove(i);
        Activity gone = c.get();
        c.pause();
        if (i > 0 && i == stack.size()) {
            Activity back = stack.get(i - 1).get();
            if (requestCode >= 0) {
                shadowOf(back).receiveResult(gone.getIntent(), shadowOf(gone).getResultCode(),
                        shadowOf(gone).getResultIntent());
            }
            stack.get(i - 1).restart().resume();
        }
        c.stop().destroy();
    }

    private void show() {
        Activity a = current();
        out.println("activity: " + name(a));
        if (a != null) {
            print(a.getWindow().getDecorView(), 1);
        }
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            out.println("dialog:");
            print(d.getWindow().getDecorView(), 1);
        }
        for (View w : popups()) {
            if (d == null || d.getWindow() == null || w != d.getWindow().getDecorView()) {
                out.println("popup:");
                print(w, 1);
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.println("toast: " + toast);
        }
    }

    private void print(View v, int depth) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() != View.NO_ID && v.getId() > 0 ? idName(v) : "";
        StringBuilder s = new StringBuilder();
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0) {
                s.append(" \"").append(t.getText()).append('"');
            } else if (t.getHint() != null) {
                s.append(" hint=\"").append(t.getHint()).append('"');
            }
        }
        if (v instanceof Checkable) {
            s.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
        }
        if (!v.isEnabled()) {
            s.append(" disabled");
        }
        if (!id.isEmpty() || s.length() > 0) {
            out.println("  ".repeat(depth) + (id.isEmpty() ? "-" : id) + " " + v.getClass().getSimpleName() + s);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), id.isEmpty() ? depth : depth + 1);
            }
        }
    }

    /** A view by id name or by its text: in the open dialog first, then in the current activity. */
    public View find(String key) {
        Dialog d = ShadowDialog.getLatestDialog();
        View v = null;
        if (d != null && d.isShowing() && d.getWindow() != null) {
            v = find(d.getWindow().getDecorView(), key);
        }
        for (View w : popups()) {
            v = v != null ? v : find(w, key);
        }
        return v != null ? v : current() == null ? null : find(current().getWindow().getDecorView(), key);
    }

    private View find(View v, String key) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() > 0 && key.equals(idName(v))) {
            return v;
        }
        if (v instanceof TextView && !(v instanceof EditText) && key.contentEquals(((TextView) v).getText())) {
            return v.isClickable() || !(v.getParent() instanceof View) ? v : clickableParent(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), key);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Windows shown above the current screen (e.g. a popup window), newest first. */
    private List<View> popups() {
        List<View> above = new ArrayList<>();
        if (current() != null) {
            List<View> all = ((org.robolectric.shadows.ShadowWindowManagerImpl) shadowOf(current().getWindowManager())).getViews();
            for (int i = all.size() - 1; i > all.indexOf(current().getWindow().getDecorView()); i--) {
                above.add(all.get(i));
            }
        }
        return above;
    }

    private String pageSeen;
    /** The picture of the screen that draw() paints. */
    private Bitmap frame;

    private static View findOfClass(View v, Class<?> cls) {
        if (cls.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findOfClass(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private View clickableParent(View v) {
        View p = v;
        while (p != null && !p.isClickable() && p.getParent() instanceof View && !(p.getParent() instanceof AdapterView)) {
            p = (View) p.getParent();
        }
        return p != null && p.isClickable() ? p : v;
    }

    private void item(View list, int n) {
        if (list instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) list;
            r.scrollToPosition(n);
            r.measure(View.MeasureSpec.makeMeasureSpec(r.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(r.getHeight(), View.MeasureSpec.EXACTLY));
            r.layout(r.getLeft(), r.getTop(), r.getRight(), r.getBottom());
            RecyclerView.ViewHolder h = r.findViewHolderForAdapterPosition(n);
            if (h == null) {
                out.println("no row " + n);
            } else {
                h.itemView.performClick();
            }
        } else if (list instanceof AdapterView) {
            AdapterView<?> a = (AdapterView<?>) list;
            a.performItemClick(a.getChildAt(n - a.getFirstVisiblePosition()), n, a.getItemIdAtPosition(n));
        } else if (list instanceof ViewGroup) {
            // a list laid out as plain rows (e.g. CustomListView): the row, or its first clickable view
            View row = ((ViewGroup) list).getChildAt(n);
            while (row != null && !row.isClickable() && row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 0) {
                View next = null;
                for (int i = 0; i < ((ViewGroup) row).getChildCount() && next == null; i++) {
                    View c = ((ViewGroup) row).getChildAt(i);
                    next = c.isClickable() || (c instanceof ViewGroup && findClickable(c)) ? c : null;
                }
                row = next;
            }
            if (row == null) {
                out.println("no row " + n);
            } else {
                row.performClick();
            }
        }
        settle();
    }

    private static boolean findClickable(View v) {
        if (v.isClickable()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (findClickable(((ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private void shot(String file) throws Exception {
        Bitmap bitmap = draw();
        try (FileOutputStream f = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("saved " + file);
    }

    /** Draws the current window and the open dialog, as the phone does each frame. */
    private Bitmap draw() {
        View root = current().getWindow().getDecorView();
        if (frame == null || frame.getWidth() != Math.max(1, root.getWidth()) || frame.getHeight() != Math.max(1, root.getHeight())) {
            frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            View dv = d.getWindow().getDecorView();
            canvas.translate((root.getWidth() - dv.getWidth()) / 2f, (root.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        return frame;
    }

    private static String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }

    private static String name(Activity a) {
        return a == null ? "none" : a.getClass().getName();
    }
}
