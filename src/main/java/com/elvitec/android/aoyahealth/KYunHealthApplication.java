/*
 * Keeps the logged-in user's account, profile, devices, latest readings, guide flags and
 * page-to-page state in one private SharedPreferences file. These are exposed as getters and
 * setters over small string, boolean and long helpers. onCreate must run first, because it sets
 * the static instance and the prefs field those helpers read. getPreference and savePreference
 * open the same file from any context instead. clearLoginInfo and clearProfile remove values by
 * key lists, and getUnreadCount is the one value read from the database rather than the file.
 */
package com.elvitec.android.aoyahealth;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.utils.AppConstants;

/**
 * 应用类：保存登录用户的状态。所有值存在 SharedPreferences 中，重启后仍在。
 */
public class KYunHealthApplication extends Application {
    /**
     * Every accessor, getPreference and savePreference included, uses this one file name, so they
     * all see the same keys.
     */
    private static final String PREFS_NAME = "kyunhealth";
    /**
     * This stays null until onCreate runs, so code that runs before the application's onCreate
     * gets null from getInstance.
     */
    private static KYunHealthApplication instance;
    private static final RefWatcher refWatcher = new RefWatcher();
    /**
     * Set in onCreate; the private helpers throw NullPointerException if called before then.
     */
    private SharedPreferences prefs;

    /** 片段销毁时的内存泄漏观察（空实现） */
    public static class RefWatcher {
        public void watch(Object watchedReference) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Both fields are set before any caller can reach the instance through getInstance.
        instance = this;
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static KYunHealthApplication getInstance() {
        return instance;
    }

    public static RefWatcher getRefWatcher() {
        return refWatcher;
    }

    /**
     * Missing keys read as "", false or 0, so a caller can't tell an unset value from one saved as
     * that default.
     */
    private String get(String key) { return prefs.getString(key, ""); }
    /**
     * apply updates the in-memory values at once and writes the file in the background. Each call
     * is its own edit, so a setter that stores two keys commits them separately.
     */
    private void put(String key, String value) { prefs.edit().putString(key, value).apply(); }
    private boolean flag(String key) { return prefs.getBoolean(key, false); }
    private void flag(String key, boolean value) { prefs.edit().putBoolean(key, value).apply(); }
    private long time(String key) { return prefs.getLong(key, 0L); }
    private void time(String key, long value) { prefs.edit().putLong(key, value).apply(); }

