/*
 * Runs the main login page, which offers email and password, Facebook, telco and offline logins.
 * Saved user info pre-fills the fields when the view is built, and arguments holding a username
 * and password start a login once the view exists. While the page is resumed it listens for a
 * permission-guarded CSL_LOGIN broadcast that fills the fields and logs in. The receiver is
 * registered in onResume and removed in onPause, so those two calls must stay paired. Facebook
 * login fetches the account email through a Graph request and hands it to the inherited existence
 * check, and the offline flag is restored from saved user info on resume.
 */
package com.zensavia.music.fragment.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.Constants;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.LoginPojo.ZensaviaUser;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaSharedPreferenceUtils;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.music.view.ZensaviaTextView;
import com.zensavia.musice.R;

import java.util.Arrays;

import org.json.JSONObject;

public class LoginFragment extends ActionBarFragment {
    public static final String KEY_OFFLINEMODE = "offlineMode";
    /**
     * Set on each resume from the saved user's offline flag, toggled by the checkbox and its
     * label, read by the login button, and saved under KEY_OFFLINEMODE in onDestroy.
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

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            Log.d("LOGIN", "broadcast received");
            // Only intents with the CSL_LOGIN action act; any other broadcast is logged and
            // ignored. The extras are copied into the fields before login so the page shows what
            // was used, and a missing extra arrives as null.
            if(intent.getAction() != null && intent.getAction().equals("CSL_LOGIN")){
                Log.d("LOGIN", "csl login start");
                String username = intent.getStringExtra("csl-username");
                String password = intent.getStringExtra("csl-password");
                mEmailTxt.setText(username);
                mPasswrodTxt.setText(password);
                login(username, password);
            }
        }
    };

    /**
     * Registered with the activity's callback manager in onCreate, so results started by the
     * Facebook button's logInWithReadPermissions arrive here.
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {

        @Override
        public void onSuccess(final LoginResult loginResult) {
            Log.d("", "mFacebookCallback >>  onSuccess >>>  " + loginResult);

            GraphRequest request = GraphRequest.newMeRequest(
                    AccessToken.getCurrentAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(
                                org.json.JSONObject object,
                                GraphResponse response) {

                            // optString gives a blank value rather than null when a field is
                            // absent, so the check below has to cover blank as well as null.
                            String email = object.optString("email");
                            String fbId = object.optString("id");
                            Log.i("", "email >>> " + email);

                            // Without an email the flow stops at this dialog and the account is
                            // never checked.
                            if (email == null || "".equals(email.trim())) {

                                ItemUtils.createDialog(getActivity(), getString(R.string.registration_fb_email_missing_alert_message),
                                        getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {

                                            }
                                        }).show();

                            } else {

                                // The whole Graph object is passed along with the email and id,
                                // and the true flag goes to the inherited check unchanged.
                                checkUserExistsWithFb(email, fbId, object, true);
                            }
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "email");
            request.setParameters(parameters);
            // The request runs asynchronously, so onCompleted fires later, after onSuccess has
            // already returned.
            request.executeAsync();
        }

        @Override
        public void onCancel() {
            Log.d("", "mFacebookCallback >>  onCancel >>>  ");
        }

        @Override
        public void onError(FacebookException exception) {
            Log.d("", "mFacebookCallback >>  onError >>>  ", exception);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.facebook.login.LoginManager.getInstance().registerCallback(getMainActivity().getFbCallbackManager(), mFacebookCallback);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentview = inflater.inflate(R.layout.page_login, null);
        ViewUtils.inject(this, contentview);
        setTitle(R.string.login);

        ZensaviaUser zensaviaUser = ZensaviaSharedPreferenceUtils.readUserInfo(getActivity());
        // The fields are filled only when the stored user has both an email and a password hash;
        // otherwise they stay empty.
        if(zensaviaUser != null && zensaviaUser.getEmail() != null && zensaviaUser.getPasswordHash() != null){
            mEmailTxt.setText(zensaviaUser.getEmail());
            mPasswrodTxt.setText(zensaviaUser.getPasswordHash());
        }

        return contentview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();

        // A login starts only when both the username and password arguments are present.
        if(arguments != null && arguments.getString("username") != null && arguments.getString("password") != null){
            login(arguments.getString("username"), arguments.getString("password"));
        }

        // The button is looked up in the activity's view tree, not in this fragment's view, and
        // restyled with a font loaded from assets.
        Button telcoLoginButton = (Button)getActivity().findViewById(R.id.login_telco);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/tradegothicltboldcondensedno20.ttf");
        telcoLoginButton.setTypeface(font);
    }

    @Override
    public void onResume() {
        super.onResume();

        ZensaviaUser user = ZensaviaSharedPreferenceUtils.readUserInfo(getActivity());
        // The icon and the flag come from the same expression, so a missing saved user means
        // online mode.
        changeCheckBoxStatus(user != null && user.isOffline());
        isOfflineMode = user != null && user.isOffline();

        IntentFilter intentFilter = new IntentFilter("CSL_LOGIN");
        // The permission argument limits senders to apps that hold Constants.CSL_LOGIN_PERMISSION.
        // With a null handler, onReceive runs on the main thread.
        getMainActivity().registerReceiver(broadcastReceiver, intentFilter, Constants.CSL_LOGIN_PERMISSION, null);
        Log.d("LOGIN", "broadcast registered");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume. Calling unregisterReceiver for a receiver that is
        // not registered throws IllegalArgumentException.
        getMainActivity().unregisterReceiver(broadcastReceiver);
        Log.d("LOGIN", "broadcast unregistered");
    }

    @Override
    public void onDestroy() {
        // Stores the current flag under KEY_OFFLINEMODE when the fragment is destroyed.
        ZensaviaSharedPreferenceUtils.saveBooleanValue(getMainActivity(), KEY_OFFLINEMODE, isOfflineMode);
        super.onDestroy();
    }

    ///////OnClick///////

    @OnClick(R.id.PageLogin_mFacebookLoginBtn)
    public void onFacebookLoginBtnClick(View loginBtn) {
        // Clearing the current token first makes each click start a fresh Facebook login instead
        // of reusing a previous session.
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(getMainActivity(),
                Arrays.asList("public_profile", "email"));
    }

    @OnClick(R.id.PageLogin_mLoginWithTelcoBtn)
    public void onLoginWithTelcoButtonClick(View telcoLoginButton) {
        Log.d("TELCO_LOGIN", "telco login button is clicked");
        getNavigationFragment().pushFragment(new TelcoLoginFragment(), true);
    }

    @OnClick(R.id.PageLogin_mLoginBtn)
    public void onLoginBtnClick(View loginBtn) {
        String email = mEmailTxt.getText().toString();
        String password = mPasswrodTxt.getText().toString();
        if (StringUtils.isEmpty(email)) {
            ItemUtils.createDialog(getActivity(), getString(R.string.please_input_email)).show();
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ItemUtils.createDialog(getActivity(), getString(R.string.please_input_password)).show();
            return;
        }
        // Unlike the ctm and ctmc pages, the online branch here calls the two-argument inherited
        // login with no tag.
        if (isOfflineMode) {
            performOfflineLogin(email, password);
        } else {
            login(email, password);
        }
    }

    @OnClick(R.id.PageLogin_mForgotPassword)
    public void onForgotPasswordClick(View forgotPasswordBtn) {
        ZensaviaWebViewFragment zensaviaWebViewFragment = ZensaviaWebViewFragment.newInstance(getString(R.string.forgot_password), "https://member.tunebox.example/forget_password.php");
        getMainActivity().popupFragment(zensaviaWebViewFragment);
    }

    @OnClick(R.id.PageLogin_mCheckbox)
    public void onCheckboxClick(View checkboxBtn) {
        // Example: with isOfflineMode true, the icon switches to the off image from false, then
        // the field becomes false.
        changeCheckBoxStatus(!isOfflineMode);
        isOfflineMode = !isOfflineMode;
    }

    @OnClick(R.id.PageLogin_mOfflineModeTxt)
    public void onOfflineModeTxtClick(View mOfflineModeTxt) {
        changeCheckBoxStatus(!isOfflineMode);
        isOfflineMode = !isOfflineMode;
    }

    private void changeCheckBoxStatus(boolean isOffline) {
        if (isOffline)
            mCheckbox.setImageResource(R.mipmap.registration_btn_offline_mode_on);
        else
            mCheckbox.setImageResource(R.mipmap.registration_btn_offline_mode);
    }


}
