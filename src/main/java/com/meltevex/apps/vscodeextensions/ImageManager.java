/*
 * Shows images in ImageViews, keeping each downloaded image as a file in the app cache directory
 * and remembering the url-to-path mapping in private shared preferences. setImage first shows a
 * cached file if one still exists, then downloads the url again in every case; the asynchronous
 * callback writes the body to a temp file, shows it if the view is still tagged with that url, and
 * records the new path. Calls are reported to a shared OngoingCallsManager when enqueued and
 * completed.
 */
package com.meltevex.apps.vscodeextensions;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ImageManager {
    private static final String LOG_TAG = "ImageManager";
    /**
     * Relative paths resolve against this base; downloadImage passes full urls, which Retrofit
     * uses as given.
     */
    public static final String BASE_URL = "https://marketplace.visualstudio.com/_apis/public/gallery/";
    static Retrofit retrofit =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

    static IVSCodeEndpoint apiService = retrofit.create(IVSCodeEndpoint.class);

    static OngoingCallsManager sOngoingCallsManager = new OngoingCallsManager(new OngoingCallsManager.CallsActionListener() {
        @Override
        public void onNoPendingCalls() {

        }

        @Override
        public void onPendingCalls() {

        }
    });

    static final String SHARED_PREF_NAME = "url2filemap";

    /**
     * Expects the caller to have set the view's tag to url, since the downloaded bitmap is applied
     * only on a tag match.
     */
    public static void setImage(final Context context, final ImageView imageView,final String url) {
        Trace.i(LOG_TAG, "setImage", "called: " + url);
        File image = getCachedFile(context, url);
        if (image != null)
            setImageFromFile(imageView, image);

        downloadAndSetImage(context, imageView, url);
    }

    private static void downloadAndSetImage(final Context context, final ImageView imageView, final String url) {
        Trace.i(LOG_TAG, "downloadAndSetImage", "called: " + url);
        Call<ResponseBody> call = apiService.downloadImage(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Trace.i(LOG_TAG, "OnResponse", "server contacted and has file" + url);
                    File file = writeResponseBodyToDisk(response.body(), context);
                    Trace.i(LOG_TAG, "OnResponse", "file download was a success? " + (file != null) + " : " + url);
                    if (file != null) {
                        String tag = (String) imageView.getTag();
                        // The comparison ignores case and a null tag never matches, so a view now
                        // tagged with another url keeps its image, while the file is still cached
                        // for this url.
                        if (url.equalsIgnoreCase(tag))
                            setImageFromFile(imageView, file);

                        addFileToCacheEntry(url, file, context);
                    }
                } else {
                    Trace.e(LOG_TAG, "onResponse", "failed: " + url);
                }

                // Reached on both successful and error responses, so the call is reported complete
                // either way.
                sOngoingCallsManager.onCallCompleted(call);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Trace.e(LOG_TAG, "onFailure", "error: " + url);
                sOngoingCallsManager.onCallCompleted(call);
            }
        });

        // Registers the call after enqueue; it is reported done from onResponse or onFailure.
        sOngoingCallsManager.onCallEnqueued(call);
    }

    private static void addFileToCacheEntry(String url, File file, Context context) {
        Trace.i(LOG_TAG,"addFileToCacheEntry","called");
        SharedPreferences preferences = getSharedPref(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Keyed by the full url; a later download of the same url overwrites the stored path.
        editor.putString(url, file.getAbsolutePath());
        editor.commit();
    }

    /**
     * Copies the body in 4096-byte chunks to a new temp file with prefix img in the cache
     * directory. Returns the file, or null when creating, reading, writing or closing throws
     * IOException.
     */
    private static File writeResponseBodyToDisk(ResponseBody body, Context context) {
        try {
            File file = File.createTempFile("img", null, context.getCacheDir());

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength is -1 when the server gave no length, so the logged total can read
                // as -1.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1)
                        break;

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    Trace.i(LOG_TAG,"writeResponseBodyToDisk","file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return file;
            } catch (IOException e) {
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return null;
        }

    }

    private static void setImageFromFile(ImageView imageView, File imageFilePath) {
        Trace.i(LOG_TAG,"setImageFromFile","called");
        // decodeFile returns null for an unreadable or non-image file, and that null is set on the
        // view.
        Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath.getAbsolutePath());
        imageView.setImageBitmap(bitmap);
    }

    private static File getCachedFile(Context context, String url) {
        Trace.i(LOG_TAG,"getCachedFile","called: " + url);
        SharedPreferences preferences =  getSharedPref(context);
        // A null path means the url was never recorded; a stored path whose file is gone, for
        // example after the cache directory was cleared, also gives null.
        String path = preferences.getString(url, null);

        if(path!=null) {
            File f = new File(path);
            if(f.exists())
            {
                Trace.i(LOG_TAG,"getCachedFile","returned cached file");
                return f;
            }
        }

        Trace.i(LOG_TAG,"getCachedFile","No cached file");
        return null;
    }

    private static SharedPreferences getSharedPref(Context context) {
        return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    }
}
