package app.text.format.path;

/** Path text helpers. */
public final class PathUtils {
    private PathUtils() {
    }

    /** The n-th segment from the end of {@code path} split at {@code separator}: n = 1 is the last name. */
    public static String getSegment(String path, String separator, int n) {
        String[] parts = path.split(java.util.regex.Pattern.quote(separator));
        return parts.length >= n ? parts[parts.length - n] : "";
    }
}
