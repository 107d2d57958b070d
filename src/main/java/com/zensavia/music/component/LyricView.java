/*
 * A vertically scrolling lyric display that highlights the current line and animates it to the
 * middle of the view. Its content is one vertical LinearLayout holding a header spacer, the line
 * TextViews and a footer spacer. Each spacer is half the view's height, so the first and last
 * lines can reach the centre. Sizes come from global layout listeners. setLyricList builds the
 * lines, setCurrentLyricIndex highlights and scrolls, and the touch flag holds back automatic
 * scrolling during a drag.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class LyricView extends ScrollView {

    public static final int LYRIC_SCROLL_DURATION = 300;

    LinearLayout rootView; // 直接添加到ScrollView的，里面包含 headerView, lyricList,
    // footerView

    LinearLayout headerBlank; // 容器 headerView，高度为本view高度的二分之一
    LinearLayout lyricList; // 歌词行容器，高度包裹内容
    LinearLayout footerBlank; // 容器 footer

    ArrayList<TextView> lyricItems = new ArrayList<TextView>(); // 纪录所有歌词行view
    /**
     * The pixel height of each line, stored at the line's own index once its layout listener sees
     * a positive height. scrollToIndex sums these values.
     */
    ArrayList<Integer> lyricItemHeights; // 纪录所有歌词行view的高度

    List<String> lyricTextList = new ArrayList<String>();
    int height; // 本view的高
    int width; // 本view的宽
    boolean isTouching = false; // 纪录当前用户是否正在触摸
    int currentIndex = -1; // 纪录当前歌词活动行

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);

        // width and height stay 0 until layout, so this listener records them and rebuilds the
        // spacers at the real size. It is skipped while any ancestor is GONE and unregisters after
        // the first positive height.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // 获取界面宽高
                if (isViewHide(rootView)) {
                    return;
                }
                height = getHeight();
                width = getWidth();
                if (height > 0) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                refreshRootView();
            }
        });
        addView(rootView);
    }

    /**
     * Walks up through each parent that is a View and returns true at the first one that is GONE.
     * INVISIBLE does not count.
     */
    public boolean isViewHide(View view) {
        if (view.getVisibility() == View.GONE) {
            return true;
        } else {
            ViewParent parent = view.getParent();
            if (parent != null && parent instanceof View) {
                return isViewHide((View) parent);
            } else {
                return false;
            }
        }
    }

    /**
     * Rebuilds the root in the order header, lines, footer. The spacers are created once and
     * reused, so views added to them survive rebuilds. Their size is recomputed each time, so an
     * 800 px tall view gets two 400 px spacers.
     */
    void refreshRootView() {
        rootView.removeAllViews();

        if (headerBlank == null) {
            headerBlank = new LinearLayout(getContext());
            headerBlank.setOrientation(LinearLayout.VERTICAL);
            headerBlank.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
        if (footerBlank == null) {
            footerBlank = new LinearLayout(getContext());
            footerBlank.setOrientation(LinearLayout.VERTICAL);
            footerBlank.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        }
        android.widget.LinearLayout.LayoutParams lParams = new android.widget.LinearLayout.LayoutParams(width,
                height / 2);
        rootView.addView(headerBlank, lParams);
        if (lyricList != null) {
            rootView.addView(lyricList);
        }
        rootView.addView(footerBlank, lParams);
    }

    /**
     * A null or empty list returns here, so the previous lines and heights are kept.
     */
    void refreshLyricList() {
        if (lyricTextList == null || lyricTextList.size() < 1) {return;}

        if (lyricList == null) {
            lyricList = new LinearLayout(getContext());
        }
        lyricList.setOrientation(LinearLayout.VERTICAL);
        lyricList.removeAllViews();
        lyricItems.clear();
        lyricItemHeights = new ArrayList<Integer>();
        for (int i = 0; i < lyricTextList.size(); i++) {
            final TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setTextColor(Color.WHITE);
            textView.setText(lyricTextList.get(i));
            final int index = i;
            // A line's height is known only after layout, so each line records it through its own
            // listener, which removes itself once the height is positive.
            textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    if (isViewHide(textView)) {
                        return;
                    }
                    int vHeight = textView.getHeight();
                    if (vHeight > 0) {
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        lyricItemHeights.add(index, vHeight);
                    }
                }
            });
            lyricList.addView(textView);
            lyricItems.add(i, textView);
        }

        refreshRootView();
    }

    /**
     * The highlight is applied even while the user is touching; only the scroll is skipped then. A
     * negative index scrolls back to the top.
     */
    public void setCurrentLyricIndex(int currentLyricIndex) {
        // 高亮显示当前歌词
        if (currentLyricIndex == currentIndex) {return;}
        setSelectedIndex(currentLyricIndex);

        // 滚动歌词到当前index
        if (currentLyricIndex < 0) {
            this.smoothScrollTo(0, 0);
        } else {
            // No scroll happens while touching or before any height is measured. A later index
            // change tries again.
            if (isTouching) {return;}

            if (lyricItemHeights == null || lyricItemHeights.size() < 1) {return;}

            if (lyricTextList == null || lyricTextList.size() < 1) {return;}
            System.out.println("lyric index = " + currentLyricIndex);
            scrollToIndex(currentLyricIndex);
        }

    }

    public void scrollToIndex(final int index) {
        // 滚动歌词到当前 index 处。

        if (index < 0) {return;}

        // Heights arrive asynchronously, so the range check is repeated inside the task 100 ms
        // later, against the list as it is at that time.
        postDelayed(new Runnable() {
            public void run() {
                if (lyricItemHeights == null || index >= lyricItemHeights.size()) {return;}

                // The target is the sum of the heights above the line plus half of its own height.
                // Because the header is half the view tall, this puts the line's middle at the
                // view's middle. For example, heights 40, 60 and 50 with index 2 give 40 + 60 + 25
                // = 125.
                int scrollY = 0;
                for (int i = 0; i <= index - 1; i++) {
                    scrollY += lyricItemHeights.get(i);
                }
                scrollY += lyricItemHeights.get(index) / 2;
                ObjectAnimator animator = ObjectAnimator.ofInt(LyricView.this, "scrollY", new int[] { scrollY });
                animator.setDuration(LYRIC_SCROLL_DURATION);
                animator.start();
            }
        }, 100);
    }

    /**
     * Gives the line at index the highlight colour and every other line white, then stores the
     * index so a repeat call returns early. An index outside the list, such as -1, leaves every
     * line white.
     */
    public void setSelectedIndex(int index) {
        // 高亮显示当前歌词

        if (index == currentIndex) {return;}

        for (int i = 0; i < lyricItems.size(); i++) {
            if (i == index) {
                lyricItems.get(i).setTextColor(Color.parseColor("#ed0677"));
            } else {
                lyricItems.get(i).setTextColor(Color.WHITE);
            }
        }
        currentIndex = index;
    }

    /**
     * Resetting currentIndex to -1 lets the next setCurrentLyricIndex call take effect for any
     * line. The setSelectedIndex(-1) call returns at its equality check, which is harmless because
     * refreshLyricList creates the new lines white.
     */
    public void setLyricList(List<String> lyricList) {
        // 重新设置歌词列表

        lyricTextList = lyricList;
        refreshLyricList();
        this.smoothScrollTo(0, 0);
        currentIndex = -1;
        setSelectedIndex(currentIndex);
    }

    /**
     * 在headerView 添加 view
     */
    public void adddHeaderView(View view) {
        // The parent check makes a repeat add of the same view a no-op. headerBlank is created in
        // refreshRootView, so that method must have run before this one.
        if (view.getParent() != headerBlank) {
            headerBlank.addView(view);
        }
    }

    /**
     * 在footerView 添加 view
     */
    public void addFooterView(View view) {
        if (view.getParent() != footerBlank) {
            footerBlank.addView(view);
        }
    }

    public void removeAllHeaderViews() {
        headerBlank.removeAllViews();
    }

    public void removeAllFooterViews() {
        footerBlank.removeAllViews();
    }

    public View getHeaderBlank() {
        return headerBlank;
    }

    public View getFooterBlank() {
        return footerBlank;
    }

    /**
     * isTouching is set on DOWN and cleared on UP or CANCEL so automatic scrolling does not move the view
     * during a drag. Every event still reaches ScrollView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!isTouching) {
                isTouching = true;
            }
            break;

        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (isTouching) {
                isTouching = false;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            break;
        default:
            break;
        }
        return super.onTouchEvent(ev);
    }

}
