/*
 * Runs ImageProcessing on bitmaps drawn in memory with Robolectric's native graphics, so the
 * pixels read back are the ones really rendered. askewPage paints the white quadrilateral QUAD on
 * black with a red and a green corner mark. cut builds CropData that crops to the same QUAD, so
 * the render checks can follow where the marks land after perspective correction and rotation. The
 * other tests cover the colour profiles, page detection on a featureless image and the convexity
 * check that decides whether a quad counts as a page.
 */
package app.scan.main.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import docscan.app.geometry.Corners;
import docscan.app.geometry.CropData;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessingTest {
    /**
     * Corners run top-left, top-right, bottom-right, bottom-left inside the 300 by 200 picture
     * that askewPage draws.
     */
    private static final Point[] QUAD = {new Point(50, 30), new Point(250, 40), new Point(260, 180), new Point(40, 170)};

    /** A white page seen askew on black, its top-left corner marked red and its top-right green. */
    private static Bitmap askewPage() {
        Bitmap image = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.BLACK);
        Path page = new Path();
        page.moveTo(QUAD[0].x, QUAD[0].y);
        for (int i = 1; i < 4; i++) {
            page.lineTo(QUAD[i].x, QUAD[i].y);
        }
        page.close();
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawPath(page, paint);
        paint.setColor(Color.RED);
        // The red square sits just inside the top-left corner (50, 30) and the green one just
        // inside the top-right corner (250, 40). After cropping they mark the page's upper
        // corners.
        canvas.drawRect(52, 33, 64, 45, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(236, 43, 248, 55, paint);
        return image;
    }

    private static CropData cut(int orientation) {
        // The size 300 by 200 matches the askewPage bitmap, so QUAD lies inside the image.
        CropData data = new CropData(300, 200);
        data.corners = new Corners(QUAD);
        // FLAG_CROP makes render use the corners. Orientation is in degrees clockwise, as the 90
        // case below shows.
        data.flags = CropData.FLAG_CROP;
        data.orientation = orientation;
        return data;
    }

    @Test
    public void cornersAreMappedToAnUprightPageInItsOrientation() {
        Bitmap page = ImageProcessing.render(askewPage(), cut(0), ImageProcessing.PROFILE_ORIGINAL);
        // as wide as its longer horizontal edge, as high as its longer vertical edge
        assertEquals(220, page.getWidth());
        assertEquals(140, page.getHeight());
        assertEquals(Color.RED, page.getPixel(5, 5));
        assertEquals(Color.GREEN, page.getPixel(214, 6));
        assertEquals(Color.WHITE, page.getPixel(110, 70));
        // White at (216, 136), near the bottom-right, shows the page fills the output to its edge
        // with no black border.
        assertEquals(Color.WHITE, page.getPixel(216, 136));

        // turned a quarter clockwise: the top-left corner goes top-right, the top-right bottom-right
        Bitmap turned = ImageProcessing.render(askewPage(), cut(90), ImageProcessing.PROFILE_ORIGINAL);
        assertEquals(140, turned.getWidth());
        assertEquals(220, turned.getHeight());
        // A quarter turn clockwise maps (x, y) to (139 − y, x). Red at (5, 5) goes to (134, 5).
        // Green near (214, 6) goes to about (133, 214), which is still inside its mark.
        assertEquals(Color.RED, turned.getPixel(134, 5));
        assertEquals(Color.GREEN, turned.getPixel(134, 214));

        // corners off the image do not cut: the whole image is turned
        CropData off = cut(270);
        // Corners of a 600 by 400 full image lie outside the 300 by 200 picture.
        off.corners = new CropData(600, 400).fullImage();
        Bitmap whole = ImageProcessing.render(askewPage(), off, ImageProcessing.PROFILE_ORIGINAL);
        assertEquals(200, whole.getWidth());
        assertEquals(300, whole.getHeight());
        // A 270° turn maps (x, y) to (y, 299 − x). The red mark near (58, 38) lands at column 38,
        // row about 300 − 58.
        assertEquals(Color.RED, whole.getPixel(38, 300 - 58));
    }

    @Test
    public void profilesWorkOnThePixels() {
        Bitmap image = Bitmap.createBitmap(100, 10, Bitmap.Config.ARGB_8888);
        // The left half is rgb(100,120,140) and the right half rgb(150,160,170), a dull image with
        // channels only between 100 and 170.
        new Canvas(image).drawColor(Color.rgb(100, 120, 140));
        Paint right = new Paint();
        right.setColor(Color.rgb(150, 160, 170));
        new Canvas(image).drawRect(50, 0, 100, 10, right);

        assertEquals(Color.rgb(100, 120, 140), ImageProcessing.applyProfile(image, ImageProcessing.PROFILE_ORIGINAL).getPixel(10, 5));
        int grey = ImageProcessing.applyProfile(image, ImageProcessing.PROFILE_GREY).getPixel(10, 5);
        // 116 fits the 0.299/0.587/0.114 luminance weights: 29.9 + 70.44 + 15.96 ≈ 116.
        assertEquals(116, Color.red(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
        // enhanced stretches the levels of this dull image to the full range
        Bitmap enhanced = ImageProcessing.applyProfile(image, ImageProcessing.PROFILE_ENHANCED);
        // The lowest channel value, 100 (red on the left), becomes 0 and the highest, 170 (blue on
        // the right), becomes 255.
        assertEquals(0, Color.red(enhanced.getPixel(10, 5)));
        assertEquals(255, Color.blue(enhanced.getPixel(90, 5)));
        Bitmap blackWhite = ImageProcessing.applyProfile(image, ImageProcessing.PROFILE_BLACK_WHITE);
        // The darker left half becomes black and the lighter right half white.
        assertEquals(Color.BLACK, blackWhite.getPixel(10, 5));
        assertEquals(Color.WHITE, blackWhite.getPixel(90, 5));
    }

    @Test
    public void aPlainImageHasNoPageToFindButTheWholeImage() {
        Bitmap plain = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.GRAY);
        // With no edges to find, the result is the full image. points[2], the bottom-right in
        // QUAD's order, is (width, height).
        assertEquals(new Point(40, 30), ImageProcessing.detectPage(plain).points[2]);
    }

    @Test
    public void onlyAConvexQuadIsAPage() {
        assertTrue(ImageProcessing.isConvex(QUAD));
        // the corner order does not matter
        assertTrue(ImageProcessing.isConvex(new Point[]{QUAD[2], QUAD[0], QUAD[3], QUAD[1]}));
        // Moving the top-right corner inward to (150, 140) dents the outline, so the quad is
        // concave.
        assertFalse(ImageProcessing.isConvex(new Point[]{QUAD[0], new Point(150, 140), QUAD[2], QUAD[3]}));
        // Four collinear points enclose no area and are rejected as well.
        assertFalse(ImageProcessing.isConvex(new Point[]{new Point(0, 0), new Point(10, 0), new Point(20, 0), new Point(30, 0)}));
    }
}
