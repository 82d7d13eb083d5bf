package com.example.helloworld.myapplication.com.rafed.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows covers by URL: each is downloaded once, off the UI thread, into the app's cache folder and
 * read from there afterwards.
 */
public class ImageLoader {

    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ImageLoader(Context context) {
        cacheDir = context.getCacheDir();
    }

    public void DisplayImage(final String url, final ImageView imageView) {
        final File file = new File(cacheDir, String.valueOf(url.hashCode()));
        if (file.exists()) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
            return;
        }
        executorService.execute(new Runnable() {
            public void run() {
                try {
                    download(url, file);
                } catch (IOException e) {
                    // a failed download leaves the view as it was
                    return;
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                handler.post(new Runnable() {
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    // Writes to a temporary file first, so that a broken download is never taken from the cache
    private static void download(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        File tmp = new File(file.getPath() + ".tmp");
        try (InputStream input = conn.getInputStream()) {
            Files.copy(input, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            conn.disconnect();
        }
        if (!tmp.renameTo(file)) throw new IOException("cannot cache " + url);
    }
}
