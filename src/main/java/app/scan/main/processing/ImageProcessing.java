package app.scan.main.processing;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

import com.alvizo.cropdemo.mode.Document;

import common.image.base.core.stats.ImageStats;
import docscan.app.geometry.Corners;
import docscan.app.geometry.CropData;
import scanner.app.core.util.FileUtils;

import java.util.Arrays;

/**
 * Page rendering: the page cut out of its image (the corner quad mapped to an upright rectangle), and the
 * processing profiles applied to its pixels.
 */
public final class ImageProcessing {
    public static final int PROFILE_ORIGINAL = 0;
    public static final int PROFILE_GREY = 1;
    public static final int PROFILE_ENHANCED = 2;
    public static final int PROFILE_BLACK_WHITE = 3;
    /** The profile of a page that has none stored. */
    public static final int DEFAULT_PROFILE = PROFILE_ENHANCED;

    private ImageProcessing() {
    }

    /**
     * Renders a page from {@code image} with the crop settings and profile stored for it, writes the result to
     * {@code <page>_thumbnail}, then runs {@code done} on this thread.
     */
    public static void process(Activity activity, Document document, Bitmap image, Runnable done) {
        Context context = activity.getApplicationContext();
        CropData data = new CropData(image.getWidth(), image.getHeight());
        data.orientation = Math.max(0, ImageStats.getOrientation(context, document.path));
        data.flags = ImageStats.getFlags(context, document.path);
        data.corners = ImageStats.getCorners(context, document.path);
        int profile = ImageStats.getProfile(context, document.path);
        FileUtils.saveBitmap(context, document, render(image, data, profile), done);
    }

    /** The page: cut out by its corners when the crop applies, else the whole image turned upright; then the profile. */
    public static Bitmap render(Bitmap image, CropData data, int profile) {
        boolean crop = (data.flags & CropData.FLAG_CROP) != 0 && data.fits(data.corners);
        return applyProfile(crop ? warp(image, data) : rotate(image, data), profile);
    }

    public static Bitmap rotate(Bitmap image, CropData data) {
        Bitmap page = Bitmap.createBitmap(data.displayWidth(data.orientation), data.displayHeight(data.orientation),
                Bitmap.Config.ARGB_8888);
        new Canvas(page).drawBitmap(image, data.displayMatrix(), new Paint(Paint.FILTER_BITMAP_FLAG));
        return page;
    }

    /** The display corners in order top-left, top-right, bottom-right, bottom-left (clockwise on screen). */
    public static int[] clockwiseOrder(Point[] points) {
        final double cx = (points[0].x + points[1].x + points[2].x + points[3].x) / 4.0;
        final double cy = (points[0].y + points[1].y + points[2].y + points[3].y) / 4.0;
        Integer[] order = {0, 1, 2, 3};
        Arrays.sort(order, (a, b) -> Double.compare(Math.atan2(points[a].y - cy, points[a].x - cx),
                Math.atan2(points[b].y - cy, points[b].x - cx)));
        int start = 0;
        for (int i = 1; i < 4; i++) {
            if (points[order[i]].x + points[order[i]].y < points[order[start]].x + points[order[start]].y) {
                start = i;
            }
        }
        int[] result = new int[4];
        for (int i = 0; i < 4; i++) {
            result[i] = order[(start + i) % 4];
        }
        return result;
    }

    /** Whether the quad is a proper page: convex, with some area. */
    public static boolean isConvex(Point[] points) {
        int[] order = clockwiseOrder(points);
        long area = 0;
        for (int i = 0; i < 4; i++) {
            Point a = points[order[i]];
            Point b = points[order[(i + 1) % 4]];
            Point c = points[order[(i + 2) % 4]];
            long cross = (long) (b.x - a.x) * (c.y - b.y) - (long) (b.y - a.y) * (c.x - b.x);
            if (cross <= 0) {
                return false;
            }
            area += (long) a.x * b.y - (long) b.x * a.y;
        }
        return Math.abs(area) / 2 >= 16;
    }

    /** The quad of the image mapped to an upright rectangle, as the page shows at the crop's orientation. */
    public static Bitmap warp(Bitmap image, CropData data) {
        Point[] shown = data.displayCorners(data.corners).points;
        int[] order = clockwiseOrder(shown);
        Point tl = shown[order[0]], tr = shown[order[1]], br = shown[order[2]], bl = shown[order[3]];
        int width = (int) Math.round(Math.max(distance(tl, tr), distance(bl, br)));
        int height = (int) Math.round(Math.max(distance(tl, bl), distance(tr, br)));
        width = Math.max(1, width);
        height = Math.max(1, height);
        float[] src = new float[8];
        for (int i = 0; i < 4; i++) {
            Point p = data.corners.points[order[i]];
            src[2 * i] = p.x;
            src[2 * i + 1] = p.y;
        }
        float[] dst = {0, 0, width, 0, width, height, 0, height};
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(src, 0, dst, 0, 4);
        Bitmap page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(page).drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return page;
    }

