package app.scanner.core.callback;

import androidx.viewpager.widget.ViewPager;

import com.alvizo.cropdemo.fragment.DocumentViewFragment;

/** Shows the viewer's "n / total" tip for the new page, and hides it again after a while. */
public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    private final DocumentViewFragment fragment;

    public PageChangeListener(DocumentViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        DocumentViewFragment.removeTipMessages(fragment);
        fragment.showPageTip(position);
        fragment.scheduleTipHide();
    }
}
