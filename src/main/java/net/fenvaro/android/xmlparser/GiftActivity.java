/*
 * Shows the promotion library's app list as plain names and opens a store page for the tapped one.
 * onCreate asks PromotionManager to load the list from the given XML name. The library then calls
 * onAppListLoaded, which saves the list, marks it seen and fills the list view. Taps are resolved
 * against apps, whose order matches the names shown.
 */
package net.fenvaro.android.xmlparser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvizo.cropdemo.R;

import java.util.ArrayList;

import promotion.sdk.core.api.AppInfo;
import promotion.sdk.core.api.AppListCallback;
import promotion.sdk.core.api.PromotionManager;

/** The promoted apps ("gift box"): the shipped app list; a tap opens the app's store page. */
public class GiftActivity extends AppCompatActivity implements AppListCallback, AdapterView.OnItemClickListener {
    /**
     * Replaced by the loaded list; onItemClick indexes it by list position.
     */
    public ArrayList<AppInfo> apps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        PromotionManager.loadAppList(this, this, "V2/MediaAppList.xml");
    }

    @Override
    public void onAppListLoaded(ArrayList<AppInfo> list) {
        apps = list;
        PromotionManager.saveAppList(list);
        PromotionManager.markAppsSeen(list);
        // Names are added in list order, so row n of the view is apps.get(n).
        ArrayList<String> names = new ArrayList<>();
        for (AppInfo app : list) {
            names.add(app.name);
        }
        ListView listView = findViewById(R.id.lv_gift_apps);
        listView.setAdapter(new ArrayAdapter<>(this, R.layout.item_gift_app, R.id.tv_gift_app_name, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + apps.get(position).packageName)));
            // Set only after startActivity returns. When no activity handles the market: link, the
            // exception is logged and the flag stays unchanged.
            PromotionManager.leavingApp = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
