/*
 * Hosts a folder list as a child fragment for a copy or move flow, and offers static helpers that
 * pass list commands on to that child. buildView reads the mode, the source path or paths and the
 * deleteSource flag from the arguments. It then sets up the toolbar and title and attaches a
 * FolderFragment under FolderFragment.TAG in rl_folder_fragment. Each static helper finds the
 * child by that tag, so the helpers do nothing until the child transaction has run. The
 * create-folder dialog makes one folder directly under BaseApplication.folderDir and refreshes the
 * child the same way.
 */
package com.alvizo.cropdemo.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.alvizo.cropdemo.R;
import crop.demo.app.listener.FolderClickListener;

import com.alvizo.cropdemo.MainIdentity;
import com.alvizo.cropdemo.application.BaseApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * The public fields are filled by buildView from the arguments, so they hold their defaults until
 * the view is first built.
 */
public class MoveCopyFileFragment extends Fragment {
    /**
     * This is the simple class name; the child lookups use FolderFragment.TAG instead.
     */
    public final static String TAG = MoveCopyFileFragment.class.getSimpleName();
    /**
     * The mode is compared against the FolderFragment OPEN_* constants to choose the title and how
     * the child is built.
     */
    public int openType;
    /**
     * Given to FolderFragment.newInstance in the non-OUT modes; it becomes null when the arguments
     * lack the key.
     */
    public String optionPath = "";
    public boolean deleteSource = false;
    /**
     * Passed to the child only in the OUT modes.
     */
    public ArrayList<String> optionPaths;
    /**
     * Nothing in this class assigns it, and forceShowPopupIcons reads it, so it must be set before
     * that call.
     */
    public PopupMenu popupMenu;

