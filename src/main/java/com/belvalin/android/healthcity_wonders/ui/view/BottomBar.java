/*
 * Lays tabs side by side with equal widths and keeps the index of the selected tab. addItem
 * numbers each tab by insertion order and hooks its click. A click either reports a reselect or
 * moves the selection, updating both tabs' selected look before it notifies the listener. The
 * first tab added starts selected, which matches mCurrentPosition starting at 0.
 */
package com.belvalin.android.healthcity_wonders.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar: tabs side by side, the first one selected; a tap selects a tab (or reselects it).
 */
public class BottomBar extends LinearLayout {

    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // The position is the list size before adding, so tabs are numbered 0, 1, 2 in the order
        // they are added.
        tab.setTabPosition(mTabs.size());
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = tab.getTabPosition();
                // With no listener set, clicks change nothing, not even the selected look.
                if (mListener == null) {
                    return;
                }
                if (mCurrentPosition == position) {
                    mListener.onTabReselected(position);
                } else {
                    int prePosition = mCurrentPosition;
                    mTabs.get(prePosition).setSelected(false);
                    tab.setSelected(true);
                    mCurrentPosition = position;
                    // The listener first gets onTabSelected with the new and old index, then
                    // onTabUnselected for the old one. For example, tapping tab 2 while on tab 0
                    // gives (2, 0) and then 0.
                    mListener.onTabSelected(position, prePosition);
                    mListener.onTabUnselected(prePosition);
                }
            }
        });
        tab.setSelected(mTabs.isEmpty());
        mTabs.add(tab);
        // Width 0 with weight 1 splits the bar equally among all tabs.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener onTabSelectedListener) {
        mListener = onTabSelectedListener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
