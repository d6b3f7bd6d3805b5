/*
 * Shows the main screen by loading MainFragment into fl_container from activity_main. On destroy,
 * it runs the input-method leak helper on this activity.
 */
package com.belvalin.android.healthcity_wonders.ui;

import android.os.Bundle;

import com.belvalin.android.healthcity_wonders.R;
import com.belvalin.android.healthcity_wonders.ui.main.MainFragment;
import com.belvalin.android.healthcity_wonders.util.InputCleanLeakUtils;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The main screen after login: MainFragment with its bottom tabs.
 */
public class MainActivity extends SupportActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Only on a fresh start; after recreation the Fragmentation library restores the existing
        // fragment, and loading again would stack a second MainFragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_container, MainFragment.newInstance());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy, when the activity is already finished.
        InputCleanLeakUtils.fixInputMethodManagerLeak(this);
    }
}
