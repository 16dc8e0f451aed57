/*
 * Stand-in for support-v13's FragmentStatePagerAdapter (not served by any registry here): pages are
 * android.app.Fragments from getItem. A page the pager lets go of is removed and its saved state
 * kept, so the fragment made for it again starts from that state; saveState and restoreState carry
 * those states and the live fragments across recreation.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public abstract class FragmentStatePagerAdapter extends FragmentPagerBase {
    private final ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private final ArrayList<Fragment.SavedState> states = new ArrayList<Fragment.SavedState>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    private static <T> void grow(ArrayList<T> list, int size) {
        while (list.size() < size) {
            list.add(null);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < fragments.size() && fragments.get(position) != null) {
            return fragments.get(position);
        }
        Fragment fragment = getItem(position);
        if (position < states.size() && states.get(position) != null) {
            fragment.setInitialSavedState(states.get(position));
        }
        setVisible(fragment, false);
        grow(fragments, position + 1);
        fragments.set(position, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        grow(states, position + 1);
        states.set(position, fragment.isAdded() ? fragmentManager.saveFragmentInstanceState(fragment) : null);
        grow(fragments, position + 1);
        fragments.set(position, null);
        transaction().remove(fragment);
    }

    /**
     * This stub returns a Bundle even when there are no saved states and no live fragments,
     * whereas the support library's FragmentStatePagerAdapter returns null in that case.
     */
    @Override
    public Parcelable saveState() {
        Bundle state = new Bundle();
        state.putParcelableArray("states", states.toArray(new Fragment.SavedState[0]));
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                fragmentManager.putFragment(state, "f" + i, fragment);
            }
        }
        return state;
    }

    @Override
    public void restoreState(Parcelable saved, ClassLoader loader) {
        if (saved == null) {
            return;
        }
        Bundle state = (Bundle) saved;
        state.setClassLoader(loader);
        states.clear();
        fragments.clear();
        Parcelable[] savedStates = state.getParcelableArray("states");
        if (savedStates != null) {
            for (Parcelable s : savedStates) {
                states.add((Fragment.SavedState) s);
            }
        }
        for (String key : state.keySet()) {
            if (key.startsWith("f")) {
                Fragment fragment = fragmentManager.getFragment(state, key);
                if (fragment != null) {
                    int index = Integer.parseInt(key.substring(1));
                    grow(fragments, index + 1);
                    setVisible(fragment, false);
                    fragments.set(index, fragment);
                }
            }
        }
    }
}
