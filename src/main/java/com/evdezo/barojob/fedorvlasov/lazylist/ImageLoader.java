/*
 * Fetches images for ImageViews off the main thread, decodes and optionally reshapes them, and
 * sets each one as the view's image or background depending on the ImageType. display() serves a
 * memory-cache hit at once. Otherwise it shows the default drawable and queues a PhotoLoader on a
 * shared pool. The loader reads the file cache or downloads, decodes through decodeFile, stores
 * the bitmap in memory and posts it to the main thread. The imageViews map keeps the latest URL
 * for each view, and both the worker and the posted step check it, so a view that has moved to
 * another URL never shows an older image. The option setters are plain fields read by the workers
 * when they decode, so a change also affects loads already queued.
 */
package com.evdezo.barojob.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evdezo.barojob.R;
import com.evdezo.barojob.myUtils.StaticValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs (or local file paths) into ImageViews on background threads. Decoded
 * bitmaps are kept in a memory cache, downloaded bytes in a file cache, and the default drawable
 * is shown while an image loads or when it cannot be loaded.
 */
public class ImageLoader {
    /**
     * Static, so one pool of five threads serves every ImageLoader instance, and at most five
     * images load at the same time.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(5);

    /**
     * Decides between the image and the background for both the default drawable and the loaded
     * bitmap.
     */
    private final StaticValues.ImageType imageType;
    /**
     * The same "lazylist" folder is used by every instance, so clearCache on one instance empties
     * the file cache for all of them.
     */
    private final File cacheDir;
    /**
     * Posts results back to the main thread, the only thread that touches the views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Per instance and keyed by URL alone, so a cached bitmap keeps the crop and size it was
     * decoded with, even if the options change later.
     */
    private final LruCache<String, Bitmap> memoryCache;
    // The URL each view should show last; a recycled row drops results of its older requests.
    private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    private int defaultDrawable = R.drawable.noimage;
    private boolean circle = false;     // circle crop (profile pictures)
    private boolean square = false;     // centre crop to a square
    private boolean useRequiredSize = false; // down-sample while decoding
    /**
     * Target edge in pixels for down-sampling, and the resize width when imageWidth is 0.
     */
    private int REQUIRED_SIZE = 200;
    private boolean resize = false;     // shrink to imageWidth (or REQUIRED_SIZE) after decoding
    private int imageWidth = 0;
    private boolean preResize = false;  // size the view to the bitmap before setting it
    private boolean detailView = false; // full quality, no crop, for the photo detail screen

