/*
 * Carries one member's data: ids and contact fields, a token and an encryption key, texts to show,
 * web links, a contract end date, profile values and a set of on/off flags. Each field carries a
 * JsonMapping annotation whose tagPath names the JSON key it is paired with. The list of
 * OptionsPojo also names its element class through genericType. Apart from toString, the class has
 * no logic beyond plain getters and setters, so any rule about how these values combine lives in
 * its callers.
 */
package com.zensavia.music.pojo.LoginPojo;

import com.zensavia.music.utils.json.parser.JsonMapping;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable, so every field must be serializable or transient; the Strings and primitives are,
 * and expiredOptions serializes only if the list instance and each OptionsPojo in it do.
 */
public class UserInfo implements Serializable
{
    /**
     * Keys mix snake_case and camelCase and need not match the Java name, so renaming a field must
     * leave its tagPath string unchanged.
     */
    @JsonMapping(tagPath = "member_id")
    private String memberId;

    @JsonMapping(tagPath = "member_email")
    private String memberEmail;

    @JsonMapping(tagPath = "member_name")
    private String memberName;

    @JsonMapping(tagPath = "token")
    private String token;

    @JsonMapping(tagPath = "encryption_key")
    private String encryptionKey;

    @JsonMapping(tagPath = "welcome_msg")
    private String welcomeMsg;

    @JsonMapping(tagPath = "expired_msg")
    private String expiredMsg;

    /**
     * genericType gives the element class as a plain string the compiler does not check, so it
     * must be edited by hand if OptionsPojo is moved or renamed.
     */
    @JsonMapping(tagPath = "expired_options", genericType = "com.zensavia.music.pojo.LoginPojo.OptionsPojo", type = 2)
    private List<OptionsPojo> expiredOptions;

    @JsonMapping(tagPath = "version_msg")
    private String versionMsg;

    /**
     * Primitive boolean and int fields start as false and 0 and can never be null, so false here
     * also covers a value that was never set; the String fields start as null instead.
     */
    @JsonMapping(tagPath = "enable_hq")
    private boolean enableHq;

    @JsonMapping(tagPath = "home_webview_url")
    private String homeWebviewUrl;

    /**
     * Held as a String, unlike the boolean flags around it, so callers compare its text; its
     * getter is getIsTempUser.
     */
    @JsonMapping(tagPath = "isTempUser")
    private String isTempUser;

    @JsonMapping(tagPath = "forceTmpUserUpdate")
    private boolean forceTmpUserUpdate;

    @JsonMapping(tagPath = "open_web")
    private String openWeb;

    @JsonMapping(tagPath = "open_web_title")
    private String openWebTitle;

    @JsonMapping(tagPath = "open_web_url")
    private String openWebUrl;

    /**
     * The Java name spells Temp while the key and the neighbouring forceTmpUserUpdate spell Tmp,
     * so a search for one spelling misses the other.
     */
    @JsonMapping(tagPath = "forceTmpUserUpdateUrl")
    private String forceTempUserUpdateUrl;

    /**
     * Kept as raw text, as is birthday; nothing in this class parses or checks a date format.
     */
    @JsonMapping(tagPath = "payment_contract_end_date")
    private String paymentContractEndDate;

    @JsonMapping(tagPath = "status")
    private String status;

    @JsonMapping(tagPath = "description")
    private String description;

    @JsonMapping(tagPath = "imageUrl")
    private String imageUrl;

    @JsonMapping(tagPath = "enable_browse")
    private boolean enableBrowse;

    @JsonMapping(tagPath = "subscribeLink")
    private String subscribeLink;

    @JsonMapping(tagPath = "activateWebView")
    private boolean activateWebView;

    @JsonMapping(tagPath = "isSmcTmpUsername")
    private boolean isSmcTmpUsername;

    @JsonMapping(tagPath = "isSmcTmpPassword")
    private boolean isSmcTmpPassword;

    @JsonMapping(tagPath = "is_temp_password")
    private boolean isTempPassword;

