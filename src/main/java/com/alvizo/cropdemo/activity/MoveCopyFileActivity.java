package com.alvizo.cropdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.alvizo.cropdemo.fragment.MoveCopyFileFragment;

import java.util.ArrayList;

/** The folder picker of a move or copy: hosts MoveCopyFileFragment with the intent's extras as its arguments. */
public class MoveCopyFileActivity extends AppCompatActivity {

    /** Moves or copies the selected documents ({@code openType} OPEN_MOVE_OUT / OPEN_COPY_OUT). */
    public static Intent newIntent(Context context, int openType, ArrayList<String> paths, boolean deleteSource) {
        return new Intent(context, MoveCopyFileActivity.class).putExtra("openType", openType)
                .putStringArrayListExtra("optionPaths", paths).putExtra("deleteSource", deleteSource);
    }

    /** Moves or copies one document ({@code openType} OPEN_MOVE_IN / OPEN_COPY_IN). */
    public static Intent newIntent(Context context, int openType, String path, boolean deleteSource) {
        return new Intent(context, MoveCopyFileActivity.class).putExtra("openType", openType)
                .putExtra("optionPath", path).putExtra("deleteSource", deleteSource);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = newFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    protected Fragment newFragment() {
        return new MoveCopyFileFragment();
    }
}
