/*
 * Presents one row of a shortcut list that can show three modes, chosen by an integer that matches
 * a CellModle value. Every constructor inflates and injects the layout and adds a touch listener
 * to the sort handle. The two constructors that take attributes then read the mode attribute and
 * pass it to setMode. A press on the sort handle is reported to the listener together with the
 * position given at registration. Tick state is drawn on both tick images whatever mode is active.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompResetShortcutListCell extends LinearLayout{
    /**
     * Stored together with the listener and reported on touch, so a reused row must be given its
     * new position each time.
     */
    private int mPosition;
    @ViewInject(R.id.compResetShortcutCell_mSortBtn)
    private ImageView mSortBtn;

    @ViewInject(R.id.compResetShortcutCell_mTickBtn)
    private ImageView mTickBtn;
    @ViewInject(R.id.compResetShortcutCell_mTitle)
    private ZensaviaTextView mTitle;
    private OnSortnBtnTouchListener mOnSortnBtnTouchListener;
    @ViewInject(R.id.compResetShortcutCell_mTickLeftBtn)
    private ImageView mTickLeftBtn;
    public CompResetShortcutListCell(Context context) {
        super(context);
        initView();
    }

    public CompResetShortcutListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setupViewsWithAttrs(context, attrs);
    }

    public CompResetShortcutListCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        setupViewsWithAttrs(context, attrs);
    }
    /**
     * Reads index 0 of the CompResetShortcutListCell styleable, defaulting to SELECT when the
     * attribute is absent. The array is recycled before setMode because the value has already been
     * read.
     */
    private void setupViewsWithAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.CompResetShortcutListCell);

        int modle = a.getInt(0, CellModle.SELECT.getValue());
        a.recycle();

        setMode(modle);
    }
    private void initView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_reset_shortcut_list_cell, this, true);
        ViewUtils.inject(this, view);
        // The listener is called without a null check, so setOnSortnBtnTouchListener must be
        // called before the handle can be touched.
        mSortBtn.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    mOnSortnBtnTouchListener.OnSorBtnTouchDown(mPosition);
                }
                // Returning false leaves the touch unconsumed, so it still reaches other handlers.
                return false;
            }
        });
    }
    public interface OnSortnBtnTouchListener{
        void OnSorBtnTouchDown(int position);
    }

    public void setTitle(String title){
        mTitle.setText(title);
    }

    /**
     * Both tick images are updated, so switching between SELECT and EDIT_PLAYLIST_LIST shows the
     * same state.
     */
    public void setIsTick(boolean selectStatus){
        if (selectStatus){
            mTickBtn.setImageResource(R.mipmap.general_edit_btn_tick);
            mTickLeftBtn.setImageResource(R.mipmap.general_edit_btn_tick);
        }else{
            mTickBtn.setImageResource(R.mipmap.general_edit_btn_untick);
            mTickLeftBtn.setImageResource(R.mipmap.general_edit_btn_untick);
        }
    }

    public void setOnSortnBtnTouchListener(OnSortnBtnTouchListener onSortnBtnTouchListener,int position){
        this.mOnSortnBtnTouchListener = onSortnBtnTouchListener;
        this.mPosition = position;
    }
    /**
     * REORDER shows only the sort handle, SELECT only the right tick and EDIT_PLAYLIST_LIST only
     * the left tick. Any other value leaves the visibility as it was.
     */
    public void setMode(int modle){
        if (modle==CellModle.REORDER.getValue()){
            mSortBtn.setVisibility(View.VISIBLE);
            mTickBtn.setVisibility(View.GONE);
            mTickLeftBtn.setVisibility(View.GONE);
        }else if (modle==CellModle.SELECT.getValue()){
            mSortBtn.setVisibility(View.GONE);
            mTickBtn.setVisibility(View.VISIBLE);
            mTickLeftBtn.setVisibility(View.GONE);
        }else if (modle==CellModle.EDIT_PLAYLIST_LIST.getValue()){
            mSortBtn.setVisibility(View.GONE);
            mTickBtn.setVisibility(View.GONE);
            mTickLeftBtn.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The values are the integers read from the layout attribute and passed to setMode, so they
     * must stay stable.
     */
    public enum CellModle {
        SELECT(0),
        REORDER(1),
        EDIT_PLAYLIST_LIST(2);

        private final int value;
        public int getValue() {
            return value;
        }
        CellModle(int value) {
            this.value = value;
        }
    };
}
