package ocr.engine;

import android.graphics.Bitmap;

/**
 * Stand-in for the on-device OCR engine (no OCR package runs here). It reads no characters: every page
 * gives empty text, so text extraction runs through to its files with nothing recognized.
 */
public final class TextRecognizer {
    private TextRecognizer() {
    }

    public static String recognize(Bitmap page) {
        return "";
    }
}
