/*
 * Stateless static helpers used across screens: density conversion, screen width, date formatting,
 * the image-pick intent, the soft keyboard, PDF sharing through ShareUtils, and printing. printPdf
 * gives Android's print framework an adapter that describes one document. When asked to write, the
 * adapter copies the PDF file's bytes unchanged into the print destination.
 */
package scanner.app.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.scanner.app.util.ShareUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Screen, keyboard, date and print helpers. */
public final class UiUtils {
    private UiUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density, and the result is rounded: 16 dp at
        // density 2.625 is 42.0, so 42.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static int screenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String formatDate(long millis, String pattern) {
        // Builds a new formatter on each call, in the default locale, from the caller's
        // SimpleDateFormat pattern.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    public static Intent createPickImageIntent() {
        // Accepts any image MIME type through the system content picker.
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first so the input method has a view to attach to. SHOW_IMPLICIT lets the
        // system decline the request.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void sharePdf(Context context, String pdfPath) {
        ShareUtils.share(context, pdfPath, "application/pdf");
    }

    /** Hands the PDF file to Android's print framework. */
    public static void printPdf(Context context, String pdfPath) {
        final File pdf = new File(pdfPath);
        PrintManager printManager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        printManager.print(pdf.getName(), new PrintDocumentAdapter() {
            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal,
                                 LayoutResultCallback callback, Bundle extras) {
                // Layout reports the file name and a document content type with no page count, and
                // true for changed content.
                callback.onLayoutFinished(new PrintDocumentInfo.Builder(pdf.getName())
                        .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
            }

            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal,
                                WriteResultCallback callback) {
                try (InputStream in = new FileInputStream(pdf);
                     OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // Copies in 8 KB chunks until read returns -1 at the end of the file.
                    while ((count = in.read(buffer)) > 0) {
                        out.write(buffer, 0, count);
                    }
                    // The whole file is written whatever pages were requested, so ALL_PAGES is
                    // reported.
                    callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                } catch (IOException e) {
                    // A read or write error is reported to the framework with the exception's
                    // message.
                    callback.onWriteFailed(e.getMessage());
                }
            }
        }, null);
    }
}
