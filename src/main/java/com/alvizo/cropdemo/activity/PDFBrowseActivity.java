package com.alvizo.cropdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.PDFBrowseFragment;
import com.alvizo.cropdemo.mode.Document;

import java.util.ArrayList;

/** Previews pages one under another and exports them (PDFBrowseFragment); the title names the exported files. */
public class PDFBrowseActivity extends AppCompatActivity {

    /** The preview of {@code pages} from {@code position}; the callers' {@code modifyTime} of the document is not needed. */
    public static Intent newIntent(Context context, ArrayList<Document> pages, int position, String title, long modifyTime) {
        Intent intent = new Intent(context, PDFBrowseActivity.class);
        intent.putParcelableArrayListExtra("folderEntities", pages);
        intent.putExtra("position", position);
        intent.putExtra("title", title);
        return intent;
    }

    /** The form that names the pages' folder and the title; the pages carry their own paths. */
    public static Intent newIntent(Context context, ArrayList<Document> pages, int position, String folderPath, String title) {
        return newIntent(context, pages, position, title, 0L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_browse);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        if (savedInstanceState == null) {
            PDFBrowseFragment fragment = new PDFBrowseFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_pdf_browse, fragment, PDFBrowseFragment.TAG).commit();
        }
    }
}
