/*
 * One row of two genre tiles, left and right, each with an image and a label. Taps on either tile
 * go to a CompGenreListener, with the row as sender. Injection binds the views and the two
 * annotated click handlers. Callers then pass text and image URLs for both sides. A null right
 * label hides the right tile, so a row can hold a single genre.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.musice.R;

public class CompGenre extends RelativeLayout {

    public interface CompGenreListener {
        void onLeftGenreClick(CompGenre sender);
        void onRightGenreClick(CompGenre sender);
    }

    @ViewInject(R.id.CompGenre_mLeftImg)
    private ImageView mLeftImg;

    @ViewInject(R.id.CompGenre_mRightImg)
    private ImageView mRightImg;

    @ViewInject(R.id.CompGenre_mLeftTxt)
    private TextView mLeftTxt;

    @ViewInject(R.id.CompGenre_mRightTxt)
    private TextView mRightTxt;

    @ViewInject(R.id.CompGenre_mLeftLy)
    private View mLeftLy;

    @ViewInject(R.id.CompGenre_mRightLy)
    private View mRightLy;

    public CompGenre(Context context) {
        super(context);
        init();
    }

    public CompGenre(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompGenre(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_genre, this, true);
        ViewUtils.inject(this, view);
    }

    public void setText(String leftText, String rightText) {
        // A null left label keeps whatever text was shown before. Labels are shown upper-cased, so
        // "jazz" becomes "JAZZ".
        if(leftText != null) {
            mLeftTxt.setText(leftText.toUpperCase());
        }
        if(rightText != null) {
            mRightTxt.setText(rightText.toUpperCase());
            mRightLy.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE hides the right tile but keeps its space in the layout.
            mRightLy.setVisibility(View.INVISIBLE);
        }
    }

    public void setImageUrl(String leftImageUrl, String rightImageUrl) {
        ImageLoader.getInstance().displayImage(leftImageUrl, mLeftImg);
        ImageLoader.getInstance().displayImage(rightImageUrl, mRightImg);
    }

    /**
     * Both click handlers do nothing until setCompGenreListener has been given a non-null
     * listener.
     */
    @OnClick(R.id.CompGenre_mLeftLy)
    private void onLeftViewClick(View sender) {
        if(compGenreListener != null) {
            compGenreListener.onLeftGenreClick(this);
        }
    }

    @OnClick(R.id.CompGenre_mRightLy)
    private void onRightViewClick(View sender) {
        if(compGenreListener != null) {
            compGenreListener.onRightGenreClick(this);
        }
    }

    private CompGenreListener compGenreListener;

    public void setCompGenreListener(CompGenreListener listener) {
        compGenreListener = listener;
    }
}
