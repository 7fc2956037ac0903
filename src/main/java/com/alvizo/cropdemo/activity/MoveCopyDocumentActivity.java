package com.alvizo.cropdemo.activity;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.fragment.MoveCopyDocumentFragment;

/** The document picker of a page move or copy: hosts MoveCopyDocumentFragment with the intent's extras as its arguments. */
public class MoveCopyDocumentActivity extends MoveCopyFileActivity {

    public static Intent newIntent(Context context, int openType, String path, boolean deleteSource) {
        return MoveCopyFileActivity.newIntent(context, openType, path, deleteSource).setClass(context, MoveCopyDocumentActivity.class);
    }

    @Override
    protected Fragment newFragment() {
        return new MoveCopyDocumentFragment();
    }
}
