/*
 * Collects the server endpoint paths, web page addresses, request header names and the shared
 * request header map used by the app's network code. Most entries are relative paths meant to
 * follow the API base address. The rest are complete page addresses for charts, help articles and
 * surveys. Chart addresses end with "?userId=", so the user id is appended as the query value. The
 * class also keeps one static, mutable header map: putAuthHeaders fills it from a given auth code
 * and version, and getAuthHeaders fills it lazily from the application's stored token when no auth
 * code is present, then returns it.
 */
package com.elvitec.android.aoyahealth;

import android.os.Build;
import android.text.TextUtils;

import com.elvitec.android.aoyahealth.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static members, so nothing here needs an instance.
 */
public class ApiConstants {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Relative paths here start with a slash and carry no host, and API_URL ends without one, so
     * joining the two by plain concatenation puts exactly one slash between them.
     */
    public static final String HBA1C_PATH = "/hbA1c";

    public static final String DISCOVERY_PATH = "/discovery";

    public static final String NEWS_TYPE_PATH

            = "/discovery/news/type";
    public static final String RECIPE_CATEGORY_PATH = "/discovery/recipe/category";

    public static final String RECIPE_SUGGEST_PATH = "/discovery/recipe/suggest";

    public static final String RECIPE_PATH = "/discovery/recipe";

    public static final String RECIPE_SEARCH_PATH = "/discovery/recipe/search";

    public static final String BLOOD_SUGAR_MANUAL_PATH = "/bloodSugar/manual";

    public static final String BLOOD_SUGAR_DEVICE_PATH = "/bloodSugar/device";

    /**
     * Ends with a slash so an appended segment becomes its own path element; for example,
     * appending "7" gives "/discovery/news/collect/7". NEWS_COLLECT_BASE_PATH below is the same
     * path without the trailing slash.
     */
    public static final String NEWS_COLLECT_PATH

            = "/discovery/news/collect/";
    public static final String NEWS_COLLECT_CANCEL_PATH

            = "/discovery/news/collect/cancel/";

    public static final String RECIPE_COLLECT_PATH = "/discovery/recipe/collect/";

    public static final String RECIPE_COLLECT_CANCEL_PATH = "/discovery/recipe/collect/cancel/";

    /**
     * Is a prefix of NEWS_COLLECT_PATH, NEWS_COLLECT_CANCEL_PATH and NEWS_IS_COLLECTED_PATH, and
     * ends with a slash for an appended segment.
     */
    public static final String NEWS_PATH

            = "/discovery/news/";

    public static final String BLOOD_PRESSURE_MANUAL_PATH = "/bloodPressure/manual";
    public static final String BLOOD_PRESSURE_DEVICE_PATH = "/bloodPressure/device";
    /**
     * The isCollected paths have no trailing slash, unlike the collect and cancel paths above.
     */
    public static final String RECIPE_IS_COLLECTED_PATH = "/discovery/recipe/isCollected";
    public static final String NEWS_IS_COLLECTED_PATH

            = "/discovery/news/isCollected";

    /**
     * Appending a user id fills the query value directly; for example, BLOOD_LIPID_DAY_URL + "42"
     * ends in "bloodLipidDay.html?userId=42". Any further parameter needs its own leading "&".
     */
    public static final String BLOOD_LIPID_DAY_URL = "https://www.healthapp.example/charts/bloodLipidDay.html?userId=";
    public static final String BLOOD_LIPID_WEEK_URL = "https://www.healthapp.example/charts/bloodLipidWeek.html?userId=";
    public static final String BLOOD_LIPID_MONTH_URL = "https://www.healthapp.example/charts/bloodLipidMonth.html?userId=";

    /**
     * The day, week and month variants differ only in the page name, and the chart groups below
     * follow the same pattern.
     */
    public static final String BLOOD_PRESS_DAY_URL = "https://www.healthapp.example/charts/bloodPressDay.html?userId=";
    public static final String BLOOD_PRESS_WEEK_URL = "https://www.healthapp.example/charts/bloodPressWeek.html?userId=";
    public static final String BLOOD_PRESS_MONTH_URL = "https://www.healthapp.example/charts/bloodPressMonth.html?userId=";

    public static final String BLOOD_SUGAR_DAY_URL = "https://www.healthapp.example/charts/bloodSugarDay.html?userId=";
    /**
     * Is the host part shared by the chart addresses, but those addresses repeat it literally
     * rather than building on this constant, so changing the host means editing each of them.
     */
    public static final String SITE_URL = "https://www.healthapp.example";

    public static final String PHYSICAL_REPORT_PATH = "/report/physical";

    /**
     * Built by compile-time concatenation as "/report/physical/check".
     */
    public static final String PHYSICAL_REPORT_CHECK_PATH = PHYSICAL_REPORT_PATH + "/check";

