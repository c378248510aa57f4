/*
 * CoordinatorLayout behavior that moves a Toolbar along with any AppBarLayout sibling, which it
 * declares as its dependency.
 */
package api.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollingToolbarBehavior extends CoordinatorLayout.Behavior<Toolbar> {

    public ScrollingToolbarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, Toolbar child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, Toolbar child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            int distanceToScroll = child.getHeight();
            // Translation is -height × (y / height), which equals -y. An app bar at y = -28 with a
            // 56 px toolbar gives ratio -0.5 and a translation of 28.
            float ratio = dependency.getY() / distanceToScroll;
            child.setTranslationY(-distanceToScroll * ratio);
        }
        // Returning true tells CoordinatorLayout that the child's position changed.
        return true;
    }
}
