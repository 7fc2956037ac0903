/*
 * Checks the gift screen that lists promoted apps read from the bundled V2/MediaAppList.xml
 * through PromotionManager. The test loads and saves that list, opens GiftActivity and checks its
 * rows, the new-app count and the store intent a tap starts. PromotionManager keeps this state in
 * static fields, so the After method resets them to keep one test from seeing another's list,
 * preferences or leaving flag.
 */
package net.fenvaro.android.xmlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.alvizo.cropdemo.R;

import net.fenvaro.android.xmlparser.widget.view.MarqueeTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import promotion.sdk.core.api.AppInfo;
import promotion.sdk.core.api.PromotionManager;

@RunWith(RobolectricTestRunner.class)
public class GiftActivityTest {

    @After
    public void clearPromotion() {
        PromotionManager.appList = null;
        PromotionManager.preferences = null;
        PromotionManager.leavingApp = false;
    }

    @Test
    public void listsTheShippedAppsWhichThenAreNoLongerNew() {
        final ArrayList<ArrayList<AppInfo>> loaded = new ArrayList<>();
        // loadAppList hands the parsed list to the callback; the first list delivered is saved,
        // after which all three apps count as new.
        PromotionManager.loadAppList(loaded::add, RuntimeEnvironment.getApplication(), "V2/MediaAppList.xml");
        PromotionManager.saveAppList(loaded.get(0));
        assertEquals(3, PromotionManager.getNewAppCount());

        GiftActivity activity = Robolectric.buildActivity(GiftActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_gift_apps);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Notes", list.getAdapter().getItem(0));
        assertEquals("Music Player", list.getAdapter().getItem(2));
        // Opening the screen marks every listed app as seen, so the new count drops from 3 to 0.
        assertEquals(0, PromotionManager.getNewAppCount());

        // A row's name scrolls (marquee) without focus
        View row = list.getAdapter().getView(1, null, list);
        TextView name = row.findViewById(R.id.tv_gift_app_name);
        // The name view reports itself focused, which is what lets its marquee run.
        assertTrue(name instanceof MarqueeTextView && name.isFocused());
        assertEquals("Calendar", name.getText().toString());

        // Tapping the Calendar row opens its store page with ACTION_VIEW on a market details URL
        // and sets leavingApp.
        list.performItemClick(row, 1, 1);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.calendar", store.getDataString());
        assertTrue(PromotionManager.leavingApp);
    }
}
