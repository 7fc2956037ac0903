package docscan.app.geometry;

import android.graphics.Point;

/** The four corners of a page in an image: top-left, top-right, bottom-right, bottom-left. */
public class Corners {
    public final Point[] points;

    public Corners(Point[] points) {
        this.points = points;
    }

    /** "x,y;x,y;x,y;x,y", as stored with a page's settings. */
    public String encode() {
        StringBuilder text = new StringBuilder();
        for (Point point : points) {
            if (text.length() > 0) {
                text.append(';');
            }
            text.append(point.x).append(',').append(point.y);
        }
        return text.toString();
    }

    /** The corners written by {@link #encode()}, or null for no or a broken text. */
    public static Corners decode(String text) {
        if (text == null) {
            return null;
        }
        String[] pairs = text.split(";");
        if (pairs.length != 4) {
            return null;
        }
        Point[] points = new Point[4];
        try {
            for (int i = 0; i < 4; i++) {
                String[] xy = pairs[i].split(",");
                points[i] = new Point(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
        } catch (RuntimeException e) {
            return null;
        }
        return new Corners(points);
    }
}
