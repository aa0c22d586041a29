/*
 * Mutable holder for app settings, user profile, label, topic, location, avatar and IM account
 * values, read and written only through paired getters and setters. No method validates, converts
 * or persists anything; each setter overwrites its field as given. Until set, the three booleans
 * read false, AppPingjia reads 0 and every String field reads null, so callers must treat null as
 * not yet loaded.
 */
package com.zaldevel.baseclass;

public class BaseAppConfig {
    /**
     * 系统设置
     */
    private boolean IfTuijian;
    private boolean IfYinsi;
    private boolean IfOpenGuide;
    private String LoginID;
    private String Guolv;
    private String Welcome;
    /**
     * Held as an int, unlike the other settings, so it reads 0 rather than null before it is set.
     */
    private int AppPingjia;
    private String DayTaobao;
    /**
     * 用户信息
     */
    private String SysID;
    private String UserName;
    private String RealName;
    private String UserRank;
    private String Birthday;
    private String Sex;
    /**
     * 用户标签
     */
    private String TheLabel;
    /**
     * 用户话题
     */
    private String TheIssue;
    /**
     * 地理 信息：城市编码(CityID)， 城市经度(CityLng)， 城市纬度(CityLat)
     */
    private String CityID, CityLng, CityLat;
    /**
     * 用户头像
     */
    private String HeadImgUrl;
    /**
     * IM帐号状态
     */
    private String IMState;
    /**
     * IM帐号密码
     */
    private String IMPassword;
    /**
     * 是否发放红包
     */
    private String IfSendWealth;

    /**
     * The boolean accessors drop the If prefix of their field, so getTuijian and setTuijian reach
     * IfTuijian; the same holds for Yinsi and OpenGuide.
     */
    public boolean getTuijian() {
        return IfTuijian;
    }

    public void setTuijian(boolean ifTuijian) {
        IfTuijian = ifTuijian;
    }

    public boolean getYinsi() {
        return IfYinsi;
    }

    public void setYinsi(boolean ifYinsi) {
        IfYinsi = ifYinsi;
    }

    public boolean getOpenGuide() {
        return IfOpenGuide;
    }

    public void setOpenGuide(boolean ifOpenGuide) {
        IfOpenGuide = ifOpenGuide;
    }

    public String getLoginID() {
        return LoginID;
    }

    public void setLoginID(String loginID) {
        LoginID = loginID;
    }

    public String getGuolv() {
        return Guolv;
    }

    public void setGuolv(String guolv) {
        Guolv = guolv;
    }

    public String getWelcome() {
        return Welcome;
    }

    public void setWelcome(String welcome) {
        Welcome = welcome;
    }

    public int getAppPingjia() {
        return AppPingjia;
    }

    public void setAppPingjia(int appPingjia) {
        AppPingjia = appPingjia;
    }

    public String getDayTaobao() {
        return DayTaobao;
    }

    public void setDayTaobao(String dayTaobao) {
        DayTaobao = dayTaobao;
    }

    public String getSysID() {
        return SysID;
    }

    public void setSysID(String sysID) {
        SysID = sysID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getRealName() {
        return RealName;
    }

    public void setRealName(String realName) {
        RealName = realName;
    }

    public String getUserRank() {
        return UserRank;
    }

    public void setUserRank(String userRank) {
        UserRank = userRank;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = birthday;
    }

    public String getSex() {
        return Sex;
    }

    public void setSex(String sex) {
        Sex = sex;
    }

    public String getTheLabel() {
        return TheLabel;
    }

    public void setTheLabel(String theLabel) {
        TheLabel = theLabel;
    }

    public String getTheIssue() {
        return TheIssue;
    }

    public void setTheIssue(String theIssue) {
        TheIssue = theIssue;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }

    /**
     * Longitude and latitude are kept as strings, so any numeric use needs parsing by the caller,
     * which must also handle null before a value is set.
     */
    public String getCityLng() {
        return CityLng;
    }

    public void setCityLng(String cityLng) {
        CityLng = cityLng;
    }

    public String getCityLat() {
        return CityLat;
    }

    public void setCityLat(String cityLat) {
        CityLat = cityLat;
    }

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    public String getIMState() {
        return IMState;
    }

    /**
     * This setter and setIMPassword assign through "this." because the parameter has the same name
     * as the field; without it the value would go to the parameter and the field would stay
     * unchanged.
     */
    public void setIMState(String IMState) {
        this.IMState = IMState;
    }

    public String getIMPassword() {
        return IMPassword;
    }

    /**
     * The password is held in a String field as given and returned unchanged by getIMPassword.
     */
    public void setIMPassword(String IMPassword) {
        this.IMPassword = IMPassword;
    }

    /**
     * IfSendWealth is a String rather than a boolean, so its getter and setter keep the If prefix
     * and callers compare text values, with null meaning unset.
     */
    public String getIfSendWealth() {
        return IfSendWealth;
    }

    public void setIfSendWealth(String ifSendWealth) {
        IfSendWealth = ifSendWealth;
    }
}
