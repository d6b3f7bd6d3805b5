package me.yokeyword.fragmentation;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Stands in for Fragmentation's SupportFragment (me.yokeyword.fragmentation): a support Fragment that is
 * one page of a stack.
 * - start(f) adds f over this page in this page's fragment manager and container, hides this page, and
 *   records a back-stack entry; pop() undoes the top entry (the page below is shown again).
 * - loadRootFragment adds a child root page with a back-stack entry; loadMultipleRootFragment adds child
 *   pages (tabs) without one, all but showPosition hidden; showHideFragment switches them.
 * - Pages are tagged with their class name (findChildFragment finds a child by its class).
 * - onSupportVisible() runs each time the page becomes visible: resumed, not hidden, and its parent page
 *   visible (so also when a page above it is popped, a tab is shown, or the activity comes back).
 */
public class SupportFragment extends Fragment {

    protected FragmentActivity _mActivity;
    private final SupportFragmentDelegate delegate = new SupportFragmentDelegate();
    private boolean resumed;
    private boolean visible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        _mActivity = getActivity();
    }

    public SupportFragmentDelegate getSupportDelegate() {
        return delegate;
    }

    public void start(SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        // The page is added without a transition animation, unlike Fragmentation, whose start()
        // animates pages in and out by default.
        getFragmentManager().beginTransaction()
                .add(getId(), toFragment, tag)
                .hide(this)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void pop() {
        getFragmentManager().popBackStack();
    }

    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getChildFragmentManager().beginTransaction()
                .add(containerId, toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, SupportFragment... toFragments) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        for (int i = 0; i < toFragments.length; i++) {
            ft.add(containerId, toFragments[i], toFragments[i].getClass().getName());
            if (i != showPosition) {
                ft.hide(toFragments[i]);
            }
        }
        ft.commitAllowingStateLoss();
    }

    public void showHideFragment(SupportFragment showFragment, SupportFragment hideFragment) {
        if (showFragment == hideFragment) {
            return;
        }
        getChildFragmentManager().beginTransaction().show(showFragment).hide(hideFragment).commitAllowingStateLoss();
    }

    @SuppressWarnings("unchecked")
    public <T extends SupportFragment> T findChildFragment(Class<T> fragmentClass) {
        return (T) getChildFragmentManager().findFragmentByTag(fragmentClass.getName());
    }

    /** Called each time this page becomes visible. */
    public void onSupportVisible() {
    }

    /** Back pressed while this page is on top: true when the page handled it. */
    public boolean onBackPressedSupport() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        updateVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        updateVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisible();
    }

    private void updateVisible() {
        Fragment parent = getParentFragment();
        boolean now = resumed && isAdded() && !isHidden()
                && (!(parent instanceof SupportFragment) || ((SupportFragment) parent).visible);
        if (now == visible) {
            return;
        }
        visible = now;
        if (now) {
            onSupportVisible();
        }
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment) {
                ((SupportFragment) child).updateVisible();
            }
        }
    }

    /** Offers back to the top visible page of fm, its own children first. */
    static boolean dispatchBack(FragmentManager fm) {
        List<Fragment> fragments = fm.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && !f.isHidden()) {
                SupportFragment top = (SupportFragment) f;
                return dispatchBack(top.getChildFragmentManager()) || top.onBackPressedSupport();
            }
        }
        return false;
    }
}
