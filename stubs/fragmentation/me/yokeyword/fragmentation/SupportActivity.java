package me.yokeyword.fragmentation;

import android.support.v7.app.AppCompatActivity;

/**
 * Stands in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): an AppCompatActivity whose
 * fragments form a stack of pages. Back is offered to the top visible fragment (its visible children
 * first) through onBackPressedSupport(); when none takes it, the top page is popped, and with only the
 * root page left the activity finishes.
 */
public class SupportActivity extends AppCompatActivity {

    /** Adds the root page to containerId with a back-stack entry. */
    public void loadRootFragment(int containerId, SupportFragment toFragment) {
        String tag = toFragment.getClass().getName();
        getSupportFragmentManager().beginTransaction()
                .add(containerId, toFragment, tag)
                .addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (!SupportFragment.dispatchBack(getSupportFragmentManager())) {
            onBackPressedSupport();
        }
    }

    /** No fragment took back: pops the top page, or finishes when only the root page is left. */
    public void onBackPressedSupport() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            // finish() is called directly here, where Fragmentation ends the last page with
            // ActivityCompat.finishAfterTransition.
            finish();
        }
    }
}
