/*
 * A footer row that inflates its layout into itself, binds the title text view by injection and
 * offers one setter for the label.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.musice.R;

public class CompFooterButtonCell extends RelativeLayout {

    @ViewInject(R.id.CompFooterButtonCell_mTitleTxt)
    private TextView mTitleTxt;

    public CompFooterButtonCell(Context context) {
        super(context);
        init();
    }

    public CompFooterButtonCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CompFooterButtonCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Inflation attaches to this layout directly, so the title view is bound as soon as any
        // constructor returns and setCellTitle can be called at once.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_footer_button_cell, this, true);
        ViewUtils.inject(this, view);
    }

    public void setCellTitle(String content) {
        mTitleTxt.setText(content);
    }
}
