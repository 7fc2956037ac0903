/*
 * Shows a list of documents as pages in a vertical pager, starting at the position given in the
 * arguments. A "current / total" tip is shown, and TipHandler hides it 2 seconds later through a
 * delayed message with what 1. PageChangeListener is given the fragment and can call the public
 * methods on it, such as showPageTip and scheduleTipHide. onDestroyView drops pending messages so
 * the tip is not touched after the view is gone.
 */
package com.alvizo.cropdemo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.R;
import app.scanner.core.callback.PageChangeListener;
import com.alvizo.cropdemo.mode.Document;

import com.alvizo.cropdemo.adapter.pager.DocumentViewAdapter;
import com.alvizo.cropdemo.view.ErrorVerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DocumentViewFragment extends Fragment {

    public static final String TAG = DocumentViewFragment.class.getSimpleName();
    public ErrorVerticalViewPager viewPager;
    public TextView tipView;
    public TipHandler tipHandler;
    public int position;
    public ArrayList<Document> folderEntities;

    // Cancels the pending hide of the page tip.
    public static void removeTipMessages(DocumentViewFragment fragment) {
        Handler handler = fragment.tipHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateView(inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != tipHandler) {
            tipHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Requires arguments with "position" and a parcelable "folderEntities" list; without a Bundle
     * the first call throws.
     */
    public View inflateView(LayoutInflater inflater) {
        Bundle arguments = getArguments();
        position = arguments.getInt("position");
        folderEntities = arguments.getParcelableArrayList("folderEntities");
        View view = inflater.inflate(R.layout.fragment_document_view, null);
        viewPager = view.findViewById(R.id.vertical_view_pager);
        tipView = view.findViewById(R.id.tv_page_tip);
        tipHandler = new TipHandler(this);
        DocumentViewAdapter adapter = new DocumentViewAdapter(getContext(), folderEntities);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        showPageTip(position);
        scheduleTipHide();

        viewPager.setOnPageChangeListener(new PageChangeListener(DocumentViewFragment.this));

        return view;
    }

    public final void showPageTip(int position) {
        // Positions start at 0, so position 2 of 5 documents shows "3 / 5".
        String page = "" + (position + 1) + " / " + folderEntities.size();
        tipView.setText(page);
        if (tipView.getVisibility() != View.VISIBLE) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call queues one more hide message; earlier pending messages stay queued, and
     * removeTipMessages clears them.
     */
    public final void scheduleTipHide() {
        if (null != tipHandler) {
            Message msg = new Message();
            msg.what = 1;
            tipHandler.sendMessageDelayed(msg, 2000);
        }
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    /**
     * Holds the fragment weakly, so a delayed message does not keep a closed fragment alive. The
     * tip is hidden with INVISIBLE, so it keeps its space in the layout.
     */
    public static class TipHandler extends Handler {
        public WeakReference<DocumentViewFragment> fragmentRef;

        public TipHandler(DocumentViewFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            DocumentViewFragment documentViewFragment = fragmentRef.get();
            if (null != documentViewFragment) {
                if (msg != null && msg.what == 1) {
                    if (documentViewFragment.tipView != null) {
                        documentViewFragment.tipView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }
}
