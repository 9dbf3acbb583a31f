/*
 * Self-check home screen with two tiles, symptoms and diseases. Each tile logs an analytics event
 * carrying the tile name and the user's login state, then opens its list screen. The back arrow is
 * hidden, and leaving by Back takes two presses within two seconds.
 */
package com.galvevia.Activities.SelfCheck;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;

import java.util.HashMap;

public class SelfCheckHomeActivity extends MXingNetworkActivity {

    /**
     * Time of the previous Back press in milliseconds; starting at 0 makes the first press only
     * show the toast.
     */
    private long lastBackTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.self_check_home_view);

        navigationBar.setTitle(getResources().getString(R.string.navi_self_check));

        navigationBar.setLeftBackViewVisibility(View.GONE);

        findViewById(R.id.symptom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The event name differs from the other home screen's, so taps from the two
                // screens are counted apart.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "ClickSymptomView");
                map.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("SelfCheckHomeClickAction", map);

                ActivityUtility.gotoSymptomListActivity(context);
            }
        });

        findViewById(R.id.disease).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "ClickDiseaseView");
                map.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("SelfCheckHomeClickAction", map);

                ActivityUtility.gotoAllDiseaseListActivity(context);
            }
        });
    }

    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();

        // A press at 5000 ms shows the toast; one at 6200 ms finishes the activity, while one at
        // 7500 ms shows the toast again and resets the timer.
        if (currentTime - lastBackTime > 2000) {
            Toast.makeText(this, R.string.backpressed_info, Toast.LENGTH_SHORT).show();
            lastBackTime = currentTime;
        } else {
            finish();
        }
    }
}
