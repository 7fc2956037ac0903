package com.alvizo.cropdemo.application;

import java.io.File;

import net.fenvaro.android.xmlparser.application.AbstractApplication;

/** The app: its directories under the app's storage and the image size limits. */
public class BaseApplication extends AbstractApplication {
    public static String appRootDir;
    /** Folders, each holding documents. */
    public static String folderDir;
    /** Documents of the home screen, each a directory of page images. */
    public static String documentDir;
    /** Extracted text. */
    public static String textDir;
    /** Camera captures before they become pages. */
    public static String imageDir;
    /** Saved PDFs and images. */
    public static String saveDirectory;
    public static int minImageSize = 500;
    public static int maxImageSize = 700;
    /** PDF page size in points (A4). */
    public static int pageWidth = 595;
    public static int pageHeight = 842;

    @Override
    public void onCreate() {
        super.onCreate();
        appRootDir = new File(getExternalFilesDir(null), "Scanner").getAbsolutePath();
        folderDir = appRootDir + File.separator + "Folders";
        documentDir = appRootDir + File.separator + "Documents";
        textDir = appRootDir + File.separator + "Text";
        saveDirectory = appRootDir + File.separator + "Export";
        imageDir = new File(getCacheDir(), "camera").getAbsolutePath();
    }

    @Override
    public String getUpdateListName() {
        return getPackageName();
    }
}
