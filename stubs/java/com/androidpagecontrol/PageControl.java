// Stand-in for PageControl (com.androidpagecontrol): a row of dots, one per page of a ViewPager, the current one highlighted.
package com.androidpagecontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The number of dots is the pager adapter's count at drawing time. The highlighted dot follows the
 * pager's selected page once setViewPager is called, or is set with setPosition.
 */
public class PageControl extends View {

    private static final float DOT_DIAMETER_DP = 8f;
    private static final float DOT_SPACING_DP = 8f;
    private static final int ACTIVE_COLOR = Color.WHITE;
    private static final int INACTIVE_COLOR = Color.argb(0x80, 0xFF, 0xFF, 0xFF);

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDotDiameter;
    private final float mDotSpacing;

    private ViewPager mViewPager;
    private int mPosition = 0;

    private final ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            setPosition(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public PageControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mDotDiameter = DOT_DIAMETER_DP * density;
        mDotSpacing = DOT_SPACING_DP * density;
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(mOnPageChangeListener);
        }
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(mOnPageChangeListener);
            mPosition = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Highlights the dot of page position.
     */
    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        int width = (int) Math.ceil(count * mDotDiameter + Math.max(0, count - 1) * mDotSpacing)
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(mDotDiameter) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float radius = mDotDiameter / 2f;
        float rowWidth = count * mDotDiameter + (count - 1) * mDotSpacing;
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + (contentWidth - rowWidth) / 2f;
        float centerY = getPaddingTop() + contentHeight / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mPosition ? ACTIVE_COLOR : INACTIVE_COLOR);
            float centerX = left + i * (mDotDiameter + mDotSpacing) + radius;
            canvas.drawCircle(centerX, centerY, radius, mPaint);
        }
    }
}
