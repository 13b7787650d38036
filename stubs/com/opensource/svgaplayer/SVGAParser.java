// Stand-in for SVGAPlayer's SVGAParser (com.github.yyued:SVGAPlayer-Android), not served here: plain
// stand-in with only the members this app calls. It really fetches the file (URL on a background thread,
// through HttpURLConnection and so any installed HttpResponseCache; or an asset) but plays no animation:
// it completes, on the main thread, with an SVGAVideoEntity holding a still of the file (the first PNG of
// an SVGA 1.x zip), or calls onError for a file it cannot fetch or read.
package com.opensource.svgaplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SVGAParser {

    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private final Context mContext;

    public SVGAParser(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public void parse(URL url, ParseCompletion callback) {
        POOL.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                try {
                    if (connection.getResponseCode() / 100 != 2) throw new IOException("HTTP " + connection.getResponseCode());
                    deliver(readAll(connection.getInputStream()), callback);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                deliver(null, callback);
            }
        });
    }

    /** Parses the file assets/{assetName}. */
    public void parse(String assetName, ParseCompletion callback) {
        POOL.execute(() -> {
            try (InputStream in = mContext.getAssets().open(assetName)) {
                deliver(readAll(in), callback);
            } catch (Exception e) {
                deliver(null, callback);
            }
        });
    }

    private static void deliver(byte[] bytes, ParseCompletion callback) {
        Bitmap still = bytes == null ? null : still(bytes);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (still != null) {
                callback.onComplete(new SVGAVideoEntity(still));
            } else {
                callback.onError();
            }
        });
    }

    /** The first PNG of an SVGA 1.x file (a zip of movie.spec and its images); null for anything else. */
    private static Bitmap still(byte[] bytes) {
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (entry.getName().endsWith(".png")) return BitmapFactory.decodeStream(zip);
            }
        } catch (IOException e) {
            // not a zip
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
