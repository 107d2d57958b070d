/*
 * Shows the final registration page. It takes the new account's email and password from its
 * arguments and logs in with them when the done button is pressed. The user cannot leave the page
 * backwards, because the left button is replaced by null and every key press is consumed. Both
 * factory methods store the email and password, and the longer one also stores a message and an
 * email-registration flag. A page-destroy listener sends the user to the main page through
 * toExplorePage.
 */
package com.zensavia.music.fragment.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.musice.R;

import org.json.JSONObject;

/**
 * the last step of create user
 */
public class RegisterFinishFragment extends ActionBarFragment{
    public static final String KEY_EMAIL = "KEY_EMAIL";
    public static final String KEY_PASSWORD = "KEY_PASSWORD";
    public static final String KEY_ISREGWITHWMAIL = "KEY_ISREGWITHWMAIL";
    public static final String KEY_SHOWMESSAGE = "KEY_SHOWMESSAGE";
    private JSONObject facebookObject;

    public JSONObject getFacebookObject() {
        return facebookObject;
    }

    public void setFacebookObject(JSONObject facebookObject) {
        this.facebookObject = facebookObject;
    }

    private String mShowMessage;
    private String email,password;
    private boolean isRegWithEmail;

    private ZensaviaWebViewFragment.PageDestroyListener pageDestroyListener = new ZensaviaWebViewFragment.PageDestroyListener() {
        @Override
        public void onPageDestroy() {
            toExplorePage();
        }
    };

    /**
     * Android needs this public no-argument constructor to re-create the fragment, so state has to
     * travel in the arguments Bundle the factories build.
     */
    public RegisterFinishFragment(){}
    public static RegisterFinishFragment newInstance(String sk_email,String password){
        RegisterFinishFragment registerFinishFragment = new RegisterFinishFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_EMAIL,sk_email);
        arguments.putString(KEY_PASSWORD,password);
        registerFinishFragment.setArguments(arguments);
        return registerFinishFragment;
    }

    /**
     * The extra keys are written alongside email and password, and the caller chooses the message
     * and the registration flag.
     */
    public static RegisterFinishFragment newInstance(String email, String password, String showMessage,boolean isRegWithEmail){
        RegisterFinishFragment registerFinishFragment = new RegisterFinishFragment();
        Bundle arguments = new Bundle();
        arguments.putString(KEY_EMAIL, email);
        arguments.putString(KEY_PASSWORD, password);
        arguments.putBoolean(KEY_ISREGWITHWMAIL, isRegWithEmail);
        arguments.putString(KEY_SHOWMESSAGE,showMessage);
        registerFinishFragment.setArguments(arguments);
        return registerFinishFragment;
    }



    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_register_finish,null);
        ViewUtils.inject(this,view);
        setTitle(R.string.register);

        // Without arguments, email and password stay null and the done button passes nulls to
        // login.
        if (getArguments() != null) {
            email = getArguments().getString(KEY_EMAIL);
            password = getArguments().getString(KEY_PASSWORD);
        }

        return view;
    }

    @Override
    protected View onCreateLeftButton() {
        // The base method is still called, but its result is dropped and null is returned in its
        // place.
        super.onCreateLeftButton();
        return null;
    }

    // Swallows every key, so the user cannot go back from this page
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for every key code consumes all keys that reach this method, not only
        // back.
        return true;
    }

    @OnClick(R.id.PageRegFinish_mDoneBtn)
    public void onDoneBtnClick(View doneBtn){
        // Uses the email and password captured in onCreateContentView.
        login(email,password);
    }

    public void toExplorePage(){
        // Also reached from pageDestroyListener. It goes through getMainActivity, so the fragment
        // has to be attached when it runs.
        getMainActivity().toMainPage();
    }


}
