/*
 * Fills a list row for one recommended doctor with name, title and hospital text plus an avatar
 * loaded through the ImageLoader singleton. getItemView overrides the LoadMoreGroupedAdapter hook,
 * uses the inflater and context that class provides, and caches the row's child views in a
 * ViewHolder kept as the view's tag.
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

public class DoctorRecommendedListAdapter extends LoadMoreGroupedAdapter<DoctorDetail> {

	public DoctorRecommendedListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(DoctorDetail item, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view is reused only when its id matches this row's root id; any other view is
		// replaced by a fresh inflation with its own holder.
		if (view == null || view.getId() != R.id.recommend_doctor_list_item_view) {
			view = inflater.inflate(R.layout.recommend_doctor_list_item_view, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.avatarView = (WebImageView) view.findViewById(R.id.avatar);
			viewHolder.doctorNameView = (TextView) view.findViewById(R.id.name);
			viewHolder.doctorTitleView = (TextView) view.findViewById(R.id.title);
			viewHolder.hospitalView = (TextView) view.findViewById(R.id.hospital);
			view.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		viewHolder.avatarView.setIsCircular(true);
		// The default avatar is set before any URL load, so a recycled row never keeps the
		// previous doctor's picture, and it stays shown when the avatar URL is empty or null.
		viewHolder.avatarView.setImageResource(R.drawable.icon_doc_default_avatar);
		if (!TextUtils.isEmpty(item.getDoctorAvatar())) {
			viewHolder.avatarView.setNeedEncrypt(false);
			viewHolder.avatarView.setIsRefresh(false);
			viewHolder.avatarView.setIsShowAnimation(false);
			viewHolder.avatarView.setImageURL(item.getDoctorAvatar());
			ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
		}
		viewHolder.doctorNameView.setText(item.getDoctorName());
		viewHolder.doctorTitleView.setText(item.getDoctorTitle());
		viewHolder.hospitalView.setText(item.getHospital());

		return view;
	}
	
	private static class ViewHolder {
		WebImageView avatarView;
		TextView doctorNameView;
		TextView doctorTitleView;
		TextView hospitalView;
	}

}
