package promotion.sdk.core.api;

/** Part of the promotion SDK stand-in: one promoted app of the shipped app list. */
public class AppInfo {
    public final String packageName;
    public final String name;

    public AppInfo(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }
}