    /**
     * Calls the child's prepareData(). Before the commit in buildView executes, findFragmentByTag
     * returns null and nothing happens.
     */
    public static void refreshFolderList(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).prepareData();
        }
    }

    /**
     * Same lookup; toggleListType is called with no argument.
     */
    public static void toggleFolderListType(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).toggleListType();
        }
    }

    /**
     * Same lookup, then the child's sortByTime().
     */
    public static void sortFoldersByTime(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).sortByTime();
        }
    }

    /**
     * Same lookup, but the child method called is resetSelection().
     */
    public static void clearSelection(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).resetSelection();
        }
    }

    /**
     * Same lookup, then the child's toggleSelectionMode().
     */
    public static void updateSelectionState(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).toggleSelectionMode();
        }
    }

    /**
     * Same lookup, then the child's sortByDate().
     */
    public static void sortFoldersByDate(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).sortByDate();
        }
    }

    /**
     * Same lookup, then the child's sortBySize().
     */
    public static void sortFoldersBySize(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).sortBySize();
        }
    }

    /**
     * Same lookup, then the child's sortByName().
     */
    public static void sortFoldersByName(MoveCopyFileFragment fragment) {
        Fragment foundFragment = fragment.getChildFragmentManager().findFragmentByTag(FolderFragment.TAG);
        if (foundFragment != null && foundFragment instanceof FolderFragment) {
            ((FolderFragment) foundFragment).sortByName();
        }
    }

    /**
     * Scoped to this fragment; it and the views below stay null until buildView runs.
     */
    public MainIdentity viewModel;
    public TextView tv_title;
    public ImageView iv_home;
    public ImageView iv_back;
    public ImageView iv_more;
    public ImageView iv_search;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // All setup happens in buildView; container and savedInstanceState are not used.
        return buildView(inflater);
    }

    public View buildView(LayoutInflater inflater) {

        // getArguments() must not be null; missing int and boolean keys read as 0 and false.
        Bundle bundle = getArguments();
        openType = bundle.getInt("openType");
        optionPath = bundle.getString("optionPath");
        deleteSource = bundle.getBoolean("deleteSource");
        optionPaths = bundle.getStringArrayList("optionPaths");
        View view = inflater.inflate(R.layout.fragment_move_copy_file, null);

        iv_home = view.findViewById(R.id.iv_home);
        iv_back = view.findViewById(R.id.iv_back);
        tv_title = view.findViewById(R.id.tv_title);
        iv_more = view.findViewById(R.id.iv_more);
        iv_search = view.findViewById(R.id.iv_search);

        // The same MainIdentity is returned while this fragment lives, but initialize() runs again
        // on each view creation.
        viewModel = ViewModelProviders.of(this).get(MainIdentity.class);
        viewModel.initialize();
        // Home keeps its space while hidden, search is removed from the layout, and back is shown.
        iv_home.setVisibility(View.INVISIBLE);
        iv_back.setVisibility(View.VISIBLE);
        iv_search.setVisibility(View.GONE);

        // Copy modes get the copy title and move modes the cut title; other values leave the
        // layout's text.
        if (openType == FolderFragment.OPEN_COPY_OUT || openType == FolderFragment.OPEN_COPY_IN) {
            tv_title.setText(getResources().getString(R.string.a_title_copy));
        } else if (openType == FolderFragment.OPEN_MOVE_OUT || openType == FolderFragment.OPEN_MOVE_IN) {
            tv_title.setText(getResources().getString(R.string.menu_title_cut));
        }
        tv_title.setTextSize(18);
        tv_title.setLines(2);
        tv_title.setSingleLine(false);

        // One listener, built with this fragment, serves both the more and back buttons.
        FolderClickListener folderClickListener = new FolderClickListener(this);
        iv_more.setOnClickListener(folderClickListener);
        iv_back.setOnClickListener(folderClickListener);

        Fragment fragment;
        // OUT modes build the arguments here with the optionPaths list and no "where" key. Other
        // modes go through FolderFragment.newInstance with the single optionPath. Both use
        // rl_folder_fragment and FolderFragment.TAG, which the static helpers depend on.
        if (openType == FolderFragment.OPEN_COPY_OUT || openType == FolderFragment.OPEN_MOVE_OUT) {
            fragment = new FolderFragment();
            Bundle args = new Bundle();
            args.putString("folderPath", BaseApplication.folderDir);
            args.putInt("openType", openType);
            args.putStringArrayList("optionPaths", optionPaths);
            args.putBoolean("deleteSource", deleteSource);
            fragment.setArguments(args);

            getChildFragmentManager().beginTransaction()
                    .replace(R.id.rl_folder_fragment, fragment, FolderFragment.TAG)
                    .commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.rl_folder_fragment, FolderFragment.newInstance(BaseApplication.folderDir, openType, optionPath, deleteSource), FolderFragment.TAG)
                    .commit();
        }
        // The policy is built before any detection is added, so an empty VM policy is installed
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        return view;
    }
    /**
     * Static entry point that delegates to finishActivity.
     */
    public static void finishParentActivity(MoveCopyFileFragment fragment){
        fragment.finishActivity();
    }

    /**
     * Static entry point that delegates to showCreateFolderDialog.
     */
    public static void openCreateFolderDialog(MoveCopyFileFragment fragment) {
        fragment.showCreateFolderDialog();
    }

    /**
     * Finishes the host activity only while attached, and swallows any exception from finish().
     */
    public final void finishActivity() {
        try{
            if (getActivity() != null) {
                getActivity().finish();
            }
        } catch (Exception e) {

        }
    }

    @SuppressLint("RestrictedApi")
    public final void showCreateFolderDialog() {
        // The OK listener captures this EditText; the spaced setView is a restricted API, hence
        // the SuppressLint.
        final EditText editText = new EditText(getContext());
        AlertDialog.Builder createFolderDialog = new AlertDialog.Builder(getContext());
        createFolderDialog.setTitle(getContext().getResources().getString(R.string.a_menu_create_folder));
        createFolderDialog.setView(editText, 30, 0, 30, 0);
        createFolderDialog.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimmed first, so input of only spaces takes the empty branch.
                        String newFolderTitle = editText.getText().toString().trim();
                        if (!newFolderTitle.isEmpty()){
                            String folderPath = BaseApplication.folderDir + File.separator + newFolderTitle;
                            // With folderDir /f, "Work" gives /f/Work, whose parent is /f, so it
                            // is created; "x/y" has parent /f/x and is skipped.
                            File folder = new File(folderPath);
                            // the typed name stays one folder in the folders directory ("." and ".." exist, so make none)
                            if (!folder.exists() && new File(BaseApplication.folderDir).equals(folder.getParentFile())){
                                // An existing or nested name closes the dialog with no message; on
                                // success the list is reloaded via refreshFolderList, and the
                                // mkdirs result is not read.
                                folder.mkdirs();
                                MoveCopyFileFragment.refreshFolderList(MoveCopyFileFragment.this);
                            }
                        } else {
                            // Only an empty name shows a message.
                            Toast toast = Toast.makeText(getContext(), R.string.a_msg_folder_title_invalid_empty, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                });

        // The OK button dismisses the dialog in every case, so another name needs a new dialog.
        createFolderDialog.create().show();
    }


    // Reads the popup menu's internal helper to force item icons to be shown
    @SuppressLint("RestrictedApi")
    public void forceShowPopupIcons() {
        try {
            // A missing mPopup field, a null popupMenu or a type mismatch lands in the catch,
            // which prints the trace and leaves icons at their default.
            Field field = popupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            ((MenuPopupHelper) field.get(popupMenu)).setForceShowIcon(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
