// Stand-in for the Facebook SDK's LoginResult: the token and permissions a successful sign-in produced.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginResult {

    private final AccessToken mAccessToken;
    private final Set<String> mGrantedPermissions;

    public LoginResult(AccessToken accessToken, Set<String> grantedPermissions) {
        this.mAccessToken = accessToken;
        this.mGrantedPermissions = Collections.unmodifiableSet(new HashSet<String>(grantedPermissions));
    }
}
