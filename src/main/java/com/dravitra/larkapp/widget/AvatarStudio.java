/*
 * Shows a bottom sheet of camera, album and cancel, then lets a headless fragment own the rest of
 * the flow. Builder collects options; show attaches a StudioFragment that holds the builder and
 * callback and opens the chooser. The camera or album result comes back to that fragment, which
 * decodes it, crops if asked, writes a JPEG under the share folder's "avatar" directory and hands
 * the path to the CallBack. Whatever the result, the fragment then removes itself.
 */
package com.dravitra.larkapp.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravitra.larkapp.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a new avatar: a bottom dialog offers the camera, the album or cancel; the picture is then
 * cropped to the aspect (centre) and scaled to the output size when needCrop is set, saved as a
 * JPEG file, and the file's path goes to the CallBack.
 */
public class AvatarStudio {

    private static final String TAG = "AvatarStudio";

    public interface CallBack {
        void callback(String filePath);
    }

    public static class Builder {
        private final FragmentActivity activity;
        private boolean needCrop;
        /**
         * Defaults: black option text, dimmed background, a 1:1 crop scaled to 400x400, and
         * English labels.
         */
        private int textColor = Color.BLACK;
        private boolean dimEnabled = true;
        private int aspectX = 1;
        private int aspectY = 1;
        private int outputX = 400;
        private int outputY = 400;
        private String cameraText = "Camera";
        private String albumText = "Album";
        private String cancelText = "Cancel";

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder needCrop(boolean needCrop) {
            this.needCrop = needCrop;
            return this;
        }

        public Builder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder dimEnabled(boolean dimEnabled) {
            this.dimEnabled = dimEnabled;
            return this;
        }

        public Builder setAspect(int aspectX, int aspectY) {
            this.aspectX = aspectX;
            this.aspectY = aspectY;
            return this;
        }

        public Builder setOutput(int outputX, int outputY) {
            this.outputX = outputX;
            this.outputY = outputY;
            return this;
        }

        public Builder setText(String camera, String album, String cancel) {
            this.cameraText = camera;
            this.albumText = album;
            this.cancelText = cancel;
            return this;
        }

        public void show(CallBack callBack) {
            // A new fragment per call, so each pick has its own callback and camera file.
            StudioFragment fragment = new StudioFragment();
            fragment.builder = this;
            fragment.callBack = callBack;
            // commitNow attaches the fragment synchronously; showChooser relies on requireActivity
            // and getContext, which need an attached fragment.
            activity.getSupportFragmentManager().beginTransaction()
                    .add(fragment, TAG).commitNowAllowingStateLoss();
            fragment.showChooser();
        }
    }

    /**
     * Headless fragment that receives the camera/album result.
     */
    public static class StudioFragment extends Fragment {
        private static final int REQUEST_CAMERA = 301;
        private static final int REQUEST_ALBUM = 302;

        Builder builder;
        CallBack callBack;
        /**
         * Set in openCamera and read in onActivityResult, because the camera writes to this file
         * and returns no image data.
         */
        private File cameraFile;

        void showChooser() {
            final Dialog dialog = new Dialog(requireActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LinearLayout content = new LinearLayout(getContext());
            content.setOrientation(LinearLayout.VERTICAL);
            content.setBackgroundColor(Color.WHITE);
            // Each option dismisses the dialog before acting, so the sheet never stays behind the
            // camera or album screen.
            content.addView(option(builder.cameraText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openCamera();
                }
            }));
            content.addView(option(builder.albumText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    openAlbum();
                }
            }));
            content.addView(option(builder.cancelText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Cancel removes the fragment; the callback is not called.
                    finish();
                }
            }));
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(true);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The dialog dims by default; the flag is cleared only when dimming is turned off.
                if (!builder.dimEnabled) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                }
            }
            dialog.show();
        }

        private TextView option(String text, View.OnClickListener listener) {
            TextView tv = new TextView(getContext());
            tv.setText(text);
            tv.setTextColor(builder.textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tv.setGravity(Gravity.CENTER);
            // 14 dp converted to pixels for this screen's density, used on all four sides.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, getResources().getDisplayMetrics());
            tv.setPadding(padding, padding, padding, padding);
            tv.setOnClickListener(listener);
            return tv;
        }

        private File avatarDir() {
            File dir = new File(FileUtils.getShareFileLocation(requireContext()), "avatar");
            // mkdirs result is ignored; if the directory cannot be made, the later file write
            // throws.
            dir.mkdirs();
            return dir;
        }

        private void openCamera() {
            // A timestamped name keeps one capture from overwriting another.
            cameraFile = new File(avatarDir(), "camera_" + System.currentTimeMillis() + ".jpg");
            // The camera app can only write to the file through a content Uri from the
            // FileProvider, plus the grant flags below.
            Uri uri = FileProvider.getUriForFile(requireContext(), "connect.app.sunsea.fileprovider", cameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        }

        private void openAlbum() {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelling the camera or album, or any other non-OK result, just removes the
            // fragment without a callback.
            if (resultCode != Activity.RESULT_OK) {
                finish();
                return;
            }
            try {
                Bitmap source = null;
                // A camera result is read back from cameraFile; an album result is read from the
                // picked Uri, whose stream try-with-resources closes.
                if (requestCode == REQUEST_CAMERA && cameraFile != null) {
                    source = BitmapFactory.decodeFile(cameraFile.getAbsolutePath());
                } else if (requestCode == REQUEST_ALBUM && data != null && data.getData() != null) {
                    try (InputStream in = requireContext().getContentResolver().openInputStream(data.getData())) {
                        source = BitmapFactory.decodeStream(in);
                    }
                }
                // A null bitmap (undecodable file or stream, or an unknown request code) means no
                // callback.
                if (source != null) {
                    String path = save(builder.needCrop ? crop(source) : source);
                    if (callBack != null) {
                        callBack.callback(path);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "onActivityResult: ", e);
            }
            finish();
        }

        /**
         * Centre part of the aspect, scaled to the output size.
         */
        private Bitmap crop(Bitmap source) {
            int w = source.getWidth();
            int h = source.getHeight();
            int cropW = w;
            // The crop is fitted to the full width first, and to the full height if that is too
            // tall. For example, a 1000x800 picture at 1:1 gives cropH 1000 > 800, so the crop is
            // 800x800 at offset (100, 0), then scaled to 400x400; integer division drops
            // fractions.
            int cropH = w * builder.aspectY / builder.aspectX;
            if (cropH > h) {
                cropH = h;
                cropW = h * builder.aspectX / builder.aspectY;
            }
            Bitmap cropped = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            // Scaled to exactly outputX by outputY, so an output ratio unlike the aspect stretches
            // the picture.
            return Bitmap.createScaledBitmap(cropped, builder.outputX, builder.outputY, true);
        }

        private String save(Bitmap bitmap) throws Exception {
            // A fresh timestamped file per save; JPEG quality 90.
            File file = new File(avatarDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            return file.getAbsolutePath();
        }

        private void finish() {
            // The isAdded check keeps a second finish from removing the fragment twice.
            // commitAllowingStateLoss lets removal happen even after the activity's state has been
            // saved.
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
