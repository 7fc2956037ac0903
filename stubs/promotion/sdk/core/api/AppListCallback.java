package promotion.sdk.core.api;

import java.util.ArrayList;

/** Part of the promotion SDK stand-in: told the promoted apps once the app list is read. */
public interface AppListCallback {
    void onAppListLoaded(ArrayList<AppInfo> apps);
}
