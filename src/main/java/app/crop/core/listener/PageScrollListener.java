package app.crop.core.listener;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvizo.cropdemo.fragment.PDFBrowseFragment;

/** Shows the page tip of the first visible page while the preview scrolls, and hides it later once it stops. */
public class PageScrollListener extends RecyclerView.OnScrollListener {
    private final PDFBrowseFragment fragment;

    public PageScrollListener(PDFBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int position = manager.findFirstVisibleItemPosition();
        if (position != RecyclerView.NO_POSITION && (dx != 0 || dy != 0)) {
            PDFBrowseFragment.showPageTip(fragment, position);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            PDFBrowseFragment.hideTipLater(fragment);
        }
    }
}
