/*
 * Acts as a fragment pager adapter. It keeps live fragments and their saved states in two lists
 * indexed by page position, padded with nulls. Adds and removes during an update go into one
 * transaction, opened when first needed and committed and executed in finishUpdate. A page's state
 * is saved when it is destroyed and restored when it is created again, unless clearSavedState has
 * dropped it. saveState and restoreState store both lists in a Bundle so they survive recreation.
 */
package com.alvizo.cropdemo.adapter.pager;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class StateRemovableFragmentStatePageAdapter extends PagerAdapter {

    public final FragmentManager fragmentManager;
    /**
     * Null between updates. Set by the first instantiateItem or destroyItem of an update and
     * cleared in finishUpdate.
     */
    public FragmentTransaction transaction = null;

    public ArrayList<Fragment.SavedState> savedStates = new ArrayList<>();
    public ArrayList<Fragment> fragments = new ArrayList<>();
    public Fragment currentPrimaryFragment = null;

    /**
     * Return the Fragment associated with a specified position.
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
    }

    @Override
    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fragment still held for this position is returned as it is, with no new transaction.
        if (this.fragments.size() > position) {
            Fragment fragment = this.fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        // A state saved when this page was last destroyed is applied before the fragment is added,
        // so it starts from that state.
        if (savedStates.size() > position) {
            Fragment.SavedState fragmentState = savedStates.get(position);
            if (fragmentState != null) {
                fragment.setInitialSavedState(fragmentState);
            }
        }
        // Pads with nulls so the index exists. Example: with 1 entry and position 3, nulls are
        // added until the size is 4, then index 3 is set.
        while (this.fragments.size() <= position) {
            this.fragments.add(null);
        }

        // New pages start hidden; setPrimaryItem shows the current one.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        this.fragments.set(position, fragment);
        transaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;

        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        while (this.savedStates.size() <= position) {
            this.savedStates.add(null);
        }

        // The state is saved before removal so the page can be rebuilt with it later. Assumes the
        // fragment was created at this position, so fragments has this index.
        this.savedStates.set(position, fragmentManager.saveFragmentInstanceState(fragment));
        this.fragments.set(position, null);
        transaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes: the old fragment's menu and hint are turned off
        // and the new one's turned on.
        if (fragment != this.currentPrimaryFragment) {
            if (this.currentPrimaryFragment != null) {
                this.currentPrimaryFragment.setMenuVisibility(false);
                this.currentPrimaryFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            this.currentPrimaryFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        if (transaction != null) {
            // commitAllowingStateLoss lets the commit go ahead even after the host has saved its
            // state. executePendingTransactions then runs it at once instead of on a later
            // main-loop pass.
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // A page matches when its fragment's root view is the view being checked.
        return ((Fragment) object).getView() == view;
    }

    @Override
    @Nullable
    public Parcelable saveState() {
        // Returns null when there are no saved states and no live fragments.
        Bundle state = null;
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment f = fragments.get(i);
            if (f != null) {
                if (state == null) {
                    state = new Bundle();
                }
                // Each live fragment is stored under "f" plus its position; for example, fragments
                // [null, A] store A under "f1".
                String key = "f" + i;
                fragmentManager.putFragment(state, key, f);
            }
        }
        return state;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
        if (state != null) {
            Bundle bundle = (Bundle) state;
            bundle.setClassLoader(loader);
            Parcelable[] fss = bundle.getParcelableArray("states");
            // Both lists are cleared before refilling, so nothing from before the restore is kept.
            savedStates.clear();
            fragments.clear();
            if (fss != null) {
                for (int i = 0; i < fss.length; i++) {
                    savedStates.add((Fragment.SavedState) fss[i]);
                }
            }
            Iterator<String> keys = bundle.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // Only the "f"-prefixed fragment keys match; "states" begins with another letter
                // and is skipped.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    Fragment f = fragmentManager.getFragment(bundle, key);
                    if (f != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menu hidden, like newly created
                        // ones, until setPrimaryItem picks the current page.
                        f.setMenuVisibility(false);
                        fragments.set(index, f);
                    } else {
                        Log.w("RemoveAbleAdapter", "Bad fragment at key " + key);
                    }

                }
            }

        }
    }


    public StateRemovableFragmentStatePageAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    /**
     * Drops the saved state so the next instantiateItem at this index builds the page fresh.
     * Indexes past the end are ignored.
     */
    public void clearSavedState(int index) {
        if (index < savedStates.size()) {
            savedStates.set(index, null);
        }
    }
}
