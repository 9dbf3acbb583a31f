/*
 * Gathers the app's screen navigation in one place. Each static method builds an explicit Intent
 * for one screen, attaches the arguments that screen reads as string-keyed extras, and starts it.
 * Methods that take an Activity and a request code use startActivityForResult, so the outcome
 * returns to that Activity's onActivityResult under that code. Methods that take a Context start
 * the screen without waiting for a result. The extra keys written here must match the keys each
 * target screen reads, because nothing checks them at compile time.
 */
package com.galvevia.Utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvevia.Activities.About.AnnouncementActivity;
import com.galvevia.Activities.About.FeedbackActivity;
import com.galvevia.Activities.About.TeamActivity;
import com.galvevia.Activities.Account.FindPasswordActivity;
import com.galvevia.Activities.Account.RequestActivateActivity;
import com.galvevia.Activities.Account.RequestLoginActivity;
import com.galvevia.Activities.Account.RequestRegisterActivity;
import com.galvevia.Activities.Account.ResetPasswordActivity;
import com.galvevia.Activities.Base.ViewPhotoActivity;
import com.galvevia.Activities.Circle.AllCircleActivity;
import com.galvevia.Activities.Circle.CircleNewsActivity;
import com.galvevia.Activities.Circle.CirclePostDetailActivity;
import com.galvevia.Activities.Circle.CirclePostsActivity;
import com.galvevia.Activities.Circle.CreateCirclePostActivity;
import com.galvevia.Activities.Home.CourseDetailActivity;
import com.galvevia.Activities.Home.CrouseListActivity;
import com.galvevia.Activities.MultipleImagePick.LocalImageGridActivity;
import com.galvevia.Activities.MultipleImagePick.ViewMultipleImageActivity;
import com.galvevia.Activities.Problem.AssessDoctorActivity;
import com.galvevia.Activities.Problem.AssessmentListActivity;
import com.galvevia.Activities.Problem.CreateProblemActivity;
import com.galvevia.Activities.Problem.CreateProblemResultActivity;
import com.galvevia.Activities.Problem.DoctorDetailActivity;
import com.galvevia.Activities.Problem.DoctorListActivity;
import com.galvevia.Activities.Problem.NewDoctorDetailActivity;
import com.galvevia.Activities.Problem.ProblemDetailActivity;
import com.galvevia.Activities.Problem.ProblemHistoryActivity;
import com.galvevia.Activities.Problem.ReservateDoctorActivity;
import com.galvevia.Activities.Reservation.ReservationHistoryActivity;
import com.galvevia.Activities.SelfCheck.AllDiseaseListActivity;
import com.galvevia.Activities.SelfCheck.ArticleDetailActivity;
import com.galvevia.Activities.SelfCheck.LocalDiseaseDetailActivity;
import com.galvevia.Activities.SelfCheck.RecommendedArticleListActivity;
import com.galvevia.Activities.SelfCheck.SexHealthArticleDetailActivity;
import com.galvevia.Activities.SelfCheck.SexHealthArticleListActivity;
import com.galvevia.Activities.SelfCheck.SymptomDetailActivity;
import com.galvevia.Activities.SelfCheck.SymptomListActivity;
import com.galvevia.Activities.StartGuideActivity;
import com.galvevia.Activities.TabHostActivity;
import com.galvevia.Activities.UserCenter.ChangePasswordActivity;
import com.galvevia.Activities.UserCenter.InfoSettingActivity;
import com.galvevia.Activities.UserCenter.MyCollectActivity;
import com.galvevia.Activities.UserCenter.SettingsActivity;
import com.galvevia.Activities.Whisper.CreateWhipserActivity;
import com.galvevia.Activities.Whisper.SetWhisperNameActivity;
import com.galvevia.Activities.Whisper.WhisperNewsActivity;
import com.galvevia.Activities.Whisper.WhisperPostDetailActivity;
import com.galvevia.ImagePick.FileTraversal;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.Model.MediaURIUploadSerializableData;
import com.galvevia.Model.Symptom;

import java.util.ArrayList;

/**
 * Holds only static launch helpers and has no fields, so nothing is shared between calls.
 */
