// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu, not served by any registry):
// a view holding a menu behind and the screen's content above; opening moves the content aside.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds two frames: the menu (behind, on the left) and the content (above). When the menu is
 * open the content is moved right by the view's width minus the behind offset, so behindOffset
 * pixels of the content stay visible. Opening and closing are instant.
 */
public class SlidingMenu extends ViewGroup {

    /** The menu sits on the left; the only supported mode. */
    public static final int LEFT = 0;

    /** A swipe may start only within the content's left margin. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** A swipe may start anywhere on the content. */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /** The menu cannot be swiped. */
    public static final int TOUCHMODE_NONE = 2;

    /** Width of the left margin for TOUCHMODE_MARGIN, in dp. */
    private static final int MARGIN_DP = 48;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;

    private int mBehindOffset;
    private float mFadeDegree;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private boolean mMenuShowing;

    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX;
    private float mDownY;
    private float mDownOffset;
    private boolean mSwipeAllowed;
    private boolean mTapClosesMenu;
    private boolean mSwiping;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind);
        addView(mAbove);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        applyOffset(0);
    }

    /** Puts the given layout into the menu frame, replacing what was there. */
    public void setMenu(int layoutId) {
        mBehind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mBehind, true);
    }

    /** Puts the given layout into the content frame, replacing what was there. */
    public void setContent(int layoutId) {
        mAbove.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutId, mAbove, true);
    }

    /** Puts the given view into the content frame, replacing what was there. */
    public void setContent(View view, ViewGroup.LayoutParams params) {
        mAbove.removeAllViews();
        if (params == null) {
            mAbove.addView(view);
        } else {
            mAbove.addView(view, params);
        }
    }

    /** Pixels of the content that stay visible while the menu is open. */
    public void setBehindOffset(int px) {
        mBehindOffset = px;
        requestLayout();
    }

    /** How much the menu is darkened while it is closed (0 = not at all, 1 = black). */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        applyOffset(mAbove.getTranslationX());
    }

    public void setShadowWidth(int px) {
        mShadowWidth = px;
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("Only SlidingMenu.LEFT is supported");
        }
    }

    /** One of TOUCHMODE_MARGIN, TOUCHMODE_FULLSCREEN or TOUCHMODE_NONE. */
    public void setTouchModeAbove(int mode) {
        if (mode != TOUCHMODE_MARGIN && mode != TOUCHMODE_FULLSCREEN && mode != TOUCHMODE_NONE) {
            throw new IllegalArgumentException("Unknown touch mode " + mode);
        }
        mTouchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return mTouchModeAbove;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        setMenuShowing(true);
    }

    public void toggle() {
        setMenuShowing(!mMenuShowing);
    }

    private void setMenuShowing(boolean showing) {
        mMenuShowing = showing;
        mSwiping = false;
        applyOffset(showing ? getMenuWidth() : 0);
    }

    /** Width of the open menu: everything but the behind offset. */
    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    /** Moves the content to the given distance from the left and updates the menu's look. */
    private void applyOffset(float offset) {
        mAbove.setTranslationX(offset);
        mBehind.setVisibility(offset > 0 || mMenuShowing ? VISIBLE : INVISIBLE);
        int menuWidth = getMenuWidth();
        float openFraction = menuWidth > 0 ? Math.min(1f, offset / menuWidth) : (mMenuShowing ? 1f : 0f);
        mBehind.setAlpha(1f - mFadeDegree * (1f - openFraction));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = Math.max(0, width - mBehindOffset);
        int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        mBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), exactHeight);
        mAbove.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), exactHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mBehind.layout(0, 0, Math.max(0, width - mBehindOffset), height);
        mAbove.layout(0, 0, width, height);
        if (!mSwiping) {
            applyOffset(mMenuShowing ? getMenuWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int left = (int) mAbove.getTranslationX();
        if (mShadowDrawable != null && mShadowWidth > 0 && left > 0) {
            mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                // While the menu is open, the visible strip of content belongs to the menu.
                return mTapClosesMenu;
            case MotionEvent.ACTION_MOVE:
                return checkSwipeStart(ev);
            default:
                return mSwiping;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                return mSwipeAllowed || mTapClosesMenu;
            case MotionEvent.ACTION_MOVE:
                checkSwipeStart(ev);
                if (mSwiping) {
                    float offset = mDownOffset + ev.getX() - mDownX;
                    applyOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mSwiping) {
                    setMenuShowing(mAbove.getTranslationX() > getMenuWidth() / 2f);
                } else if (mTapClosesMenu) {
                    setMenuShowing(false);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    setMenuShowing(mMenuShowing);
                }
                return true;
            default:
                return true;
        }
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownOffset = mAbove.getTranslationX();
        mSwiping = false;
        // Only touches on the content count; the menu's own area handles its touches.
        boolean onContent = mDownX >= mDownOffset;
        mTapClosesMenu = mMenuShowing && onContent;
        if (!onContent || mTouchModeAbove == TOUCHMODE_NONE) {
            mSwipeAllowed = false;
        } else if (mTouchModeAbove == TOUCHMODE_MARGIN) {
            mSwipeAllowed = mDownX - mDownOffset <= mMarginWidth;
        } else {
            mSwipeAllowed = true;
        }
    }

    /** True once the finger has moved sideways further than the touch slop, when allowed. */
    private boolean checkSwipeStart(MotionEvent ev) {
        if (!mSwiping && mSwipeAllowed) {
            float dx = ev.getX() - mDownX;
            float dy = ev.getY() - mDownY;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                mSwiping = true;
                mBehind.setVisibility(VISIBLE);
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
        return mSwiping;
    }
}
