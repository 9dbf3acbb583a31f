/*
 * Wraps one private SharedPreferences file named "mei_xing", with a getter and setter for each
 * key. Cached lists such as banners, recommended articles and doctors, hot courses, posts and
 * circles are stored as raw strings and read back as "[]" when absent. Every setter saves with
 * commit(), which writes synchronously on the calling thread; its boolean result is not used. The
 * guide-page and update-info keys include MXing.currentVersionCode, so each app version keeps its
 * own values.
 */
package com.galvevia.Utility;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvevia.MXing;

public class SharedPreUtility {
    /**
     * Created on first use and then reused, holding the SharedPreferences from whichever Context
     * first reached getInstance.
     */
    private static SharedPreUtility sharedPreUtility = null;

    /**
     * The constructor is public, so code can also build separate instances; they all read and
     * write the same "mei_xing" file.
     */
    public SharedPreUtility(Context context) {
        sharedPre = context.getSharedPreferences("mei_xing", Context.MODE_PRIVATE);
    }

    private SharedPreferences sharedPre;

    /**
     * Only the first call uses its context; later calls ignore theirs and return the existing
     * instance.
     */
    public static SharedPreUtility getInstance(Context context) {
        if(sharedPreUtility == null) {
            sharedPreUtility = new SharedPreUtility(context);
        }
        return sharedPreUtility;
    }

    public void setBannerCache(String data) {
        sharedPre.edit().putString("banner_data", data).commit();
    }

    public String getBannerCache() {
        // Returns "[]" when nothing has been stored; every cache getter below does the same.
        return sharedPre.getString("banner_data", "[]");
    }

    public void setRecommendedArticleCache(String data) {
        sharedPre.edit().putString("recommend_article_data", data).commit();
    }

    public String getRecommendedArticleCache() {
        return sharedPre.getString("recommend_article_data", "[]");
    }

    public void setRecommendedDoctorCache(String data) {
        sharedPre.edit().putString("recommend_doctor_data", data).commit();
    }

    public String getRecommendedDoctorCache() {
        return sharedPre.getString("recommend_doctor_data", "[]");
    }

    public void setProblemBannerCache(String data) {
        sharedPre.edit().putString("problem_banner_data", data).commit();
    }

    public String getProblemBannerCache() {
        return sharedPre.getString("problem_banner_data", "[]");
    }

    public void setHomeBannerCache(String data) {
        sharedPre.edit().putString("home_banner_data", data).commit();
    }

    public String getHomeBannerCache() {
        return sharedPre.getString("home_banner_data", "[]");
    }

    public void setHotCourseCache(String data) {
        sharedPre.edit().putString("home_hot_course", data).commit();
    }

    public String getHotCourseCache() {
        return sharedPre.getString("home_hot_course", "[]");
    }

    public void setHomePostsCache(String data) {
        sharedPre.edit().putString("home_hot_posts", data).commit();
    }

    public String getHomePostsCache() {
        return sharedPre.getString("home_hot_posts", "[]");
    }

    public void setMyCircleCache(String data) {
        sharedPre.edit().putString("my_circle_data", data).commit();
    }

    public String getMyCircleCache() {
        return sharedPre.getString("my_circle_data", "[]");
    }

    public void setHotCircleCache(String data) {
        sharedPre.edit().putString("hot_circle_data", data).commit();
    }

    public String getHotCircleCache() {
        return sharedPre.getString("hot_circle_data", "[]");
    }

    public void setDailyRequestData(String dailyRequest) {
        sharedPre.edit().putString("daily_request", dailyRequest).commit();
    }

    public String getDailyRequestData() {
        // Returns an empty string when nothing is stored, unlike the "[]" default of the list
        // caches.
        return sharedPre.getString("daily_request", "");
    }

    public void setRequestDailyDataCount(int i) {
        sharedPre.edit().putInt("request_daily_data_count", i).commit();
    }

    public int getRequestDailyDataCount() {
        // Returns 0 until setRequestDailyDataCount has stored a value.
        return sharedPre.getInt("request_daily_data_count", 0);
    }

    public void setGuidePageShowed() {
        // The key is built from the current version code, so version 12 writes
        // "guide_show_page12". After an upgrade, isGuidePageShowed returns false again until this
        // is called under the new code.
        sharedPre.edit().putBoolean("guide_show_page" + MXing.currentVersionCode, true).commit();
    }

    public boolean isGuidePageShowed() {
        return sharedPre.getBoolean("guide_show_page" + MXing.currentVersionCode, false);
    }

    public void setAppVersion(int appVersion) {
        sharedPre.edit().putInt("app_version", appVersion).commit();
    }

    public int getAppVersion() {
        // Returns 1 until a version is stored; getAppVersionName returns "1.0" in the same case.
        return sharedPre.getInt("app_version", 1);
    }

    public void setAppVersionName(String versionName) {
        sharedPre.edit().putString("app_version_name", versionName).commit();
    }

    public String getAppVersionName() {
        return sharedPre.getString("app_version_name", "1.0");
    }

    public String getUpdateInfo() {
        // Uses a per-version key like the guide flag, so info saved under an older version code is
        // not returned.
        return sharedPre.getString("update_info" + MXing.currentVersionCode , "");
    }

    public void setUpdateInfo(String updateInfo) {
        sharedPre.edit().putString("update_info" + MXing.currentVersionCode, updateInfo).commit();
    }

    public String getLastAlertDate() {
        // Empty until the new-version dialog's cancel button stores a yyyyMMdd date.
        return sharedPre.getString("last_alert_date", "");
    }

    public void setLastAlertDate(String lastAlertDate) {
        sharedPre.edit().putString("last_alert_date", lastAlertDate).commit();
    }
}
