package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AHBottomNavigation of the ahbottomnavigation library (served only as 2.2.0, built
 * on the pre-AndroidX support library, which cannot load beside AndroidX here). A horizontal bar
 * of equal tabs, each a 24 dp icon over a title. A tap selects the tab and calls the listener with
 * whether it was already selected. Coloured mode paints the bar in the current item's colour;
 * otherwise it uses the default background colour. Icons and titles take the active colour when
 * selected and the inactive colour otherwise.
 */
public class AHBottomNavigation extends LinearLayout {

    public enum TitleState {
        SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private OnTabSelectedListener tabSelectedListener;
    private int currentItem = -1;
    private int colorActive = 0xFF000000;
    private int colorInactive = 0xFF757575;
    private int defaultBackgroundColor = 0xFFFFFFFF;
    private boolean colored = false;
    private boolean forceTint = false;
    private boolean behaviorTranslationEnabled = true;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;

    public AHBottomNavigation(Context context) {
        this(context, null);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        final int position = items.size() - 1;

        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setClickable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(position);
            }
        });
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(item.getDrawableRes());
        // 24 dp, as the library draws tab icons, so the title below it fits the bar's height.
        int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
        tab.addView(icon, new LayoutParams(iconSize, iconSize));
        TextView title = new TextView(getContext());
        title.setText(item.getTitleRes());
        title.setGravity(Gravity.CENTER);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        refresh();
    }

    public int getItemsCount() {
        return items.size();
    }

    /**
     * Selects the tab at the position and tells the listener, if one is set, whether it was
     * selected already. Out-of-range positions are ignored.
     */
    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean wasSelected = position == currentItem;
        currentItem = position;
        refresh();
        // Unlike the library, which asks the listener before switching and keeps the old tab when
        // it returns false, this stub switches first and ignores the return value.
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public void setColoredModeColors(int colorActive, int colorInactive) {
        this.colorActive = colorActive;
        this.colorInactive = colorInactive;
        refresh();
    }

    public void setDefaultBackgroundColor(int defaultBackgroundColor) {
        this.defaultBackgroundColor = defaultBackgroundColor;
        refresh();
    }

    /** Hiding the bar on scroll is not done by this stand-in; the setting is kept only. */
    public void setBehaviorTranslationEnabled(boolean behaviorTranslationEnabled) {
        this.behaviorTranslationEnabled = behaviorTranslationEnabled;
    }

    public void setForceTint(boolean forceTint) {
        this.forceTint = forceTint;
        refresh();
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        refresh();
    }

    public void setColored(boolean colored) {
        this.colored = colored;
        refresh();
    }

    // Repaints the bar and every tab for the current selection and settings.
    private void refresh() {
        if (colored && currentItem >= 0) {
            setBackgroundColor(ContextCompat.getColor(getContext(), items.get(currentItem).getColorRes()));
        } else {
            setBackgroundColor(defaultBackgroundColor);
        }
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == currentItem;
            int color = selected ? colorActive : colorInactive;
            tab.setSelected(selected);
            ImageView icon = (ImageView) tab.getChildAt(0);
            ImageViewCompat.setImageTintList(icon, forceTint ? ColorStateList.valueOf(color) : null);
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextColor(color);
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW
                    || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? VISIBLE : GONE);
        }
    }
}