    /**
     * Evaluates to "/report/physical/delete/", with a trailing slash for an appended segment.
     */
    public static final String PHYSICAL_REPORT_DELETE_PATH = PHYSICAL_REPORT_PATH + "/delete/";

    /**
     * Concatenated at compile time to "/discovery/news/collect", which is NEWS_COLLECT_PATH
     * without its trailing slash.
     */
    public static final String NEWS_COLLECT_BASE_PATH
            = DISCOVERY_PATH
            + "/news"
            + "/collect";

    public static final String RECIPE_COLLECT_BASE_PATH
            = "/recipe/collect";

    public static final String RECIPE_COLLECT_CANCEL_BASE_PATH
            = "/recipe/collect/cancel/";

    public static final String BLOOD_OXYGEN_DAY_URL = "https://www.healthapp.example/charts/bloodOxygenDay.html?userId=";
    public static final String BLOOD_OXYGEN_WEEK_URL = "https://www.healthapp.example/charts/bloodOxygenWeek.html?userId=";
    public static final String BLOOD_OXYGEN_MONTH_URL = "https://www.healthapp.example/charts/bloodOxygenMonth.html?userId=";

    public static final String URIC_ACID_DAY_URL = "https://www.healthapp.example/charts/uricAcidDay.html?userId=";
    public static final String URIC_ACID_WEEK_URL = "https://www.healthapp.example/charts/uricAcidWeek.html?userId=";
    public static final String URIC_ACID_MONTH_URL = "https://www.healthapp.example/charts/uricAcidMonth.html?userId=";

    public static final String WAISTLINE_DAY_URL = "https://www.healthapp.example/charts/waistlineDay.html?userId=";
    public static final String WAISTLINE_WEEK_URL = "https://www.healthapp.example/charts/waistlineWeek.html?userId=";
    public static final String WAISTLINE_MONTH_URL = "https://www.healthapp.example/charts/waistlineMonth.html?userId=";

    public static final String TEMPERATURE_DAY_URL = "https://www.healthapp.example/charts/temperatureDay.html?userId=";
    public static final String TEMPERATURE_WEEK_URL = "https://www.healthapp.example/charts/temperatureWeek.html?userId=";
    public static final String TEMPERATURE_MONTH_URL = "https://www.healthapp.example/charts/temperatureMonth.html?userId=";

    /**
     * Help pages come from a separate content host, and each address already ends in the article
     * number, so nothing is appended to them.
     */
    public static final String HELP_ARTICLE_4_URL = "http://cms.healthapp.example/front/help/article/4";
    public static final String HELP_ARTICLE_2_URL = "http://cms.healthapp.example/front/help/article/2";
    public static final String HELP_ARTICLE_1_URL = "http://cms.healthapp.example/front/help/article/1";
    public static final String HELP_ARTICLE_6_URL = "http://cms.healthapp.example/front/help/article/6";

    public static final String HELP_ARTICLE_6_SECOND_URL = "http://cms.healthapp.example/front/help/article/6";
    public static final String HELP_ARTICLE_5_URL = "http://cms.healthapp.example/front/help/article/5";
    public static final String HELP_ARTICLE_3_URL = "http://cms.healthapp.example/front/help/article/3";
    public static final String HELP_ARTICLE_11_URL = "http://cms.healthapp.example/front/help/article/11";





    public static final String BLOOD_SUGAR_WEEK_URL = "https://www.healthapp.example/charts/bloodSugarWeek.html?userId=";
    public static final String BLOOD_SUGAR_MONTH_URL = "https://www.healthapp.example/charts/bloodSugarMonth.html?userId=";
    public static final String SPORT_DAY_URL = "https://www.healthapp.example/charts/sportDay.html?userId=";
    public static final String SPORT_WEEK_URL = "https://www.healthapp.example/charts/sportWeek.html?userId=";
    public static final String SPORT_MONTH_URL = "https://www.healthapp.example/charts/sportMonth.html?userId=";
    public static final String HBA1C_DAY_URL = "https://www.healthapp.example/charts/hbA1cDay.html?userId=";
    public static final String HBA1C_WEEK_URL = "https://www.healthapp.example/charts/hbA1cWeek.html?userId=";
    public static final String HBA1C_MONTH_URL = "https://www.healthapp.example/charts/hbA1cMonth.html?userId=";

    public static final String SLEEP_DAY_URL = "https://www.healthapp.example/charts/sleepDay.html?userId=";
    public static final String SLEEP_WEEK_URL = "https://www.healthapp.example/charts/sleepWeek.html?userId=";
    public static final String SLEEP_MONTH_URL = "https://www.healthapp.example/charts/sleepMonth.html?userId=";

