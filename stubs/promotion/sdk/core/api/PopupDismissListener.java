package promotion.sdk.core.api;

import android.app.Activity;
import android.widget.PopupWindow;

/** Part of the promotion SDK stand-in: once the "leaving" popup of an activity is gone, the user is back in the app. */
public class PopupDismissListener implements PopupWindow.OnDismissListener {

    public PopupDismissListener(Activity activity) {
    }

    @Override
    public void onDismiss() {
        PromotionManager.leavingApp = false;
        PromotionManager.popupWindowRef = null;
    }
}