    private static double distance(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static int luminance(int color) {
        return (77 * ((color >> 16) & 0xff) + 150 * ((color >> 8) & 0xff) + 29 * (color & 0xff)) >> 8;
    }

    /** The grey level that best splits the histogram in two (Otsu). */
    private static int threshold(int[] histogram, int total) {
        long sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += (long) i * histogram[i];
        }
        long sumBelow = 0;
        int below = 0;
        double best = -1;
        int threshold = 127;
        for (int t = 0; t < 256; t++) {
            below += histogram[t];
            if (below == 0 || below == total) {
                continue;
            }
            sumBelow += (long) t * histogram[t];
            double meanBelow = (double) sumBelow / below;
            double meanAbove = (double) (sum - sumBelow) / (total - below);
            double between = (double) below * (total - below) * (meanBelow - meanAbove) * (meanBelow - meanAbove);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    /** A new bitmap: the page's pixels with the profile applied. */
    public static Bitmap applyProfile(Bitmap page, int profile) {
        int width = page.getWidth();
        int height = page.getHeight();
        int[] pixels = new int[width * height];
        page.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] histogram = new int[256];
        for (int pixel : pixels) {
            histogram[luminance(pixel)]++;
        }
        switch (profile) {
            case PROFILE_GREY:
                for (int i = 0; i < pixels.length; i++) {
                    int y = luminance(pixels[i]);
                    pixels[i] = 0xff000000 | y << 16 | y << 8 | y;
                }
                break;
            case PROFILE_ENHANCED: {
                // stretch the levels so that the darkest and lightest 1 % become black and white
                int low = 0, high = 255, count = 0;
                while (low < 255 && (count += histogram[low]) <= pixels.length / 100) {
                    low++;
                }
                count = 0;
                while (high > 0 && (count += histogram[high]) <= pixels.length / 100) {
                    high--;
                }
                if (high > low) {
                    for (int i = 0; i < pixels.length; i++) {
                        int c = pixels[i];
                        pixels[i] = 0xff000000 | stretch(c >> 16, low, high) << 16 | stretch(c >> 8, low, high) << 8
                                | stretch(c, low, high);
                    }
                }
                break;
            }
            case PROFILE_BLACK_WHITE: {
                int threshold = threshold(histogram, pixels.length);
                for (int i = 0; i < pixels.length; i++) {
                    pixels[i] = luminance(pixels[i]) > threshold ? 0xffffffff : 0xff000000;
                }
                break;
            }
            default:
                break;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    private static int stretch(int channel, int low, int high) {
        int value = ((channel & 0xff) - low) * 255 / (high - low);
        return value < 0 ? 0 : Math.min(255, value);
    }

    /**
     * Finds the page in an image: the light area against a darker background, as the four extreme points of its
     * pixels. The whole image when there is no such area.
     */
    public static Corners detectPage(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int step = Math.max(1, Math.max(width, height) / 256);
        int columns = (width + step - 1) / step;
        int rows = (height + step - 1) / step;
        int[] levels = new int[columns * rows];
        int[] histogram = new int[256];
        int[] row = new int[width];
        for (int r = 0; r < rows; r++) {
            image.getPixels(row, 0, width, 0, r * step, width, 1);
            for (int c = 0; c < columns; c++) {
                int level = luminance(row[c * step]);
                levels[r * columns + c] = level;
                histogram[level]++;
            }
        }
        int threshold = threshold(histogram, levels.length);
        Point topLeft = null, topRight = null, bottomRight = null, bottomLeft = null;
        int light = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                if (levels[r * columns + c] <= threshold) {
                    continue;
                }
                light++;
                int x = c * step, y = r * step;
                if (topLeft == null || x + y < topLeft.x + topLeft.y) {
                    topLeft = new Point(x, y);
                }
                if (bottomRight == null || x + y > bottomRight.x + bottomRight.y) {
                    bottomRight = new Point(x, y);
                }
                if (topRight == null || x - y > topRight.x - topRight.y) {
                    topRight = new Point(x, y);
                }
                if (bottomLeft == null || x - y < bottomLeft.x - bottomLeft.y) {
                    bottomLeft = new Point(x, y);
                }
            }
        }
        Point[] found = {topLeft, topRight, bottomRight, bottomLeft};
        if (light < levels.length / 20 || light == levels.length || !isConvex(found)) {
            CropData whole = new CropData(width, height);
            return whole.fullImage();
        }
        return new Corners(found);
    }
}
