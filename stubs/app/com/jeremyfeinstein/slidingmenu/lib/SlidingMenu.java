package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's menu (Apache-2.0, not on Maven Central): a left drawer
 * over the activity's content, opened and closed from code only (no touch dragging, no fade).
 * attachToActivity moves the activity's content into this view, so views of the menu layout are
 * found with Activity.findViewById. Only the members the app calls.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_NONE = 2;

    private View menu;

    public SlidingMenu(Context context) {
        super(context);
    }

    /** Only LEFT exists here. */
    public void setMode(int mode) {
    }

    /** Only TOUCHMODE_NONE exists here: the menu never follows a drag. */
    public void setTouchModeAbove(int mode) {
    }

    /** The content never fades here. */
    public void setFadeDegree(float degree) {
    }

    /**
     * Puts the activity's content inside this view and this view in the content's place (the
     * library's style 1, sliding with the content, is the only one here).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        while (content.getChildCount() > 0) {
            View child = content.getChildAt(0);
            content.removeViewAt(0);
            addView(child);
        }
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The menu starts closed. */
    public void setMenu(int layoutRes) {
        if (menu != null)
            removeView(menu);
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        menu.setVisibility(View.GONE);
        addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // the drawer leaves a fifth of the content in sight
        if (menu != null)
            menu.getLayoutParams().width = MeasureSpec.getSize(widthSpec) * 4 / 5;
        super.onMeasure(widthSpec, heightSpec);
    }

    public boolean isMenuShowing() { return menu != null && menu.getVisibility() == View.VISIBLE; }

    /**
     * The menu appears at once here, unlike the library's showMenu(), which slides the content
     * aside with an animation.
     */
    public void showMenu() {
        if (menu != null)
            menu.setVisibility(View.VISIBLE);
    }

    public void showContent() {
        if (menu != null)
            menu.setVisibility(View.GONE);
    }
}
