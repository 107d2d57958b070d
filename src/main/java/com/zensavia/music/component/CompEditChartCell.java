/*
 * A song row for edit screens that switches between a select mode, which shows a tick box, and a
 * reorder mode, which shows the cover thumbnail and a drag handle. The layout is inflated and
 * injected first. Then the mode from XML attribute index 0 of the CompChartCell styleable is
 * applied, with select as the default. Callers fill the titles, thumbnail and status icons through
 * setters. A press on the drag handle reports the row position last given to
 * setOnSortnBtnTouchListener.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompEditChartCell extends LinearLayout {

    /**
     * Int codes for the two modes, SELECT 0 and REORDER 1, matching the values read from XML and
     * accepted by setMode(int).
     */
    public static enum CompEditChartCellModle {

        SELECT(0),
        REORDER(1);

        private final int value;
        public int getValue() {return value;}
        private CompEditChartCellModle(int value) {
            this.value = value;
        }
    }

    @ViewInject(R.id.CompEditChartCell_mTickImg)
    private ImageView mTickImg;

    @ViewInject(R.id.CompEdit_chartCell_mTitleTxt)
    private TextView mTitleTxt;

    @ViewInject(R.id.CompEditChartCell_mSubTitleTxt)
    private TextView mSubTitleTxt;

    @ViewInject(R.id.CompEditChartCell_mCoverImage)
    private ImageView mCoverImage;

    @ViewInject(R.id.CompEditChartCell_mSortBtn)
    private ImageView mSortBtn;

    @ViewInject(R.id.CompEditChartCell_mFreeIcon)
    private View mFreeIcon;

    @ViewInject(R.id.CompEditChartCell_mHQIcon)
    private View mHQIcon;

    @ViewInject(R.id.CompEditChartCell_mDownloadIcon)
    private View mDownloadIcon;

    @ViewInject(R.id.CompEditChartCell_mDownloadingIcon)
    private View mDownloadingIcon;

    @ViewInject(R.id.CompEditChartCell_mVideoIcon)
    private View mVideoIcon;

    @ViewInject(R.id.CompEditChartCell_mNowPlayingIcon)
    private View mNowPlayingIcon;

    /**
     * Both are set together by setOnSortnBtnTouchListener. The position is only what the caller
     * last passed, so a reused row must be given its new position.
     */
    private OnSortnBtnTouchListener mOnSortnBtnTouchListener;
    private int mPosition;

    public CompEditChartCell(Context context) {
        // Without attributes no mode is applied, so the initial visibility of the tick, handle and
        // cover comes from the layout file.
        super(context);
        initView();
    }

    public CompEditChartCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setupViewsWithAttrs(context, attrs);
    }

    public CompEditChartCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        setupViewsWithAttrs(context, attrs);
    }

    private void setupViewsWithAttrs(Context context, AttributeSet attrs) {
        // Runs only after initView, because setMode changes views that injection must have bound
        // first.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompChartCell);
        int modle = ta.getInt(0, CompEditChartCellModle.SELECT.getValue());
        ta.recycle();

        setMode(modle);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_edit_chart_cell, this, true);
        ViewUtils.inject(this, view);

        mSortBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fires only on the press itself, not on moves or release. Returning false leaves
                // the event unconsumed for other handlers.
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mOnSortnBtnTouchListener.OnSorBtnTouchDown(mPosition);
                }
                return false;
            }
        });
    }

    /**
     * The listener is invoked from the handle's touch handler, so it should be set before the row
     * can be touched.
     */
    public void setOnSortnBtnTouchListener(OnSortnBtnTouchListener listener, int position) {
        mOnSortnBtnTouchListener = listener;
        mPosition = position;
    }

    public void setMode(CompEditChartCellModle modle) {
        setMode(modle.getValue());
    }

    /**
     * 设置编辑模式
     */
    public void setMode(int modle) {

        // Any value other than REORDER counts as select mode. This branch shows the tick image.
        if(modle != CompEditChartCellModle.REORDER.getValue()) {
            // 非编辑状态
            mSortBtn.setVisibility(View.GONE);
            mTickImg.setVisibility(View.VISIBLE);
            mCoverImage.setVisibility(View.GONE);
        } else {
            // 编辑状态
            mSortBtn.setVisibility(View.VISIBLE);
            mTickImg.setVisibility(View.GONE);
            mCoverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示缩略图
     */
    public void setThumbil(String url) {
        // Cancels the display task for this view before starting a new one, then loads the image
        // cropped to fill.
        mCoverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().cancelDisplayTask(mCoverImage);
        ImageLoader.getInstance().displayImage(url, mCoverImage);
    }

    /**
     * Only swaps the tick image, which is visible in select mode.
     */
    public void setIsTick(boolean isTick) {

        // 如果已经勾选
        if(isTick) {
            mTickImg.setImageResource(R.mipmap.general_edit_btn_tick);
        } else {
            mTickImg.setImageResource(R.mipmap.general_edit_btn_untick);
        }
    }

    public void setMainTitle(String title) {
        mTitleTxt.setText(title);
    }

    public void setSubTitle(String title) {
        mSubTitleTxt.setText(title);
    }

    public void setIconShow(boolean isFree, boolean isHQ, boolean isVideo, boolean isDonwloading, boolean isDownload) {

        mFreeIcon.setVisibility(isFree?View.VISIBLE:View.GONE);
        mHQIcon.setVisibility(isHQ?View.VISIBLE:View.GONE);
        mVideoIcon.setVisibility(isVideo?View.VISIBLE:View.GONE);

        // The downloading drawable is reattached and started as a frame animation on every call;
        // the else branch only changes its visibility.
        if(isDonwloading) {
            mDownloadingIcon.setVisibility(View.VISIBLE);
            mDownloadingIcon.setBackgroundResource(R.drawable.downloading);
            AnimationDrawable anim = (AnimationDrawable)mDownloadingIcon.getBackground();
            anim.start();
        } else {
            mDownloadingIcon.setVisibility(View.GONE);
        }

        mDownloadIcon.setVisibility(isDownload?View.VISIBLE:View.GONE);
    }

    public void setNowPlayingIcon(boolean isNowPlaying) {
        mNowPlayingIcon.setVisibility(isNowPlaying?View.VISIBLE:View.GONE);
    }

    public void setTextDim(boolean isDim) {
        if(isDim) {
            // Dimmed text is drawn at 60 percent opacity, and 1f restores full opacity.
            mTitleTxt.setAlpha(0.6f);
            mSubTitleTxt.setAlpha(0.6f);
        } else {
            mTitleTxt.setAlpha(1f);
            mSubTitleTxt.setAlpha(1f);
        }
    }

    public interface OnSortnBtnTouchListener {
        void OnSorBtnTouchDown(int position);
    }
}
