/*
 * Builds and sends the app's account requests: logins for each telco, email and Facebook
 * registration, Facebook existence checks and binding, adding a credit card, and SMC cellular
 * lookups. Every method starts from getBaseRequestParams, adds its own fields, creates a new
 * response object, passes it to makeHttpCall with caching off, and returns that same object.
 * Registration and Facebook calls turn a field map into JSON, encrypt it, and send it as a single
 * "data" parameter. Login and SMC calls send their fields as plain parameters. The telco id
 * constants drive both getLoginAPIUrl and getAppName, so both switches must agree on the same ids.
 */
package com.zensavia.music.manager.login;

import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.loopj.android.http.RequestParams;
import com.zensavia.music.Constants;
import com.zensavia.music.ZensaviaApplication;
import com.zensavia.music.exception.ConnectionException;
import com.zensavia.music.exception.InvalidNetworkException;
import com.zensavia.music.exception.ResponseErrorException;
import com.zensavia.music.manager.ApiManager;
import com.zensavia.music.pojo.api.CreditCardResponse;
import com.zensavia.music.pojo.api.DetectCellularResponse;
import com.zensavia.music.pojo.api.LoginResponse;
import com.zensavia.music.pojo.api.RegisterSuccessResponse;
import com.zensavia.music.pojo.api.SMCAccountResponse;
import com.zensavia.music.pojo.api.SMCCubscriptionStatusResponse;
import com.zensavia.music.utils.DeviceUtils;
import com.zensavia.music.utils.ZensaviaEncryption;
import com.zensavia.music.utils.ZensaviaUtils;
import com.zensavia.music.utils.http.ZensaviaHttpClient;

import java.util.HashMap;
import java.util.Map;

/**
 * mApplication, getBaseRequestParams and makeHttpCall come from ApiManager. Each public method
 * makes one blocking request and declares the same three exceptions as makeHttpCall.
 */
public class LoginApiManager extends ApiManager {

