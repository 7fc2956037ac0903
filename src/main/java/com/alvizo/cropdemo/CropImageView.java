/*
 * Draws a page image with a movable four-corner outline over it and keeps two copies of the
 * corners in step: {@link #corners} in shown-image pixels for drawing and touch, and the crop
 * data's corners in the image's own pixels, converted through the crop data's displayCorners and
 * imageCorners. setImage must come first; until then drawing and touch do nothing. fit()
 * recomputes the scale and centring from the view size and the current orientation before every
 * draw and touch, so a turn or resize takes effect at once. A drag updates both corner copies on
 * each move, but the listener hears only once, when the finger lifts.
 */
package com.alvizo.cropdemo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import docscan.app.geometry.Corners;
import docscan.app.geometry.CropData;

/**
 * Shows a page image turned by its crop orientation, with the four page corners drawn on it; a corner follows
 * the finger. {@link #corners} are in the turned (shown) image's pixels; every change is written to the crop data
 * in the image's own pixels.
 */
public class CropImageView extends View {

    /** Told when the user moved a corner. */
    public interface OnCornersChangedListener {
        /**
         * Receives the crop data's corners, in the image's own pixels, not the shown ones.
         */
        void onCornersChanged(Corners corners);
    }

    public Corners corners;

    private Bitmap image;
    private MainIdentity.ImageInfo imageInfo;
    private CropData cropData;
    private OnCornersChangedListener listener;
    /**
     * Index 0..3 of the corner under the finger, or -1 while no corner is being dragged.
     */
    private int dragged = -1;
    /**
     * Scale and offsets map shown-image pixels to view pixels; fit() recomputes them, so their
     * values here are only placeholders.
     */
    private float scale = 1;
    private float offsetX;
    private float offsetY;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        linePaint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, so the outline looks the same thickness on any screen.
        linePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        handlePaint.setColor(Color.WHITE);
    }

    public void setImage(Bitmap image, MainIdentity.ImageInfo imageInfo, CropData cropData, Uri imageUri,
                         OnCornersChangedListener listener) {
        this.image = image;
        this.imageInfo = imageInfo;
        this.cropData = cropData;
        setContentDescription(imageUri != null ? imageUri.getLastPathSegment() : null);
        this.listener = listener;
        Corners shown = cropData.displayCorners(cropData.corners);
        // When the stored corners give no shown corners, the outline starts on the edges of the
        // whole image.
        corners = shown != null ? shown : cropData.displayCorners(cropData.fullImage());
        invalidate();
    }

    public CropData getCropData() {
        return cropData;
    }

    /** Turns the shown image a quarter counter-clockwise; the caller maps the corners to the new turn. */
    public void rotateLeft() {
        // Adding 270 and wrapping equals subtracting 90 without going negative: 0 becomes 270, 90
        // becomes 0.
        cropData.orientation = (cropData.orientation + 270) % 360;
        invalidate();
    }

    /** Turns the shown image a quarter clockwise; the caller maps the corners to the new turn. */
    public void rotateRight() {
        cropData.orientation = (cropData.orientation + 90) % 360;
        invalidate();
    }

    /** Sets the corners, in the shown image's pixels. */
    public void setInitialCorners(Corners shown) {
        // The crop data keeps its own copy in image pixels, so every corner change must pass
        // through here to stay in step.
        corners = shown;
        cropData.setCorners(cropData.imageCorners(shown));
        invalidate();
    }

    /** Corners on the edges of the whole image. */
    public void expand() {
        setInitialCorners(cropData.displayCorners(cropData.fullImage()));
    }

    /** Corners back on the page as it was detected. */
    public void revert() {
        // Image info comes from setImage and may be null, in which case there is no detected page
        // to go back to.
        if (imageInfo != null) {
            setInitialCorners(cropData.displayCorners(imageInfo.detected));
        }
    }

    private void fit() {
        int width = cropData.displayWidth(cropData.orientation);
        int height = cropData.displayHeight(cropData.orientation);
        // Fits the turned image inside the view and centres it: a 1080x1920 view showing a
        // 2000x1000 image gives scale min(0.54, 1.92) = 0.54, offsetX 0 and offsetY (1920 - 540) /
        // 2 = 690.
        scale = Math.min((float) getWidth() / width, (float) getHeight() / height);
        offsetX = (getWidth() - width * scale) / 2;
        offsetY = (getHeight() - height * scale) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a zero width, fit() would give a zero scale, so nothing is drawn before layout.
        if (image == null || cropData == null || getWidth() == 0) {
            return;
        }
        fit();
        Matrix matrix = cropData.displayMatrix();
        // Scale and shift come after the turn, so they work on shown-image coordinates, the same
        // space as the corners.
        matrix.postScale(scale, scale);
        matrix.postTranslate(offsetX, offsetY);
        canvas.drawBitmap(image, matrix, bitmapPaint);
        Path quad = new Path();
        // The outline joins the corners in array order and closes back to the first, so the order
        // of the points decides the shape.
        for (int i = 0; i < 4; i++) {
            float x = offsetX + corners.points[i].x * scale;
            float y = offsetY + corners.points[i].y * scale;
            if (i == 0) {
                quad.moveTo(x, y);
            } else {
                quad.lineTo(x, y);
            }
        }
        quad.close();
        canvas.drawPath(quad, linePaint);
        float radius = 8 * getResources().getDisplayMetrics().density;
        for (Point p : corners.points) {
            // Each handle is drawn as a white fill with the blue outline over it.
            canvas.drawCircle(offsetX + p.x * scale, offsetY + p.y * scale, radius, handlePaint);
            canvas.drawCircle(offsetX + p.x * scale, offsetY + p.y * scale, radius, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (image == null || cropData == null || corners == null) {
            return false;
        }
        fit();
        float x = (event.getX() - offsetX) / scale;
        float y = (event.getY() - offsetY) / scale;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // The 32dp touch reach is turned into shown-image pixels: at density 3 and scale
                // 0.5 it is 192 pixels.
                float reach = 32 * getResources().getDisplayMetrics().density / scale;
                dragged = -1;
                for (int i = 0; i < 4; i++) {
                    double d = Math.hypot(corners.points[i].x - x, corners.points[i].y - y);
                    // Among the corners within reach, the nearest one wins.
                    if (d <= reach && (dragged < 0 || d < Math.hypot(corners.points[dragged].x - x, corners.points[dragged].y - y))) {
                        dragged = i;
                    }
                }
                // Returning false when no corner is near means this view gets no further events of
                // that gesture.
                return dragged >= 0;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragged >= 0) {
                    int width = cropData.displayWidth(cropData.orientation);
                    int height = cropData.displayHeight(cropData.orientation);
                    // The new corner is clamped to the shown image, 0..width and 0..height, so it
                    // cannot leave the picture.
                    corners.points[dragged] = new Point(Math.round(Math.max(0, Math.min(width, x))),
                            Math.round(Math.max(0, Math.min(height, y))));
                    setInitialCorners(corners);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears only when a drag ends, not on every move.
                if (dragged >= 0 && listener != null) {
                    listener.onCornersChanged(cropData.corners);
                }
                dragged = -1;
                return true;
            default:
                return true;
        }
    }
}
