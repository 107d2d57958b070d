/*
 * Builds the registration screen, which offers several sign-up routes: a local form, Facebook
 * login results arriving through LoginManager, a telco login chooser, and a web registration page.
 * The Facebook callback is registered with the main activity's shared callback manager in onCreate
 * and unregistered in onDestroy, so those two calls must stay paired. Form registration validates
 * the three fields on the UI thread and then calls the login API manager's register in a
 * background task. On success it pushes CreditCardFragment with the user name and password the
 * server returned.
 */
package com.zensavia.music.fragment.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.music.pojo.RegisterInfo;
import com.zensavia.music.pojo.api.RegisterSuccessResponse;
import com.zensavia.music.utils.ItemUtils;
import com.zensavia.music.utils.ZensaviaAsyncTask;
import com.zensavia.music.utils.ZensaviaAsyncTaskManager;
import com.zensavia.music.utils.StringUtils;
import com.zensavia.music.view.ZensaviaEditText;
import com.zensavia.musice.R;

import org.json.JSONObject;

public class RegisterFragment extends ActionBarFragment {

    /**
     * Filled by ViewUtils.inject in onCreateContentView, so this and the other injected fields are
     * null until the content view has been created.
     */
    @ViewInject(R.id.page_register_mobile_number)
    private ZensaviaEditText mobileNumberTextField;

    @ViewInject(R.id.page_register_display_name)
    private ZensaviaEditText displayNameTextField;

