/*
 * Holds the signed-in user's account data, feature flags and server-supplied messages and links as
 * one Serializable object. initZensaviaUserWith copies a UserInfo onto a new or reused instance.
 * It turns the server's status letter into a UserPaymentStatus through getPaymentStatusBy and
 * parses the contract end text into expireDate. isExpired and isOfflineExpired then compare that
 * state against the current clock. Fields that initZensaviaUserWith does not touch, such as the
 * follower counts, storageLimit, shortcutItems and isLogout, keep their defaults on a new instance
 * or their earlier values on a reused one, and change only through their own setters.
 */
package com.zensavia.music.pojo.LoginPojo;

import com.zensavia.music.Constants;
import com.zensavia.music.pojo.MusicCard;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZensaviaUser implements Serializable {

    /**
     * Fixed so that serialized users stay readable while this value is unchanged; changing it
     * makes earlier serialized forms fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 6634390295200177942L;

    private String name;
    private String identifier;
    private String avatarURL;
    /**
     * Filled from UserInfo.getDescription during init, not from the status letter, which goes to
     * paymentStatus instead.
     */
    private String status;
    /**
     * Neither count is filled during login; both stay 0 on a new instance until their setters run.
     */
    private int followerCount;
    private int followingCount;
    private String passwordHash;
    private String email;
    private String token;
    private String encrytionKey;
    private String welcomeMsg;
    private String expiredMsg;
    private String code;
    private String codeDescription;
    private String webTitle;
    private String versionMsg;
    private List<OptionsPojo> expiredOptions;
    /**
     * Not filled by initZensaviaUserWith, so it stays null on a new instance until
     * setImportMusicList is called.
     */
    private List<MusicCard> importMusicList;
    /**
     * Null means there is no dated expiry; initZensaviaUserWith stores null here whenever the
     * contract end text is missing or unparseable.
     */
    private Date expireDate;
    private boolean isTempUser;
    private boolean isForceTempUserUpdate;
    /**
     * HQ starts enabled and XQ disabled, and initZensaviaUserWith touches neither, so these
     * defaults last until set explicitly.
     */
    private boolean isEnableHQ = true;
    private boolean isEnableXQ = false;
    private boolean isEnableBrowse;
    private boolean isOpenWeb;
    private boolean isActivateWebView;
    private boolean isOffline;
    private Date offlineExpireDate;



    /**
     * Returns true when paymentStatus is Expired, whatever the date; otherwise it returns true
     * only once the current time is strictly after expireDate. With no expireDate, a user that is
     * not Expired, including one whose paymentStatus is still null, is never expired. Example:
     * status "P" with an end time one second ago gives true, and the same user with an unparseable
     * end text has a null expireDate and gives false.
     */
    public boolean isExpired() {
        // An Expired status wins even when expireDate is null or still in the future.
        if (paymentStatus == Constants.UserPaymentStatus.Expired) {
            return true;
        } else {
            if (expireDate == null)
                return false;
            Date now = new Date();
            now.setTime(System.currentTimeMillis());
            // compareTo is positive only when now is later, so at the exact expiry instant the
            // user still counts as active.
            if (now.compareTo(expireDate) > 0 ) {
                return true;
            }
            return false;
        }
    }



    /**
     * Returns false while offlineExpireDate is null, and initZensaviaUserWith always clears it, so
     * this stays false after login until a later setter runs.
     */
    public boolean isOfflineExpired(){
        boolean exDate=false;
        if(offlineExpireDate!=null){
            Date offLine=new Date();
            offLine.setTime(System.currentTimeMillis());
            // Uses the same strict comparison as isExpired, so equal instants do not count as
            // expired.
            if(offLine.compareTo(offlineExpireDate)>0){
                exDate=true;
            }
        }
        return exDate;
    }


    public boolean isLogout() {
        return isLogout;
    }

    public void setIsLogout(boolean isLogout) {
        this.isLogout = isLogout;
    }

    /**
     * Declared after its accessors but starts false on every new instance; initZensaviaUserWith
     * does not reset it on a reused one.
     */
    private boolean isLogout = false;

    /**
     * Fills every login-derived field from userInfo and returns the instance it filled. userInfo
     * must be non-null, because its getters are called unconditionally. Passing an existing user
     * updates it in place, so other holders of that reference see the new values.
     */
    public static ZensaviaUser initZensaviaUserWith(
            ZensaviaUser zensaviaUser,
            UserInfo userInfo,
            Constants.LoginTypes loginType) {

        // Only a null argument creates a fresh instance with default flags; a non-null one keeps
        // any fields this method does not overwrite.
        if (zensaviaUser == null) {
            zensaviaUser = new ZensaviaUser();
        }

        zensaviaUser.setAvatarURL(userInfo.getImageUrl());
        // The stored password hash is cleared to an empty string on each login rather than taken
        // from userInfo.
        zensaviaUser.setPasswordHash("");
        zensaviaUser.setLoginType(loginType);
        // Default playlist visibility is reset to Private every time, overwriting any earlier
        // choice on a reused instance.
        zensaviaUser.setUserDefaultPrivacySetting(Constants.PlaylistVisibility.Private);

        zensaviaUser.setEmail(userInfo.getMemberEmail());
        zensaviaUser.setToken(userInfo.getToken());
        zensaviaUser.setEncrytionKey(userInfo.getEncryptionKey());
        zensaviaUser.setIdentifier(userInfo.getMemberId());
        zensaviaUser.setName(userInfo.getMemberName());
        zensaviaUser.setWelcomeMsg(userInfo.getWelcomeMsg());
        zensaviaUser.setExpiredMsg(userInfo.getExpiredMsg());
        zensaviaUser.setChangePwdMsg(userInfo.getChangePwMsg());
        // An unknown letter maps to Error, which isExpired does not treat as expired.
        zensaviaUser.setPaymentStatus(getPaymentStatusBy(userInfo.getStatus()));
        // Cleared so that an earlier offline window cannot carry over into this login.
        zensaviaUser.setOfflineExpireDate(null);
        zensaviaUser.setStatus(userInfo.getDescription());
        zensaviaUser.setIsActivateWebView(userInfo.isActivateWebView());
        zensaviaUser.setIsTempPassword(userInfo.isTempPassword());
        zensaviaUser.setIsNeedCreditCard(userInfo.isNeedCreditCard());
        // The contract end text is read with an explicit zone offset, so a value ending in +0800
        // is taken at that offset and stored as the matching instant. A null text, or one that
        // fails to parse, leaves expireDate null, which removes any earlier expiry on a reused
        // instance and leaves isExpired depending on paymentStatus alone.
        String reducedDate = userInfo.getPaymentContractEndDate();
        Date date=null;
        if (reducedDate != null) {
            // A new SimpleDateFormat is built on each call, because that class is not thread-safe
            // to share.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            try {
                date = sdf.parse(reducedDate);
            } catch (ParseException e) {
                // Parse failures are only printed, and login continues with a null expiry.
                e.printStackTrace();
            }
        }
        zensaviaUser.setExpireDate(date);
        zensaviaUser.setIsEnableBrowse(userInfo.isEnableBrowse());
        // Only the exact string "1" turns the flag on; null, "0", "true" or " 1" all give false,
        // and calling equals on the constant avoids a NullPointerException on null.
        zensaviaUser.setIsOpenWeb("1".equals(userInfo.getOpenWeb()));
        zensaviaUser.setWebURL(userInfo.getOpenWebUrl());
        zensaviaUser.setWebTitle(userInfo.getOpenWebTitle());
        zensaviaUser.setVersionMsg(userInfo.getVersionMsg());
        // Uses the same "1" rule as isOpenWeb, whereas the force-update flag on the next line is
        // passed through as returned.
        zensaviaUser.setIsTempUser("1".equals(userInfo.getIsTempUser()));
        zensaviaUser.setIsForceTempUserUpdate(userInfo.getForceTmpUserUpdate());
        zensaviaUser.setForceTempUserUpdateURL(userInfo.getForceTempUserUpdateUrl());
        zensaviaUser.setHomeWebURL(userInfo.getHomeWebviewUrl());
        zensaviaUser.setExpiredOptions(userInfo.getExpiredOptions());
        zensaviaUser.setSubscribeLink(userInfo.getSubscribeLink());
        zensaviaUser.setIsSmcTmpUsername(userInfo.isSmcTmpUsername());
        zensaviaUser.setIsSmcTmpPassword(userInfo.isSmcTmpPassword());
        zensaviaUser.setGender(userInfo.getGender());
        zensaviaUser.setBirthday(userInfo.getBirthday());
        zensaviaUser.setTradepartnerId(userInfo.getTradepartnerId());

        return zensaviaUser;
    }

    /**
     * Maps one exact, case-sensitive letter to a status: "P" gives Paid, "V" VIP, "E" Expired and
     * "T" Trial. Anything else, such as null, lowercase "p" or a whole word like "Paid", falls
     * through to Error, and no input throws.
     */
    public static Constants.UserPaymentStatus getPaymentStatusBy(String status) {
        if ("P".equals(status)) {
            return Constants.UserPaymentStatus.Paid;
        } else if ("V".equals(status)) {
            return Constants.UserPaymentStatus.VIP;
        } else if ("E".equals(status)) {
            return Constants.UserPaymentStatus.Expired;
        } else if ("T".equals(status)) {
            return Constants.UserPaymentStatus.Trial;
        }

        return Constants.UserPaymentStatus.Error;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public List<MusicCard> getImportMusicList() {
        return importMusicList;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public void setAvatarURL(String avatarURL) {
        this.avatarURL = avatarURL;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEncrytionKey() {
        return encrytionKey;
    }

    public void setEncrytionKey(String encrytionKey) {
        this.encrytionKey = encrytionKey;
    }

    public String getWelcomeMsg() {
        return welcomeMsg;
    }

    public void setWelcomeMsg(String welcomeMsg) {
        this.welcomeMsg = welcomeMsg;
    }

    public String getExpiredMsg() {
        return expiredMsg;
    }

    public void setExpiredMsg(String expiredMsg) {
        this.expiredMsg = expiredMsg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCodeDescription() {
        return codeDescription;
    }

    public void setCodeDescription(String codeDescription) {
        this.codeDescription = codeDescription;
    }

    public String getWebTitle() {
        return webTitle;
    }

    public void setWebTitle(String webTitle) {
        this.webTitle = webTitle;
    }

    public String getVersionMsg() {
        return versionMsg;
    }

    public void setVersionMsg(String versionMsg) {
        this.versionMsg = versionMsg;
    }

    public List<OptionsPojo> getExpiredOptions() {
        return expiredOptions;
    }

    public void setExpiredOptions(List<OptionsPojo> expiredOptions) {
        this.expiredOptions = expiredOptions;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public boolean isTempUser() {
        return isTempUser;
    }

    public void setIsTempUser(boolean isTempUser) {
        this.isTempUser = isTempUser;
    }

    public boolean isForceTempUserUpdate() {
        return isForceTempUserUpdate;
    }

    public void setIsForceTempUserUpdate(boolean isForceTempUserUpdate) {
        this.isForceTempUserUpdate = isForceTempUserUpdate;
    }

    public boolean isEnableHQ() {
        return isEnableHQ;
    }

    public boolean isEnableXQ() {
        return isEnableXQ;
    }

    public void setIsEnableHQ(boolean isEnableHQ) {
        this.isEnableHQ = isEnableHQ;
    }

    public void setIsEnableXQ(boolean isEnableXQ) {
        this.isEnableXQ = isEnableXQ;
    }

    public boolean isEnableBrowse() {
        return isEnableBrowse;
    }

    public void setIsEnableBrowse(boolean isEnableBrowse) {
        this.isEnableBrowse = isEnableBrowse;
    }

    public boolean isOpenWeb() {
        return isOpenWeb;
    }

    public void setIsOpenWeb(boolean isOpenWeb) {
        this.isOpenWeb = isOpenWeb;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setIsOffline(boolean isOffline) {
        this.isOffline = isOffline;
    }


    /**
     * Receives UserInfo.getOpenWebUrl during init; isOpenWeb is set separately from the open-web
     * flag.
     */
    private String webURL;
    private String homeWebURL;//免费用户的首页/会员的首页
    /**
     * Neither this URL nor upsellURL is filled during login; both stay null until set through
     * their setters.
     */
    private String smcCallbackURL;
    private String upsellURL;
    /**
     * Set during init from getPaymentStatusBy or later through its setter; it stays null on a new
     * instance until then, and isExpired compares it against Expired.
     */
    private Constants.UserPaymentStatus paymentStatus;
    private Constants.PlaylistVisibility userDefaultPrivacySetting;

    public String getWebURL() {
        return webURL;
    }

    public void setWebURL(String webURL) {
        this.webURL = webURL;
    }

    public String getHomeWebURL() {
        return homeWebURL;
    }

    public void setHomeWebURL(String homeWebURL) {
        this.homeWebURL = homeWebURL;
    }

    public String getSmcCallbackURL() {
        return smcCallbackURL;
    }

    public void setSmcCallbackURL(String smcCallbackURL) {
        this.smcCallbackURL = smcCallbackURL;
    }

    public String getUpsellURL() {
        return upsellURL;
    }

    public void setUpsellURL(String upsellURL) {
        this.upsellURL = upsellURL;
    }

    public Constants.UserPaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(Constants.UserPaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public Constants.PlaylistVisibility getUserDefaultPrivacySetting() {
        return userDefaultPrivacySetting;
    }

    public void setUserDefaultPrivacySetting(Constants.PlaylistVisibility userDefaultPrivacySetting) {
        this.userDefaultPrivacySetting = userDefaultPrivacySetting;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(int followingCount) {
        this.followingCount = followingCount;
    }

    public void setImportMusicList(List<MusicCard> importMusicList) {
        this.importMusicList = importMusicList;
    }

    public Date getOfflineExpireDate() {
        return offlineExpireDate;
    }

    public void setOfflineExpireDate(Date offlineExpireDate) {
        this.offlineExpireDate = offlineExpireDate;
    }

    /**
     * Starts at 500 and is not touched by initZensaviaUserWith, so it changes only through
     * setStorageLimit.
     */
    private int storageLimit = 500;

    public int getStorageLimit() {
        return storageLimit;
    }

    public void setStorageLimit(int storageLimit) {
        this.storageLimit = storageLimit;
    }

    /**
     * Defaults to false and, like storageLimit, survives initZensaviaUserWith unchanged.
     */
    private boolean handednessLeft = false;

    public boolean isHandednessLeft() {
        return handednessLeft;
    }

    public void setHandednessLeft(boolean leftHandedness) {
        this.handednessLeft = leftHandedness;
    }

    public List<String> getShortcutItems() {
        return shortcutItems;
    }

    public void setShortcutItems(List<String> shortcutItems) {
        this.shortcutItems = shortcutItems;
    }

    /**
     * Stays null until setShortcutItems is called, because login does not fill it.
     */
    private List<String> shortcutItems;


    private String subscribeLink;

    public String getSubscribeLink() {
        return subscribeLink;
    }

    public void setSubscribeLink(String subscribeLink) {
        this.subscribeLink = subscribeLink;
    }

    public boolean isActivateWebView() {
        return isActivateWebView;
    }

    public void setIsActivateWebView(boolean isActivateWebView) {
        this.isActivateWebView = isActivateWebView;
    }

    /**
     * Both flags are copied from UserInfo on every initZensaviaUserWith call.
     */
    private boolean isSmcTmpUsername;
    private boolean isSmcTmpPassword;


    public boolean isSmcTmpUsername() {
        return isSmcTmpUsername;
    }

    public void setIsSmcTmpUsername(boolean isSmcTmpUsername) {
        this.isSmcTmpUsername = isSmcTmpUsername;
    }

    public boolean isSmcTmpPassword() {
        return isSmcTmpPassword;
    }

    public void setIsSmcTmpPassword(boolean isSmcTmpPassword) {
        this.isSmcTmpPassword = isSmcTmpPassword;
    }


    private boolean isTempPassword;
    private boolean isNeedCreditCard;

    public boolean isTempPassword() {
        return isTempPassword;
    }

    public void setIsTempPassword(boolean isTempPassword) {
        this.isTempPassword = isTempPassword;
    }

    public boolean isNeedCreditCard() {
        return isNeedCreditCard;
    }

    public void setIsNeedCreditCard(boolean isNeedCreditCard) {
        this.isNeedCreditCard = isNeedCreditCard;
    }

    /**
     * Lists most fields, including token, passwordHash and encrytionKey, in declaration-like
     * order; isEnableXQ, isLogout and changePwdMsg do not appear in the text.
     */
    @Override
    public String toString() {
        return "ZensaviaUser{" +
                "name='" + name + '\'' +
                ", identifier='" + identifier + '\'' +
                ", avatarURL='" + avatarURL + '\'' +
                ", status='" + status + '\'' +
                ", followerCount=" + followerCount +
                ", followingCount=" + followingCount +
                ", passwordHash='" + passwordHash + '\'' +
                ", email='" + email + '\'' +
                ", token='" + token + '\'' +
                ", encrytionKey='" + encrytionKey + '\'' +
                ", welcomeMsg='" + welcomeMsg + '\'' +
                ", expiredMsg='" + expiredMsg + '\'' +
                ", code='" + code + '\'' +
                ", codeDescription='" + codeDescription + '\'' +
                ", webTitle='" + webTitle + '\'' +
                ", versionMsg='" + versionMsg + '\'' +
                ", expiredOptions=" + expiredOptions +
                ", importMusicList=" + importMusicList +
                ", expireDate=" + expireDate +
                ", isTempUser=" + isTempUser +
                ", isForceTempUserUpdate=" + isForceTempUserUpdate +
                ", isEnableHQ=" + isEnableHQ +
                ", isEnableBrowse=" + isEnableBrowse +
                ", isOpenWeb=" + isOpenWeb +
                ", isActivateWebView=" + isActivateWebView +
                ", isOffline=" + isOffline +
                ", offlineExpireDate=" + offlineExpireDate +
                ", storageLimit=" + storageLimit +
                ", handednessLeft=" + handednessLeft +
                ", webURL='" + webURL + '\'' +
                ", homeWebURL='" + homeWebURL + '\'' +
                ", smcCallbackURL='" + smcCallbackURL + '\'' +
                ", upsellURL='" + upsellURL + '\'' +
                ", subscribeLink='" + subscribeLink + '\'' +
                ", forceTempUserUpdateURL='" + forceTempUserUpdateURL + '\'' +
                ", paymentStatus=" + paymentStatus +
                ", userDefaultPrivacySetting=" + userDefaultPrivacySetting +
                ", shortcutItems=" + shortcutItems +
                ", isSmcTmpUsername=" + isSmcTmpUsername +
                ", isSmcTmpPassword=" + isSmcTmpPassword +
                ", isTempPassword=" + isTempPassword +
                ", isNeedCreditCard=" + isNeedCreditCard +
                ", gender=" + gender +
                ", birthday=" + birthday +
                ", tradepartnerId=" + tradepartnerId +
                ", loginType=" + loginType +
                '}';
    }

    /**
     * Filled from UserInfo.getForceTempUserUpdateUrl during init, next to isForceTempUserUpdate.
     */
    private String forceTempUserUpdateURL;

    public String getForceTempUserUpdateURL() {
        return forceTempUserUpdateURL;
    }

    public void setForceTempUserUpdateURL(String forceTempUserUpdateURL) {
        this.forceTempUserUpdateURL = forceTempUserUpdateURL;
    }

    /**
     * Taken from the caller's loginType argument, not from userInfo, each time
     * initZensaviaUserWith runs.
     */
    private Constants.LoginTypes loginType;

    public Constants.LoginTypes getLoginType() {
        return loginType;
    }

    public void setLoginType(Constants.LoginTypes loginType) {
        this.loginType = loginType;
    }

    private String gender;
    private String birthday;
    /**
     * Copied as an int from UserInfo during init, and 0 on a new instance before that.
     */
    private int tradepartnerId;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getTradepartnerId() {
        return tradepartnerId;
    }

    public void setTradepartnerId(int tradepartnerId) {
        this.tradepartnerId = tradepartnerId;
    }

    /**
     * Filled from UserInfo.getChangePwMsg during init, even though its field name differs from the
     * getter's.
     */
    private String changePwdMsg;

    public String getChangePwdMsg() {
        return changePwdMsg;
    }

    public void setChangePwdMsg(String changePwdMsg) {
        this.changePwdMsg = changePwdMsg;
    }
}
