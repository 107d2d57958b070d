/*
 * Reuses the shared page_login layout as a mobile-number login. It relabels the separator text and
 * the email field's hint, but the login button still reads that field as the user id. Validation
 * and the offline or online branch match SmartoneLoginFragment, except that this screen passes its
 * own provider string to the inherited login. Each resume hides both the social-login section and
 * the separator line when both are found. Forgot password opens this provider's own web page as a
 * popup.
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

public class UnionLoginFragment extends ActionBarFragment {
    
    public static final String KEY_OFFLINEMODE = "offlineMode";
    
    @ViewInject(R.id.PageLogin_mForgotPassword)
    protected ZensaviaTextView mForgotPassword;
    
    @ViewInject(R.id.PageLogin_mOfflineModeTxt)
    protected ZensaviaTextView mOfflineModeTxt;
    
    @ViewInject(R.id.PageLogin_mEmailTxt)
    protected ZensaviaEditText mEmailTxt;
    
    /**
     * Injected only to change its text in onCreateContentView.
     */
    @ViewInject(R.id.login_separate_line_text)
    protected ZensaviaTextView separateLineText;
    
    @ViewInject(R.id.PageLogin_mPasswordTxt)
    protected ZensaviaEditText mPasswrodTxt;
    
    @ViewInject(R.id.PageLogin_mCheckbox)
    protected ImageView mCheckbox;
    
    protected boolean isOfflineMode = false;
    
    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_login, null);
        ViewUtils.inject(this, root);
        
        setTitle(R.string.login);
        
        //CU
        separateLineText.setText(R.string.telco_login_with_mobile_number);
        // Only the hint changes. The field is still mEmailTxt, and its text is sent as the first
        // argument to login.
        mEmailTxt.setHint(R.string.telco_login_textfield_placeholder);
        return root;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, once getView is non-null.
        shouldSocialSection();
    }
    
    @OnClick(R.id.login_button)
    protected void onLoginButtonClicked(View button) {
        
        String email = mEmailTxt.getText().toString();
        String password = mPasswrodTxt.getText().toString();
        // An empty number field shows the please_input_email message, and the check stops there
        // before the password is examined.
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
        
        // isOfflineMode defaults to false, so the online call is the default path.
        if (isOfflineMode) {
            performOfflineLogin(email, password);
        } else {
            // Uses this screen's provider string, and true as the fourth argument, which the
            // inherited login interprets.
            login(email, password, "chinaunicom", true);
        }
    }
    
    @OnClick(R.id.PageLogin_mForgotPassword)
    public void onForgotPasswordClick(View loginBtn) {
        ZensaviaWebViewFragment fragment = ZensaviaWebViewFragment.newInstance(getString(R.string.forgot_password), "https://member.music-service.example/forget_password_cu.php");
        getMainActivity().popupFragment(fragment);
    }
    
    /**
     * Hides both sections only when both are found in the layout. If either id is missing, neither
     * is hidden.
     */
    protected void shouldSocialSection() {
        LinearLayout mSocialSectionLL = (LinearLayout) getView().findViewById(R.id.login_social_section);
        LinearLayout seperateLine = (LinearLayout) getView().findViewById(R.id.login_separate_line);
        if (seperateLine != null && mSocialSectionLL != null) {
            mSocialSectionLL.setVisibility(View.GONE);
            seperateLine.setVisibility(View.GONE);
        }
    }

}
