package ocr.engine;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the on-device OCR engine (it cannot run here). It hands each page on to the {@code tesseract}
 * program: the page is written to a temporary PNG, {@code tesseract <png> stdout} reads its text. When the
 * program is missing or fails, the error is printed and the page gives empty text.
 */
public final class TextRecognizer {
    private TextRecognizer() {
    }

    public static String recognize(Bitmap page) {
        File png = null;
        try {
            png = File.createTempFile("page", ".png");
            try (OutputStream out = new FileOutputStream(png)) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Process process = new ProcessBuilder("tesseract", png.getAbsolutePath(), "stdout").start();
            String text = read(process.getInputStream());
            String error = read(process.getErrorStream());
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed: " + error.trim());
            }
            return text.trim();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (png != null) {
                png.delete();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString(StandardCharsets.UTF_8.name());
    }
}
