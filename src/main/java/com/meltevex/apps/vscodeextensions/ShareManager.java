/*
 * Renders a view into a bitmap of its current size, writes it as a PNG into the cache images
 * folder, and offers it with a text through the system share chooser. Each share writes to the
 * same path, so it replaces the previous image. If writing fails, the error is traced and no
 * chooser opens.
 */
package com.meltevex.apps.vscodeextensions;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a view as a PNG with a text. The image goes to images/image.png in the cache folder and
 * leaves through the FileProvider that the manifest declares for that folder.
 */
public class ShareManager {
    private static final String LOG_TAG = "ShareManager";
    /**
     * Must match the authority of the FileProvider declared in the manifest, or getUriForFile
     * throws.
     */
    private static final String AUTHORITY = Constants.PACKAGENAME + ".fileprovider";

    public static void shareView(Activity activity, View view, String text) {
        Trace.i(LOG_TAG, "shareView", Constants.STARTS);
        // Uses the view's laid-out size; createBitmap throws if the width or height is 0, as it is
        // for a view not yet measured.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File imageDir = new File(activity.getCacheDir(), Constants.IMAGE_DIR_NAME);
        // The result is ignored: it is false when the folder already exists, and a folder that
        // could not be made shows up as the IOException below.
        imageDir.mkdirs();
        File imageFile = new File(imageDir, Constants.SHAREIMAGE_FILE_NAME);
        try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            Trace.e(LOG_TAG, "shareView", e.getMessage());
            return;
        }

        Uri uri = FileProvider.getUriForFile(activity, AUTHORITY, imageFile);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // Lets the receiving app read the content URI without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
        Trace.i(LOG_TAG, "shareView", Constants.ENDS);
    }
}