    /**
     * Telco ids. They are compile-time constants so they can serve as case labels in both switches
     * below. Each value also matches the last segment of its login URL and the prefix of its app
     * name.
     */
    public static final String  TELCO_SMC       ="smc";
    public static final String  TELCO_DEFAULT   ="zensavia";
    public static final String  TELCO_CTM       ="ctm";
    public static final String  TELCO_CTMC      ="ctmc";
    public static final String  TELCO_CHINA_UNICOM="chinaunicom";
    public static final String  TELCO_CMHK      ="cmhk";
    /**
     * Holds the application through the parent class. Its package manager and language are read
     * later by login and the SMC calls.
     */
    public LoginApiManager(ZensaviaApplication application) {
        super(application);
    }
    /**
     * isLogin only chooses the endpoint suffix. For example, true gives
     * ".../check-exists/fb/login" and false gives ".../check-exists/fb/register". This is the only
     * encrypted call sent as GET, and it adds no lang parameter.
     */
    public RegisterSuccessResponse checkUserExistsWithFb(String memberUsername, String portalId, String fbAccessToken, boolean isLogin) throws InvalidNetworkException, ConnectionException, ResponseErrorException{
        String url = "https://api.streaming.example/v4/user/check-exists/fb/";
        if(isLogin){
            url += "login";
        }else{
            url += "register";
        }

        RequestParams params = getBaseRequestParams();
        Map<String,String> data = new HashMap<>();
        data.put("memberUsername",memberUsername);
        data.put("portalId",portalId);
        data.put("fbAccessToken",fbAccessToken);

        // Fields are serialized to JSON first and then encrypted, so the server receives them only
        // inside the opaque "data" value, not as separate parameters.
        String jsonData = ZensaviaUtils.simpleMapToJsonStr(data);
        String enData = null;
        // If encryption throws, the stack trace is printed and enData stays null. That null is
        // then what gets put under "data", and the request still goes out.
        try {
            enData = ZensaviaEncryption.encrypt(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data",enData);
        // makeHttpCall receives this object and populates it. The same instance is returned to the
        // caller after the call completes.
        RegisterSuccessResponse registerSuccessResponse = new RegisterSuccessResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, registerSuccessResponse);


        Log.i("","checkUserEexistsWithFb  >>  " +registerSuccessResponse);
        return registerSuccessResponse;
    }

    /**
     * Email sign-up. The map also carries the fixed field method "email", and promoCode is
     * included even when it is null or empty.
     */
    public RegisterSuccessResponse register(String email,String password,String displayName,String memberCountry,String promoCode) throws InvalidNetworkException, ConnectionException, ResponseErrorException{
        String url = "https://api.streaming.example/v4/user/register/zensavia/";
        RequestParams params = getBaseRequestParams();

        Map<String,String> data = new HashMap<>();
        data.put("memEmail",email);
        data.put("password",password);
        data.put("memName",displayName);
        data.put("memCountry",memberCountry);
        data.put("promoCode",promoCode);
        data.put("method","email");

        String jsonData = ZensaviaUtils.simpleMapToJsonStr(data);
        String enData = null;
        try {
            enData = ZensaviaEncryption.encrypt(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data",enData);
        // lang is sent as a plain parameter outside the encrypted payload. It comes from
        // Constants.currentLanguage, while the SMC calls take it from mApplication.getLanguage().
        params.put("lang", Constants.currentLanguage.getApiValue());
        Log.i("Register ","encrypt >>> done");
        RegisterSuccessResponse registerSuccessResponse = new RegisterSuccessResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, registerSuccessResponse);
        Log.i("","register  >>  "+ registerSuccessResponse);
        return registerSuccessResponse;
    }

    /**
     * facebookId is used three ways: appended to the URL path, sent as a plain parameter, and left
     * out of the encrypted map. Only email, token and promo code are encrypted.
     */
    public RegisterSuccessResponse registerByFaceBook(String email,String facebookId,String fbAccessToken,String promoCode) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        String url = "https://api.streaming.example/v4/user/register/fb/"+facebookId;
        RequestParams params = getBaseRequestParams();
        params.put("facebookId",facebookId);
        Map<String,String> data = new HashMap<>();
        data.put("memEmail",email);
        data.put("fbAccessToken",fbAccessToken);
        data.put("promoCode",promoCode);
        String jsonData = ZensaviaUtils.simpleMapToJsonStr(data);
        String enData = null;
        try {
            enData = ZensaviaEncryption.encrypt(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data",enData);
        params.put("lang", Constants.currentLanguage.getApiValue());
        Log.i("registerByFaceBook ","encrypt >>> done");
        RegisterSuccessResponse registerSuccessResponse = new RegisterSuccessResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, registerSuccessResponse);
        Log.i("","registerByFaceBook  >>  "+ registerSuccessResponse);
        return registerSuccessResponse;
    }

    /**
     * Links an existing email account to Facebook. The email goes under "username" and the
     * Facebook id under "portalId", matching the key names checkUserExistsWithFb uses.
     */
    public RegisterSuccessResponse bindAccountWithFacebook(String email,String password,String facebookId,String facebookAccessToken) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        String url = "https://api.streaming.example/v4/user/bind/fb/";
        RequestParams params = getBaseRequestParams();
        Map<String,String> data = new HashMap<>();
        data.put("username",email);
        data.put("password",password);
        data.put("portalId",facebookId);
        data.put("fbAccessToken",facebookAccessToken);
        String jsonData = ZensaviaUtils.simpleMapToJsonStr(data);
        String enData = null;
        try {
            enData = ZensaviaEncryption.encrypt(jsonData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("data",enData);
        params.put("lang",Constants.currentLanguage.getApiValue());
        Log.i("bindWithFacebook ","encrypt >>> done");
        RegisterSuccessResponse registerSuccessResponse = new RegisterSuccessResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, registerSuccessResponse);
        Log.i("","bindAccountWithFacebook  >>  "+ registerSuccessResponse);
        return registerSuccessResponse;
    }


    /**
     * Each of these wrappers only fixes the telco id passed to login(userName, password, appId).
     * That id picks both the endpoint and the app_name.
     */
    public LoginResponse login(String username, String password) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        return login(username,password,TELCO_DEFAULT );
    }
    public LoginResponse loginByCMHK(String username, String password) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        return login(username,password,TELCO_CMHK );
    }
    public LoginResponse loginByCTM(String username, String password) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        return login(username,password,TELCO_CTM );
    }
    public LoginResponse loginByCTMC(String username, String password) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        return login(username,password,TELCO_CTMC );
    }

    public LoginResponse loginByUnion(String username, String password) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        return login(username,password, TELCO_CHINA_UNICOM );
    }
    public LoginResponse loginBySmc(String username, String password) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        return login(username,password,TELCO_SMC );
    }
    /**
     * A null appId throws NullPointerException in the String switch of getLoginAPIUrl. An unknown
     * id falls back to the zensavia URL and app name.
     */
    public LoginResponse login(String userName, String password, String appId) throws ConnectionException, InvalidNetworkException, ResponseErrorException{

        // The URL and the app name below are derived from the same appId. For example, "ctm" gives
        // ".../user/login/ctm" together with app_name "ctm_zensavia".
        String url = getLoginAPIUrl(appId);
        RequestParams params = getBaseRequestParams();
        PackageManager pm = mApplication.getPackageManager();
        try {
            pm.getPackageInfo(mApplication.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The login API is always sent this fixed version, not the installed one
        String versionName = "2.0.25";
        // Credentials go as plain request parameters, not through the encrypted "data" field that
        // registration uses.
        params.put("username",userName);
        params.put("password",password);
        params.put("device_type", "android");

        params.put("app_name", getAppName(appId));
        // The same device name is sent as both device_name and device_model.
        params.put("device_name", DeviceUtils.getDeviceName());
        params.put("device_id", DeviceUtils.getDeviceId(mApplication));
        // osver is the Android release string of the running device.
        params.put("osver", Build.VERSION.RELEASE);
        params.put("device_model",DeviceUtils.getDeviceName());
        params.put("version_number",versionName);
        LoginResponse loginResponse  = new LoginResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, loginResponse);
        Log.i("","login  >>  "+ loginResponse);
        return loginResponse;
    }

    /**
     * Every card field is sent as a plain parameter with a hyphenated key, alongside the account
     * credentials. The response is returned without logging.
     */
    public CreditCardResponse addCreditCard(String username,String password,String cardHolder,String cardNumber,String cardMonth,String cardYear,String cardCVV,String cardType)throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        String url = "https://api.streaming.example/v4/user/credit-card";
        RequestParams params = getBaseRequestParams();
        params.put("username",username);
        params.put("password",password);
        params.put("card-holder",cardHolder);
        params.put("card-number",cardNumber);
        params.put("card-type",cardType);
        params.put("card-month",cardMonth);
        params.put("card-year",cardYear);
        params.put("card-cvv",cardCVV);
        CreditCardResponse response = new CreditCardResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, response);
        return response;
    }

    /**
     * Only the default URL keeps a trailing slash. For example, "cmhk" gives ".../user/login/cmhk"
     * and "zensavia" gives ".../user/login/zensavia/".
     */
    private String getLoginAPIUrl(String appId){
        String url = "https://api.streaming.example/v4/user/login/zensavia/";
        // Matches appId against the telco constants with String equality. Only the listed ids
        // replace the initial URL.
        switch (appId){
            case TELCO_SMC: {
                url= "https://api.streaming.example/v4/user/login/smc";
                break;
            }
            case TELCO_CHINA_UNICOM: {
                url= "https://api.streaming.example/v4/user/login/chinaunicom";
                break;
            }
            case TELCO_CMHK: {
                url= "https://api.streaming.example/v4/user/login/cmhk";
                break;
            }
            case TELCO_CTM: {
                url= "https://api.streaming.example/v4/user/login/ctm";
                break;
            }
            case TELCO_CTMC: {
                url= "https://api.streaming.example/v4/user/login/ctmc";
                break;
            }
            // TELCO_DEFAULT and any unlisted id land here and keep the zensavia URL.
            default:{

            }
         }
        return url;
    }

    /**
     * Asks the server to detect the SMC cellular customer. The request is a GET carrying only the
     * base parameters, with no customer id of its own.
     */
    public DetectCellularResponse getSMCCustomerID() throws ConnectionException, InvalidNetworkException,
   ResponseErrorException{
        String url = "https://api.streaming.example/v4/telco/detect-cellular/smc/";
        RequestParams params = getBaseRequestParams();
        DetectCellularResponse detectCellularResponse = new DetectCellularResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Get, ZensaviaHttpClient.CacheType.NoCache, detectCellularResponse);
        return detectCellularResponse;
    }

    /**
     * Looks up an existing account for an SMC customer id, sent as telcoCid, with the
     * application's language as lang.
     */
    public SMCAccountResponse getAccountBySMCCustomerID(String customerId) throws ConnectionException, InvalidNetworkException,
            ResponseErrorException{
        String url = "https://api.streaming.example/v4/telco/retrieve-account/smc/";
        RequestParams params = getBaseRequestParams();
        params.put("lang", mApplication.getLanguage());
        params.put("telcoCid", customerId);
        SMCAccountResponse smcAccountResponse = new SMCAccountResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, smcAccountResponse);
        return smcAccountResponse;
    }

    /**
     * Takes the same parameters as getAccountBySMCCustomerID but posts them to the SMC
     * registration endpoint, which has no trailing slash.
     */
    public SMCAccountResponse createAccountForSMCCustId(String customerId) throws ConnectionException, InvalidNetworkException,
            ResponseErrorException{
        String url = "https://api.streaming.example/v4/user/register/smc";
        RequestParams params = getBaseRequestParams();
        params.put("lang", mApplication.getLanguage());
        params.put("telcoCid", customerId);
        SMCAccountResponse smcAccountResponse = new SMCAccountResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, smcAccountResponse);
        return smcAccountResponse;
    }

    /**
     * Checks the subscription state for the given SMC customer id. It takes the same telcoCid and
     * lang parameters as the other SMC calls.
     */
    public SMCCubscriptionStatusResponse getSMCCubscriptionStatusOfCustId(String customerId) throws ConnectionException, InvalidNetworkException,
            ResponseErrorException{
        String url = "https://api.streaming.example/v4/telco/check-subscription/smc/";
        RequestParams params = getBaseRequestParams();
        params.put("lang", mApplication.getLanguage());
        params.put("telcoCid", customerId);
        SMCCubscriptionStatusResponse smcCubscriptionStatusResponse = new SMCCubscriptionStatusResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache,smcCubscriptionStatusResponse);
        return smcCubscriptionStatusResponse;
    }

    /**
     * Posts to the same SMC login URL that login(userName, password, TELCO_SMC) resolves to. It
     * differs in sending version "2.0.0" and blank device fields.
     */
    public LoginResponse smcLoginWithUserNameAndPassword(String username, String password) throws ConnectionException, InvalidNetworkException, ResponseErrorException{
        String url = "https://api.streaming.example/v4/user/login/smc";
        RequestParams params = getBaseRequestParams();
        PackageManager pm = mApplication.getPackageManager();
        try {
            pm.getPackageInfo(mApplication.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The SMC login API is always sent this fixed version, not the installed one
        String versionName = "2.0.0";
        params.put("username",username);
        params.put("password",password);
        // Device type, name, id, OS version and model are all sent as empty strings here, where
        // login() fills them from DeviceUtils and Build.
        params.put("device_type", "");

        // This resolves to "smc_zensavia", the same as login() sends for TELCO_SMC.
        params.put("app_name", getAppName("smc"));
        params.put("device_name", "");
        params.put("device_id", "");
        params.put("osver", "");
        params.put("device_model","");
        params.put("version_number",versionName);
        LoginResponse loginResponse  = new LoginResponse();
        makeHttpCall(url,params, ZensaviaHttpClient.HttpMethod.Post, ZensaviaHttpClient.CacheType.NoCache, loginResponse);
        Log.i("","smcLoginWithUserNameAndPassword  >>  "+ loginResponse);
        return loginResponse;
    }


    /**
     * Maps a telco id to the app_name the login API expects. For example, "ctmc" gives
     * "ctmc_zensavia". An unknown id keeps "zensavia", and a null id throws NullPointerException
     * from the switch.
     */
    public String getAppName( String appId){
        // Starts from the default name, so an id matching no case, including "zensavia" itself,
        // returns "zensavia".
        String appName = "zensavia";
        switch (appId){
            case TELCO_SMC: {
                appName = "smc_zensavia";
                break;
            }
            case TELCO_DEFAULT: {
                appName = "zensavia";
                break;
            }
            case TELCO_CTM: {
                appName = "ctm_zensavia";
                break;
            }
            case TELCO_CTMC: {
                appName = "ctmc_zensavia";
                break;
            }
            case TELCO_CHINA_UNICOM: {
                appName = "chinaunicom_zensavia";
                break;
            }
            case TELCO_CMHK: {
                appName = "cmhk_zensavia";
                break;
            }
        }
        return appName;
    }
}
