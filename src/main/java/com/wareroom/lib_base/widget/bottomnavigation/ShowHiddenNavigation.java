/*
 * A horizontal bar whose tabs are built in code by addTab and whose fragments are attached once by
 * setupFragments. setCheckedTab recolours every tab and, in one transaction, shows the chosen
 * fragment and hides the rest. Tab i, style entry i and fragment i are matched by index, so tabs
 * and fragments must be added in the same order. Fragments stay added while hidden, so their state
 * survives switching.
 */
package com.wareroom.lib_base.widget.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/** A bottom bar of icon + label tabs; checking a tab shows its fragment and hides the others. */
public class ShowHiddenNavigation extends LinearLayout {
    /**
     * Each entry is {normalIcon, checkedIcon, normalColor, checkedColor}; setCheckedTab picks slot
     * 1 or 0 for the icon and slot 3 or 2 for the color.
     */
    private final List<int[]> tabStyles = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Stays -1 until a tab is checked.
     */
    private int checkedTab = -1;

    public ShowHiddenNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addTab(@DrawableRes int normalIcon, @DrawableRes int checkedIcon, @ColorInt int normalColor,
                       @ColorInt int checkedColor, String title) {
        // Captured now so the click listener checks this tab's own index, which is also its style
        // entry and child position.
        final int index = tabStyles.size();
        tabStyles.add(new int[]{normalIcon, checkedIcon, normalColor, checkedColor});
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        int pad = Math.round(4 * getResources().getDisplayMetrics().density);
        tab.setPadding(0, pad, 0, pad);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(normalIcon);
        // Six times the 4dp padding, giving a 24dp square icon.
        int size = pad * 6;
        tab.addView(icon, new LayoutParams(size, size));
        TextView label = new TextView(getContext());
        label.setText(title);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        label.setTextColor(normalColor);
        tab.addView(label);
        tab.setOnClickListener(v -> setCheckedTab(index));
        // Zero width with weight 1 gives every tab an equal share of the bar.
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    /** Adds every fragment (hidden) to the container; fragments restored by the manager are reused. */
    public void setupFragments(FragmentManager fm, @IdRes int containerId, List<Fragment> list) {
        fragmentManager = fm;
        fragments.clear();
        FragmentTransaction transaction = fm.beginTransaction();
        for (int i = 0; i < list.size(); i++) {
            // Stable tags let a fragment manager restored after recreation find the earlier
            // fragments, so they are reused rather than added twice. The fragment in list at that
            // index is then left unused.
            String tag = "ShowHiddenNavigation" + i;
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = list.get(i);
                transaction.add(containerId, fragment, tag);
            }
            transaction.hide(fragment);
            fragments.add(fragment);
        }
        // Allows the commit after the activity's state is saved instead of throwing.
        transaction.commitAllowingStateLoss();
    }

    public void setCheckedTab(int index) {
        if (index < 0 || index >= getChildCount()) return;
        checkedTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            int[] style = tabStyles.get(i);
            ((ImageView) tab.getChildAt(0)).setImageResource(style[i == index ? 1 : 0]);
            ((TextView) tab.getChildAt(1)).setTextColor(style[i == index ? 3 : 2]);
        }
        // Before setupFragments has run, only the tab colours change.
        if (fragmentManager == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) transaction.show(fragments.get(i));
            else transaction.hide(fragments.get(i));
        }
        transaction.commitAllowingStateLoss();
    }

    public int getCheckedTab() {
        return checkedTab;
    }
}
