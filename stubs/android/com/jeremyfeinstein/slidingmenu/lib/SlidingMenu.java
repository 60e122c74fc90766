/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served): a side menu
 * laid over the left part of the activity's window. attachToActivity adds it to the window's decor
 * view, so Activity.findViewById finds the menu's views; it stays hidden until toggle() opens it.
 * The open menu leaves behindOffset pixels of the screen on its right, where a tap closes it.
 * Written from the app's calls only.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu extends ViewGroup {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int SLIDING_WINDOW = 0;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private View menu;
    /**
     * Mode, fade, touch mode and the sliding switch are only stored, so no swipe opens the menu
     * and nothing fades; the library slides the menu in under a drag from the edge.
     */
    private int mode;
    private int shadowWidth;
    private Drawable shadow;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove;
    private boolean slidingEnabled;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;

    public SlidingMenu(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setMenu(int layoutRes) {
        menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        addView(menu);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setShadowWidth(int pixels) {
        shadowWidth = pixels;
    }

    public void setShadowDrawable(int resId) {
        shadow = getContext().getDrawable(resId);
    }

    public void setBehindOffset(int pixels) {
        behindOffset = pixels;
        requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The menu is laid over the content; the library's SLIDING_WINDOW instead moves the decor
        // view's content into the menu's sliding layer, so the whole window slides aside.
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /** Opens the menu when it is closed and closes it when it is open, telling the listener. */
    public void toggle() {
        // The switch happens at once, with no animation; the library slides the menu open and
        // shut.
        if (getVisibility() == VISIBLE) {
            setVisibility(GONE);
            if (onCloseListener != null)
                onCloseListener.onClose();
        } else {
            setVisibility(VISIBLE);
            if (onOpenListener != null)
                onOpenListener.onOpen();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int ancho = MeasureSpec.getSize(widthMeasureSpec);
        int alto = MeasureSpec.getSize(heightMeasureSpec);
        if (menu != null)
            menu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, ancho - behindOffset), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(alto, MeasureSpec.EXACTLY));
        setMeasuredDimension(ancho, alto);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (menu != null)
            menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadow != null && menu != null) {
            shadow.setBounds(menu.getRight(), 0, menu.getRight() + shadowWidth, getHeight());
            shadow.draw(canvas);
        }
    }

    /** Touches the menu's views leave over the open menu end here; a tap beside the menu closes it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && menu != null && event.getX() >= menu.getRight())
            toggle();
        return true;
    }
}
