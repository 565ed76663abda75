// Stand-in for the Luban image-compression library (top.zibin:Luban, not served): called members
// only. Images are scaled down by powers of two to at most 1920 px on the long side and written as
// JPEG (quality 60) into the app's cache; anything that is not a decodable image comes back as is.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {
    private static final int MAX_SIDE = 1920;
    private final Context context;
    private String path;
    private int ignoreKb = 100;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban(Context context) { this.context = context; }

    public static Luban with(Context context) { return new Luban(context); }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban load(File file) {
        this.path = file.getAbsolutePath();
        return this;
    }

    public File get(String path) throws IOException {
        File src = new File(path);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return src;
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(src.getAbsolutePath(), opts);
        if (bitmap == null) return src;
        File dir = new File(context.getCacheDir(), "luban_disk_cache");
        dir.mkdirs();
        File out = new File(dir, System.currentTimeMillis() + "_" + src.getName().replaceAll("\\.[^.]*$", "") + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
        } finally {
            bitmap.recycle();
        }
        return out.length() > 0 && out.length() < src.length() ? out : src;
    }

    public File get() throws IOException { return get(path); }

    /** Files at or below this size (KB) are left as they are. */
    public Luban ignoreBy(int kb) {
        this.ignoreKb = kb;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /** Compresses on a worker thread and reports to the listener on the main thread. */
    public void launch() {
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        final String src = path;
        if (listener != null) main.post(listener::onStart);
        new Thread(() -> {
            try {
                File out = new File(src);
                boolean wanted = predicate == null || predicate.apply(src);
                if (wanted && out.length() > ignoreKb * 1024L) out = get(src);
                final File result = out;
                if (listener != null) main.post(() -> listener.onSuccess(result));
            } catch (Throwable e) {
                if (listener != null) main.post(() -> listener.onError(e));
            }
        }, "luban").start();
    }
}
