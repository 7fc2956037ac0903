package promotion.sdk.core.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import net.fenvaro.android.xmlparser.GiftActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the cross-promotion SDK. Its list of promoted apps is read from an XML file the app ships in its
 * assets (never from the network): {@code <app package="..." name="..."/>} elements. An app counts as new until
 * the gift screen has shown it.
 */
public class PromotionManager {
    private static final String SEEN_APPS = "seen_apps";

    public static boolean initialized;
    public static SharedPreferences preferences;
    public static int playIconIndex;
    /** Set when the user leaves the app for a promoted one; the host then shows the "leaving" popup. */
    public static boolean leavingApp;
    public static ArrayList<AppInfo> appList;
    // What the SDK holds while its screens are up; the host clears them all when its view goes.
    public static WeakReference<Context> contextRef;
    public static WeakReference<Activity> activityRef;
    public static WeakReference<AppListCallback> callbackRef;
    public static WeakReference<PopupWindow> popupWindowRef;
    public static WeakReference<ImageView> iconViewRef;
    public static WeakReference<TextView> titleViewRef;
    public static WeakReference<View> layoutRef;
    public static WeakReference<Handler> handlerRef;
    public static WeakReference<Dialog> dialogRef;
    public static WeakReference<BaseAdapter> adapterRef;

    /** Reads the promoted apps from the asset file {@code relPath} and hands them to the callback. */
    public static void loadAppList(AppListCallback callback, Context context, String relPath) {
        contextRef = new WeakReference<>(context.getApplicationContext());
        callbackRef = new WeakReference<>(callback);
        preferences = context.getSharedPreferences("promotion", Context.MODE_PRIVATE);
        ArrayList<AppInfo> apps = new ArrayList<>();
        try (InputStream in = context.getAssets().open(relPath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "app".equals(parser.getName())) {
                    apps.add(new AppInfo(parser.getAttributeValue(null, "package"), parser.getAttributeValue(null, "name")));
                }
            }
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }
        callback.onAppListLoaded(apps);
    }

    /** The SDK keeps the apps' icons under {@code filesDir}; the shipped list has none to keep, so it is only ready. */
    public static void initCache(PackageManager packageManager, String filesDir) {
        initialized = true;
    }

    public static void saveAppList(ArrayList<AppInfo> apps) {
        appList = apps;
    }

    /** The number of listed apps the gift screen has not shown yet. */
    public static int getNewAppCount() {
        if (appList == null) {
            return 0;
        }
        Set<String> seen = preferences == null ? Collections.<String>emptySet()
                : preferences.getStringSet(SEEN_APPS, Collections.<String>emptySet());
        int count = 0;
        for (AppInfo app : appList) {
            if (!seen.contains(app.packageName)) {
                count++;
            }
        }
        return count;
    }

    /** Called by the gift screen: the apps it shows are no longer new. */
    public static void markAppsSeen(List<AppInfo> apps) {
        Set<String> seen = new HashSet<>(preferences.getStringSet(SEEN_APPS, Collections.<String>emptySet()));
        for (AppInfo app : apps) {
            seen.add(app.packageName);
        }
        preferences.edit().putStringSet(SEEN_APPS, seen).apply();
    }

    /** Shows the promoted apps. */
    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(activity, GiftActivity.class));
    }

    /** A small popup that tells the user they are leaving the app. */
    public static PopupWindow createLeavingPopup(Activity activity, String text) {
        TextView textView = new TextView(activity);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackgroundColor(Color.DKGRAY);
        textView.setTextColor(Color.WHITE);
        textView.setText(text);
        PopupWindow popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        activityRef = new WeakReference<>(activity);
        titleViewRef = new WeakReference<>(textView);
        popupWindowRef = new WeakReference<>(popupWindow);
        return popupWindow;
    }
}
