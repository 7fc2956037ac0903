/*
 * Searches documents by name while the user types. Each edit of the search box asks
 * SearchFragment, found by its tag, to refresh. getSearchText gives the trimmed query. The intent
 * extras are handed unchanged to the fragment as its arguments.
 */
package com.alvizo.cropdemo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alvizo.cropdemo.R;
import com.alvizo.cropdemo.fragment.SearchFragment;

/**
 * Searches documents by name as the user types. Extras (handed to SearchFragment as its arguments): folderPath, all
 * (both roots), and optionally openType, optionPath, deleteSource for the pick and export modes.
 */
public class SearchActivity extends AppCompatActivity implements TextWatcher {
    public EditText searchView;

    public static Intent newIntent(Context context, String folderPath, boolean all) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra("folderPath", folderPath);
        intent.putExtra("all", all);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchView = findViewById(R.id.et_search);
        // The watcher is registered before the fragment is added; afterTextChanged skips the
        // refresh when the fragment is not found.
        searchView.addTextChangedListener(this);
        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
        if (savedInstanceState == null) {
            SearchFragment fragment = new SearchFragment();
            fragment.setArguments(getIntent().getExtras());
            // Added on a first start only; after recreation the restored fragment is found under
            // the same tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_search, fragment, SearchFragment.TAG).commit();
        }
    }

    public String getSearchText() {
        // Trimmed, so "  invoice " searches as "invoice", and a query of only spaces becomes
        // empty.
        return searchView.getText().toString().trim();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change to the text, so each keystroke triggers one refresh.
        SearchFragment fragment = (SearchFragment) getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        if (fragment != null) {
            fragment.refresh();
        }
    }
}
