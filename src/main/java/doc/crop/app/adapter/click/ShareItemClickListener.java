/*
 * Captures one row's position and document when the listener is created and forwards a click on
 * that row to the adapter's listener, if there is one.
 */
package doc.crop.app.adapter.click;

import android.view.View;

import com.alvizo.cropdemo.adapter.list.ShareAdapter;
import com.alvizo.cropdemo.mode.Document;

/** A click on a page of the share list, handed to the list's screen. */
public class ShareItemClickListener implements View.OnClickListener {
    private final ShareAdapter adapter;
    private final int position;
    private final Document document;

    public ShareItemClickListener(ShareAdapter adapter, View view, int position, Document document) {
        this.adapter = adapter;
        this.position = position;
        this.document = document;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the click is dropped.
        if (adapter.listener != null) {
            adapter.listener.onItemClick(view, position, document);
        }
    }
}
