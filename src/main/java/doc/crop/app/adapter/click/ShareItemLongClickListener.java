/*
 * Captures one row's position and document and forwards a long click on that row to the adapter's
 * listener.
 */
package doc.crop.app.adapter.click;

import android.view.View;

import com.alvizo.cropdemo.adapter.list.ShareAdapter;
import com.alvizo.cropdemo.mode.Document;

/** A long click on a page of the share list, handed to the list's screen. */
public class ShareItemLongClickListener implements View.OnLongClickListener {
    private final ShareAdapter adapter;
    private final int position;
    private final Document document;

    public ShareItemLongClickListener(ShareAdapter adapter, View view, int position, Document document) {
        this.adapter = adapter;
        this.position = position;
        this.document = document;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning false when no listener is set leaves the long click unconsumed for the view's
        // default handling, and true consumes it once it has been forwarded.
        if (adapter.listener == null) {
            return false;
        }
        adapter.listener.onItemLongClick(view, position, document);
        return true;
    }
}
