package doc.crop.app.listener;

/** Told which page of the editor's pager became the current one. */
public interface PageSelectedListener {
    void onPageSelected(int position);
}
