/*
 * Binds circles to list rows with an avatar, name, info text, subscriber count and a subscribe
 * icon, and reports taps on the add view through a listener set by the owner. getItemView reuses a
 * recycled row only when its id matches this layout, then fills each field. Seven fixed circle ids
 * get bundled avatar drawables. Other circles with a non-empty image URL load it through
 * ImageLoader as a circular, permanent image with no animation.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.Circle;
import com.galvevia.R;
import com.galvevia.View.WebImageView;

public class CircleListAdapter extends LoadMoreGroupedAdapter<Circle> {

	private static class ViewHolder {
		WebImageView avatarView;
		TextView titleView;
		TextView infoView;
		View addView;
		TextView subsNumView;
		ImageView addImageView;
	}

	/**
	 * This must be set before any row's add view is tapped, because the click handler calls it
	 * without checking.
	 */
	private OnSubscribeCircleClickListener onSubscribeCircleClickListener;

	public interface OnSubscribeCircleClickListener {
		public void onSubscribe(Circle circle);
	}

	public void setOnSubscribeCircleClickListener(OnSubscribeCircleClickListener onSubscribeCircleClickListener) {
		this.onSubscribeCircleClickListener = onSubscribeCircleClickListener;
	}

	public CircleListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(final Circle item, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;

		if (view == null || view.getId() != R.id.hot_circle_item_view) {
			view = inflater.inflate(R.layout.hot_circle_item_view, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (WebImageView) view.findViewById(R.id.circle_avatar);
			viewHolder.titleView = (TextView) view.findViewById(R.id.title);
			viewHolder.infoView = (TextView) view.findViewById(R.id.info);
			viewHolder.addImageView = (ImageView) view.findViewById(R.id.add_image);
			viewHolder.addView = view.findViewById(R.id.add_view);
			viewHolder.subsNumView = (TextView) view.findViewById(R.id.subs_number);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// Cleared first so a recycled row does not show the previous circle's avatar. A circle
		// with no special id and an empty URL is left with no image.
		viewHolder.avatarView.setImageDrawable(null);

		if (item.getCircleId().equals("12345")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_12345);
		} else if (item.getCircleId().equals("45645")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_45645);
		} else if (item.getCircleId().equals("57870")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_57870);
		} else if (item.getCircleId().equals("57878")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_57878);
		} else if (item.getCircleId().equals("57879")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_57879);
		} else if (item.getCircleId().equals("67890")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_67890);
		} else if (item.getCircleId().equals("83585")) {
			viewHolder.avatarView.setImageResource(R.drawable.icon_community_83585);
		} else {
			if (!TextUtils.isEmpty(item.getCircleImageUrl())) {
				viewHolder.avatarView.setIsCircular(true);
				viewHolder.avatarView.setNeedEncrypt(false);
				viewHolder.avatarView.setIsPermanent(true);
				viewHolder.avatarView.setIsShowAnimation(false);
				viewHolder.avatarView.setImageURL(item.getCircleImageUrl());
				ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
			}
		}
		viewHolder.titleView.setText(item.getCircleName());
		viewHolder.infoView.setText(item.getCircleInfo());

		// An empty count is left unset, so a recycled row may still show the previous row's count.
		if (!TextUtils.isEmpty(item.getSubscribeNumber())) {
			viewHolder.subsNumView.setText(item.getSubscribeNumber());
		}

		// The icon is set on every bind, so a recycled row always reflects this circle's
		// subscription state.
		if (item.isSubscribe()) {
			viewHolder.addImageView.setImageResource(R.drawable.icon_circle_item_added);
		} else {
			viewHolder.addImageView.setImageResource(R.drawable.icon_circle_item_add);
		}

		// A new listener is attached on each bind and captures this row's item, so a recycled view
		// reports the circle it now shows.
		viewHolder.addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubscribeCircleClickListener.onSubscribe(item);
			}
		});

		return view;
	}
}
