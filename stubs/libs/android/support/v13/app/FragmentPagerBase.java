/*
 * Part of the support-v13 stand-in: what FragmentPagerAdapter and FragmentStatePagerAdapter share,
 * a v4 PagerAdapter of android.app.Fragments that batches each update in one transaction and makes
 * only the current page's fragment visible to the user and the menu.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings("deprecation")
abstract class FragmentPagerBase extends PagerAdapter {
    final FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    private Fragment primary;

    FragmentPagerBase(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }

    static void setVisible(Fragment fragment, boolean visible) {
        fragment.setMenuVisibility(visible);
        fragment.setUserVisibleHint(visible);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != primary) {
            if (primary != null) {
                setVisible(primary, false);
            }
            if (fragment != null) {
                setVisible(fragment, true);
            }
            primary = fragment;
        }
    }

    boolean isPrimary(Fragment fragment) {
        return fragment == primary;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
