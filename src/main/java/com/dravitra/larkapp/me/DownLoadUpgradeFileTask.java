/*
 * Downloads an update APK into a folder in the background. The saved file's path goes to
 * onAccomplishListener; onFinish follows in every case (also on failure or cancel), so callers can
 * take their loading indicator down there.
 */
package com.dravitra.larkapp.me;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * doInBackground runs on a worker thread and returns the saved path, or null for every failure.
 * onPostExecute or onCancelled then runs on the main thread.
 */
public class DownLoadUpgradeFileTask extends AsyncTask<Void, Integer, String> {

    private static final String TAG = "DownLoadUpgradeFileTask";

    public interface DownloadAppAccomplishListener {
        void onAccomplishListener(String apkPath);

        void onFinish();
    }

    private final Context mContext;
    private final String mUrl;
    private final String mDirPath;
    private final boolean mDeleteOldFiles;
    private final DownloadAppAccomplishListener mListener;

    /**
     * @param deleteOldFiles remove earlier downloads from dirPath first
     */
    public DownLoadUpgradeFileTask(Context context, String url, String dirPath, boolean deleteOldFiles,
                                   DownloadAppAccomplishListener listener) {
        this.mContext = context.getApplicationContext();
        this.mUrl = url;
        this.mDirPath = dirPath;
        this.mDeleteOldFiles = deleteOldFiles;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // An empty URL returns null at once, so the listener only gets onFinish.
        if (TextUtils.isEmpty(mUrl)) {
            return null;
        }
        File dir = new File(mDirPath);
        // Only direct entries are deleted; a non-empty subfolder makes delete return false and
        // stays.
        if (mDeleteOldFiles && dir.isDirectory()) {
            File[] old = dir.listFiles();
            if (old != null) {
                for (File f : old) {
                    f.delete();
                }
            }
        }
        dir.mkdirs();
        // The last path segment names the file, so ".../v2/app.apk?x=1" gives "app.apk" and the
        // query is dropped. An existing file of that name is overwritten.
        String name = Uri.parse(mUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "upgrade.apk";
        }
        File target = new File(dir, name);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200, e.g. 404, returns null before the file is created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "download failed: HTTP " + connection.getResponseCode());
                return null;
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Cancellation is checked once per 8 KB chunk, and the partial file is
                    // removed.
                    if (isCancelled()) {
                        target.delete();
                        return null;
                    }
                    out.write(buffer, 0, n);
                }
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "download failed", e);
            // Any exception, including a 15 s connect or 30 s read timeout, removes the partial
            // file.
            target.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String path) {
        if (mListener == null) {
            return;
        }
        // A null path means failure, so only onFinish is called.
        if (path != null) {
            mListener.onAccomplishListener(path);
        }
        mListener.onFinish();
    }

    @Override
    protected void onCancelled(String path) {
        if (mListener != null) {
            mListener.onFinish();
        }
    }
}
