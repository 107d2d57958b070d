/*
 * A loading row that picks one of five loading messages at random and shows it in both a plain
 * text view and the animated CompLoading view, centring its content horizontally. Constructors
 * that take attributes then apply an optional background colour from the CompLoadingCell
 * styleable.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.musice.R;

public class CompLoadingCell extends RelativeLayout {

    @ViewInject(R.id.CompLoadingCell_mLoadingView)
    private CompLoading mLoadingView;

    @ViewInject(R.id.CompLoadingCell_mTextView)
    private TextView mTextView;

    @ViewInject(R.id.CompLoadingCell_mBackgroundView)
    private View mBackgroundView;

    @ViewInject(R.id.CompLoadingCell_mRootLy)
    private View mRootLy;

    public CompLoadingCell(Context context) {
        super(context);
        init();
    }

    public CompLoadingCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setupViewsWithAttrs(context, attrs);
    }

    public CompLoadingCell(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
        setupViewsWithAttrs(context, attrs);
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_loading_cell, this, true);
        ViewUtils.inject(this, view);

        // Runs after injection because setText writes to both injected views.
        setRandomText();

        RelativeLayout.LayoutParams params = (LayoutParams) mRootLy.getLayoutParams();
        // Adds the rule to the existing params object in place instead of setting new params.
        params.addRule(CENTER_HORIZONTAL);
    }

    private void setupViewsWithAttrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CompLoadingCell);
        // Only a positive resource id is applied; the default of -1, or 0, leaves the background
        // as the layout defines it.
        int color = a.getResourceId(0, -1);
        if(color>0){
            mBackgroundView.setBackgroundColor(getResources().getColor(color));
        }
        a.recycle();
    }

    private void setRandomText() {

        // Math.random() returns a value in [0, 1), so index falls between 1 and 5. For example,
        // 0.74 gives 3.7, which truncates to 3, plus one gives 4 and selects general_loading_4.
        double indexDouble = Math.random()*5;
        int index = (int)indexDouble + 1;

        int textId = R.string.general_loading_1;

        switch (index) {
            case 1:textId = R.string.general_loading_1;break;
            case 2:textId = R.string.general_loading_2;break;
            case 3:textId = R.string.general_loading_3;break;
            case 4:textId = R.string.general_loading_4;break;
            case 5:textId = R.string.general_loading_5;break;
        }

        setText(getContext().getString(textId));
    }

    /**
     * Keeps both views showing the same message. It is declared here and does not override any
     * RelativeLayout method.
     */
    public void setText(String text) {
        mTextView.setText(text);
        mLoadingView.setLoadingText(text);
    }
}
