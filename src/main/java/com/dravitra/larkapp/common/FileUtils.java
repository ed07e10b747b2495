package com.dravitra.larkapp.common;

import android.content.Context;

import java.io.File;

/**
 * Files shared with other apps (e.g. a downloaded update handed to the installer) live under the
 * app's external files folder, which the FileProvider "connect.app.sunsea.fileprovider" covers.
 */
public class FileUtils {

    public static File getShareFileLocation(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "share");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
