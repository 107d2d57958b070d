/*
 * Builds the login page for the "ctmc" variant on the shared page_login layout, with views bound
 * by xUtils injection and click handlers wired through @OnClick. Each resume hides the social
 * section and its separator. The login button checks the email and then the password, and stops
 * with a dialog at the first empty one. Otherwise it calls the inherited login with "ctmc" or
 * takes the offline path. The forgot-password link opens a web page in a popup fragment.
 */
package com.zensavia.music.fragment.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

public class CtmcLoginFragment extends ActionBarFragment {
    public static final String KEY_OFFLINEMODE = "offlineMode";
    /**
     * This class never assigns this field, so it keeps its default of false unless a subclass sets
     * it. The login click then always takes the online branch.
     */
    protected boolean isOfflineMode;

    @ViewInject(R.id.PageLogin_mEmailTxt)
    protected ZensaviaEditText mEmailTxt;

    @ViewInject(R.id.PageLogin_mPasswordTxt)
    protected ZensaviaEditText mPasswrodTxt;

    @ViewInject(R.id.PageLogin_mForgotPassword)
    protected ZensaviaTextView mForgotPassword;

    @ViewInject(R.id.PageLogin_mCheckbox)
    protected ImageView mCheckbox;

    @ViewInject(R.id.PageLogin_mOfflineModeTxt)
    protected ZensaviaTextView mOfflineModeTxt;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentview = inflater.inflate(R.layout.page_login, null);
        // Must come before any use of the injected fields, which are null until xUtils binds them
        // from contentview.
        ViewUtils.inject(this, contentview);
        setTitle(R.string.login);

        return contentview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on resume, after the view exists, because the lookup goes through getView().
        shouldSocialSection();

    }

    @OnClick(R.id.PageLogin_mLoginBtn)
    protected void onLoginButtonClicked(View v) {
        String email = mEmailTxt.getText().toString();
        String password = mPasswrodTxt.getText().toString();
        // Email is validated first, so when both fields are empty only the email prompt appears.
        // Each failure returns before any login call.
        if (StringUtils.isEmpty(email)) {
            ItemUtils.createDialog(getActivity(), getString(R.string.please_input_email)).show();
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ItemUtils.createDialog(getActivity(), getString(R.string.please_input_password)).show();
            return;
        }
        if (isOfflineMode) {
            performOfflineLogin(email, password);
        } else {
            login(email, password, "ctmc", true);
        }
    }

    @OnClick(R.id.PageLogin_mForgotPassword)
    public void onForgotPasswordClick(View forgotPasswordBtn) {
        ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(getString(R.string.forgot_password), "https://member.tunebox.example/forget_password.php");
        getMainActivity().popupFragment(zensaviaWebViewFragment);
    }

    protected void shouldSocialSection() {
        LinearLayout socialSection = (LinearLayout) getView().findViewById(R.id.login_social_section);
        LinearLayout separateLine = (LinearLayout) getView().findViewById(R.id.login_separate_line);

        // When either view is missing from the layout, the method returns without hiding anything,
        // so a partial layout leaves both views visible.
        if (separateLine == null || socialSection == null) return;
        socialSection.setVisibility(View.GONE);
        separateLine.setVisibility(View.GONE);
    }

}
