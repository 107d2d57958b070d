/*
 * Shows a message banner with a close control, built from an inflated layout whose views and click
 * handler xUtils wires up. A close tap is only passed to the listener. The banner does not hide or
 * remove itself, so what happens on close is up to the listener.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.musice.R;

public class CompRespondBanner extends RelativeLayout {

    @ViewInject(R.id.CompRespondBanner_mRespondBannerTxt)
    private TextView mRespondBannerTxt;
    private CompRespondBannerListener mCompRespondBannerListener;

    public CompRespondBanner(Context context) {
        super(context);

        init();
    }

    public CompRespondBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public CompRespondBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.comp_respond_banner, this, true);
        ViewUtils.inject(this, view);
    }

    public void setMessage(String msg) {
        this.mRespondBannerTxt.setText(msg);
    }

    @OnClick({R.id.CompRespondBanner_mCloseButton})
    private void onCloseButtonClick(View v){
        if (mCompRespondBannerListener!=null){
            mCompRespondBannerListener.onCloseButtonClick();
        }
    }

    public void setCompRespondBannerListener(CompRespondBannerListener compRespondBannerListener) {
        this.mCompRespondBannerListener = compRespondBannerListener;
    }

    public interface CompRespondBannerListener{
        void onCloseButtonClick();
    }
}