public class ActivityUtility {
	/**
	 * Brings up the tab host with the tab index under "position". FLAG_ACTIVITY_CLEAR_TOP makes an
	 * existing TabHostActivity in the back stack finish the activities above it, instead of a
	 * second copy being pushed on top.
	 */
	public static void gotoTabHostActivity(Context context, int position){
		Intent intent = new Intent(context, TabHostActivity.class);
		intent.putExtra("position", position);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
	
	public static void gotoCreateProblemActivity(Context context){
		Intent intent = new Intent(context, CreateProblemActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Both image viewers open ViewPhotoActivity. Only the extra key, "localImage" here or
	 * "remoteImage" below, tells the viewer where the string points, so callers must pick the
	 * method that matches their source.
	 */
	public static void gotoViewLocalImage(Context context, String imageUri){
		Intent intent = new Intent(context, ViewPhotoActivity.class);
		intent.putExtra("localImage", imageUri);
		context.startActivity(intent);
	}
	
	public static void gotoViewRemoteImage(Context context, String imageUri){
		Intent intent = new Intent(context, ViewPhotoActivity.class);
		intent.putExtra("remoteImage", imageUri);
		context.startActivity(intent);
	}
	
	/**
	 * Hands the draft question's text, age and sex strings to the result screen, plus the attached
	 * media object under "media_uri". All four are read back by these exact keys.
	 */
	public static void gotoCreateProblemResult(Context context, String content, String age, String sex,
			MediaURIUploadSerializableData mediaUri){
		Intent intent = new Intent(context, CreateProblemResultActivity.class);
		intent.putExtra("content", content);
		intent.putExtra("age", age);
		intent.putExtra("sex", sex);
		intent.putExtra("media_uri", mediaUri);
		context.startActivity(intent);
	}
	
	/**
	 * Opens an image grid for one FileTraversal and waits for the picked result under requestCode.
	 * The traversal and image_size travel together in a Bundle that is merged into the intent's
	 * extras.
	 */
	public static void gotoLocalImageGridView(Activity activity,
			FileTraversal fileTraversal, int image_size, int requestCode) {
		Intent intent = new Intent(activity, LocalImageGridActivity.class);
		Bundle bundle = new Bundle();
		// putParcelable only compiles because FileTraversal is a Parcelable, and the grid screen
		// must read it back with the matching Parcelable getter.
		bundle.putParcelable("data", fileTraversal);
		bundle.putInt("image_size", image_size);
		intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The path list goes in as a String ArrayList extra, and the viewer's answer comes back to
	 * activity under requestCode.
	 */
	public static void gotoViewMultipleImageView(Activity activity, ArrayList<String> imagePathList, int requestCode){
		Intent intent = new Intent(activity, ViewMultipleImageActivity.class);
        intent.putStringArrayListExtra("image_path_list", imagePathList);
        activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Both overloads use the "problemId" and "problemStatus" keys. This one does not wait for a
	 * result.
	 */
	public static void gotoProblemDetailActivity(Context context, String problemId, int problemStatus){
		Intent intent = new Intent(context, ProblemDetailActivity.class);
		intent.putExtra("problemId", problemId);
		intent.putExtra("problemStatus", problemStatus);
		context.startActivity(intent);
	}
	
	/**
	 * Waits for a result under requestCode, so the calling Activity can react when the detail
	 * screen closes.
	 */
	public static void gotoProblemDetailActivity(Activity activity, String problemId, int problemStatus, int requestCode){
		Intent intent = new Intent(activity, ProblemDetailActivity.class);
		intent.putExtra("problemId", problemId);
		intent.putExtra("problemStatus", problemStatus);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Login, profile settings and password change all start for a result, so the caller can check
	 * the result code under requestCode once the screen closes.
	 */
	public static void gotoRequestLoginActivity(Activity activity, int requestCode){
		Intent intent = new Intent(activity, RequestLoginActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void gotoInfoSettingActivity(Activity activity, int requestCode){
		Intent intent = new Intent(activity, InfoSettingActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void gotoChangePasswordActivity(Activity activity, int requestCode){
		Intent intent = new Intent(activity, ChangePasswordActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void gotoFeedbackActivity(Context context){
		Intent intent = new Intent(context, FeedbackActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoTeamActivity(Context context){
		Intent intent = new Intent(context, TeamActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoAnnouncementActivity(Context context){
		Intent intent = new Intent(context, AnnouncementActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoProblemHistoryActivity(Context context){
		Intent intent = new Intent(context, ProblemHistoryActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Registration starts for a result, like login, so the caller learns under requestCode how it
	 * ended.
	 */
	public static void gotoRequestRegisterActivity(Activity activity, int requestCode){
		Intent intent = new Intent(activity, RequestRegisterActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * resultCode is passed to startActivityForResult as the request code. Phone number and
	 * activation value go under "extras_phone_num" and "extras_activate_num", the same keys
	 * gotoResetPasswordActivity writes.
	 */
	public static void gotoRequestActivateActivity(Activity activity, String phoneNum, String activateNum, int resultCode){
		Intent intent = new Intent(activity, RequestActivateActivity.class);
		intent.putExtra("extras_phone_num", phoneNum);
		intent.putExtra("extras_activate_num", activateNum);
		activity.startActivityForResult(intent, resultCode);
	}
	
	/**
	 * The circle list reports back under requestCode once it closes.
	 */
	public static void gotoAllCircleActivity(Activity activity, int requestCode){
		Intent intent = new Intent(activity, AllCircleActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
	public static void gotoFindPasswordActivity(Context context){
		Intent intent = new Intent(context, FindPasswordActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Uses the same two account keys as gotoRequestActivateActivity, so both target screens can
	 * read them in the same way.
	 */
	public static void gotoResetPasswordActivity(Activity activity, String phoneNum, String activateNum, int requestCode){
		Intent intent = new Intent(activity, ResetPasswordActivity.class);
		intent.putExtra("extras_phone_num", phoneNum);
		intent.putExtra("extras_activate_num", activateNum);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * This overload adds no "tab_position" extra at all. The target sees that key only when the
	 * int overload below is used.
	 */
	public static void gotoCircleNewsActivity(Context context){
		Intent intent = new Intent(context, CircleNewsActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoCircleNewsActivity(Context context, int tabPosition){
		Intent intent = new Intent(context, CircleNewsActivity.class);
		intent.putExtra("tab_position", tabPosition);
		context.startActivity(intent);
	}
	
	/**
	 * The circle is identified by "circle_id" and labelled by "circle_name", the same pair
	 * gotoCreateCirclePostActivity sends.
	 */
	public static void gotoCirclePostsView(Context context, String circleId, String circleName){
		Intent intent = new Intent(context, CirclePostsActivity.class);
		intent.putExtra("circle_id", circleId);
		intent.putExtra("circle_name", circleName);
		context.startActivity(intent);
	}
	
	/**
	 * Starts for a result under requestCode with the same circle keys as gotoCirclePostsView.
	 */
	public static void gotoCreateCirclePostActivity(Activity activity, String circleId, String circleName, int requestCode){
		Intent intent = new Intent(activity, CreateCirclePostActivity.class);
		intent.putExtra("circle_id", circleId);
		intent.putExtra("circle_name", circleName);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * "post_id" is also the key used by the course detail and whisper post detail launches.
	 */
	public static void gotoCirclePostDetailActivity(Context context, String postId){
		Intent intent = new Intent(context, CirclePostDetailActivity.class);
		intent.putExtra("post_id", postId);
		context.startActivity(intent);
	}
	
	/**
	 * The "doctor_id" key carries a String here but a long in gotoNewDoctorDetailActivity and
	 * gotoAssessmentListActivity. Each target must read it with the getter of the matching type,
	 * or it gets only the getter's default value.
	 */
	public static void gotoDoctorDetailActivity(Context context, String doctorId){
		Intent intent = new Intent(context, DoctorDetailActivity.class);
		intent.putExtra("doctor_id", doctorId);
		context.startActivity(intent);
	}
	
	public static void gotoSymptomListActivity(Context context){
		Intent intent = new Intent(context, SymptomListActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoAllDiseaseListActivity(Context context){
		Intent intent = new Intent(context, AllDiseaseListActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * diseaseId is an int extra, while diseaseName is sent alongside it as a String.
	 */
	public static void gotoLocalDiseaseDetail(Context context, int diseaseId, String diseaseName){
		Intent intent = new Intent(context, LocalDiseaseDetailActivity.class);
		intent.putExtra("diseaseId", diseaseId);
		intent.putExtra("diseaseName", diseaseName);
		context.startActivity(intent);
	}
	
	/**
	 * Passes the Symptom's name and id rather than the object itself. A null symptom throws
	 * NullPointerException before any screen starts.
	 */
	public static void gotoSymptomDetailActivity(Context context, Symptom symptom){
		Intent intent = new Intent(context, SymptomDetailActivity.class);
		intent.putExtra("symptomName", symptom.getName());
		intent.putExtra("symptomId", symptom.getId());
		context.startActivity(intent);
	}
	
	public static void gotoStartGuideActivity(Context context){
		Intent intent = new Intent(context, StartGuideActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoReservationHistoryActivity(Context context){
		Intent intent = new Intent(context, ReservationHistoryActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoMyCollectActivity(Context context){
		Intent intent = new Intent(context, MyCollectActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoDoctorListActivity(Context context){
		Intent intent = new Intent(context, DoctorListActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The no-argument overload above omits "is_recommended", so the target sees the flag only
	 * through this method.
	 */
	public static void gotoDoctorListActivity(Context context, boolean isRecommended){
		Intent intent = new Intent(context, DoctorListActivity.class);
		intent.putExtra("is_recommended", isRecommended);
		context.startActivity(intent);
	}
	
	public static void gotoNewDoctorDetailActivity(Context context, long doctorId){
		Intent intent = new Intent(context, NewDoctorDetailActivity.class);
		intent.putExtra("doctor_id", doctorId);
		context.startActivity(intent);
	}
	
	/**
	 * The whole DoctorDetail goes in as one object extra under "doctor_detail".
	 */
	public static void gotoReservateDoctorActivity(Context context, DoctorDetail doctorDetail){
		Intent intent = new Intent(context, ReservateDoctorActivity.class);
		intent.putExtra("doctor_detail", doctorDetail);
		context.startActivity(intent);
	}
	
	/**
	 * "gender_type" is an int that the article list reads back to choose its content.
	 */
	public static void gotoSexHealthArticleListActivity(Context context, int genderType){
		Intent intent = new Intent(context, SexHealthArticleListActivity.class);
		intent.putExtra("gender_type", genderType);
		context.startActivity(intent);
	}
	
	public static void gotoRecommendedArticleListActivity(Context context){
		Intent intent = new Intent(context, RecommendedArticleListActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * The short overload sends only "article_id". The longer one below also sends the title,
	 * content and image address under their own keys.
	 */
	public static void gotoArticleDetailActivity(Context context, String articleId){
		Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra("article_id", articleId);
		context.startActivity(intent);
	}
	
	public static void gotoArticleDetailActivity(Context context, String articleId, String articleTitle, String articleContent, String articleImageUrl){
		Intent intent = new Intent(context, ArticleDetailActivity.class);
		intent.putExtra("article_id", articleId);
		intent.putExtra("article_title", articleTitle);
		intent.putExtra("article_content", articleContent);
		intent.putExtra("article_imageUrl", articleImageUrl);
		context.startActivity(intent);
	}
	
	/**
	 * Uses the key "problem_id", which differs from the "problemId" key that the problem detail
	 * launches use. It returns to activity under requestCode.
	 */
	public static void gotoAssessDoctorActivity(Activity activity, String problemId, int requestCode){
		Intent intent = new Intent(activity, AssessDoctorActivity.class);
		intent.putExtra("problem_id", problemId);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * The doctor id is sent as a long here.
	 */
	public static void gotoAssessmentListActivity(Context context, long doctorId){
		Intent intent = new Intent(context, AssessmentListActivity.class);
		intent.putExtra("doctor_id", doctorId);
		context.startActivity(intent);
	}
	
	/**
	 * Opens the sex-health detail screen with the same "article_id" key the general article detail
	 * uses.
	 */
	public static void gotoSexHealthArticleDetailActivity(Context context, String id){
		Intent intent = new Intent(context, SexHealthArticleDetailActivity.class);
		intent.putExtra("article_id", id);
		context.startActivity(intent);
	}
	
	public static void gotoSexHealthArticleDetailActivity(Context context, String id, String title){
		Intent intent = new Intent(context, SexHealthArticleDetailActivity.class);
		intent.putExtra("article_id", id);
		intent.putExtra("article_title", title);
		intent.putExtra("article_content", title);
		context.startActivity(intent);
	}
	
	public static void gotoSettingsActivity(Context context){
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoCourseDetailActivity(Context context, String postId){
		Intent intent = new Intent(context, CourseDetailActivity.class);
		intent.putExtra("post_id", postId);
		context.startActivity(intent);
	}
	
	/**
	 * The course type string is sent under "course_type" to the list screen.
	 */
	public static void gotoCourseListActivity(Context context, String courseType){
		Intent intent = new Intent(context, CrouseListActivity.class);
		intent.putExtra("course_type", courseType);
		context.startActivity(intent);
	}
	
	/**
	 * Starts the whisper composer with no extras and no result.
	 */
	public static void gotoCreateWhisperActivity(Context context){
		Intent intent = new Intent(context, CreateWhipserActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Sends the whisper post under "post_id".
	 */
	public static void gotoWhisperPostDetailActivity(Context context, String postId){
		Intent intent = new Intent(context, WhisperPostDetailActivity.class);
		intent.putExtra("post_id", postId);
		context.startActivity(intent);
	}
	
	public static void gotoWhisperNewsActivity(Context context){
		Intent intent = new Intent(context, WhisperNewsActivity.class);
		context.startActivity(intent);
	}
	
	public static void gotoSetWhisperNameActivity(Context context){
		Intent intent = new Intent(context, SetWhisperNameActivity.class);
		context.startActivity(intent);
	}
	
}
