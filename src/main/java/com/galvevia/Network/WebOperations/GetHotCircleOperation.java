/*
 * Fetches the first five hot communities for a user and maps each entry of the reply into a Circle
 * inside a HotCircleResult. The id, name and info of each community are required. The image URL,
 * subscribe flag and attention count are set only when present. Any JSONException turns the whole
 * result into null.
 */
package com.galvevia.Network.WebOperations;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvevia.MXingLog;
import com.galvevia.Model.Circle;
import com.galvevia.Network.WebOperation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetHotCircleOperation extends WebOperation
{
    public static class HotCircleResult {
        public String result;
        public String message;
        public ArrayList<Circle> circleList;
    }

    /**
     * Sent to the server as the userid query parameter.
     */
    private String userId;
    public GetHotCircleOperation(String userId, WebOperationCallback callback) {
        super(callback);
        this.userId = userId;
    }

    @Override
    public HttpMethod getMethod() {
        return HttpMethod.Get;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public String buildUrlQuery() {
        // The offset is fixed at 0 and the limit at 5, so only the first five entries are ever
        // requested. userId "42" gives
        // "/api/account/hotCommunity.do?userid=42&start_num=0&limit=5", and a null userId is
        // formatted by %s as the text "null".
        return String.format("/api/account/hotCommunity.do?userid=%s&start_num=%d&limit=%d", userId, 0, 5);
    }

    @Override
    protected WebOperationRequestResult parseResponseString(Context context,
            String responseCode) {
        MXingLog.log("result", responseCode);
        HotCircleResult result = new HotCircleResult();
        try {
            JSONObject jsonResult = new JSONObject(responseCode);
            result.result = jsonResult.getString("result");
            result.message = jsonResult.getString("message");
            result.circleList = new ArrayList<Circle>();
            // The array is read under exactly the key "commnuity". A reply that uses any other key
            // throws here and nulls the result.
            JSONArray hots = jsonResult.getJSONArray("commnuity");            
            for (int i = 0; i< hots.length(); i++) {
                JSONObject jsonHot = hots.getJSONObject(i);
                Circle hot = new Circle();
                // These three keys are required for each community. Missing optional keys leave
                // the Circle's own defaults in place.
                hot.setCircleId(jsonHot.getString("communityId"));
                hot.setCircleName(jsonHot.getString("communityName"));
                hot.setCircleInfo(jsonHot.getString("communityInfo"));
                if (jsonHot.has("communityImageUrl"))
                    hot.setCircleImageUrl(jsonHot.getString("communityImageUrl"));
                if (jsonHot.has("subscribe"))
                    hot.setIsSubscribe(jsonHot.getBoolean("subscribe"));
                if (jsonHot.has("attention"))
                    hot.setSubscribeNumber(jsonHot.getString("attention"));
                result.circleList.add(hot);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return new WebOperationRequestResult(result);
    }

}