    /**
     * The five weight chart groups differ only by the digit 1 to 5 in the page name, and each
     * group has a day, a week and a month page.
     */
    public static final String WEIGHT_DAY1_URL = "https://www.healthapp.example/charts/weightDay1.html?userId=";
    public static final String WEIGHT_WEEK1_URL = "https://www.healthapp.example/charts/weightWeek1.html?userId=";
    public static final String WEIGHT_MONTH1_URL = "https://www.healthapp.example/charts/weightMonth1.html?userId=";

    public static final String WEIGHT_DAY2_URL = "https://www.healthapp.example/charts/weightDay2.html?userId=";
    public static final String WEIGHT_WEEK2_URL = "https://www.healthapp.example/charts/weightWeek2.html?userId=";
    public static final String WEIGHT_MONTH2_URL = "https://www.healthapp.example/charts/weightMonth2.html?userId=";

    public static final String WEIGHT_DAY3_URL = "https://www.healthapp.example/charts/weightDay3.html?userId=";
    public static final String WEIGHT_WEEK3_URL = "https://www.healthapp.example/charts/weightWeek3.html?userId=";
    public static final String WEIGHT_MONTH3_URL = "https://www.healthapp.example/charts/weightMonth3.html?userId=";

    public static final String WEIGHT_DAY4_URL = "https://www.healthapp.example/charts/weightDay4.html?userId=";
    public static final String WEIGHT_WEEK4_URL = "https://www.healthapp.example/charts/weightWeek4.html?userId=";
    public static final String WEIGHT_MONTH4_URL = "https://www.healthapp.example/charts/weightMonth4.html?userId=";

    public static final String WEIGHT_DAY5_URL = "https://www.healthapp.example/charts/weightDay5.html?userId=";
    public static final String WEIGHT_WEEK5_URL = "https://www.healthapp.example/charts/weightWeek5.html?userId=";
    public static final String WEIGHT_MONTH5_URL = "https://www.healthapp.example/charts/weightMonth5.html?userId=";

    /**
     * Is a separate host with no path and no trailing slash.
     */
    public static final String STATIC_URL = "https://s.healthapp.example";

    public static final String HELP_ARTICLE_12_URL = "http://cms.healthapp.example/front/help/article/12";
    public static final String HELP_ARTICLE_13_URL = "http://cms.healthapp.example/front/help/article/13";
    public static final String HELP_ARTICLE_14_URL = "http://cms.healthapp.example/front/help/article/14";
    public static final String CARE_PROCESS_PAGE_URL = "http://www.healthapp.example/pages/html/care/careprocess.html";
    public static final String HELP_ARTICLE_10_URL = "http://cms.healthapp.example/front/help/article/10";
    public static final String KNOWLEDGE_PAGE_URL = "http://www.healthapp.example/pages/html/knowledge/other/07005.html";
    public static final String MOBILE_SERVICE_TERMS_URL = "http://www.healthapp.example/pages/user/yunnanMobileServiceTerms.html";
    public static final String HELP_ARTICLE_15_URL = "https://cms.healthapp.example/front/help/article/15";
    public static final String MEDICAL_RECORD_LIST_PATH = "/rest/medicalRecord/list";

    public static final String RECIPE_INDEX_URL = "https://www.healthapp.example/sys/recipe/index?userId=";

    public static final String SLEEP_HEART_RATE_URL = "https://www.healthapp.example/charts/sleepHeartRate.html?userId=";
    public static final String HEART_RATE_LITE_URL = "https://www.healthapp.example/charts/heartRateLite.html?userId=";
    public static final String HEART_RATE_URL = "https://www.healthapp.example/charts/heartRate.html?userId=";

    public static final String HEART_RATE_HISTORY_PATH = "/heartRate/history";
    /**
     * Ends with a bare "?", so the appended text must be a complete query string such as
     * "a=1&b=2". SELF_TEST_PHY_NOTICE_URL below uses the same pattern.
     */
    public static final String RESERVATION_HOME_URL = "https://www.healthapp.example/reservation/home.html?";

    public static final String PRIVATE_DOCTOR_INFO_PATH = "/rest/doctor/getPrivateDoctorHxInfo";
    public static final String ECG_DEVICE_PATH = "/ecg/device";
    public static final String ECG_HISTORY_PATH = "/ecg/history";
    /**
     * Ends with a slash so a record identifier can follow directly.
     */
    public static final String ECG_HISTORY_DELETE_PATH = "/ecg/history/delete/";

    public static final String DEVICE_BINDING_PATH = "/device/binding/";

    public static final String SELF_TEST_SURVEY_URL = "https://www.healthapp.example/survey/self-test/survey.html?userId=";
    public static final String SELF_TEST_ITEM_LIST_URL = "https://www.healthapp.example/survey/self-test/itemList.html?userId=";
    public static final String SELF_TEST_PHY_NOTICE_URL = "https://www.healthapp.example/survey/self-test/phyNotice.html?";