    // 按键读写（键见 AppConstants）
    public String getPreference(Context context, String key, String defValue) {
        // Android returns the same SharedPreferences object for a name within the process, so this
        // sees values written through put. It also works before onCreate, since it doesn't touch
        // prefs.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
    public void savePreference(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    // 登录与账号
    public String getLoginUserId() { return get(AppConstants.USER_ID); }
    /**
     * The key comes from AppConstants while the other keys are literals here, and clearLoginInfo
     * removes it with the same constant.
     */
    public void setUserId(String userId) { put(AppConstants.USER_ID, userId); }
    public String getToken() { return get("token"); }
    public String getUserName() { return get("userName"); }
    /**
     * setAccount shares the "userName" key with saveLoginInfo, so whichever was called last wins.
     */
    public void setAccount(String userName, String token) { put("userName", userName); put("token", token); }
    /** 保存登陆的用户名和密码 */
    public void saveLoginInfo(String userName, String password) { put("userName", userName); put("password", password); }
    /** 帐号密码登录时为登录的帐号（手机号）；第三方与身份证登录不存帐号，为空 */
    public String getPassword() { return get("userName"); }
    /** "0" 帐号登录, "1" 第三方登录, "2" 身份证登录 */
    public String getLoginType() { return get("loginType"); }
    public void setLoginType(String loginType) { put("loginType", loginType); }
    /** "1" 需完善信息, "0" 进首页 */
    public String getIsBasicInfo() { return get("isBasicInfo"); }
    public void setIsBasicInfo(String isBasicInfo) { put("isBasicInfo", isBasicInfo); }
    public String getInfoStatus() { return get("infoStatus"); }
    public boolean isAccountDeleted() { return flag("accountDeleted"); }
    public void setAccountDeleted(boolean deleted) { flag("accountDeleted", deleted); }
    public void setProfileCache(String profile) { put("profileCache", profile); }

    /** 退出登录。没有即时通讯服务需要断开，直接回调成功 */
    public void logout(boolean unbindDeviceToken, EMCallBack callback) {
        // onSuccess is called at once on the caller's thread. Nothing stored is cleared here; that
        // is the job of clearLoginInfo and clearProfile.
        callback.onSuccess();
    }

    /** 清除登录状态（保留用户名供下次登录） */
    public void clearLoginInfo() {
        // One edit removes these keys together. userName, the profile, device settings and flags
        // stay, and clearProfile removes the profile.
        prefs.edit().remove(AppConstants.USER_ID).remove("token").remove("password").remove("loginType")
                .remove("isBasicInfo").apply();
    }

    /** 清除个人资料 */
    public void clearProfile() {
        SharedPreferences.Editor editor = prefs.edit();
        // This list must name every key the profile setters write, by the stored names
        // (securityId, identityCard, mobile), not the getter names. A profile key missing here
        // survives clearProfile.
        for (String key : new String[]{"avatar", "gender", "birthday", "height", "weight", "isVip", "securityId",
                "nickName", "email", "identityCard", "realName", "mobile", "groupNumber", "point", "collect"}) {
            editor.remove(key);
        }
        editor.apply();
    }

    // 个人资料
    public String getAvatar() { return get("avatar"); }
    public void setAvatar(String avatar) { put("avatar", avatar); }
    public void setGenderAndBirthday(String gender, String birthday) { put("gender", gender); put("birthday", birthday); }
    public String getGender() { return get("gender"); }
    public String getBirthday() { return get("birthday"); }
    public String getHeight() { return get("height"); }
    public void setHeight(String height) { put("height", height); }
    public String getWeight() { return get("weight"); }
    public void setWeight(String weight) { put("weight", weight); }
    /** "0" 表示 VIP */
    public String getIsVip() { return get("isVip"); }
    public void setIsVip(String isVip) { put("isVip", isVip); }
    public String getSecurityNum() { return get("securityId"); }
    public void setSecurityId(String securityId) { put("securityId", securityId); }
    public String getNickName() { return get("nickName"); }
    public void setNickName(String nickName) { put("nickName", nickName); }
    public String getEmail() { return get("email"); }
    public void setEmail(String email) { put("email", email); }
    public String getIdNum() { return get("identityCard"); }
    public void setIdentityCard(String identityCard) { put("identityCard", identityCard); }
    public String getRealName() { return get("realName"); }
    public void setRealName(String realName) { put("realName", realName); }
    public String getPhoneNum() { return get("mobile"); }
    public void setMobile(String mobile) { put("mobile", mobile); }
    public String getGroupNumber() { return get("groupNumber"); }
    public void setGroupNumber(String groupNumber) { put("groupNumber", groupNumber); }
    public String getPoint() { return get("point"); }
    public void setPoint(String point) { put("point", point); }
    public String getCollect() { return get("collect"); }
    public void setCollect(String collect) { put("collect", collect); }

    /** 当前用户的未读消息数 */
    public int getUnreadCount() {
        // Queries the database with the stored user id, which is "" when nobody is logged in.
        return DataBaseManager.getInstance().getUnreadNotiMessageCount(getLoginUserId());
    }

    // 版本更新
    public String getUpdateContent() { return get("updateContent"); }
    public void setUpdateContent(String content) { put("updateContent", content); }
    public String getUpdateForce() { return get("updateForce"); }
    public void setUpdateForce(String force) { put("updateForce", force); }
    /** "0" 表示有新版本 */
    public String getUpdateHasNew() { return get("updateHasNew"); }
    public void setUpdateHasNew(String hasNew) { put("updateHasNew", hasNew); }
    public String getUpdateUrl() { return get("updateUrl"); }
    public void setUpdateUrl(String url) { put("updateUrl", url); }
    public String getStartupFlag() { return get("startupFlag"); }
    public void setStartupFlag(String startupFlag) { put("startupFlag", startupFlag); }
    public String getLoadingInfo() { return get("loadingInfo"); }
    /**
     * Stored as an int, reading 0 until a version code is first saved.
     */
    public int getSavedVersionCode() { return prefs.getInt("versionCode", 0); }
    public void setSavedVersionCode(int versionCode) { prefs.edit().putInt("versionCode", versionCode).apply(); }

    // 设备与手环
    /** 计步来源："PEDOMETER" 为手机计步，否则为绑定的设备 */
    public String getDeviceType() { return get("deviceType"); }
    public void setDeviceType(String deviceType) { put("deviceType", deviceType); }
    /**
     * Both this getter and setClingBand use the key "clingBand".
     */
    public boolean isClingBound() { return flag("clingBand"); }
    public void setClingBand(boolean cling) { flag("clingBand", cling); }
    public void setClingDeviceId(String deviceId) { put("clingDeviceId", deviceId); }
    public String getBandAddress() { return get("bandAddress"); }
    public void setBandAddress(String address) { put("bandAddress", address); }
    public void setBindRequired(boolean required) { flag("bindRequired", required); }
    public void setPedometerData(String data) { put("pedometerData", data); }
    /**
     * The step count goes through the long helpers, so it reads 0 until first saved.
     */
    public long getLastStepCount() { return time("lastStepCount"); }
    public void setLastStepCount(long steps) { time("lastStepCount", steps); }
    public String getStepGoal() { return get("stepGoal"); }
    /**
     * Writes the same "stepGoal" key that getStepGoal reads.
     */
    public void setRunGoal(String goal) { put("stepGoal", goal); }
    public String getSleepGoal() { return get("sleepGoal"); }
    public void setSleepGoal(String goal) { put("sleepGoal", goal); }
    public void setGoalChanged(boolean changed) { flag("goalChanged", changed); }
    public void setHistoryFromDevice(boolean fromDevice) { flag("historyFromDevice", fromDevice); }

    // 最近一次测量
    public void setSpo2(String spo2) { put("spo2", spo2); }
    public void setPr(String pr) { put("pr", pr); }
    public void setPi(String pi) { put("pi", pi); }
    /**
     * The plain keys (spo2, pr, pi) and the last-prefixed keys are separate entries, so setting
     * one doesn't change the other.
     */
    public String getLastSpo2() { return get("lastSpo2"); }
    public void setLastSpo2(String spo2) { put("lastSpo2", spo2); }
    public String getLastPr() { return get("lastPr"); }
    public void setLastPr(String pr) { put("lastPr", pr); }
    public String getLastPi() { return get("lastPi"); }
    public void setLastPi(String pi) { put("lastPi", pi); }
    public void setHighPress(String highPress) { put("highPress", highPress); }
    public void setLowPress(String lowPress) { put("lowPress", lowPress); }
    public void setPulse(String pulse) { put("pulse", pulse); }
    public void setBloodSugar(String bloodSugar) { put("bloodSugar", bloodSugar); }
    public void setEmptyBloodSugar(String bloodSugar) { put("emptyBloodSugar", bloodSugar); }
    public void setUricAcid(String uricAcid) { put("uricAcid", uricAcid); }
    public String getLastUricAcid() { return get("lastUricAcid"); }
    public void setLastUricAcid(String uricAcid) { put("lastUricAcid", uricAcid); }
    public String getLastWeight() { return get("lastWeight"); }
    public void setLastWeight(String weight) { put("lastWeight", weight); }
    public String getHeartRateDesc() { return get("heartRateDesc"); }
    public void setHeartRateDesc(String desc) { put("heartRateDesc", desc); }
    public void setEcgResult(String result) { put("ecgResult", result); }
    public void setType(String type) { put("type", type); }

    // 引导页、评分与各类标记
    public boolean isFirstLaunch() { return prefs.getBoolean("firstLaunch", true); }
    /**
     * Unlike the other flags, firstLaunch reads true when unset, so a fresh install counts as a
     * first launch until false is stored here.
     */
    public void setFirstLaunch(boolean firstLaunch) { flag("firstLaunch", firstLaunch); }
    public boolean isHelpShown() { return flag("sportHelp"); }
    public boolean hasShownSleepHelp() { return flag("sleepHelp"); }
    public boolean isGuideShown() { return flag("everydayGuide"); }
    public boolean isHealthPlanHelpShown() { return flag("healthPlanHelp"); }
    public boolean isScoreGuideShown() { return flag("scoreGuide"); }
    public boolean isTestGuideShown() { return flag("testGuide"); }
    public boolean isPersonCenterGuideShown() { return flag("personCenterGuide"); }
    /**
     * Each of these setters writes the key its matching getter above reads, for example sportHelp
     * for isHelpShown and everydayGuide for isGuideShown.
     */
    public void setHelpShown(boolean shown) { flag("sportHelp", shown); }
    public void setShownSleepHelp(boolean shown) { flag("sleepHelp", shown); }
    public void setGuideShown(boolean shown) { flag("everydayGuide", shown); }
    public void setHealthPlanHelpShown(boolean shown) { flag("healthPlanHelp", shown); }
    public void setScoreGuideShown(boolean shown) { flag("scoreGuide", shown); }
    public void setTestGuideShown(boolean shown) { flag("testGuide", shown); }
    public void setPersonCenterGuideShown(boolean shown) { flag("personCenterGuide", shown); }
    public void setHomeGuideFlag(boolean shown) { flag("homeGuide", shown); }
    public boolean isRatingPrompted() { return flag("ratingPrompted"); }
    public void setRatingPrompted(boolean prompted) { flag("ratingPrompted", prompted); }
    public boolean isFirstLaunchRecorded() { return flag("firstLaunchRecorded"); }
    public void setFirstLaunchRecorded(boolean recorded) { flag("firstLaunchRecorded", recorded); }
    /**
     * Times are stored in epoch milliseconds as passed in, and 0 means never stored.
     */
    public long getFirstLaunchTime() { return time("firstLaunchTime"); }
    public void setFirstLaunchTime(long millis) { time("firstLaunchTime", millis); }
    public long getSplashUpdateTime() { return time("splashUpdateTime"); }
    public void setSplashUpdateTime(long millis) { time("splashUpdateTime", millis); }
    public void setAssessed(boolean assessed) { flag("assessed", assessed); }
    public boolean isHealthPlanChanged() { return flag("healthPlanChanged"); }
    public void setHealthPlanChanged(boolean changed) { flag("healthPlanChanged", changed); }
    public boolean isRecipeCollectChanged() { return flag("recipeCollectChanged"); }
    public void setRecipeCollectChanged(boolean changed) { flag("recipeCollectChanged", changed); }
    public void setPushServiceChecked(boolean checked) { flag("pushServiceChecked", checked); }
    public void setNotLoggedInFlag(boolean value) { flag("notLoggedIn", value); }
    public void setOnlineOrderFlag(boolean value) { flag("onlineOrder", value); }
    public void setArrivalOrderFlag(boolean value) { flag("arrivalOrder", value); }
    public void setInServiceOrderFlag(boolean value) { flag("inServiceOrder", value); }
    public void setUnpaidOrderFlag(boolean value) { flag("unpaidOrder", value); }
    public void setCompletedOrderFlag(boolean value) { flag("completedOrder", value); }
    public void setOrderTabFlag(boolean value) { flag("orderTab", value); }
    public void setDispatchOrderFlag(boolean value) { flag("dispatchOrder", value); }
    public void setNewMessageFlag(boolean value) { flag("newMessage", value); }

    // 页面间传递的状态
    /** "yes"/"no" */
    public String getRecipeSearchFlag() { return get("recipeSearchFlag"); }
    /**
     * Stored as the text "yes" or "no", not as a boolean, so a missing value reads "" and matches
     * neither.
     */
    public void setRecipeSearchFlag(String flag) { put("recipeSearchFlag", flag); }
    public String getCategoryId() { return get("categoryId"); }
    public void setCategoryId(String categoryId) { put("categoryId", categoryId); }
    public String getDefaultKeyword() { return get("defaultKeyword"); }
    public void setDefaultKeyword(String keyword) { put("defaultKeyword", keyword); }
    public String getSearchKeywords() { return get("searchKeywords"); }
    public void setSearchKeywords(String keywords) { put("searchKeywords", keywords); }
    /** 收藏页编辑状态，"1" 为编辑（可删除） */
    public String getEditState() { return get("editState"); }
    /**
     * Stored as text, so an unset state reads "", which is neither "1" nor any other state.
     */
    public void setEditState(String state) { put("editState", state); }
    public void setSelectState(String state) { put("selectState", state); }
}
