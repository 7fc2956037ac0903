package com.alvizo.scanning;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.Keep;

import c.g.c.ScanSdk;

/**
 * Image object with its metadata.
 */
public class ScanImage {

    /** Image data */
    @Keep
    public final Bitmap bitmap;

    /** Image options */
    @Keep
    public final Metadata metadata;

    /**
     * Input image parameters.
     *
     */
    @Keep
    public static class Metadata {

        public ScanSdk sdk;

        public Metadata(ScanSdk sdk) {
            this.sdk = sdk;
        }

        public Metadata(ScanImage.Metadata other) {
            this.sdk = other.sdk;

            this.sourceUri = other.sourceUri;
            this.orientation = other.orientation;
            this.iso = other.iso;
            this.flash = other.flash;
            this.device = other.device;
            this.shadows = other.shadows;
            this.colorHint = other.colorHint;
            this.pageNumber = other.pageNumber;
            this.autoRecycle = other.autoRecycle;
        }

        /**
         * Source image uri
         */
        @Keep
        public Uri sourceUri;
        /**
         * Default orientation.
         */
        @Keep
        public int orientation = 0;

        /**
         * ISO of source image
         */
        @Keep
        public int iso;

        /** Initial flash status. */
        @Keep
        public int flash = 0;

        /** Device type. */
        @Keep
        public int device = 1;

        /** Shadows flag. */
        @Keep
        public boolean shadows;

        /**
         * Image color hint.
         */
        @Keep
        public int colorHint;

        /**
         * Page number of the image
         */
        @Keep
        public int pageNumber;

        /**
         * Auto recycle bitmap after use.
         */
        @Keep
        public boolean autoRecycle = true;

    }

    @Keep
    public ScanImage(int width, int height, Metadata metadata) {
        // Unlinked copy of the metadata
        this.metadata = new Metadata(metadata);
        this.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }
}
