package docscan.app.geometry;

import android.graphics.Matrix;
import android.graphics.Point;

/**
 * How a page image is cut: the clockwise turn that makes it upright, the page corners in the image's own
 * (unturned) pixels, and flags of what applies when the page is rendered.
 */
public class CropData {
    /** The corners cut the page out of the image. */
    public static final int FLAG_CROP = 1;

    public final int width;
    public final int height;
    /** 0, 90, 180 or 270 degrees, clockwise. */
    public int orientation;
    public int flags;
    /** Null when no corners were chosen yet. */
    public Corners corners;

    public CropData(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void setCorners(Corners corners) {
        this.corners = corners;
    }

    public int displayWidth(int orientation) {
        return orientation % 180 == 0 ? width : height;
    }

    public int displayHeight(int orientation) {
        return orientation % 180 == 0 ? height : width;
    }

    /** An image point as it shows when the image is turned by {@code orientation}. */
    public Point toDisplay(Point p, int orientation) {
        switch (orientation) {
            case 90:
                return new Point(height - p.y, p.x);
            case 180:
                return new Point(width - p.x, height - p.y);
            case 270:
                return new Point(p.y, width - p.x);
            default:
                return new Point(p.x, p.y);
        }
    }

    /** The image point that shows at {@code p} when the image is turned by {@code orientation}. */
    public Point toImage(Point p, int orientation) {
        switch (orientation) {
            case 90:
                return new Point(p.y, height - p.x);
            case 180:
                return new Point(width - p.x, height - p.y);
            case 270:
                return new Point(width - p.y, p.x);
            default:
                return new Point(p.x, p.y);
        }
    }

    /** Points shown at orientation {@code from}, as they show at orientation {@code to}. */
    public Point[] rotatePoints(int from, int to, Point[] points) {
        Point[] rotated = new Point[points.length];
        for (int i = 0; i < points.length; i++) {
            rotated[i] = toDisplay(toImage(points[i], from), to);
        }
        return rotated;
    }

    /** The corners as they show at the current orientation, or null. */
    public Corners displayCorners(Corners imageCorners) {
        if (imageCorners == null) {
            return null;
        }
        return new Corners(rotatePoints(0, orientation, imageCorners.points));
    }

    /** Image corners of points shown at the current orientation. */
    public Corners imageCorners(Corners displayCorners) {
        return new Corners(rotatePoints(orientation, 0, displayCorners.points));
    }

    /** The whole image. */
    public Corners fullImage() {
        return new Corners(new Point[]{new Point(0, 0), new Point(width, 0), new Point(width, height), new Point(0, height)});
    }

    /** Whether every corner lies on the image. */
    public boolean fits(Corners c) {
        if (c == null || c.points.length != 4) {
            return false;
        }
        for (Point p : c.points) {
            if (p.x < 0 || p.y < 0 || p.x > width || p.y > height) {
                return false;
            }
        }
        return true;
    }

    /** Maps image pixels to where they show at the current orientation. */
    public Matrix displayMatrix() {
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        switch (orientation) {
            case 90:
                matrix.postTranslate(height, 0);
                break;
            case 180:
                matrix.postTranslate(width, height);
                break;
            case 270:
                matrix.postTranslate(0, width);
                break;
            default:
                break;
        }
        return matrix;
    }
}
