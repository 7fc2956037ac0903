/*
 * Shows a document's pages in a vertical list with a "current / total" page indicator that hides
 * itself, plus four buttons to share or save the pages. buildView reads the start position, page
 * list and title from the fragment arguments, wires the adapter and listeners, then shows the
 * indicator and queues message 1 on BrowseHandler to hide it two seconds later. exportPages hands
 * thumbnail or full-image URIs to MainIdentity.exportPdf and shares or toasts when its callback
 * fires. BitmapSaver writes one JPEG off the UI path and reports success to BrowseHandler as a
 * Boolean message, which case 3 turns into a share chooser and case 4 into a toast. Both helpers
 * hold the fragment weakly and do nothing once it has been collected.
 */
package com.alvizo.cropdemo.fragment;

import common.ui.view.dialog.progress.ProgressUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.crop.core.PdfExport;
import com.alvizo.cropdemo.R;
import app.crop.core.callback.ExportCallback;
import com.alvizo.cropdemo.mode.Document;
import app.crop.core.listener.BitmapReadyCallback;
import app.crop.core.listener.BrowseClickListener;
import app.crop.core.listener.PageScrollListener;
import com.scanner.app.util.ShareUtils;
import scanner.app.core.util.UiUtils;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.adapter.list.PDFBrowseAdapter;
import com.alvizo.cropdemo.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PDFBrowseFragment extends Fragment {
    public static final String TAG = PDFBrowseFragment.class.getSimpleName();

    public int position;
    public ArrayList<Document> entities;
    public String title;
    public RecyclerView recyclerView;

    public TextView pageTipView;
    public BrowseHandler handler;

    public TextView sharePdfView;
    public TextView shareImageView;
    public TextView savePdfView;
    public TextView saveImageView;

    /**
     * Requires arguments holding "position", "folderEntities" and "title"; if getArguments()
     * returns null the first getInt throws, and a missing page list makes updatePageTip throw on
     * entities.size().
     */
    public View buildView(LayoutInflater inflater) {
        Bundle args = getArguments();
        position = args.getInt("position");
        entities = args.getParcelableArrayList("folderEntities");
        title = args.getString("title");

        View view = inflater.inflate(R.layout.fragment_pdf_browse, null);

        recyclerView = view.findViewById(R.id.recyclerView);
        pageTipView = view.findViewById(R.id.tv_page_tip);

        sharePdfView = view.findViewById(R.id.tv_share_pdf);
        shareImageView = view.findViewById(R.id.tv_share_image);
        savePdfView = view.findViewById(R.id.tv_save_pdf);
        saveImageView = view.findViewById(R.id.tv_save_image);

        // The handler must exist before updatePageTip and scheduleHideTip run, because both skip
        // their message work while it is null and the tip would then never hide.
        handler = new BrowseHandler(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        PDFBrowseAdapter adapter = new PDFBrowseAdapter(R.layout.item_pdf_browse, entities);
        recyclerView.setAdapter(adapter);

        // Position is zero-based, so position 2 with five pages shows "3 / 5".
        updatePageTip(position);
        scheduleHideTip();

        // One listener instance, given the fragment, serves all four action views.
        BrowseClickListener clickListener = new BrowseClickListener(this);
        sharePdfView.setOnClickListener(clickListener);
        shareImageView.setOnClickListener(clickListener);
        savePdfView.setOnClickListener(clickListener);
        saveImageView.setOnClickListener(clickListener);
        recyclerView.addOnScrollListener(new PageScrollListener(this));

        return view;
    }

    /**
     * Writes the bitmap as a JPEG at quality 90 to saveDirectory/title.jpg, replacing any file of
     * that name, then sends a message whose what is the value given at construction and whose obj
     * is true or false.
     */
    public static class BitmapSaver implements Runnable {

        public WeakReference<PDFBrowseFragment> fragmentRef;
        public Bitmap bitmap;
        public int messageWhat;

        public BitmapSaver(PDFBrowseFragment fragment, Bitmap bitmap, int what) {
            fragmentRef = new WeakReference<>(fragment);
            this.bitmap = bitmap;
            this.messageWhat = what;
        }

        @Override
        public void run() {
            // If the fragment has been collected, no file is written and no message is sent.
            PDFBrowseFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Handler handler = fragment.handler;
                String outputPath = BaseApplication.saveDirectory + File.separator
                        + fragment.title + ".jpg";
                File file = new File(outputPath);
                int what = this.messageWhat;

                // Only one branch sends this message, so it is dispatched at most once.
                Message message = new Message();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // compress returning false means nothing usable was written, so failure is
                    // reported without a media scan.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        out.flush();
                        out.close();
                        // The media-scan broadcast is sent only after a successful write and only
                        // while the fragment still has a context.
                        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        Uri uri = Uri.fromFile(file);
                        intent.setData(uri);
                        Context context = fragment.getContext();
                        if (context != null) {
                            context.sendBroadcast(intent);
                        }
                        if (handler != null) {
                            message.obj = true;
                            message.what = what;
                            handler.sendMessage(message);
                        }
                    } else if (handler != null) {
                        message.obj = false;
                        message.what = what;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    if (handler != null) {
                        message.obj = false;
                        message.what = what;
                        handler.sendMessage(message);
                    }
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the constructing thread;
     * buildView runs from onCreateView, so messages are handled on the main thread.
     */
    public static class BrowseHandler extends Handler {
        public WeakReference<PDFBrowseFragment> fragmentRef;

        public BrowseHandler(PDFBrowseFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PDFBrowseFragment fragment = fragmentRef.get();
            if (fragment == null) return;
            if (msg == null) return;
            Context context = fragment.getContext();
            // Message 1 hides the tip, 3 shares the saved image, 4 shows the save toast; any other
            // value is ignored.
            switch (msg.what) {
                case 1:
                    TextView pageTipView = fragment.pageTipView;
                    if (pageTipView != null) {
                        //隐藏页码提示
                        pageTipView.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 3:// 分享图片
                    ProgressUI.dismiss();
                    // Senders of 3 and 4 must put a Boolean in obj; any other object fails the
                    // cast and null fails the unboxing.
                    if (context != null && (Boolean) msg.obj) {
                        String outputPath = BaseApplication.saveDirectory + File.separator + fragment.title + ".jpg";
                        File file = new File(outputPath);
                        // Prefers the thumbnail sibling of the saved JPEG, so title "Scan" looks
                        // for "Scan.jpg_thumbnail" and falls back to "Scan.jpg".
                        File thumb = new File(outputPath + "_thumbnail");
                        if (!thumb.exists()) {
                            thumb = file;
                        }
                        // getUriForFile throws IllegalArgumentException if the file lies outside
                        // the paths configured for this authority.
                        Uri uri = FileProvider.getUriForFile(context
                                , context.getPackageName() + ".fileprovider", thumb);

                        Intent share = new Intent("android.intent.action.SEND");
                        share.putExtra("android.intent.extra.STREAM", uri);
                        share.setType("image/*");
                        share = Intent.createChooser(share, context.getString(R.string.share_output_title));
                        // setFlags replaces the chooser's flags; the read grant lets the receiving
                        // app open the content URI.
                        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(share);
                    }
                    break;
                case 4:
                    ProgressUI.dismiss();
                    if (context != null && (Boolean) msg.obj) {
                        Toast.makeText(context, String.format(context.getResources().getString(R.string.a_msg_dlg_save_ocr_text), BaseApplication.saveDirectory), Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }


    //刷新页码View
    public final void updatePageTip(int position) {
        // Removing the pending hide first keeps a timer started for an earlier page from hiding
        // the refreshed tip early.
        cancelHideTip();
        int current = position + 1;
        int total = entities.size();
        String pageTip = current + " / " + total;
        pageTipView.setText(pageTip);
        if (pageTipView.getVisibility() != View.VISIBLE) {
            pageTipView.setVisibility(View.VISIBLE);
        }
    }

    //移除待处理的消息
    public final void cancelHideTip() {
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Cancelling before queueing leaves at most one hide pending, so each call restarts the full
     * two-second delay.
     */
    public final void scheduleHideTip() {
        cancelHideTip();
        if (handler != null) {
            Message message = new Message();
            //处理消息类型1
            message.what = 1;
            //发送延时2秒消息
            handler.sendMessageDelayed(message, 2000);
        }
    }

    /**
     * Both entry points run the same export; only the flag differs, true sharing the result and
     * false showing the save toast.
     */
    public static void sharePages(PDFBrowseFragment fragment) {
        fragment.exportPages(true);
    }

    public static void savePages(PDFBrowseFragment fragment) {
        fragment.exportPages(false);
    }

    // 生成页面位图，完成后由回调发送消息 what
    public static void loadPageBitmaps(PDFBrowseFragment fragment, int what) {
        Context context = fragment.getContext();
        if (context != null) {
            ProgressUI.show(context);
            ArrayList<Document> entities = fragment.entities;
            int width = UiUtils.screenWidth(context);
            int height = UiUtils.dpToPx(context, 460);
            int pageWidth = BaseApplication.pageWidth;
            int pageHeight = BaseApplication.pageHeight;
            BitmapReadyCallback callback = new BitmapReadyCallback(fragment, what);
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            ProgressUI.loadBitmaps(context, width, height, pageWidth, pageHeight,
                    new ArrayList<>(entities), bitmaps, callback);
        }
    }

    /**
     * Builds one URI per page, preferring each page's "_thumbnail" file and falling back to the
     * page image itself.
     */
    public final void exportPages(final boolean share) {
        final Context context = getContext();
        if (context == null) return;
        ProgressUI.show(context);
        //构建缩略图URI集合
        List<Uri> inputUris = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            File tempFileThumb = new File(entities.get(i).path + "_thumbnail");
            if (!tempFileThumb.exists()) {
                tempFileThumb = new File(entities.get(i).path);
            }
            inputUris.add(Uri.fromFile(tempFileThumb));
        }
        ExportCallback callback = new ExportCallback() {
            @Override
            public void onComplete(List<PdfExport.OutputFile> outputs) {
                if (outputs != null) {
                    if (share){
                        // Only the first output file is shared.
                        ShareUtils.share(getContext(),outputs.get(0).path,outputs.get(0).mimeType);
                    }else {     //save
                        Activity activity = getActivity();
                        if (activity != null) {
                            // The toast is posted through runOnUiThread so it is shown on the UI
                            // thread whichever thread delivers the callback.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getContext(), String.format(context.getResources().getString(R.string.a_msg_dlg_save_ocr_text), BaseApplication.saveDirectory), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                ProgressUI.dismiss();
            }
        };
        // With no pages the exporter is not called; completing with null still dismisses the
        // progress dialog shown above.
        if (inputUris.size() > 0) {
            MainIdentity.exportPdf(context, inputUris,
                    title, new ArrayList<>(), 0, callback);
        }
        else {
            callback.onComplete(null);
        }
    }

    /**
     * Delegates to updatePageTip, which also cancels any hide that is pending.
     */
    public static void showPageTip(PDFBrowseFragment fragment, int position) {
        fragment.updatePageTip(position);
    }

    public static void hideTipLater(PDFBrowseFragment fragment) {
        fragment.scheduleHideTip();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent; container is not used.
        return buildView(inflater);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        cancelHideTip();
    }
}
