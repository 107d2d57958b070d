/*
 * A list row with a title, a subtitle, a tick image and a sort handle whose visibility follows an
 * edit mode code. Layout inflation and xUtils injection happen in initView. With attributes, the
 * styleable is read and recycled before that.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompEditListCell extends LinearLayout {

    /**
     * Mode codes accepted by setModel: Non is 0 and hides the sort handle, Edit is 1 and shows it.
     */
    public enum EditModel {
        Non(0),
        Edit(1);

        private final int value;
        public int getValue() {return value;}
        private EditModel(int value) {
            this.value = value;
        }
    }

    @ViewInject(R.id.CompEditListCell_mTitle)
    private ZensaviaTextView mTitle;

    @ViewInject(R.id.CompEditListCell_mSubTitle)
    private ZensaviaTextView mSubTitle;

    @ViewInject(R.id.CompEditListCell_tickImg)
    private ImageView mTickImg;

    @ViewInject(R.id.CompEditListCell_sortBtn)
    private ImageView mSortBtn;


    public CompEditListCell(Context context) {
        super(context);
        initView();
    }

    public CompEditListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setupViewsWithAttrs runs before initView; this order works because it touches no
        // injected view.
        setupViewsWithAttrs(context, attrs);
        initView();
    }

    public CompEditListCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupViewsWithAttrs(context, attrs);
        initView();
    }

    private void setupViewsWithAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CompChartCell);
        ta.getInt(0, EditModel.Non.getValue());
        ta.recycle();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_edit_list_cell, this, true);
        ViewUtils.inject(this, view);
    }

    /**
     * True shows the ticked image and false the unticked one, whatever the current mode is.
     */
    public void setmTickImg(boolean isTicked) {

        if(isTicked) {
            mTickImg.setImageResource(R.mipmap.general_edit_btn_tick);
        } else {
            mTickImg.setImageResource(R.mipmap.general_edit_btn_untick);
        }
    }

    /**
     * Codes other than 0 and 1 leave the handle's visibility unchanged; for example, 2 does
     * nothing.
     */
    public void setModel(int editModel) {

        if(EditModel.Non.getValue() == editModel) {

            mSortBtn.setVisibility(View.GONE);
        } else if(EditModel.Edit.getValue() == editModel) {

            mSortBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        mSubTitle.setText(subTitle);
    }

}
