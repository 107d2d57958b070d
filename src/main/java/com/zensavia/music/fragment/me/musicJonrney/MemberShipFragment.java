/*
 * Shows the application's current user's membership page: the username, and a status cell with the
 * expiry date and an update action. Both cells open web pages in a popup fragment. The username
 * cell is tappable only for a temporary username, and it logs the user out when the page signals
 * through a deep link that it should close.
 */
package com.zensavia.music.fragment.me.musicJonrney;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zensavia.music.component.CompModuleHeader;
import com.zensavia.music.component.CompSettingCell;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.RegisterEmailUtil;
import com.zensavia.musice.R;

import java.text.SimpleDateFormat;

public class MemberShipFragment extends ActionBarFragment {

    /**
     * Filled by ViewUtils.inject in onCreateContentView and null before that call.
     */
    @ViewInject(R.id.PageMembership_mEmailTxt)
    private CompSettingCell mEmailTxt;
    @ViewInject(R.id.PageMembership_mStatusHeader)
    private CompModuleHeader mStatusHeader;
    @ViewInject(R.id.PageMembership_mStatusTxt)
    private CompSettingCell mStatusTxt;

    /**
     * Opens the forced username update page. Each deep link goes to RegisterEmailUtil first, and
     * the popup is closed and the user logged out only when isNeedToCloseWebview says so.
     */
    private View.OnClickListener changeUsernameNameListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
            ZensaviaWebViewFragment webViewFragment = ZensaviaWebViewFragment.newInstance(getString(R.string.membership), user.getForceTempUserUpdateURL());
            webViewFragment.setDeepLinkHandler(new ZensaviaWebViewFragment.DeepLinkHandler() {
                @Override
                public void handleDeepLink(String url) {
                    RegisterEmailUtil.handleDeepLink(url);
                    if (RegisterEmailUtil.isNeedToCloseWebview(url)) {
                        getMainActivity().dismisPopupFragment();
                        getMainActivity().logout();
                    }
                }
            });
            getMainActivity().popupFragment(webViewFragment);
        }
    };


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_membership, null);
        // Injection must come right after inflation, because every cell access below uses the
        // injected fields.
        ViewUtils.inject(this, view);

        ZensaviaUser user = getZensaviaApplication().getZensaviaUser();

        // Formats the expiry date as year, month and day separated by slashes; a null expiry puts
        // the literal text null into the title instead.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

        mEmailTxt.setCellTitle(getString(R.string.username));
        mEmailTxt.setCellValue(user.getEmail());
        // The arrow and the click listener both follow isSmcTmpUsername, so the cell only looks
        // and acts tappable in that case.
        mEmailTxt.setMoreImgHidden(!user.isSmcTmpUsername());
        if (user.isSmcTmpUsername()) {
            mEmailTxt.setOnClickListener(changeUsernameNameListener);
        }

        mStatusHeader.setHeaderTitle(getString(R.string.me_membership_status));
        mStatusHeader.setMoreBtnHidden(true);

        mStatusTxt.setCellTitle(getString(R.string.valid_until, user.getExpireDate() == null ? "null" : sdf.format(user.getExpireDate())));
        mStatusTxt.setCellValue(getString(R.string.update));
        mStatusTxt.setMoreImgHidden(false);
        // mOnClickListener is declared further down, but as a field initializer it is already set
        // when this method runs.
        mStatusTxt.setOnClickListener(mOnClickListener);

        setTitle(getString(R.string.membership));

        return view;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ZensaviaUser user = getZensaviaApplication().getZensaviaUser();
            // Reads the user again at click time, so the subscribe link current at that moment is
            // used.
            ZensaviaWebViewFragment webViewFragment = ZensaviaWebViewFragment.newInstance(getString(R.string.subscription), user.getSubscribeLink());
            getMainActivity().popupFragment(webViewFragment);
        }
    };
}
