/*
 * Fills one comment row: the user's avatar, name, date and text, and reports taps on the user name
 * to an optional listener. Every constructor inflates the comment layout into this LinearLayout
 * and binds the annotated fields and the click handler, so the setters work only after
 * construction has finished.
 */
package com.zensavia.music.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.listener.ZensaviaImageLoadingListener;
import com.zensavia.music.utils.ImageLoader;
import com.zensavia.music.view.ZensaviaRoundImageView;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CompCommentCell extends LinearLayout {

    @ViewInject(R.id.comp_comment_cell_userThumbnail)
    private ZensaviaRoundImageView mUserThumbnail;
    @ViewInject(R.id.comp_comment_cell_userName)
    private ZensaviaTextView mUserName;
    @ViewInject(R.id.comp_comment_cell_date)
    private ZensaviaTextView mDate;
    @ViewInject(R.id.comp_comment_cell_comment)
    private ZensaviaTextView mComment;
    /**
     * Optional. The click handler checks it for null, so name taps made before it is set are
     * ignored.
     */
    private CompCommentCellListener mCompCommentCellListener;

    /**
     * One static formatter is shared by every cell. SimpleDateFormat is not thread-safe, so
     * setDate should be called only from the UI thread. The output uses the device's default time
     * zone.
     */
    private static 	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    public interface CompCommentCellListener{
        public void onUserNameClick(CompCommentCell mCompCommentCell);
    }

    public CompCommentCell(Context context) {
        super(context);
        init();
    }

    public CompCommentCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CompCommentCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        final View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_comment_cell, this, true);
        ViewUtils.inject(this,view);
    }

    public void setDate(Date date){
        mDate.setText(sdf.format(date));
    }

    public void setUserName(String userName){
        mUserName.setText(userName);
    }

    public void setCommentMessage(String comment){
        Log.i("", mComment + " " + comment);
        mComment.setText(comment);
    }

    public void setmUserThumbnail(String url){
        // The tag lets the loading listener skip images meant for a recycled view
        mUserThumbnail.setTag(url);
        ImageLoader.getInstance().loadImage(url,new ZensaviaImageLoadingListener(mUserThumbnail,0,0,0,true,url));
    }

    /**
     * Bound by ViewUtils.inject; only the name view reports the tap, not the avatar.
     */
    @OnClick(R.id.comp_comment_cell_userName)
    private void onUserNameClick(View sender){
        if(mCompCommentCellListener != null){
            mCompCommentCellListener.onUserNameClick(this);
        }
    }

    public void setCompCommentCellListener(
            CompCommentCellListener mCompCommentCellListener) {
        this.mCompCommentCellListener = mCompCommentCellListener;
    }
}
