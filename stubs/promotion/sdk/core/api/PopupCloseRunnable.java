package promotion.sdk.core.api;

import android.os.Handler;
import android.widget.PopupWindow;

/** Part of the promotion SDK stand-in: closes the "leaving" popup when its time is up. */
public class PopupCloseRunnable implements Runnable {
    private final PopupWindow popupWindow;
    private final Handler handler;

    public PopupCloseRunnable(PopupWindow popupWindow, Handler handler) {
        this.popupWindow = popupWindow;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.removeCallbacks(this);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
