/*
 * Binds doctor details to rows of a load-more grouped list, with an avatar, name, title,
 * department, hospital and specialties. The row is inflated only when the recycled view's root id
 * differs from this layout's.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.DoctorDetail;
import com.galvevia.R;
import com.galvevia.View.WebImageView;

public class DoctorListAdapter extends LoadMoreGroupedAdapter<DoctorDetail> {
	public DoctorListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(DoctorDetail e, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null || convertView.getId() != R.id.my_collect_doctor_list_item_view) {
			convertView = inflater.inflate(R.layout.my_collect_doctor_list_item_view, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.avatarView = (WebImageView) convertView.findViewById(R.id.avatar);
			viewHolder.doctorNameView = (TextView) convertView.findViewById(R.id.name);
			viewHolder.doctorTitleView = (TextView) convertView.findViewById(R.id.title);
			viewHolder.departmentView = (TextView) convertView.findViewById(R.id.department);
			viewHolder.hospitalView = (TextView) convertView.findViewById(R.id.hospital);
			viewHolder.goodAtView = (TextView) convertView.findViewById(R.id.goodAt);

			convertView.setTag(viewHolder);
		}
		viewHolder = (ViewHolder) convertView.getTag();

		// 医生头像
		viewHolder.avatarView.setIsCircular(true);
		// A fixed default doctor avatar is set on every bind, so reused rows drop the previous
		// picture, and it stays when the doctor has no avatar URL.
		viewHolder.avatarView.setImageResource(R.drawable.icon_doc_default_avatar);
		// Only a non-empty URL turns off encryption, refresh and animation and starts a load
		// through ImageLoader.
		if (!TextUtils.isEmpty(e.getDoctorAvatar())) {
			viewHolder.avatarView.setNeedEncrypt(false);
			viewHolder.avatarView.setIsRefresh(false);
			viewHolder.avatarView.setIsShowAnimation(false);
			viewHolder.avatarView.setImageURL(e.getDoctorAvatar());
			ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
		}
		// The text fields are set straight from the model on every bind, so a reused row shows
		// only this doctor's values.
		viewHolder.doctorNameView.setText(e.getDoctorName());

		viewHolder.doctorTitleView.setText(e.getDoctorTitle());
		viewHolder.departmentView.setText(e.getDepartment());
		viewHolder.hospitalView.setText(e.getHospital());
		viewHolder.goodAtView.setText(e.getGoodAt());

		return convertView;
	}

	/**
	 * Caches the row's six views, looked up once when the row is inflated.
	 */
	private static class ViewHolder {
		WebImageView avatarView;
		TextView doctorNameView, doctorTitleView, departmentView, hospitalView, goodAtView;
	}
}
