package com.zensavia.music.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.zensavia.music.utils.DeviceUtils;

/**
 * Popup bubble shown over a page: the given content view in a box of a set size, below the rect
 * it was opened from, with a small arrow pointing up at it. The popover covers the whole root it is shown
 * in, and a tap outside the box closes it.
 */
public class PopoverView extends FrameLayout {

    private static final int ARROW_WIDTH_DP = 16;
    private static final int ARROW_HEIGHT_DP = 8;
    /**
     * Smallest gap kept between the box and the root's left and right edges.
     */
    private static final int EDGE_MARGIN_DP = 5;
    private static final int ANIMATION_DURATION_MS = 200;
    private static final int DEFAULT_ARROW_COLOR = Color.parseColor("#303944");

    private View mContentView;
    private Point mContentSize;
    private ArrowView mArrowView;
    private boolean mIsDismissing;

    public PopoverView(Context context, View contentView) {
        super(context);
        mContentView = contentView;
        mArrowView = new ArrowView(context);
        // The arrow takes the content's background colour when it is a plain colour.
        Drawable background = contentView.getBackground();
        if (background instanceof ColorDrawable) {
            mArrowView.setColor(((ColorDrawable) background).getColor());
        }
        // Taps on the box itself must not reach the outside handler below.
        contentView.setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmissPopover(true);
            }
        });
    }

    /**
     * Size of the box in pixels. When never set, the content's measured size is used.
     */
    public void setContentSizeForViewInPopover(Point size) {
        mContentSize = size;
    }

    /**
     * Frame of a view in screen coordinates, to pass as the origin of
     * showPopoverFromRectInViewGroup.
     */
    public static Rect getFrameForView(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Adds the popover on top of root, with the box centred horizontally on fromRect (a frame from
     * getFrameForView) and kept inside the root, below fromRect.
     */
    public void showPopoverFromRectInViewGroup(ViewGroup root, Rect fromRect, int arrowDirection, boolean animated) {
        Context context = getContext();
        int arrowWidth = DeviceUtils.dip2px(context, ARROW_WIDTH_DP);
        int arrowHeight = DeviceUtils.dip2px(context, ARROW_HEIGHT_DP);
        int edgeMargin = DeviceUtils.dip2px(context, EDGE_MARGIN_DP);

        // The origin comes in screen coordinates, so it is moved into the root's own.
        int[] rootLocation = new int[2];
        root.getLocationOnScreen(rootLocation);
        Rect rect = new Rect(fromRect);
        rect.offset(-rootLocation[0], -rootLocation[1]);

        int width;
        int height;
        if (mContentSize != null) {
            width = mContentSize.x;
            height = mContentSize.y;
        } else {
            mContentView.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.AT_MOST));
            width = mContentView.getMeasuredWidth();
            height = mContentView.getMeasuredHeight();
        }

        // For example, a 180 px box under a button centred at x = 1000 in a 1080 px root is moved
        // left to x = 1080 - 180 - margin.
        int left = rect.centerX() - width / 2;
        left = Math.min(left, root.getWidth() - width - edgeMargin);
        left = Math.max(left, edgeMargin);

        int arrowTop = rect.bottom;
        int contentTop = arrowTop + arrowHeight;
        int arrowLeft = rect.centerX() - arrowWidth / 2;
        arrowLeft = Math.min(Math.max(arrowLeft, left), left + width - arrowWidth);

        removeAllViews();
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        LayoutParams arrowLp = new LayoutParams(arrowWidth, arrowHeight);
        arrowLp.leftMargin = arrowLeft;
        arrowLp.topMargin = arrowTop;
        addView(mArrowView, arrowLp);

        LayoutParams contentLp = new LayoutParams(width, height);
        contentLp.leftMargin = left;
        contentLp.topMargin = contentTop;
        addView(mContentView, contentLp);

        mIsDismissing = false;
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (animated) {
            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
            animation.setDuration(ANIMATION_DURATION_MS);
            startAnimation(animation);
        }
    }

    /**
     * Fades the popover out when animated, and removes it from its root. Calling it again while it is already
     * closing, or after it is gone, does nothing.
     */
    public void dissmissPopover(boolean animated) {
        if (mIsDismissing || !(getParent() instanceof ViewGroup)) {
            return;
        }
        mIsDismissing = true;
        if (!animated) {
            removeFromRoot();
            return;
        }
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(ANIMATION_DURATION_MS);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted, since a view must not leave its parent inside that
                // parent's drawing pass.
                post(new Runnable() {
                    @Override
                    public void run() {
                        removeFromRoot();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        startAnimation(animation);
    }

    private void removeFromRoot() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /**
     * The triangle between the origin and the box.
     */
    private static class ArrowView extends View {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        ArrowView(Context context) {
            super(context);
            mPaint.setColor(DEFAULT_ARROW_COLOR);
            mPaint.setStyle(Paint.Style.FILL);
        }

        void setColor(int color) {
            mPaint.setColor(color);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int w = getWidth();
            int h = getHeight();
            mPath.reset();
            mPath.moveTo(0, h);
            mPath.lineTo(w / 2f, 0);
            mPath.lineTo(w, h);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
