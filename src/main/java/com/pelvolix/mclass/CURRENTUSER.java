/*
 * Serializable holder for the signed-in user's session. It keeps the account name, two password
 * strings, display language, company, Chinese name, current and newer version strings, a URL, a
 * remote switch, an update-check value and the user's rights. Each field starts at Java's default
 * and is filled only through its setter, and every getter except getLanguage returns the stored
 * value unchanged. The rights are held both as a raw parent-rights string and as a parsed
 * FunctionRight, which must stay Serializable for this object to serialize.
 */
package com.pelvolix.mclass;

import java.io.Serializable;

public class CURRENTUSER  implements Serializable {
    private String userName;
    /**
     * Kept apart from passString; the two are set and read through different accessor pairs, so
     * filling one leaves the other null.
     */
    private String passWord;
    private String passString;
    private String language;
    private String company;
    private String userNameCN;
    private String nowVersion;
    private String newVersion;
    private String urlString;
    private boolean remoteSwitch;
    private String updateCheck;

    private String fatherRight;
    /**
     * Parsed rights flags, filled elsewhere by FunctionRight.initFunctionRight and attached
     * through setFunctionRight; null until then.
     */
    private FunctionRight functionRight;

    public String getUserName() {
        return userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public String getPassStrings() {
        return passString;
    }

    /**
     * Falls back to "cn" when no language has been set or it was set to null, so callers always
     * get a non-null code.
     */
    public String getLanguage() {
        return language != null ? language : "cn";
    }

    public FunctionRight getFunctionRight() {
        return functionRight;
    }

    public String getCompany() {
        return company;
    }

    public String getFatherRight(){
        return fatherRight;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    /**
     * Stores into passString despite the plural accessor name; pairs with getPassStrings, not with
     * getPassWord.
     */
    public void setPassStrings(String password){
        passString = password;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setFunctionRight(FunctionRight functionRight) {
        this.functionRight = functionRight;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setFatherRight(String right){
        fatherRight = right;
    }

    public String getUserNameCN() {
        return userNameCN;
    }

    public void setUserNameCN(String userNameCN) {
        this.userNameCN = userNameCN;
    }

    public String getNowVersion() {
        return nowVersion;
    }

    public void setNowVersion(String nowVersion) {
        this.nowVersion = nowVersion;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public boolean isRemoteSwitch() {
        return remoteSwitch;
    }

    public void setRemoteSwitch(boolean remoteSwitch) {
        this.remoteSwitch = remoteSwitch;
    }

    public String getUpdateCheck() {
        return updateCheck;
    }

    public void setUpdateCheck(String updateCheck) {
        this.updateCheck = updateCheck;
    }
}