    public ImageLoader(Context context, StaticValues.ImageType imageType) {
        this.imageType = imageType;
        cacheDir = new File(context.getCacheDir(), "lazylist");
        cacheDir.mkdirs();
        // The budget is an eighth of the heap limit, counted in bytes by sizeOf. For example, a
        // 256 MB limit gives a 32 MB cache, room for about 209 bitmaps of 200 x 200 ARGB_8888 at
        // 160 000 bytes each.
        memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void setDefaultDrawable(int resId) { defaultDrawable = resId; }
    public void setCircle(boolean circle) { this.circle = circle; }
    public void setSquare(boolean square) { this.square = square; }
    public void setRequiredSize(boolean useRequiredSize) { this.useRequiredSize = useRequiredSize; }
    public void setREQUIRED_SIZE(int size) { REQUIRED_SIZE = size; }
    public void setResize(boolean resize) { this.resize = resize; }
    public void setImageWidth(int px) { imageWidth = px; }
    public void setPreResize(boolean preResize) { this.preResize = preResize; }
    public void setDetailView(boolean detailView) { this.detailView = detailView; }

    /** Shows the image at url, downloading it when it is not cached. */
    public void DisplayImage(String url, ImageView imageView) {
        display(url, imageView, false);
    }

    /** Shows the image at url only if it is already cached (memory or file); no download. */
    public void DisplayImageCache(String url, ImageView imageView) {
        display(url, imageView, true);
    }

    /** Empties the memory cache and the file cache. */
    public void clearCache() {
        memoryCache.evictAll();
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    private void display(String url, ImageView imageView, boolean cacheOnly) {
        // Removing the entry makes a loader still running for this view's earlier URL see the view
        // as reused, so it drops its result.
        if (url == null) {
            imageViews.remove(imageView);
            showDefault(imageView);
            return;
        }
        // Recorded before the cache check, so any earlier request for this view is stale from this
        // point on.
        imageViews.put(imageView, url);
        Bitmap bitmap = memoryCache.get(url);
        if (bitmap != null) {
            showBitmap(imageView, bitmap);
            return;
        }
        // The default is set now, on the calling thread, so a reused view does not keep its
        // previous image while the new one loads.
        showDefault(imageView);
        // The task is queued, not run, so display() returns at once.
        executorService.submit(new PhotoLoader(url, imageView, cacheOnly));
    }

    private void showDefault(ImageView imageView) {
        if (imageType == StaticValues.ImageType.Background) {
            imageView.setBackgroundResource(defaultDrawable);
        } else {
            imageView.setImageResource(defaultDrawable);
        }
    }

    private void showBitmap(ImageView imageView, Bitmap bitmap) {
        // Sets the view's layout size to the bitmap's pixel size; a view with no layout params yet
        // is left as it is.
        if (preResize) {
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            if (lp != null) {
                lp.width = bitmap.getWidth();
                lp.height = bitmap.getHeight();
                imageView.setLayoutParams(lp);
            }
        }
        if (imageType == StaticValues.ImageType.Background) {
            imageView.setBackgroundDrawable(new BitmapDrawable(imageView.getResources(), bitmap));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private boolean imageViewReused(String url, ImageView imageView) {
        // True when the view has since been given another URL or none; for example, a row moved
        // from URL A to URL B makes A's loader drop its result.
        return !url.equals(imageViews.get(imageView));
    }

    private Bitmap getBitmap(String url, boolean cacheOnly) {
        boolean remote = url.startsWith("http://") || url.startsWith("https://");
        if (!remote) {
            return decodeFile(new File(url.startsWith("file://") ? url.substring(7) : url));
        }
        // The file name is the URL's String.hashCode as decimal text. That hash is fixed for a
        // given string, so the same URL finds its file again in a later run.
        File f = new File(cacheDir, String.valueOf(url.hashCode()));
        Bitmap bitmap = decodeFile(f);
        // With cacheOnly, a cached file is decoded and a miss returns null without any network
        // call.
        if (bitmap != null || cacheOnly) {
            return bitmap;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setInstanceFollowRedirects(true);
            // Any status other than 200 returns null before a file is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return null;
            }
            try {
                InputStream is = conn.getInputStream();
                try {
                    // Bytes go straight into the cache file and are decoded from there, so the
                    // file stays even if decoding then gives null.
                    OutputStream os = new FileOutputStream(f);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = is.read(buffer)) != -1) {
                            os.write(buffer, 0, count);
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }
            } finally {
                conn.disconnect();
            }
            return decodeFile(f);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed transfer deletes the partly written file, so a later call does not decode a
            // cut-off image from the cache.
            f.delete();
            return null;
        }
    }

    private Bitmap decodeFile(File f) {
        if (!f.exists()) {
            return null;
        }
        // scale is a power of two passed as inSampleSize. It stays 1 unless down-sampling is on
        // and this is not the detail view.
        int scale = 1;
        if (useRequiredSize && !detailView) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // This pass reads only the image size and allocates no pixels.
            BitmapFactory.decodeFile(f.getPath(), bounds);
            int width = bounds.outWidth;
            int height = bounds.outHeight;
            // Halve while both sides stay at or above REQUIRED_SIZE.
            while (width / 2 >= REQUIRED_SIZE && height / 2 >= REQUIRED_SIZE) {
                width /= 2;
                height /= 2;
                // With 1600x1200 and REQUIRED_SIZE 200, the loop goes to 800x600, then 400x300,
                // and stops because 150 < 200, so scale is 4 and the decode is 400x300.
                scale *= 2;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        Bitmap bitmap = BitmapFactory.decodeFile(f.getPath(), options);
        // The detail view returns the decode unchanged, with no crop and no resize; a file that is
        // not an image gives null here.
        if (bitmap == null || detailView) {
            return bitmap;
        }
        // Circle takes priority when both circle and square are set.
        if (circle) {
            bitmap = cropCircle(bitmap);
        } else if (square) {
            bitmap = cropSquare(bitmap);
        }
        if (resize) {
            // A 400x300 bitmap with imageWidth 0 and REQUIRED_SIZE 200 becomes 200x150; bitmaps at
            // or below the target width are never enlarged.
            int target = imageWidth > 0 ? imageWidth : REQUIRED_SIZE;
            if (target > 0 && bitmap.getWidth() > target) {
                // Math.max keeps a very wide, thin image at least one pixel tall.
                int height = Math.max(1, bitmap.getHeight() * target / bitmap.getWidth());
                bitmap = Bitmap.createScaledBitmap(bitmap, target, height, true);
            }
        }
        return bitmap;
    }

    private static Bitmap cropSquare(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        // Centre crop: a 400x300 source gives a 300x300 square starting at x 50, y 0.
        return Bitmap.createBitmap(src, (src.getWidth() - size) / 2, (src.getHeight() - size) / 2, size, size);
    }

    private static Bitmap cropCircle(Bitmap src) {
        int size = Math.min(src.getWidth(), src.getHeight());
        // ARGB_8888 keeps an alpha channel, so the pixels outside the circle stay transparent.
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        BitmapShader shader = new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Shifts the source so its centre square lines up with the output, using the same offsets
        // as cropSquare.
        matrix.setTranslate(-(src.getWidth() - size) / 2f, -(src.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        // The radius is half the shorter side, so the circle touches all four edges of the square
        // output.
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return out;
    }

    private class PhotoLoader implements Runnable {
        final String url;
        final ImageView imageView;
        final boolean cacheOnly;

        PhotoLoader(String url, ImageView imageView, boolean cacheOnly) {
            this.url = url;
            this.imageView = imageView;
            this.cacheOnly = cacheOnly;
        }

        @Override
        public void run() {
            // Checked before any disk or network work, so a view that has already moved to another
            // URL costs nothing.
            if (imageViewReused(url, imageView)) {
                return;
            }
            final Bitmap bitmap = getBitmap(url, cacheOnly);
            if (bitmap != null) {
                // Cached even when the view has moved on, so the next display of this URL is
                // served at once.
                memoryCache.put(url, bitmap);
            }
            // The reuse check is repeated on the main thread because the view may have been given
            // another URL while this bitmap was decoding.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // A failed load keeps the default drawable shown in display().
                    if (bitmap != null && !imageViewReused(url, imageView)) {
                        showBitmap(imageView, bitmap);
                    }
                }
            });
        }
    }
}
