/*
 * Requests the home-screen banner list from a fixed endpoint with no parameters. Each entry of the
 * reply's "banner_posts" array becomes an ActivityBanner inside a HomeBannerResult. A parse
 * failure prints the stack trace and still returns whatever was filled in up to that point.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Model.ActivityBanner;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHomeBannerDataOperation extends WebOperation
{
    public static class HomeBannerResult {
        public String message;
        public String result;
        public ArrayList<ActivityBanner> bannerList;
    }
    public GetHomeBannerDataOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
        return "/api/activity/queryBanner.do";
    }   

    @Override
    protected WebOperationRequestResult parseResponseString(
            Context context, String responseCode) {
        // Created before the try and returned even when parsing fails, so fields keep the values
        // set before the failing step. For example, a reply without "message" leaves result set,
        // and message and bannerList null.
        HomeBannerResult result = new HomeBannerResult();
        try {
            JSONObject jsonResult = new JSONObject(responseCode);
            result.result = jsonResult.getString("result");
            result.message = jsonResult.getString("message");
            result.bannerList = new ArrayList<ActivityBanner>();
            JSONArray bannerList = jsonResult.getJSONArray("banner_posts");
            for (int i = 0; i< bannerList.length(); i++) {
                JSONObject jsonBanner = bannerList.getJSONObject(i);
                ActivityBanner banner = new ActivityBanner();
                // All three keys are required per banner. A missing key stops the loop, but
                // banners already added stay in the list.
                banner.imageUrl = jsonBanner.getString("communityBannerImageUrl");
                banner.postId = jsonBanner.getString("postId");
                banner.title = jsonBanner.getString("postTitle");
                result.bannerList.add(banner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new WebOperationRequestResult(result);
    }
}