    @ViewInject(R.id.page_register_email)
    private ZensaviaEditText emailTextField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // mFacebookCallback is a field initializer, so it already exists here. Registering it
        // against the activity's callback manager routes Facebook login results delivered to that
        // manager into this fragment.
        LoginManager mLoginManager = LoginManager.getInstance();
        mLoginManager.registerCallback(getMainActivity().getFbCallbackManager(), mFacebookCallback);
        
    }
    
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null root, so the XML root's layout params are not resolved against a
        // parent at this point.
        View root = inflater.inflate(R.layout.page_register, null);
        
        // Must run before any injected field or @OnClick handler is used, because it binds the
        // annotated fields and click methods to views inside root.
        ViewUtils.inject(this, root);
        setTitle(R.string.register);
        
        Button loginTelco = (Button) root.findViewById(R.id.login_telco);
        // createFromAsset throws if the font file is absent from assets. The typeface is loaded
        // again each time the view is created.
        loginTelco.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/tradegothicltboldcondensedno20.ttf"));
        
        return root;
    }
    
    @Override
    public void onDestroy() {
        // Removes this fragment's callback from the singleton LoginManager so it holds no callback
        // into the destroyed fragment.
        LoginManager.getInstance().unregisterCallback(getMainActivity().getFbCallbackManager());
        super.onDestroy();
    }
    
    /**
     * Only onSuccess leads anywhere. Cancel and error are logged and leave the user on this
     * screen.
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        
        @Override
        public void onSuccess(LoginResult result) {
            
            Log.d("", "mFacebookCallback >>  onSuccess >>>  " + result);
            
            // Fetches the current user's Graph profile with the token from the login that just
            // succeeded. The callback reads both email and id from the reply.
            GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    
                    Log.d("", "mFacebookCallback >>  object >>>  " + object);
                    
                     // optString returns an empty string for a missing key, so the check below is
                     // in effect a blank test. A user whose reply has no email, or only spaces,
                     // gets the alert.
                     final String email = object.optString("email");
                     final String facebookId = object.optString("id");
                     if (email != null && !"".equals(email.trim())) {
                         // Hands the email, the Facebook id and the whole Graph object to the
                         // inherited checkUserExistsWithFb. The meaning of the false flag is
                         // defined there.
                         checkUserExistsWithFb(email, facebookId, object, false);
                     } else {
                         // The dialog's listener is empty, so confirming only dismisses it.
                         ItemUtils.createDialog(getActivity(), getString(R.string.registration_fb_email_missing_alert_message), getString(R.string.confirm), new DialogInterface.OnClickListener() {
                             
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                             }
                         }).show();
                     }
                }
            });
            // Restricts the request to the email field and sends it asynchronously. onCompleted
            // above runs when the reply arrives.
            Bundle parameters = new Bundle();
            parameters.putString("fields", "email");
            request.setParameters(parameters);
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
    
    /**
     * Clicking the button with this id runs the inherited smcLogin flow.
     */
    @OnClick(R.id.page_register_fb_reg_btn)
    public void onSMCRegBtnClick(View loginBtn) {
        smcLogin();
    }
    
    @OnClick(R.id.page_register_ctm_reg_btn)
    public void onLoginWithTelcoButtonClick(View loginBtn) {
        Log.d("TELCO_LOGIN", "telco login button is clicked");
        // Opens the telco chooser on this fragment's navigation stack.
        TelcoLoginFragment fragment = new TelcoLoginFragment();
        getNavigationFragment().pushFragment(fragment, true);
        
    }
    
    @OnClick(R.id.page_register_ctmc_reg_btn)
    public void onCTMCRegBtnClick(View loginBtn) {
        // This route registers inside a web page shown as a popup over the main activity, not on
        // the navigation stack.
        ZensaviaWebViewFragment fragment = ZensaviaWebViewFragment.newInstance(getString(R.string.register), "http://api.music-service.example/v4/weblink/register/ctmc");
        getMainActivity().popupFragment(fragment);
    }
    
    @OnClick(R.id.page_register_reg_btn)
    public void onRegBtnClick(View loginBtn) {
        // The texts are captured once in final locals, so the background task sends exactly the
        // values that were validated, even if the fields are edited afterwards.
        final String mobileNumber = mobileNumberTextField.getText().toString();
        final String email = emailTextField.getText().toString();
        final String displayName = displayNameTextField.getText().toString();
        
        // The number must be exactly 8 characters. For example, 7 or 9 characters are rejected.
        // Only length is checked, not whether the characters are digits. The checks stop at the
        // first failure, so only one dialog shows.
        if(StringUtils.isEmpty(mobileNumber) || mobileNumber.length() != 8) {
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.register_invalid_mobile_number));
            alertDialog.show();
            return;
        }
        
        // The display name needs at least 2 characters: a 1-character name fails and a 2-character
        // name passes.
        if(StringUtils.isEmpty(displayName) || displayName.length() < 2) {
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.please_input_display_name));
            alertDialog.show();
            return;
        }
        
        // Email is optional. An empty value passes, and only a non-empty value has to satisfy
        // isValidEmail.
        if(!StringUtils.isEmpty(email) && !StringUtils.isValidEmail(email)) {
            AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), getString(R.string.registration_err_msg_invalid_mail));
            alertDialog.show();
            return;
        }
        
        ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse> task = new ZensaviaAsyncTask<Void, Void, RegisterSuccessResponse>(getActivity()) {
            
            @Override
            protected RegisterSuccessResponse doInBackground(Void params)
                    throws ConnectionException, InvalidNetworkException,
                    ResponseErrorException {
                // Runs off the UI thread. The strings "1" and "" are fixed trailing arguments
                // passed to register as they are.
                return getZensaviaApplication().getMainApiManager().getLoginApiManager().register(mobileNumber, email, displayName, "1", "");
            }
            
            @Override
            protected void doOnSuccess(RegisterSuccessResponse result) {
                // The server-issued user name and password go straight to CreditCardFragment as
                // the next registration step.
                RegisterInfo data = result.getData();
                CreditCardFragment fragment = CreditCardFragment.newInstance(data.getUserName(), data.getPassword());
                getNavigationFragment().pushFragment(fragment);
            }
            
            @Override
            protected boolean doOnException(Exception exception) {
                // Only server-side errors show their own message here; returning false leaves
                // every other exception to ZensaviaAsyncTask.
                if (exception instanceof ResponseErrorException) {
                    AlertDialog alertDialog = ItemUtils.createDialog(getActivity(), ((ResponseErrorException) exception).getMsg());
                    alertDialog.show();
                    return true;
                } else {
                    return false;
                }
            }
        };
        // The task is submitted with this fragment's hashCode as its key in
        // ZensaviaAsyncTaskManager.
        ZensaviaAsyncTaskManager.executeAsyncTask(hashCode(), task);
    }
}
