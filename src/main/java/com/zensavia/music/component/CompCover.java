/*
 * Shows a cover tile for an album or a playlist, with a thumbnail, a title and an optional
 * subtitle, and reports taps to an optional listener. init inflates the layout into the tile,
 * binds the annotated fields, and hooks a click on the whole tile to onCoverClick. The annotated
 * play button handler reports onPlayBtnClick. The mode read from XML, with Album as the default,
 * only decides whether the subtitle is shown, and hasSubTitle can later change both that and the
 * title's line limit.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CompCover extends RelativeLayout{

    @ViewInject(R.id.CompCover_mThumbilImg)
    private ImageView mThumbilImg;
    @ViewInject(R.id.CompCover_mTitleTxt)
    private ZensaviaTextView mTitleTxt;
    @ViewInject(R.id.CompCover_mSubTitleTxt)
    private ZensaviaTextView mSubTitleTxt;

    /**
     * These integers are compared against the value that setupViewsWithAttrs reads from the XML
     * attribute.
     */
    public enum CompCoverModle{
        Album (0),
        Playlist(1);
        private final int value;
        public int getValue() {
            return value;
        }
        CompCoverModle(int value){
            this.value = value;
        }
    }

    private CompCoverListener compCoverListener;

    public CompCover(Context context) {
        super(context);
        init();
    }

    public CompCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setupViewsWithAttrs(context, attrs);
    }

    public CompCover(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        setupViewsWithAttrs(context, attrs);
    }

    /**
     * With attachToRoot true, inflate returns this tile itself, so the click listener covers the
     * whole cover. Taps on the play button go to its own handler instead.
     */
    private void init(){
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_cover, this, true);
        ViewUtils.inject(this, view);
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if(compCoverListener != null){
                    compCoverListener.onCoverClick(CompCover.this);
                }
            }
        });
    }

    /**
     * Reads attribute index 0 of the CompCover styleable, defaulting to Album (0), which leaves
     * the subtitle visible.
     */
    private void setupViewsWithAttrs(Context context, AttributeSet attrs){
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.CompCover);
        int modle = a.getInt(0, CompCoverModle.Album.getValue());
        a.recycle();
        setModle(modle);
    }

    /**
     * Anything other than Album's 0, including an integer that matches no mode, hides the
     * subtitle.
     */
    public void setModle(int modle){
        if(CompCoverModle.Album.getValue() == modle){
            mSubTitleTxt.setVisibility(View.VISIBLE);
        }else{
            mSubTitleTxt.setVisibility(View.GONE);
        }
    }

    public void setMainTitle(String title){
        mTitleTxt.setText(title);
    }

    public void setSubTitle(String subTitle){
        mSubTitleTxt.setText(subTitle);
    }

    /**
     * Unlike CompChartCell.setThumbil, this neither cancels an earlier load nor sets a scale type.
     */
    public void setThumbil(String url){
        ImageLoader.getInstance().displayImage(url, mThumbilImg);
    }

    /**
     * With a subtitle, the title is kept to one line; without one, it may wrap to two. This
     * overrides the subtitle visibility that setModle chose, and whichever call comes last wins.
     */
    public void hasSubTitle(boolean has){
        if(has){
            mTitleTxt.setSingleLine(true);
            mSubTitleTxt.setVisibility(View.VISIBLE);
        }else{
            mTitleTxt.setSingleLine(false);
            mTitleTxt.setMaxLines(2);
            mSubTitleTxt.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.CompCover_mPlayBtn)
    public void onPlayBtnClick(View view){
        if(compCoverListener != null){
            compCoverListener.onPlayBtnClick(CompCover.this);
        }
    }

    public void setCompCoverListener(CompCoverListener compCoverListener) {
        this.compCoverListener = compCoverListener;
    }

    /**
     * Both callbacks receive the tile, so one listener can serve many covers.
     */
    public interface CompCoverListener{
        public void onCoverClick(CompCover compCover);
        public void onPlayBtnClick(CompCover compCover);
    }

}
