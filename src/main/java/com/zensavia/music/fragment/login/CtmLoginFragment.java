/*
 * Builds the login page for the "ctm" variant. The shared page_login layout is inflated and its
 * views are bound by xUtils injection, then the email hint and separator text are swapped for
 * mobile-number wording. On every resume the social section and its separator are hidden. Clicks
 * are routed through @OnClick annotations: the login button checks both fields and then takes the
 * inherited offline path or calls the inherited login with "ctm", the mobile-network button logs
 * in with no credentials, and the checkbox or its label flips isOfflineMode.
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

public class CtmLoginFragment extends ActionBarFragment {
    public static final String KEY_OFFLINEMODE = "offlineMode";
    /**
     * Chooses the branch in onLoginButtonClicked. It starts false and is flipped by the checkbox
     * and its label. Each flip updates the icon from the negated value first, so the image and the
     * field stay in step.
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

    @ViewInject(R.id.login_separate_line_text)
    protected ZensaviaTextView separateLineText;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentview = inflater.inflate(R.layout.page_login, null);
        // Injection must run before the next lines, because separateLineText and mEmailTxt stay
        // null until xUtils binds the @ViewInject fields from contentview.
        ViewUtils.inject(this, contentview);
        setTitle(R.string.login);
        separateLineText.setText(R.string.telco_login_with_mobile_number);
        mEmailTxt.setHint(R.string.telco_login_textfield_placeholder);

        return contentview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after super.onResume, once the view exists, because shouldSocialSection looks the
        // sections up through getView().
        shouldSocialSection();

    }

    @OnClick(R.id.PageLogin_mLoginBtn)
    protected void onLoginButtonClicked(View v) {
        String email = mEmailTxt.getText().toString();
        String password = mPasswrodTxt.getText().toString();
        // Email is checked before password, so when both are empty only the email dialog is shown.
        // Each failed check shows a dialog and returns without calling either login path.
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
            login(email, password, "ctm", true);
        }
    }

    // Login through the mobile network, without credentials
    @OnClick(2131624400)
    protected void onMobileNetworkLoginClicked(View networkLoginButton) {
        login(null, null, "ctm", true);
    }

    @OnClick(R.id.PageLogin_mForgotPassword)
    public void onForgotPasswordClick(View forgotPasswordBtn) {
        ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(getString(R.string.forgot_password), "https://member.tunebox.example/ctm/forget-password.php?ref=signup");
        getMainActivity().popupFragment(zensaviaWebViewFragment);
    }

    @OnClick(R.id.PageLogin_mCheckbox)
    public void onCheckboxClick(View checkboxBtn) {
        // Example: with isOfflineMode false, the icon is first set from true to the on image, then
        // the field becomes true.
        changeCheckBoxStatus(!isOfflineMode);
        isOfflineMode = !isOfflineMode;
    }

    @OnClick(R.id.PageLogin_mOfflineModeTxt)
    public void onOfflineModeTxtClick(View offlineModeTxt) {
        changeCheckBoxStatus(!isOfflineMode);
        isOfflineMode = !isOfflineMode;
    }

    private void changeCheckBoxStatus(boolean isOffline) {
        if (isOffline)
            mCheckbox.setImageResource(R.mipmap.registration_btn_offline_mode_on);
        else
            mCheckbox.setImageResource(R.mipmap.registration_btn_offline_mode);
    }

    protected void shouldSocialSection() {
        LinearLayout socialSection = (LinearLayout) getView().findViewById(R.id.login_social_section);
        LinearLayout separateLine = (LinearLayout) getView().findViewById(R.id.login_separate_line);

        // If the layout lacks either view, neither is hidden.
        if (separateLine == null || socialSection == null) return;
        socialSection.setVisibility(View.GONE);
        separateLine.setVisibility(View.GONE);
    }

}
