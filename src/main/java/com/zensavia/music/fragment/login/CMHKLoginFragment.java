/*
 * Drives a login page for the cmhk provider, reusing the page_login layout and relabelling it for
 * mobile-number login. onCreateContentView injects the fields. Each onResume then hides the
 * social, auto-login and separator rows. A login tap validates both fields and then uses the
 * isOfflineMode flag, toggled by the checkbox or its label, to call either performOfflineLogin or
 * login with the cmhk provider. A second button calls login with no credentials.
 */
package com.zensavia.music.fragment.login;

import android.app.AlertDialog;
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

/**
 * The CMHK Login Fragment
 */
public class CMHKLoginFragment extends ActionBarFragment{


    public static final String KEY_OFFLINEMODE = "offlineMode";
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

    /**
     * Starts false and is flipped by both the checkbox and its label. It is read only when the
     * login button is tapped, to choose between offline and online login.
     */
    protected boolean isOfflineMode;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_login, null);
        // Fills every @ViewInject field from this view and binds the @OnClick methods, so it must
        // come before the relabelling below, which uses those fields.
        ViewUtils.inject(this, view);
        setTitle(R.string.login);

        // The layout's separator text and email hint are swapped for mobile-number wording, so the
        // field read as email is labelled for a mobile number.
        separateLineText.setText(R.string.telco_login_with_mobile_number);
        mEmailTxt.setHint(R.string.telco_login_textfield_placeholder);

        return view;
    }

    /**
     * shouldAutologinSection finds its rows through getView(), so it needs the fragment's view to
     * exist by this point; running it on every resume re-applies the hiding each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        //socialsection , autologin section , separate line gone.
        shouldAutologinSection();
    }


    @OnClick(R.id.PageLogin_mLoginBtn)
    protected void onLoginButtonClicked(View loginButton) {

        String email = mEmailTxt.getText().toString();
        String password = mPasswrodTxt.getText().toString();

        // Email is checked before password, so with both empty only the email prompt appears;
        // neither login path is called until both are non-empty.
        if (StringUtils.isEmpty(email)) {
            AlertDialog dialog = ItemUtils.createDialog(getActivity(), getString(R.string.please_input_email));
            dialog.show();
        } else if (StringUtils.isEmpty(password)) {
            AlertDialog dialog = ItemUtils.createDialog(getActivity(), getString(R.string.please_input_password));
            dialog.show();
        } else {

            // The flag is read at tap time, so toggling the checkbox after typing still decides
            // which path runs.
            if (isOfflineMode) {
                performOfflineLogin(email, password);
            } else {
                login(email, password, "cmhk", true);
            }
        }
    }

    @OnClick(R.id.PageLogin_mMobileNetworkLoginBtn)
    protected void onMobileNetworkLoginClicked(View networkLoginButton) {
        // Skips the field checks and the offline flag: both credentials are null and the online
        // login with the cmhk provider is the one called.
        login(null, null, "cmhk", true);
    }


    @OnClick(R.id.PageLogin_mForgotPassword)
    public void onForgotPasswordClick(View forgotPasswordBtn) {

        ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(
                getString(R.string.forgot_password),
                "https://member.melodyhub.example/cmhk/forget-password.php"); // CMHK member center

        getMainActivity().popupFragment(zensaviaWebViewFragment);
    }

    @OnClick(R.id.PageLogin_LoginWithCheckbox)
    public void onCheckboxClick(View checkboxBtn) {

        // changeCheckBoxStatus receives the value the flag is about to take, so the image is
        // updated before the field flips; for example, from false the on image is shown and the
        // flag becomes true.
        changeCheckBoxStatus(!isOfflineMode);
        isOfflineMode = !isOfflineMode;
    }

    @OnClick(R.id.PageLogin_mOfflineModeTxt)
    public void onOfflineModeTxtClick(View offlineModeTxt){

        // Same toggle as the checkbox, so tapping either the label or the box changes the one
        // shared flag.
        changeCheckBoxStatus(!isOfflineMode);
        isOfflineMode = !isOfflineMode;
    }

    /**
     * The parameter shadows the field: it is the state to display, not necessarily the field's
     * current value.
     */
    private void changeCheckBoxStatus(boolean isOfflineMode){
        if (isOfflineMode) {
            mCheckbox.setImageResource(R.mipmap.registration_btn_offline_mode_on);
        } else {
            mCheckbox.setImageResource(R.mipmap.registration_btn_offline_mode);
        }
    }

    /**
     * Hides the social, auto-login and separator rows only when both the social and auto-login
     * rows are found in the view; if either is absent, nothing is hidden.
     */
    protected void shouldAutologinSection(){
        LinearLayout socialSection = (LinearLayout)getView().findViewById(R.id.login_social_section);
        LinearLayout autologinSection = (LinearLayout)getView().findViewById(R.id.login_autologin_section);
        LinearLayout separateLine = (LinearLayout)getView().findViewById(R.id.login_separate_line);
        if( autologinSection != null && socialSection != null)
        {
            socialSection.setVisibility(View.GONE);
            autologinSection.setVisibility(View.GONE);
            separateLine.setVisibility(View.GONE);
        }
    }
}
