package app.crop.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.application.BaseApplication;
import com.alvizo.cropdemo.mode.Document;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.pdmodel.graphics.image.JPEGFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory;
import com.tom_roush.pdfbox.pdmodel.graphics.image.PDImageXObject;

import app.crop.core.callback.ExportCallback;
import common.image.base.core.stats.ImageStats;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** The app's PDF writer (one PDF page per page image) and the export of page images to the save directory. */
public final class PdfExport {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** A file an export wrote. */
    public static class OutputFile {
        public String path;
        public String mimeType;

        public OutputFile(String path, String mimeType) {
            this.path = path;
            this.mimeType = mimeType;
        }
    }

    private PdfExport() {
    }

    /**
     * Writes one PDF of the pages of every document or page in {@code paths}, named after the first, each image
     * fitted on an A4 page. Mode 0 writes it to the cache, 1 to the save directory. The handler gets its path, or null.
     */
    public static void createPdf(Context context, List<String> paths, int mode, MainIdentity.PdfResultHandler handler) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            List<File> images = new ArrayList<>();
            for (String path : paths) {
                for (Document page : ImageStats.listPages(path)) {
                    images.add(ImageStats.imageOf(page.path));
                }
            }
            String name = paths.isEmpty() ? "" : new File(paths.get(0)).getName().replaceFirst("\\.[^.]*$", "");
            File dir = mode == 1 ? new File(BaseApplication.saveDirectory) : app.getCacheDir();
            File pdf = write(app, images, new File(dir, name + ".pdf"));
            MAIN.post(() -> handler.onResult(pdf == null ? null : pdf.getAbsolutePath()));
        }).start();
    }

    /**
     * Writes the page images as {@code <save directory>/<name>.pdf}, each fitted on an A4 page, adds it to
     * {@code outputs} and hands them to the callback (null when it could not be written). Every caller passes mode 0.
     */
    public static void exportPdf(Context context, List<Uri> pages, String name, List<OutputFile> outputs, int mode,
                                 ExportCallback callback) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            List<File> images = new ArrayList<>();
            for (Uri page : pages) {
                images.add(new File(page.getPath()));
            }
            File pdf = write(app, images, new File(BaseApplication.saveDirectory, name + ".pdf"));
            if (pdf != null) {
                outputs.add(new OutputFile(pdf.getAbsolutePath(), "application/pdf"));
            }
            MAIN.post(() -> callback.onComplete(pdf == null ? null : outputs));
        }).start();
    }

    /** Copies the page images of a document, or one page, to the save directory as {@code <document>_<n>.jpg}, then messages the handler (obj = success). */
    public static void exportImages(String path, Handler handler) {
        new Thread(() -> {
            File file = new File(path);
            File document = file.isDirectory() ? file : file.getParentFile();
            List<Document> pages = ImageStats.listPages(document.getPath());
            File dir = new File(BaseApplication.saveDirectory);
            boolean done = dir.isDirectory() || dir.mkdirs();
            for (int i = 0; i < pages.size(); i++) {
                if (file.isDirectory() || pages.get(i).path.equals(file.getAbsolutePath())) {
                    File target = new File(dir, document.getName() + "_" + (i + 1) + ".jpg");
                    target.delete();
                    done &= ImageStats.copyFolder(ImageStats.imageOf(pages.get(i).path).getPath(), target.getPath());
                }
            }
            handler.sendMessage(handler.obtainMessage(0, done));
        }).start();
    }

    private static File write(Context context, List<File> images, File pdf) {
        if (images.isEmpty()) {
            return null;
        }
        PDFBoxResourceLoader.init(context);
        pdf.getParentFile().mkdirs();
        try (PDDocument document = new PDDocument()) {
            for (File image : images) {
                PDImageXObject picture = load(document, image);
                float width = picture.getWidth();
                float height = picture.getHeight();
                PDRectangle box = new PDRectangle(BaseApplication.pageWidth, BaseApplication.pageHeight);
                float scale = Math.min(box.getWidth() / width, box.getHeight() / height);
                PDPage page = new PDPage(box);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(picture, (box.getWidth() - width * scale) / 2, (box.getHeight() - height * scale) / 2,
                            width * scale, height * scale);
                }
            }
            document.save(pdf);
            return pdf;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A JPEG file goes into the PDF as it is; any other image is decoded and stored losslessly. */
    private static PDImageXObject load(PDDocument document, File image) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(image))) {
            in.mark(2);
            boolean jpeg = in.read() == 0xFF && in.read() == 0xD8;
            in.reset();
            if (jpeg) {
                return JPEGFactory.createFromStream(document, in);
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + image);
        }
        return LosslessFactory.createFromImage(document, bitmap);
    }
}
