package com.wareroom.lib_base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.wareroom.lib_http.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class BitmapUtils {
    /** lib_http's one client, so images follow the same host settings as the API. */
    private static final OkHttpClient CLIENT = HttpManager.getClient();

    private BitmapUtils() {
    }

    /** Downloads and decodes an image; blocking, so call it off the main thread. */
    public static Bitmap getBitmapByURL(String url) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            Bitmap bitmap = response.isSuccessful() && response.body() != null
                    ? BitmapFactory.decodeStream(response.body().byteStream()) : null;
            if (bitmap == null) throw new IOException("No image at " + url + " (HTTP " + response.code() + ")");
            return bitmap;
        }
    }

    /** Writes the bitmap (PNG for a .png name, else JPEG) into the app's pictures folder; returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File file = new File(dir, name);
        Bitmap.CompressFormat format = name.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, out)) throw new IOException("Cannot encode " + name);
        }
        return file.getAbsolutePath();
    }
}
