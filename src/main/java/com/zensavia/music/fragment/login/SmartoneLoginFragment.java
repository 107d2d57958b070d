/*
 * Provides an email-and-password login screen on the shared page_login layout. The login button
 * checks that both fields are non-empty. It then calls the inherited performOfflineLogin when
 * isOfflineMode is set, or otherwise the inherited login with the fixed provider string "smc". On
 * every resume it hides the social-login section and shows the auto-login section, when both are
 * present in the layout. A second button starts the inherited smcLogin, and forgot password opens
 * a web page popup.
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

public class SmartoneLoginFragment extends ActionBarFragment {
    
    public static final String KEY_OFFLINEMODE = "offlineMode";
    
    @ViewInject(R.id.PageLogin_mForgotPassword)
    protected ZensaviaTextView mForgotPassword;
    
    @ViewInject(R.id.PageLogin_mOfflineModeTxt)
    protected ZensaviaTextView mOfflineModeTxt;
    
    @ViewInject(R.id.PageLogin_mEmailTxt)
    protected ZensaviaEditText mEmailTxt;
    
    @ViewInject(R.id.PageLogin_mPasswordTxt)
    protected ZensaviaEditText mPasswrodTxt;
    
    @ViewInject(R.id.PageLogin_mCheckbox)
    protected ImageView mCheckbox;
    
    /**
     * Defaults to false, which sends the login button down the online login path.
     */
    protected boolean isOfflineMode = false;
    
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_login, null);
        ViewUtils.inject(this, root);
        
        setTitle(R.string.login);
        
        return root;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, when getView is already non-null, so the section swap is reapplied
        // each time the screen returns.
        shouldAutologinSection();
    }
    
    @OnClick(R.id.login_button)
    protected void onLoginButtonClicked(View button) {
        
        String email = mEmailTxt.getText().toString();
        String password = mPasswrodTxt.getText().toString();
        // Only emptiness is checked, with no email format or password length check. Email is
        // tested first, so when both fields are empty only the email prompt shows.
        if (StringUtils.isEmpty(email)) {
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.please_input_email));
            alertDialog.show();
            return;
        }
        
        if (StringUtils.isEmpty(password)) {
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.please_input_password));
            alertDialog.show();
            return;
        }
        
        if (isOfflineMode) {
            performOfflineLogin(email, password);
        } else {
            // The fourth argument, true, is interpreted by the inherited login method.
            login(email, password, "smc", true);
        }
    }
    
    @OnClick(R.id.login_mobile_network)
    protected void onMobileNetworkLogin(View button) {
        smcLogin();
    }
    
    @OnClick(R.id.PageLogin_mForgotPassword)
    public void onForgotPasswordClick(View loginBtn) {
        ZensaviaWebViewFragment fragment = ZensaviaWebViewFragment.newInstance(getString(R.string.forgot_password), "https://member.music-service.example/forget_password.php");
        getMainActivity().popupFragment(fragment);
    }
    
    /**
     * findViewById returns null for a section the layout lacks, so the swap happens only when both
     * sections are found. Otherwise the view is left as inflated.
     */
    protected void shouldAutologinSection() {
        LinearLayout mSocialSectionLL = (LinearLayout) getView().findViewById(R.id.login_social_section);
        LinearLayout mAutoLoginSectionLL = (LinearLayout) getView().findViewById(R.id.login_autologin_section);
        if (mAutoLoginSectionLL != null && mSocialSectionLL != null) {
            mSocialSectionLL.setVisibility(View.GONE);
            mAutoLoginSectionLL.setVisibility(View.VISIBLE);
        }
    }
}
