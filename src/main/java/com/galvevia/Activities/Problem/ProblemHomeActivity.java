/*
 * Runs the consultation home screen: a large ask button, a link to history, and a strip that
 * rotates through doctor messages read from the saved daily request. initBottomGalleryView parses
 * the "doctormsg" array on a background thread. It then shows the first step on the main thread
 * and starts a single-thread scheduler. Each ScrollTask tick posts a message to handler, which
 * calls updateGalleryView on the main thread, because the scheduler thread must not touch views.
 * onResume starts a new scheduler once data exists and onPause shuts it down, and both the ask and
 * history actions pass through a login screen first when the user is logged out.
 */
package com.galvevia.Activities.Problem;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvevia.Activities.Base.MXingNetworkActivity;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Manager.DailyRequestManager;
import com.galvevia.Model.ProblemGalleryNews;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.ActivityUtility;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.View.WebImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProblemHomeActivity extends MXingNetworkActivity {
    /**
     * Used with TimeUnit.MILLISECONDS for both the first delay and the period, so the strip turns
     * every 3000 ms, three seconds.
     */
    private static final int GALLERY_PERIOD_TIME_SECONDS = 3000;
    private static final int ACTIVITY_REQCODE_ASK_PROBLEM = 1;
    private static final int ACTIVITY_REQCODE_HISTORY = 2;
    /**
     * Static, so the rotation index is shared by every instance and kept when the activity is
     * recreated; updateGalleryView wraps it back to 0 at the list size.
     */
    private static int currenPostion = 0;

    private ArrayList<ProblemGalleryNews> newsList;

    private View newsTopInfoView;
    private WebImageView docTopAvatar;
    private TextView infoTopView;

    private View newsBottomInfoView;
    private WebImageView docBottomAvatar;
    private TextView infoBottomView;

    private RelativeLayout askProblemView;
    private RelativeLayout topInfoView;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Created while the activity is constructed on the main thread, so runnables the loader thread
     * posts to it run on the main thread.
     */
    private Handler getDataHandler = new Handler();

    private long lastBackTime;

    public ProblemHomeActivity() {
        lastBackTime = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.problem_home_view);
        navigationBar.setTitle(getResources().getString(R.string.navi_problem));
        navigationBar.setLeftBackViewVisibility(View.GONE);
        navigationBar.setRightButton(getResources().getString(R.string.navi_problem_history), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoHistory();
            }
        });

        newsTopInfoView = findViewById(R.id.news_top_view);
        docTopAvatar = (WebImageView)findViewById(R.id.avatar_top);
        infoTopView = (TextView)findViewById(R.id.info_top);

        newsBottomInfoView = findViewById(R.id.news_bottom_view);
        docBottomAvatar = (WebImageView)findViewById(R.id.avatar_bottom);
        infoBottomView = (TextView)findViewById(R.id.info_bottom);

        findViewById(R.id.ask_problem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askProblem();
            }
        });

        this.askProblemView = (RelativeLayout)findViewById(R.id.ask_problem);
        this.topInfoView = (RelativeLayout)findViewById(R.id.top_info_view);
        // Sizes both views as squares from the screen width. At 1080 pixels the ask button becomes
        // 648 and the top info view 864. A width of 0 or less keeps the layout's own sizes.
        int screenWidth = DeviceUtility.getInstance(context).getScreenWidth();
        if (screenWidth > 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)askProblemView.getLayoutParams();
            lp.width =  (screenWidth*3/5);
            lp.height = (screenWidth*3/5);
            askProblemView.setLayoutParams(lp);
            RelativeLayout.LayoutParams lpTop = (RelativeLayout.LayoutParams)topInfoView.getLayoutParams();
            lpTop.width =  (screenWidth*4/5);
            lpTop.height = (screenWidth*4/5);
            topInfoView.setLayoutParams(lpTop);
        }


        // Tapping the message strip only records an analytics event with the login state; it opens
        // nothing.
        findViewById(R.id.news_top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String,String> hashMap = new HashMap<String, String>();
                hashMap.put("action", "clickBottomGaleryView");
                hashMap.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
                FlurryAgent.logEvent("ProblemHomeClickAction", hashMap);
            }
        });

        initBottomGalleryView();

    }

    private void initBottomGalleryView(){
        // getGalleryNewsData assigns newsList before the post, so updateGalleryView on the main
        // thread sees the parsed list.
        Thread thread=new Thread(){
            @Override
            public void run() {
                ProblemHomeActivity.this.getGalleryNewsData();
                getDataHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ProblemHomeActivity.this.updateGalleryView();
                        // onResume has already started the scheduler when this thread filled newsList
                        // before the first resume; a second one would turn the messages twice a period.
                        if (scheduledExecutorService == null) {
                            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), GALLERY_PERIOD_TIME_SECONDS, ProblemHomeActivity.GALLERY_PERIOD_TIME_SECONDS, TimeUnit.MILLISECONDS);
                        }

                    }
                });
            }
        };

        thread.start();
    }


    /**
     * Runs on the main thread, so every scheduler tick updates the views there; the message itself
     * carries no data.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            updateGalleryView();
        }
    };


    /**
     * Runs on the scheduler's thread and only posts a message, keeping view work off that thread.
     */
    private class ScrollTask implements Runnable
    {
        public void run() {
            handler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Advances the index by one, wrapping at the list size. The previous item then slides out to
     * the left in the bottom view while the current item slides in from the right in the top view.
     * With three items and the index at 2, it becomes 3 and wraps to 0, so the bottom shows item 2
     * and the top shows item 0.
     */
    private void updateGalleryView(){
        if (newsList != null && newsList.size()>1){
            currenPostion++;
            if (currenPostion >= newsList.size()){
                currenPostion = 0;
            }
            ProblemGalleryNews bottomNews;
            // Index 0 takes the last item as the previous one, so the bottom view wraps as well.
            if (currenPostion > 0){
                bottomNews = newsList.get(currenPostion-1);
            }
            else{
                bottomNews = newsList.get(newsList.size()-1);
            }

            // The default avatar is set first, so a message without an avatar URL never keeps the
            // picture of the one shown before.
            docBottomAvatar.setImageResource(R.drawable.icon_doc_default_avatar);
            if (!TextUtils.isEmpty(bottomNews.getDoctorAvatar())) {
                docBottomAvatar.setNeedEncrypt(false);
                docBottomAvatar.setIsShowAnimation(false);
                docBottomAvatar.setIsCircular(true);
                docBottomAvatar.setImageURL(bottomNews.getDoctorAvatar());
                ImageLoader.getInstance(context).showImage(docBottomAvatar);
            }
            infoBottomView.setText(bottomNews.getInfo());
            Animation animationBottom = AnimationUtils.loadAnimation(context,R.anim.dialog_out_to_left);
            newsBottomInfoView.startAnimation(animationBottom);

            //top
            ProblemGalleryNews news = newsList.get(currenPostion);


            docTopAvatar.setImageResource(R.drawable.icon_doc_default_avatar);
            if (!TextUtils.isEmpty(news.getDoctorAvatar())) {
                docTopAvatar.setNeedEncrypt(false);
                docTopAvatar.setIsShowAnimation(false);
                docTopAvatar.setIsCircular(true);
                docTopAvatar.setImageURL(news.getDoctorAvatar());
                ImageLoader.getInstance(context).showImage(docTopAvatar);
            }
            infoTopView.setText(news.getInfo());

            Animation animation = AnimationUtils.loadAnimation(context,R.anim.dialog_in_from_right);
            newsTopInfoView.startAnimation(animation);
        }
        else if (newsList != null && newsList.size() == 1){
            ProblemGalleryNews news = newsList.get(0);

            docTopAvatar.setImageResource(R.drawable.icon_doc_default_avatar);
            if (!TextUtils.isEmpty(news.getDoctorAvatar())) {
                docTopAvatar.setNeedEncrypt(false);
                docTopAvatar.setIsShowAnimation(false);
                docTopAvatar.setIsCircular(true);
                docTopAvatar.setImageURL(news.getDoctorAvatar());
                ImageLoader.getInstance(context).showImage(docTopAvatar);
            }
            infoTopView.setText(news.getInfo());
        }
    };


    private void getGalleryNewsData(){
        // newsList is replaced with a new empty list before parsing, so it is never null after
        // this call; a JSONException stops the loop and keeps the items parsed so far.
        newsList = new ArrayList<ProblemGalleryNews>();
        try{


            JSONArray jsonArray = DailyRequestManager.getInstance(context).getSavedDailyRequest().getJSONArray("doctormsg");
            for(int i = 0;i<jsonArray.length();i++){
                JSONObject itemObject = jsonArray.getJSONObject(i);
                ProblemGalleryNews item = new ProblemGalleryNews();
                // Each key is optional; a missing one leaves that field of the item unset.
                if (itemObject.has("doc_avatar")){
                    item.setDoctorAvatar(itemObject.getString("doc_avatar"));
                }
                if (itemObject.has("doc_id")){
                    item.setDoctorId(itemObject.getString("doc_id"));
                }

                if (itemObject.has("doc_name")){
                    item.setDoctorName(itemObject.getString("doc_name"));
                }

                if (itemObject.has("info")){
                    item.setInfo(itemObject.getString("info"));
                }

                if (itemObject.has("problem_id")){
                    item.setProblemId(itemObject.getString("problem_id"));
                }
                newsList.add(item);

            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the tap with the login state. It then opens question creation or, when the user is
     * logged out, the login screen with ACTIVITY_REQCODE_ASK_PROBLEM.
     */
    private void askProblem(){
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("action","ClickAskProblemButton");
        hashMap.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
        FlurryAgent.logEvent("ProblemHomeClickAction", hashMap);

        if(User.getUser(this).isLoggedIn()){
            ActivityUtility.gotoCreateProblemActivity(context);
        }
        else{
            ActivityUtility.gotoRequestLoginActivity(this,ACTIVITY_REQCODE_ASK_PROBLEM);
        }
    }

    @Override
    protected void onResume() {
        // On the first resume the loader thread may not have filled newsList yet, and in that case
        // it starts the scheduler itself once parsing ends. On later resumes, onPause has shut the
        // previous scheduler down, so a new one is needed.
        if (newsList != null && newsList.size()>0){
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), GALLERY_PERIOD_TIME_SECONDS, ProblemHomeActivity.GALLERY_PERIOD_TIME_SECONDS, TimeUnit.MILLISECONDS);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Shutting down stops the periodic ScrollTask, so the strip does not turn while the screen
        // is hidden.
        if (scheduledExecutorService != null){
            scheduledExecutorService.shutdown();

        }
        super.onPause();
    }

    private void gotoHistory(){
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("action","ForProblemHistory");
        hashMap.put("isLogin", String.valueOf(User.getUser(context).isLoggedIn()));
        FlurryAgent.logEvent("ProblemHomeClickAction", hashMap);

        // Opening history while logged in clears the new-answer flag; when logged out, a separate
        // event records what the login was asked for and from which screen.
        if(User.getUser(this).isLoggedIn()){
            if(User.getUser(context).getHasNewAnswer()){
                User.getUser(context).setHasNewAnswer(false);
            }
            ActivityUtility.gotoProblemHistoryActivity(context);
        }

        else {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("action","ForProblemHistory");
            map.put("page",context.getClass().getSimpleName());
            FlurryAgent.logEvent("RequestLoginForWhat", map);
            ActivityUtility.gotoRequestLoginActivity(this,ACTIVITY_REQCODE_HISTORY);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An OK result from the login screen repeats the ask or history action that requested it.
        if(resultCode==RESULT_OK) {
            switch (requestCode) {
                case ACTIVITY_REQCODE_ASK_PROBLEM:
                    askProblem();
                    break;
                case ACTIVITY_REQCODE_HISTORY:
                    gotoHistory();
                    break;
                default:
                    break;
            }

            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        long current=System.currentTimeMillis();
        // The first press shows a hint and records the time; a second press within 2000 ms
        // finishes the activity. lastBackTime starts at 0, so the very first press is always more
        // than 2000 ms after it.
        if(current-lastBackTime>2000) {
            Toast.makeText(this,R.string.backpressed_info,Toast.LENGTH_SHORT).show();
            lastBackTime=current;
        }
        else {
            finish();
        }
    }
}