    /**
     * The key is need_credit_card, while the field, getter and setter all use the isNeedCreditCard
     * wording.
     */
    @JsonMapping(tagPath = "need_credit_card")
    private boolean isNeedCreditCard;

    @JsonMapping(tagPath = "gender")
    private String gender;

    @JsonMapping(tagPath = "birthday")
    private String birthday;

    /**
     * The only int field, so it reads 0 when never set rather than null.
     */
    @JsonMapping(tagPath = "tradepartner_id")
    private int tradepartnerId;

    @JsonMapping(tagPath = "changePwMsg")
    private String changePwMsg;

    public String getMemberId()
    {
        return memberId;
    }

    public void setMemberId(String memberId)
    {
        this.memberId = memberId;
    }

    public String getMemberEmail()
    {
        return memberEmail;
    }

    public void setMemberEmail(String memberEmail)
    {
        this.memberEmail = memberEmail;
    }

    public String getMemberName()
    {
        return memberName;
    }

    public void setMemberName(String memberName)
    {
        this.memberName = memberName;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public String getEncryptionKey()
    {
        return encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey)
    {
        this.encryptionKey = encryptionKey;
    }

    public String getWelcomeMsg()
    {
        return welcomeMsg;
    }

    public void setWelcomeMsg(String welcomeMsg)
    {
        this.welcomeMsg = welcomeMsg;
    }

    public String getExpiredMsg()
    {
        return expiredMsg;
    }

    public void setExpiredMsg(String expiredMsg)
    {
        this.expiredMsg = expiredMsg;
    }

    public String getVersionMsg()
    {
        return versionMsg;
    }

    public void setVersionMsg(String versionMsg)
    {
        this.versionMsg = versionMsg;
    }

    public boolean isEnableHq()
    {
        return enableHq;
    }

    public void setEnableHq(boolean enableHq)
    {
        this.enableHq = enableHq;
    }

    public String getHomeWebviewUrl()
    {
        return homeWebviewUrl;
    }

    public void setHomeWebviewUrl(String homeWebviewUrl)
    {
        this.homeWebviewUrl = homeWebviewUrl;
    }

    public String getIsTempUser()
    {
        return isTempUser;
    }

    public void setIsTempUser(String isTempUser)
    {
        this.isTempUser = isTempUser;
    }

    /**
     * Getter and field share the name isTempPassword, while the setter keeps the Is prefix as
     * setIsTempPassword; the same pattern holds for the two isSmcTmp flags.
     */
    public boolean isTempPassword()
    {
        return isTempPassword;
    }

    public void setIsTempPassword(boolean isTempPassword)
    {
        this.isTempPassword = isTempPassword;
    }

    public boolean isNeedCreditCard() {
        return isNeedCreditCard;
    }

    public void setIsNeedCreditCard(boolean isNeedCreditCard) {
        this.isNeedCreditCard = isNeedCreditCard;
    }

    /**
     * A boolean read through a get prefix, unlike the is getters used for the other flags.
     */
    public boolean getForceTmpUserUpdate()
    {
        return forceTmpUserUpdate;
    }

    public void setForceTmpUserUpdate(boolean forceTmpUserUpdate)
    {
        this.forceTmpUserUpdate = forceTmpUserUpdate;
    }

    public String getOpenWeb()
    {
        return openWeb;
    }

    public void setOpenWeb(String openWeb)
    {
        this.openWeb = openWeb;
    }

    public String getOpenWebTitle()
    {
        return openWebTitle;
    }

    public void setOpenWebTitle(String openWebTitle)
    {
        this.openWebTitle = openWebTitle;
    }

    public String getOpenWebUrl()
    {
        return openWebUrl;
    }

    public void setOpenWebUrl(String openWebUrl)
    {
        this.openWebUrl = openWebUrl;
    }

    /**
     * Writes every field on one line, token and encryptionKey included in full. Most Strings are
     * wrapped in single quotes, so a null shows as 'null' and looks the same as the text null;
     * gender, birthday and changePwMsg are printed bare, while the boolean forceTmpUserUpdate is
     * quoted. expiredOptions prints through List.toString, which calls each OptionsPojo's
     * toString.
     */
    @Override
    public String toString()
    {
        return "UserInfo{" +
                "memberId='" + memberId + '\'' +
                ", memberEmail='" + memberEmail + '\'' +
                ", memberName='" + memberName + '\'' +
                ", token='" + token + '\'' +
                ", encryptionKey='" + encryptionKey + '\'' +
                ", welcomeMsg='" + welcomeMsg + '\'' +
                ", expiredMsg='" + expiredMsg + '\'' +
                ", expiredOptions=" + expiredOptions +
                ", versionMsg='" + versionMsg + '\'' +
                ", enableHq=" + enableHq +
                ", homeWebviewUrl='" + homeWebviewUrl + '\'' +
                ", isTempUser='" + isTempUser + '\'' +
                ", forceTmpUserUpdate='" + forceTmpUserUpdate + '\'' +
                ", openWeb='" + openWeb + '\'' +
                ", openWebTitle='" + openWebTitle + '\'' +
                ", openWebUrl='" + openWebUrl + '\'' +
                ", forceTempUserUpdateUrl='" + forceTempUserUpdateUrl + '\'' +
                ", paymentContractEndDate='" + paymentContractEndDate + '\'' +
                ", status='" + status + '\'' +
                ", description='" + description + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", enableBrowse=" + enableBrowse +
                ", subscribeLink='" + subscribeLink + '\'' +
                ", activateWebView=" + activateWebView +
                ", isSmcTmpUsername=" + isSmcTmpUsername +
                ", isSmcTmpPassword=" + isSmcTmpPassword +
                ", isTempPassword=" + isTempPassword +
                ", isNeedCreditCard=" + isNeedCreditCard +
                ", gender=" + gender +
                ", birthday=" + birthday +
                ", tradepartnerId=" + tradepartnerId +
                ", changePwMsg=" + changePwMsg +
                '}';
    }

    public String getForceTempUserUpdateUrl()
    {
        return forceTempUserUpdateUrl;
    }

    public void setForceTempUserUpdateUrl(String forceTempUserUpdateUrl)
    {
        this.forceTempUserUpdateUrl = forceTempUserUpdateUrl;
    }

    public String getSubscribeLink()
    {
        return subscribeLink;
    }

    public void setSubscribeLink(String subscribeLink)
    {
        this.subscribeLink = subscribeLink;
    }

    public boolean isEnableBrowse()
    {
        return enableBrowse;
    }

    public void setEnableBrowse(boolean enableBrowse)
    {
        this.enableBrowse = enableBrowse;
    }

    public boolean isActivateWebView()
    {
        return activateWebView;
    }

    public void setActivateWebView(boolean activateWebView)
    {
        this.activateWebView = activateWebView;
    }

    public String getPaymentContractEndDate()
    {
        return paymentContractEndDate;
    }

    public void setPaymentContractEndDate(String paymentContractEndDate)
    {
        this.paymentContractEndDate = paymentContractEndDate;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it show up in this
     * object.
     */
    public List<OptionsPojo> getExpiredOptions()
    {
        return expiredOptions;
    }

    /**
     * Stores the caller's list as given, without copying, and it may be null.
     */
    public void setExpiredOptions(List<OptionsPojo> expiredOptions)
    {
        this.expiredOptions = expiredOptions;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.imageUrl = imageUrl;
    }

    public boolean isSmcTmpUsername()
    {
        return isSmcTmpUsername;
    }

    public void setIsSmcTmpUsername(boolean isSmcTmpUsername)
    {
        this.isSmcTmpUsername = isSmcTmpUsername;
    }

    public boolean isSmcTmpPassword()
    {
        return isSmcTmpPassword;
    }

    public void setIsSmcTmpPassword(boolean isSmcTmpPassword)
    {
        this.isSmcTmpPassword = isSmcTmpPassword;
    }

    public String getChangePwMsg()
    {
        return changePwMsg;
    }

    public void setChangePwMsg(String changePwMsg)
    {
        this.changePwMsg = changePwMsg;
    }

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
}