    public static final String MIMC_QUERY_ON_COUNT_PATH = "/rest/mimc/queryOnCount";

    /**
     * Is the base address for the relative paths. It carries no trailing slash, and every path
     * constant in this class starts with one.
     */
    public static final String API_URL = "https://www.healthapp.example/api";
    /**
     * Is a ready-made "key=value" pair without a leading "?" or "&", so the caller supplies the
     * separator.
     */
    public static final String TENANT_PARAM = "tenant=yunnan";
    /**
     * Is kept as a string rather than an int, and matches the default https port.
     */
    public static final String PORT = "443";

    /**
     * AuthCode and deviceModel are header names filled by putAuthHeaders and getAuthHeaders.
     * HEADER_VALUE_APP_KEY, by contrast, is a value, not a name.
     */
    public static final String HEADER_KEY_AUTHCODE = "AuthCode";
    public static final String HEADER_KEY_DEVICE_MODEL = "deviceModel";
    public static final String HEADER_VALUE_APP_KEY = "healthapp";

    public final static String WELCOMED_KEY = "IS_WELCOMED";
    /**
     * Is the single process-wide header map. It is public and non-final, so any code can modify or
     * replace it. getAuthHeaders returns this same instance, and it is a plain HashMap with no
     * synchronization.
     */
    public static Map<String,String> HEADERS= new HashMap<>();

    public static final String OPEN_CONNECT_PATH = "/user/openConnect";

    //身份证登录
    public static final String ID_CARD_LOGIN_PATH = "/user/login/Idcard";

    public static final String LOGIN_PATH = "/user/login";

    public static final String DEVICE_BOUND_PATH = "/device/bound/";

    /**
     * Overwrites both headers unconditionally, replacing whatever an earlier call or
     * getAuthHeaders stored. A null or empty authCode is stored as given, and the next
     * getAuthHeaders call then refills it from the application token.
     */
    public static void putAuthHeaders(String authCode,String ver) {
        /**
         * 鉴权码压入请求头中
         */
        HEADERS.put(HEADER_KEY_AUTHCODE, authCode);
        // Example: with model "X1", SDK level 28 and ver "3.2", the value is "X1 Android28 v3.2";
        // there is no space between "Android" and the level.
        HEADERS.put(HEADER_KEY_DEVICE_MODEL,Build.MODEL + " Android" + Build.VERSION.SDK_INT +" v"+ ver);
    }
    /**
     * Works lazily. When AuthCode is missing, null or empty, it reads the token from the
     * application singleton and the version name from AppUtils; otherwise the map is returned
     * untouched. Once a non-empty AuthCode is stored, later token changes reach the map only
     * through putAuthHeaders.
     */
    public static Map<String,String> getAuthHeaders() {
        /**
         * 鉴权码压入请求头中
         */
        if (TextUtils.isEmpty(HEADERS.get(HEADER_KEY_AUTHCODE))) {
            // If getToken yields null or empty, that value is stored anyway, and the next call
            // tries again.
            HEADERS.put(HEADER_KEY_AUTHCODE, KYunHealthApplication.getInstance().getToken());
            // Uses the same device string format as putAuthHeaders, with the installed version
            // name in place of ver.
            HEADERS.put(HEADER_KEY_DEVICE_MODEL, Build.MODEL + " Android" + Build.VERSION.SDK_INT + " v" + AppUtils.getVersionName(KYunHealthApplication.getInstance()));
        }
        // Returns the shared map itself, not a copy, so a caller that modifies it changes what
        // every later caller of getAuthHeaders receives.
        return ApiConstants.HEADERS;
    }

    //版本更新
    public static final String VERSION_USER_PATH = "/version/user";

    //启动页
    public static final String SPLASH_PATH = "/splash";

    //短信验证码
    public static final String SMS_SEND_PATH = "/sms/send";

    //用户 添加新用户 删除用户 修改用户
    public static final String USER_PATH = "/user";

    //修改密码
    public static final String PASSWORD_NEW_PATH = "/user/password/new";

    //首页个人中心
    public static final String HOME_NEW_PATH = "/home/new/";

    //首页从健康评估过来
    public static final String HOME_NEW_FROM_ST_PATH = "/home/newFromST/";

    public static final String VIP_IS_NEW_PATH = "/rest/vip/isVipNew";

    //首页评估报告
    public static final String HOME_EVALUATION_PATH = "/home/evaluation/";

    //首页检测报告
    public static final String HOME_DETECTION_PATH = "/home/detection/";

    public static final String TENANT_DOCTOR_LIST_PATH = "/rest/doctor/tenantDoctorList";

    //心理测评列表
    public static final String HOME_MENTAL_TEST_PATH= "/home/mentalTest/";

}
