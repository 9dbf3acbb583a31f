/*
 * Requests a fixed activity-type endpoint and maps each entry of the reply's "banner_posts" array
 * into a HotCourse inside a HotCourseResult. A parse failure is swallowed, and whatever was filled
 * in before it is still returned.
 */
package com.galvevia.Network.WebOperations;

import android.content.Context;

import com.galvevia.Model.HotCourse;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHotCourseOperation extends WebOperation
{
    public static class HotCourseResult {
        public String message;
        public String result;
        public ArrayList<HotCourse> list;
    }

    public GetHotCourseOperation(WebOperationCallback callback) {
        super(callback);
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @Override
    public String buildUrlQuery() {
         return "/api/activity/queryActivityType.do";
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context, String responseCode) {
        // Returned even after a parse failure, because the catch below is empty. A reply without
        // "banner_posts" therefore yields an empty list instead of a null result.
        HotCourseResult result = new HotCourseResult();
        try {
            JSONObject jsonResult = new JSONObject(responseCode);
            result.result = jsonResult.getString("result");
            result.list = new ArrayList<HotCourse>();
            // Reads the same array and key names as the banner operation, but stores postId into
            // typeId.
            JSONArray newsList = jsonResult.getJSONArray("banner_posts");
            for (int i = 0; i< newsList.length(); i++) {
                JSONObject jsonNews = newsList.getJSONObject(i);
                HotCourse news = new HotCourse();
                news.imageUrl = jsonNews.getString("communityBannerImageUrl");
                news.typeId = jsonNews.getString("postId");
                news.title = jsonNews.getString("postTitle");
                result.list.add(news);
            }
        } catch (JSONException e) {
        }
        return new WebOperationRequestResult(result);
    }
}
