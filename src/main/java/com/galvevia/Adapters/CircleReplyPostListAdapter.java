/*
 * Binds the entries of a load-more grouped list of circle posts and replies, choosing the row
 * layout by post type. Type 1 uses a post layout with a title, time, content and up to three
 * images. Types 2 and 3 share a reply layout with the replier's avatar, name, time, source circle,
 * reply text and original post title. One ViewHolder class serves both layouts, and each branch
 * fills only the fields its layout has.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.CirclePostImage;
import com.galvevia.Model.CircleReplyPost;
import com.galvevia.R;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.WebImageView;

public class CircleReplyPostListAdapter extends LoadMoreGroupedAdapter<CircleReplyPost> {

	public CircleReplyPostListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getItemView(final CircleReplyPost e, View convertView, ViewGroup parent) {
		// Type 1 rows show the post itself, with its image strip.
		if (e.getPostType() == 1) {
			ViewHolder viewHolder;
			// The root id check re-inflates any recycled view that came from the other layout,
			// since a holder made for one layout has null fields for the other.
			if (convertView == null || convertView.getId() != R.id.new_my_circle_list_item_view) {
				convertView = inflater.inflate(R.layout.new_my_circle_list_item_view, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);

				viewHolder.imageContainer = convertView.findViewById(R.id.image_container);
				viewHolder.imageView_1 = (WebImageView) convertView.findViewById(R.id.image_1);
				viewHolder.imageView_2 = (WebImageView) convertView.findViewById(R.id.image_2);
				viewHolder.imageView_3 = (WebImageView) convertView.findViewById(R.id.image_3);

				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();

			/** 帖子标题 **/
			viewHolder.titleView.setText(e.getPostTitle());
			/** 发表的时间 **/
			viewHolder.timeView.setText(TimeUtility.getRelativeTimeRepresentation(context, e.getCreateTime()));
			/** 帖子内容 **/
			viewHolder.contentView.setText(e.getPostContent());

            /** 处理图片部分 **/
			if (e.getImageList() != null) {
                // All three image views are hidden first, so a reused row never keeps images past
                // this post's count.
                viewHolder.imageContainer.setVisibility(View.VISIBLE);
                viewHolder.imageView_1.setVisibility(View.GONE);
                viewHolder.imageView_2.setVisibility(View.GONE);
                viewHolder.imageView_3.setVisibility(View.GONE);

				// Images are shown in order up to the list size; a list of 2 shows image_1 and
				// image_2, and anything past the third is ignored.
				if (e.getImageList().size() >0) {
					viewHolder.imageView_1.setVisibility(View.VISIBLE);
					viewHolder.imageView_1.setNeedEncrypt(false);
					// The placeholder drawable appears until ImageLoader fills the view from the
					// URL.
					viewHolder.imageView_1.setImageResource(R.drawable.icon_add_image);
					viewHolder.imageView_1.setImageURL(((CirclePostImage) e.getImageList().get(0)).getImageUrl());
					ImageLoader.getInstance(context).showImage(viewHolder.imageView_1);
				}
                if (e.getImageList().size() >1) {
                    viewHolder.imageView_2.setVisibility(View.VISIBLE);
                    viewHolder.imageView_2.setNeedEncrypt(false);
                    viewHolder.imageView_2.setImageResource(R.drawable.icon_add_image);
                    viewHolder.imageView_2.setImageURL(((CirclePostImage) e.getImageList().get(1)).getImageUrl());
                    ImageLoader.getInstance(context).showImage(viewHolder.imageView_2);
                }
                if (e.getImageList().size() >2) {
                    viewHolder.imageView_3.setVisibility(View.VISIBLE);
                    viewHolder.imageView_3.setNeedEncrypt(false);
                    viewHolder.imageView_3.setImageResource(R.drawable.icon_add_image);
                    viewHolder.imageView_3.setImageURL(((CirclePostImage) e.getImageList().get(2)).getImageUrl());
                    ImageLoader.getInstance(context).showImage(viewHolder.imageView_3);
                }
			} else {
				// A null image list hides the whole strip; an empty, non-null list keeps the strip
				// visible with no images.
				viewHolder.imageContainer.setVisibility(View.GONE);
			}
		} else if (e.getPostType() == 2 || e.getPostType() == 3) {
			ViewHolder viewHolder;
			if (convertView == null || convertView.getId() != R.id.new_circle_reply_post_list_item_view) {
				convertView = inflater.inflate(R.layout.new_circle_reply_post_list_item_view, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.avatarView = (WebImageView) convertView.findViewById(R.id.avatar);
				viewHolder.userNameView = (TextView) convertView.findViewById(R.id.user_name);
				viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
				viewHolder.fromView = (TextView) convertView.findViewById(R.id.from);
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);

				convertView.setTag(viewHolder);
			}
			viewHolder = (ViewHolder) convertView.getTag();

			/** 用户的头像 **/
			viewHolder.avatarView.setIsCircular(true);

			// With no avatar URL, a default avatar is picked by the replier's user id.
			if (TextUtils.isEmpty(e.getReplyUserAvatar())) {
				viewHolder.avatarView.setImageResource(HelperUtility.getDefaultAvatarId(e.getReplyUserId()));
			} else {
				// These WebImageView flags are turned off before loading the avatar URL.
				viewHolder.avatarView.setIsNeedUpdate(false);
				viewHolder.avatarView.setIsRefresh(false);
				viewHolder.avatarView.setIsShowAnimation(false);
				viewHolder.avatarView.setImageURL(e.getReplyUserAvatar());
				ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
			}
			/** 用户的名字 **/
			if(TextUtils.isEmpty(e.getReplyUserName())){
				// With no replier name, the row shows the phone number as converted by
				// HelperUtility.
				viewHolder.userNameView.setText(HelperUtility.conversePhoneNumber(e.getReplyUserPhoneNumber()));
			}else {
				viewHolder.userNameView.setText(e.getReplyUserName());
			}
			/** 发表的时间 **/
			viewHolder.timeView.setText(TimeUtility.getRelativeTimeRepresentation(context, e.getCreateTime()));
			/** 帖子来自哪个圈子 **/
			viewHolder.fromView.setText(String.format("来自%s", e.getCircleName()));
			/** 回复的内容 **/
			viewHolder.contentView.setText(e.getReplyContent());
			/** 原帖的标题 **/
			viewHolder.titleView.setText(String.format("原帖:%s", e.getPostTitle()));
		}

		return convertView;
	}

	/**
	 * Has fields for both layouts; a holder only has the fields for the layout it was built with,
	 * and the root id check keeps each holder paired with its own layout.
	 */
	public static class ViewHolder {
		public WebImageView avatarView;
		public TextView userNameView;
		public TextView timeView;
		public TextView contentView;
		public TextView titleView;
		public TextView fromView;

        View imageContainer;
        WebImageView imageView_1;
        WebImageView imageView_2;
        WebImageView imageView_3;

	}
}
