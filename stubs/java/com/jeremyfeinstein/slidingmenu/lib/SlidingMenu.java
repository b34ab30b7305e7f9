// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu). It only
// carries the members this app calls, plus showContent/toggle/isMenuShowing to see and drive it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout that holds the activity's content and a menu panel over its left side. No sliding
 * animation: showMenu() makes the panel visible, showContent() hides it again.
 *
 * The menu panel is kept as the first child, so findViewById (which is final in View and searches
 * children in order) finds the menu's views before any content view with the same id. It is drawn
 * above the content through its Z (translationZ), which also puts it first for touches.
 */
public class SlidingMenu extends FrameLayout {

    /** The menu is on the left of the content. */
    public static final int LEFT = 0;

    /** attachToActivity: wrap the whole window content (handled like SLIDING_CONTENT here). */
    public static final int SLIDING_WINDOW = 0;

    /** attachToActivity: wrap the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    private int mode = LEFT;
    private float fadeDegree;
    private int shadowWidth;
    private int behindOffset;
    private View menuView;
    private boolean attached;

    public SlidingMenu(Activity activity) {
        super(activity);
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (menuView != null) {
            menuView.setLayoutParams(menuLayoutParams());
        }
    }

    public void setFadeDegree(float fadeDegree) {
        this.fadeDegree = fadeDegree;
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
    }

    /** Width of the content left visible beside the open menu. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        if (menuView != null) {
            menuView.setLayoutParams(menuLayoutParams());
        }
    }

    /**
     * Moves the activity's content view (the children of android.R.id.content) into this layout
     * and puts this layout in its place.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        if (attached) {
            throw new IllegalStateException("SlidingMenu is already attached to an activity");
        }
        ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
        if (contentParent == null) {
            throw new IllegalStateException("the activity has no content view");
        }
        List<View> content = new ArrayList<>();
        for (int i = 0; i < contentParent.getChildCount(); i++) {
            content.add(contentParent.getChildAt(i));
        }
        contentParent.removeAllViews();
        for (View view : content) {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        contentParent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        attached = true;
    }

    /** Inflates the menu layout; it starts hidden. */
    public void setMenu(int layoutResId) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutResId, this, false));
    }

    public void setMenu(View view) {
        boolean showing = isMenuShowing();
        if (menuView != null) {
            removeView(menuView);
        }
        menuView = view;
        // keep taps on the open menu from reaching the content below it
        menuView.setClickable(true);
        menuView.setTranslationZ(Math.max(1f, shadowWidth));
        menuView.setVisibility(showing ? VISIBLE : GONE);
        addView(menuView, 0, menuLayoutParams());
    }

    public View getMenu() {
        return menuView;
    }

    public void showMenu() {
        if (menuView != null) {
            menuView.setVisibility(VISIBLE);
        }
    }

    public void showContent() {
        if (menuView != null) {
            menuView.setVisibility(GONE);
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    public boolean isMenuShowing() {
        return menuView != null && menuView.getVisibility() == VISIBLE;
    }

    private LayoutParams menuLayoutParams() {
        int width = getResources().getDisplayMetrics().widthPixels - behindOffset;
        LayoutParams params = new LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | (mode == LEFT ? Gravity.LEFT : Gravity.RIGHT);
        return params;
    }
}
