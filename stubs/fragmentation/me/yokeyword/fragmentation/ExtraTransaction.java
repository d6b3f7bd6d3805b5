package me.yokeyword.fragmentation;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Stands in for Fragmentation's ExtraTransaction (me.yokeyword.fragmentation): removing a page from the
 * middle of the stack.
 */
public class ExtraTransaction {

    /**
     * Removes the given page (no back-stack entry); with showPreFragment the page added before it in the
     * same fragment manager is shown.
     */
    public void remove(SupportFragment fragment, boolean showPreFragment) {
        FragmentManager fm = fragment.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction().remove(fragment);
        int index = fm.getFragments().indexOf(fragment);
        if (showPreFragment && index > 0) {
            ft.show(fm.getFragments().get(index - 1));
        }
        ft.commitAllowingStateLoss();
    }
}
