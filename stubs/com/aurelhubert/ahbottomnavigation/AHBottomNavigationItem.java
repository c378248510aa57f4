package com.aurelhubert.ahbottomnavigation;

/**
 * Stand-in for AHBottomNavigationItem of the ahbottomnavigation library (served only as 2.2.0,
 * built on the pre-AndroidX support library, which cannot load beside AndroidX here): one tab of
 * the bottom bar, given as resource ids of its title, icon and colour.
 */
public class AHBottomNavigationItem {

    private final int titleRes;
    private final int drawableRes;
    private final int colorRes;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }

    int getTitleRes() {
        return titleRes;
    }

    int getDrawableRes() {
        return drawableRes;
    }

    int getColorRes() {
        return colorRes;
    }
}
