package doc.scanner.app.callback;

import android.view.View;

import com.alvizo.cropdemo.mode.Document;

/** Clicks of a list item, handed from an adapter to its screen. */
public interface ItemClickListener {
    void onItemClick(View view, int position, Object item);

    void onItemLongClick(View view, int position, Document document);
}
