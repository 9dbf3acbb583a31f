/*
 * Binds circle posts to rows in one of two layouts. Type 1 gets a banner row with only a title.
 * Every other type gets a full row with title, content, tag, up to three images, author avatar and
 * name, relative time and reply count. Each layout is reused only when the recycled view's id
 * matches, so a banner view is never bound as a full row or the other way round. Most fields are
 * set or reset on every bind because rows are recycled.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.CirclePost;
import com.galvevia.Model.CirclePostImage;
import com.galvevia.R;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.WebImageView;

public class CirclePostListAdapter extends LoadMoreGroupedAdapter<CirclePost> {

	private static class ViewHolder {
		TextView titleView;
		WebImageView avatarView;
		TextView usernameView;
		TextView timeView;
		TextView contentView;
		View imageContainer;
		WebImageView imageView_1;
		WebImageView imageView_2;
		WebImageView imageView_3;
		View replyView;
		TextView replyCountView;
		View circleTagView;
		TextView circleTagText;
	}
	
	public CirclePostListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(CirclePost item, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewHolder viewHolder;

		// Type 1 posts use the banner layout, which only needs the title.
		if (item.getType() == 1) {
			if (view == null || view.getId() != R.id.circle_post_banner_item_view) {
				view = inflater.inflate(R.layout.circle_post_banner_item_view, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view.findViewById(R.id.title);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.titleView.setText(item.getPostTitle());

		} else {
			if (view == null || view.getId() != R.id.circle_post_item_view) {
				view = inflater.inflate(R.layout.circle_post_item_view, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) view.findViewById(R.id.title);
				viewHolder.contentView = (TextView) view.findViewById(R.id.content);
				viewHolder.imageContainer = view.findViewById(R.id.image_container);
				viewHolder.imageView_1 = (WebImageView) view.findViewById(R.id.image_1);
				viewHolder.imageView_2 = (WebImageView) view.findViewById(R.id.image_2);
				viewHolder.imageView_3 = (WebImageView) view.findViewById(R.id.image_3);
				viewHolder.avatarView = (WebImageView) view.findViewById(R.id.avatar);
				viewHolder.usernameView = (TextView) view.findViewById(R.id.username);
				viewHolder.timeView = (TextView) view.findViewById(R.id.time);
				viewHolder.replyView = view.findViewById(R.id.reply_view);
				viewHolder.replyCountView = (TextView) view.findViewById(R.id.reply_count);
				viewHolder.circleTagView = view.findViewById(R.id.circle_tag_view);
				viewHolder.circleTagText = (TextView) view.findViewById(R.id.circle_tag_text);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.titleView.setText(item.getPostTitle());

			// Empty content clears the recycled view's previous text.
			if (!TextUtils.isEmpty(item.getPostContent())) {
				viewHolder.contentView.setText(item.getPostContent());
			} else {
				viewHolder.contentView.setText("");
			}

			// Type 4 hides the tag. Type 2 shows the suggest background and type 3 shows the
			// digest background, each with its own character.
			if (item.getType() == 4) {
				viewHolder.circleTagView.setVisibility(View.GONE);
			} else if (item.getType() == 2) {
				viewHolder.circleTagView.setVisibility(View.VISIBLE);
				viewHolder.circleTagView.setBackgroundResource(R.drawable.circle_tag_suggest_icon);
				viewHolder.circleTagText.setText("荐");
			} else if (item.getType() == 3) {
				viewHolder.circleTagView.setVisibility(View.VISIBLE);
				viewHolder.circleTagView.setBackgroundResource(R.drawable.circle_tag_digest_icon);
				viewHolder.circleTagText.setText("精");
			}

			// A null image list hides the container. Any non-null list, even an empty one, shows
			// it, hides all three views, then shows one view per image, e.g. two images show views
			// 1 and 2. Images past the third are not shown.
			if (item.getImageList() != null) {
				viewHolder.imageContainer.setVisibility(View.VISIBLE);

				viewHolder.imageView_1.setVisibility(View.GONE);
				viewHolder.imageView_2.setVisibility(View.GONE);
				viewHolder.imageView_3.setVisibility(View.GONE);

				if (item.getImageList().size() > 0) {
					viewHolder.imageView_1.setVisibility(View.VISIBLE);
					viewHolder.imageView_1.setNeedEncrypt(false);
					// The placeholder is set before the URL, so a recycled view does not keep its
					// old picture while the new one loads.
					viewHolder.imageView_1.setImageResource(R.drawable.icon_add_image);
					viewHolder.imageView_1.setImageURL(((CirclePostImage) item.getImageList().get(0)).getImageUrl());
					ImageLoader.getInstance(context).showImage(viewHolder.imageView_1);
				}
				if (item.getImageList().size() > 1) {
					viewHolder.imageView_2.setVisibility(View.VISIBLE);
					viewHolder.imageView_2.setNeedEncrypt(false);
					viewHolder.imageView_2.setImageResource(R.drawable.icon_add_image);
					viewHolder.imageView_2.setImageURL(((CirclePostImage) item.getImageList().get(1)).getImageUrl());
					ImageLoader.getInstance(context).showImage(viewHolder.imageView_2);
				}
				if (item.getImageList().size() > 2) {
					viewHolder.imageView_3.setVisibility(View.VISIBLE);
					viewHolder.imageView_3.setNeedEncrypt(false);
					viewHolder.imageView_3.setImageResource(R.drawable.icon_add_image);
					viewHolder.imageView_3.setImageURL(((CirclePostImage) item.getImageList().get(2)).getImageUrl());
					ImageLoader.getInstance(context).showImage(viewHolder.imageView_3);
				}
			} else {
				viewHolder.imageContainer.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(item.getUserAvatar())) {
				viewHolder.avatarView.setNeedEncrypt(false);
				viewHolder.avatarView.setIsCircular(true);
				viewHolder.avatarView.setImageURL(item.getUserAvatar());
				ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
			} else {
				// With no avatar URL, HelperUtility picks a default avatar resource from the user
				// id.
				viewHolder.avatarView.setImageResource(HelperUtility.getDefaultAvatarId(item.getUserId()));
			}

			if (!TextUtils.isEmpty(item.getUserName())) {
				viewHolder.usernameView.setText(item.getUserName());
			} else {
				// With no user name, the phone number is shown after passing through
				// HelperUtility.conversePhoneNumber.
				viewHolder.usernameView.setText(HelperUtility.conversePhoneNumber(item.getUserPhoneNumber()));
			}

			viewHolder.timeView.setText(TimeUtility.getRelativeDateTimeRepresentation(context,
					item.getCreateTime()));

			// The reply row is hidden when the count is empty or "0". Otherwise a count of "5" is
			// shown as " 5 条".
			if (!TextUtils.isEmpty(item.getReplyCount()) && !item.getReplyCount().equals("0")) {
				viewHolder.replyView.setVisibility(View.VISIBLE);
				viewHolder.replyCountView.setText(String.format(" %s 条", item.getReplyCount()));
			} else {
				viewHolder.replyView.setVisibility(View.GONE);
			}
		}

		return view;
	}
}
