/*
 * Shows a chooser of per-provider login routes. Most buttons push the matching provider's login
 * fragment onto the navigation stack. The button handled by onCSLButtonClick instead rebuilds the
 * stack around a fresh LoginFragment and opens a web login page as a popup.
 */
package com.zensavia.music.fragment.login;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zensavia.music.fragment.ActionBarFragment;
import com.zensavia.music.fragment.ZensaviaWebViewFragment;
import com.zensavia.musice.R;

public class TelcoLoginFragment extends ActionBarFragment {
    
    @Override
    public View onCreateContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.page_telco_login, null);
        ViewUtils.inject(this, root);
        setTitle(R.string.login_telco_title);
        
        return root;
    }
    
    @OnClick(R.id.page_telco_login_cmhk_login_btn)
    public void onCMHKButtonClick(View button) {
        // Each provider button pushes a new fragment instance, so returning to a provider screen
        // starts with empty fields.
        getNavigationFragment().pushFragment(new CMHKLoginFragment());
    }

    @OnClick(R.id.page_telco_login_smartone_login_btn)
    public void onSmartoneButtonClick(View button) {
        getNavigationFragment().pushFragment(new SmartoneLoginFragment());
    }

    @OnClick(R.id.page_telco_login_ctm_login_btn)
    public void onCtmButtonClick(View button) {
        getNavigationFragment().pushFragment(new CtmLoginFragment());
    }
    
    @OnClick(R.id.page_telco_login_union_login_btn)
    public void onUnionButtonClick(View button) {
        getNavigationFragment().pushFragment(new UnionLoginFragment());
    }
    
    @OnClick(R.id.page_telco_login_ctmc_login_btn)
    public void onCtmcButtonClick(View button) {
        getNavigationFragment().pushFragment(new CtmcLoginFragment());
    }

    @OnClick(R.id.page_telco_login_csl_login_btn)
    public void onCSLButtonClick(View button) {
        // The web login page is given a fixed title and a fixed prelogin URL.
        ZensaviaWebViewFragment fragment = ZensaviaWebViewFragment.newInstance("Club SIM", "https://api.music-service.example/v4/user/login/prelogin/csl");
        Log.d("CSL","https://api.music-service.example/v4/user/login/prelogin/csl");
        // The stack is changed first: this chooser is popped and LoginFragment is pushed. Only
        // then is the web page shown as a popup, so the stack beneath the popup ends at
        // LoginFragment.
        getNavigationFragment().popFragment();
        LoginFragment loginFragment = new LoginFragment();
        getNavigationFragment().pushFragment(loginFragment);
        getMainActivity().popupFragment(fragment);
    }

}
