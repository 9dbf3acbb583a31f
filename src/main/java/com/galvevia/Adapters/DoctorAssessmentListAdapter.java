/*
 * Binds doctor assessments to rows of a load-more grouped list, with the reviewer's avatar,
 * nickname or converted phone number, the relative date and the text. The model's fields are read
 * directly.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.DoctorAssessment;
import com.galvevia.R;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.WebImageView;

public class DoctorAssessmentListAdapter extends LoadMoreGroupedAdapter<DoctorAssessment> {
	public DoctorAssessmentListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(DoctorAssessment e, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getId() != R.id.doctor_assessment_list_view) {
			convertView = inflater.inflate(R.layout.doctor_assessment_list_view, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.avatarView = (WebImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.username);
			viewHolder.dateView = (TextView) convertView.findViewById(R.id.time);
			viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);

			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();

		// The default avatar, keyed by user id, is set before any URL load, so reused rows drop
		// the previous picture and rows without a URL keep the default.
		viewHolder.avatarView.setImageResource(HelperUtility.getDefaultAvatarId(e.userId));
		// Only a non-empty avatar URL sets the view's display options and starts a load through
		// ImageLoader.
		if (!TextUtils.isEmpty(e.userAvatar)) {
			viewHolder.avatarView.setNeedEncrypt(false);
			viewHolder.avatarView.setIsCircular(true);
			viewHolder.avatarView.setIsShowAnimation(false);
			viewHolder.avatarView.setImageURL(e.userAvatar);
			ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
		}

		// An empty or null nickname falls back to the phone number as converted by HelperUtility.
		if (TextUtils.isEmpty(e.nickname)) {
			viewHolder.nicknameView.setText(HelperUtility.conversePhoneNumber(e.phoneNumber));
		} else {
			viewHolder.nicknameView.setText(e.nickname);
		}
		// The date is shown relative to now through TimeUtility.
		viewHolder.dateView.setText(TimeUtility.getRelativeTimeRepresentation(context, e.date));
		viewHolder.contentView.setText(e.content);

		return convertView;
	}

	private static class ViewHolder {
		WebImageView avatarView;
		TextView nicknameView;
		TextView dateView;
		TextView contentView;
	}
}
