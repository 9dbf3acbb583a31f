/*
 * Renders community circles as list rows and takes the avatar either from bundled drawables for a
 * fixed set of circle ids or from the circle's image URL through ImageLoader. Rows are recycled by
 * root view id with a ViewHolder tag, and each call resets the avatar and every text field, so a
 * recycled row carries nothing over.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.Circle;
import com.galvevia.R;
import com.galvevia.View.WebImageView;

public class MyCircleListAdapter extends LoadMoreGroupedAdapter<Circle> {

	public MyCircleListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(Circle item, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view whose id is not this row's root id is replaced by a fresh inflation with
		// a new holder.
		if (view == null || view.getId() != R.id.hot_circle_item_view) {
			view = inflater.inflate(R.layout.hot_circle_item_view, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.avatarView = (WebImageView) view.findViewById(R.id.circle_avatar);
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.infoView = (TextView) view.findViewById(R.id.info);
			viewHolder.addView = view.findViewById(R.id.add_view);
			viewHolder.subsNum = (TextView) view.findViewById(R.id.subs_number);
			view.setTag(viewHolder);
		}
		ViewHolder viewHolder = (ViewHolder) view.getTag();
		// Clearing first means that a circle with no matching id and an empty URL shows a blank
		// avatar instead of the previous row's image.
		viewHolder.avatarView.setImageDrawable(null);
		// Built-in circles use bundled icons; others load their image from the URL
		if(item.getCircleId().equals("12345")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_12345);
		} else if(item.getCircleId().equals("45645")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_45645);
		} else if(item.getCircleId().equals("57870")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_57870);
		} else if(item.getCircleId().equals("57878")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_57878);
		} else if(item.getCircleId().equals("57879")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_57879);
		} else if(item.getCircleId().equals("67890")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_67890);
		} else if(item.getCircleId().equals("83585")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_83585);
		} else if (!TextUtils.isEmpty(item.getCircleImageUrl())) {
			viewHolder.avatarView.setIsCircular(true);
			viewHolder.avatarView.setNeedEncrypt(false);
			viewHolder.avatarView.setIsPermanent(true);
			viewHolder.avatarView.setIsShowAnimation(false);
			viewHolder.avatarView.setImageURL(item.getCircleImageUrl());
			ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
		}
		viewHolder.titleView.setText(item.getCircleName());
		viewHolder.infoView.setText(item.getCircleInfo());
		// The join control is always hidden with INVISIBLE, which keeps its layout space so the
		// other fields do not shift.
		viewHolder.addView.setVisibility(View.INVISIBLE);
		// The count is set only when present and not "0"; otherwise the text is cleared.
		if(!TextUtils.isEmpty(item.getSubscribeNumber()) && !item.getSubscribeNumber().equals("0")) {
			viewHolder.subsNum.setText(item.getSubscribeNumber());
		} else {
			viewHolder.subsNum.setText("");
		}
		return view;
	}
	
	private static class ViewHolder {
		WebImageView avatarView;
		TextView titleView;
		TextView infoView;
		View addView;
		TextView subsNum;
	}
}
