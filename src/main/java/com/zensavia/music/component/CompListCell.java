/*
 * A list row with a thumbnail, a title and a content line. It inflates its layout into itself,
 * binds the views by injection and fills them through three setters. The thumbnail is loaded
 * through the shared ImageLoader.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompListCell extends FrameLayout {

    @ViewInject(R.id.CompListCell_mThumbilView)
    private ImageView mThumbilView;

    @ViewInject(R.id.CompListCell_mTitleTxt)
    private TextView mTitleTxt;

    @ViewInject(R.id.CompListCell_mContentTxt)
    private TextView mContentTxt;

    public CompListCell(Context context) {
        super(context);
        init();
    }
    public CompListCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public CompListCell(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_list_cell, this, true);
        ViewUtils.inject(this, view);
    }

    public void setThumbil(String url) {
        ImageLoader.getInstance().displayImage(url, mThumbilView);
    }

    public void setTitle(String title) {
        mTitleTxt.setText(title);
    }

    public void setContent(String content) {
        // The content is parsed as HTML, so tags such as bold or line breaks are rendered as
        // formatting rather than shown as text.
        mContentTxt.setText(Html.fromHtml(content));
    }
}
