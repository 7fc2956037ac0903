package common.ui.view.dialog.progress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.alvizo.cropdemo.mode.Document;

import app.crop.core.listener.BitmapReadyCallback;
import common.image.base.core.stats.ImageStats;

import java.util.ArrayList;

/** The app's progress dialog, and the drawing of pages into one tall image. */
public final class ProgressUI {
    private ProgressUI() {
    }

    public static void show(Context context) {
        ImageStats.showProgress(context);
    }

    public static void dismiss() {
        ImageStats.hideProgress();
    }

    /**
     * Off the main thread, decodes each page's image no larger than needed for {@code width} x {@code height} into
     * {@code bitmaps}, and draws them one under another on white sheets {@code width} wide with the proportions
     * {@code pageWidth : pageHeight}; the callback gets the whole image on the main thread.
     */
    public static void loadBitmaps(Context context, int width, int height, int pageWidth, int pageHeight,
                                   ArrayList<Document> pages, ArrayList<Bitmap> bitmaps, BitmapReadyCallback callback) {
        new Thread(() -> {
            for (Document page : pages) {
                Bitmap bitmap = decode(ImageStats.imageOf(page.path).getAbsolutePath(), width, height);
                if (bitmap != null) {
                    bitmaps.add(bitmap);
                }
            }
            int sheetHeight = width * pageHeight / pageWidth;
            Bitmap image = Bitmap.createBitmap(width, sheetHeight * Math.max(1, bitmaps.size()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            for (int i = 0; i < bitmaps.size(); i++) {
                Bitmap bitmap = bitmaps.get(i);
                float scale = Math.min((float) width / bitmap.getWidth(), (float) sheetHeight / bitmap.getHeight());
                float left = (width - bitmap.getWidth() * scale) / 2;
                float top = i * sheetHeight + (sheetHeight - bitmap.getHeight() * scale) / 2;
                canvas.drawBitmap(bitmap, null, new RectF(left, top, width - left, top + bitmap.getHeight() * scale), paint);
            }
            new Handler(Looper.getMainLooper()).post(() -> callback.onBitmapReady(image));
        }).start();
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= width && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
