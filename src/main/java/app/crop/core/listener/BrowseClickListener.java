package app.crop.core.listener;

import android.view.View;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.PDFBrowseFragment;

/** The preview's export buttons: share or save the pages as a PDF, or as one image. */
public class BrowseClickListener implements View.OnClickListener {
    private final PDFBrowseFragment fragment;

    public BrowseClickListener(PDFBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_share_pdf) {
            PDFBrowseFragment.sharePages(fragment);
        } else if (id == R.id.tv_save_pdf) {
            PDFBrowseFragment.savePages(fragment);
        } else if (id == R.id.tv_share_image) {
            PDFBrowseFragment.loadPageBitmaps(fragment, 3);
        } else if (id == R.id.tv_save_image) {
            PDFBrowseFragment.loadPageBitmaps(fragment, 4);
        }
    }
}
