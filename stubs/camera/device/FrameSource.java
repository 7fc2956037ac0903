package camera.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Stand-in for the device camera (a device: no camera runs here). Every capture returns the same plain page
 * image: a light sheet, seen a little askew, with dark text lines, on a dark desk. The settings a camera keeps
 * (the preferences name and the scan mode it is opened with) do not change this frame.
 */
public final class FrameSource {
    public static final int WIDTH = 480;
    public static final int HEIGHT = 640;
    /** Where the sheet's corners are in the frame: top-left, top-right, bottom-right, bottom-left. */
    public static final int[] SHEET = {60, 50, 420, 70, 440, 600, 40, 580};

    private FrameSource() {
    }

    public static FrameSource open(String prefsName, int scanMode) {
        return new FrameSource();
    }

    public Bitmap capture() {
        Bitmap frame = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(0x30, 0x30, 0x30));
        Path sheet = new Path();
        sheet.moveTo(SHEET[0], SHEET[1]);
        for (int i = 2; i < 8; i += 2) {
            sheet.lineTo(SHEET[i], SHEET[i + 1]);
        }
        sheet.close();
        Paint paper = new Paint();
        paper.setColor(Color.rgb(0xF0, 0xF0, 0xE8));
        canvas.drawPath(sheet, paper);
        Paint ink = new Paint();
        ink.setColor(Color.rgb(0x20, 0x20, 0x20));
        for (int y = 120; y < 540; y += 40) {
            canvas.drawRect(100, y, 380, y + 12, ink);
        }
        return frame;
    }
}
