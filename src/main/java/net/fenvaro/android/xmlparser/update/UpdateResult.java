package net.fenvaro.android.xmlparser.update;

import androidx.annotation.Keep;

/** This app's entry of the update list, as the server sends it (JSON, read through Gson). */
@Keep
public class UpdateResult {
    /** The result when the list cannot be fetched or read. */
    public static final UpdateResult ERROR_RESULT = new UpdateResult();

    /** The newest version of the app. */
    public Integer versionCode;
    public String versionName;
    /** The text of the update prompt. */
    public String message;
    /** Where the new version is got. */
    public String url;
}
