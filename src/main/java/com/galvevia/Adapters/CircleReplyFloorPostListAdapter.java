/*
 * Binds floor replies to the rows of a load-more grouped list. Each row shows an avatar or a
 * one-letter name logo, the name, a relative time, the content, like and reply counts, and an
 * expandable block with an inner list of that floor's replies. getItemView builds or reuses a row
 * through its ViewHolder and fills it from the CircleReplyFloorPost. The expanded block follows
 * the post's show-all flag and load status, and setReviewPostListViewHeight sizes the inner list
 * to its content. Taps on like, reply and the show-all bar, and long presses on the content, go to
 * listeners given through the setters.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.CircleReplyFloorPost;
import com.galvevia.R;
import com.galvevia.Utility.DeviceUtility;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.CommonListView;
import com.galvevia.View.WebImageView;

/**
 * Each row is one floor reply with like, review and "show all replies" controls, plus an inline
 * list of that floor's replies. Every inflated row has a ReviewReplyPostListApdater of its own.
 */
public class CircleReplyFloorPostListAdapter extends LoadMoreGroupedAdapter<CircleReplyFloorPost> {
    public void setOnContentLongClickListener(OnContentLongClickListener onContentLongClickListener) {
        this.onContentLongClickListener = onContentLongClickListener;
    }

    /**
     * The listeners are called with no null check, so each must be set before its control is
     * tapped or long-pressed; all but the long-press one receive the whole post.
     */
    private OnContentLongClickListener onContentLongClickListener;
    private OnReviewClickListener onReviewClickListener;
    private OnLikeClickListener onLikeClickListener;
    private OnAllReviewClickListener onAllReviewClickListener;
    /**
     * Read on every bind, so a change made through setIsWhisper shows up only when rows are bound
     * again.
     */
    private boolean isWhisper = false;

    public CircleReplyFloorPostListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getItemView(final CircleReplyFloorPost e, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A recycled view is reused only when its root id matches this row layout, so the cast of
        // getTag to ViewHolder below only ever sees holders built here.
        if (convertView == null || convertView.getId() != R.id.circle_reply_floor_post_item_view) {
            convertView = inflater.inflate(R.layout.circle_reply_floor_post_item_view, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.avatarView = (WebImageView) convertView.findViewById(R.id.avatar);
            viewHolder.nameLogoView = (TextView) convertView.findViewById(R.id.name_logo);
            viewHolder.userNameView = (TextView) convertView.findViewById(R.id.username);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
            viewHolder.likeView = convertView.findViewById(R.id.like_view);
            viewHolder.likeIcon = (ImageView) convertView.findViewById(R.id.like_icon);
            viewHolder.likeNum = (TextView) convertView.findViewById(R.id.like_num);
            viewHolder.reviewView = convertView.findViewById(R.id.review_view);
            viewHolder.reviewNum = (TextView) convertView.findViewById(R.id.review_num);
            viewHolder.allReviewInfoView = convertView.findViewById(R.id.all_review_info_view);
            viewHolder.allReviewInfo = (TextView) convertView.findViewById(R.id.all_review_info);
            viewHolder.allReviewView = convertView.findViewById(R.id.all_review_view);
            // The inner list is wired once per inflated view, with no dividers, and bound to the
            // row's own adapter.
            viewHolder.commonListView = new CommonListView(convertView, null);
            viewHolder.commonListView.getListView().setDividerHeight(0);
            // The inner adapter lives in the holder, so a reused row keeps it and only its data is
            // replaced in the expanded branch.
            viewHolder.adapter = new ReviewReplyPostListApdater(context);
            viewHolder.commonListView.getListView().setAdapter(viewHolder.adapter);

            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();

        // Normal mode shows the avatar image and hides the letter logo; whisper mode does the
        // reverse.
        if(!isWhisper){
            viewHolder.avatarView.setVisibility(View.VISIBLE);
            viewHolder.nameLogoView.setVisibility(View.GONE);
            // The default avatar is set first, keyed by user id, so a reused row never keeps the
            // previous user's picture, and rows with no avatar URL keep this default.
            viewHolder.avatarView.setImageResource(HelperUtility.getDefaultAvatarId(e.getUserId()));

            if (!TextUtils.isEmpty(e.getUserAvatar())) {
                viewHolder.avatarView.setNeedEncrypt(false);
                viewHolder.avatarView.setIsCircular(true);
                viewHolder.avatarView.setIsShowAnimation(false);
                viewHolder.avatarView.setImageURL(e.getUserAvatar());
                ImageLoader.getInstance(context).showImage(viewHolder.avatarView);
            }
        }else{
            viewHolder.avatarView.setVisibility(View.GONE);
            viewHolder.nameLogoView.setVisibility(View.VISIBLE);
            // The logo shows only the first character of the user name; an empty or null name
            // clears it so a reused row drops the old letter.
            if (!TextUtils.isEmpty(e.getUserName())) {
                viewHolder.nameLogoView.setText(e.getUserName().substring(0, 1));
            } else {
                viewHolder.nameLogoView.setText("");
            }
            // Picks one of four logo backgrounds from the reply post id modulo 4; for example, id
            // 7 gives 3 and self_check_female_icon. The id must be a decimal integer string,
            // because parseInt throws NumberFormatException otherwise. A negative id gives a
            // negative remainder, such as -1 for -5, which falls to the default case.
            int id = Integer.parseInt(e.getReplyPostId());
            int nameLogonId = id % 4;
            switch (nameLogonId) {
                case  0:
                    viewHolder.nameLogoView.setBackgroundResource(R.drawable.self_check_symptom_icon);
                    viewHolder.nameLogoView.setBackgroundResource(R.drawable.self_check_disease_icon);
                    break;
                case 1:
                    viewHolder.nameLogoView.setBackgroundResource(R.drawable.self_check_disease_icon);
                    break;
                case 2:
                    viewHolder.nameLogoView.setBackgroundResource(R.drawable.self_check_male_icon);
                    break;
                case 3:
                    viewHolder.nameLogoView.setBackgroundResource(R.drawable.self_check_female_icon);
                    break;
                default:
                    viewHolder.nameLogoView.setBackgroundResource(R.drawable.self_check_symptom_icon);
                    break;
            }
        }
        // With no user name, the row shows the phone number as converted by HelperUtility.
        if(TextUtils.isEmpty(e.getUserName())){
            viewHolder.userNameView.setText(HelperUtility.conversePhoneNumber(e.getUserPhoneNumber()));
        }else {
            viewHolder.userNameView.setText(e.getUserName());
        }
        viewHolder.timeView.setText(TimeUtility.getRelativeTimeRepresentation(context, e.getCreateTime()));
        viewHolder.contentView.setText(e.getContent());
        viewHolder.likeNum.setText(e.getLikeNumber());

        // The liked state only chooses the icon; the count text comes from the model as it is.
        if (e.getIsLiked()) {
            viewHolder.likeIcon.setImageResource(R.drawable.icon_circle_post_like_pressed);
        } else {
            viewHolder.likeIcon.setImageResource(R.drawable.icon_circle_post_like_normal);
        }
        viewHolder.reviewNum.setText(e.getReplyNumber());
        // The reply count is a string, so both empty and "0" hide the show-all bar.
        if (TextUtils.isEmpty(e.getReplyNumber()) || e.getReplyNumber().equals("0")) {// 判断是否有全部评论
            viewHolder.allReviewInfoView.setVisibility(View.GONE);
        } else {
            viewHolder.allReviewInfoView.setVisibility(View.VISIBLE);
            viewHolder.allReviewInfo.setText(context.getResources().getString(R.string.circle_post_all_review_show));
        }

        // Collapsed rows hide the whole reply block, whatever the load status is; expanded rows
        // flip the bar text and show it.
        if (!e.getIsShowAllReview()) {//判断是否全部评论显示
            viewHolder.allReviewInfo.setText("查看全部回复");
            viewHolder.allReviewView.setVisibility(View.GONE);
        } else {
            viewHolder.allReviewInfo.setText("收起全部回复");
            viewHolder.allReviewView.setVisibility(View.VISIBLE);

            // Status 1 shows the loading state and 2 means the replies are loaded; any other value
            // leaves the inner list as it was last set.
            if (e.getLoadStatus() == 1) {
                viewHolder.commonListView.setStatus(CommonListView.ListStatus.LOADING);
            } else if (e.getLoadStatus() == 2) {
                if (e.getReviewReplyPost() != null && e.getReviewReplyPost().size() > 0) {
                    viewHolder.commonListView.setStatus(CommonListView.ListStatus.IDLE);
                    //  通知数据发生改变
                    viewHolder.adapter.clear();
                    viewHolder.adapter.addGroup("", e.getReviewReplyPost());
                    viewHolder.commonListView.getListView().requestLayout();
                    // The inner list sits inside a row of the outer list, so its height is set to
                    // the sum of its rows to show them all.
                    setReviewPostListViewHeight(viewHolder.commonListView.getListView(), viewHolder.adapter);
                } else {
                    viewHolder.commonListView.setStatus(CommonListView.ListStatus.EMPTY, R.string.no_content);
                }
            }
        }

        // New listeners are attached on every bind, so a tap on a reused row always reports the
        // post bound most recently.
        final CircleReplyFloorPost post = e;
        viewHolder.likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClickListener.onClick(post);
            }
        });
        viewHolder.reviewView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReviewClickListener.onClick(post);
            }
        });
        viewHolder.allReviewInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAllReviewClickListener.onClick(post);
            }
        });

        final String content = e.getContent();
        viewHolder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onContentLongClickListener.onClick(content);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return convertView;
    }

    /**
     * Measures every row of the row's adapter and sets the list height to their total plus the
     * dividers between rows.
     */
    private void setReviewPostListViewHeight(ListView listView, ReviewReplyPostListApdater adapter) {
        // Each row is built by the inner adapter and measured one by one; the heights are summed.
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, listView);
            // The fixed width is the screen width minus 75 times the density, which is 75 dp; for
            // example, 1080 px at density 3 gives 1080 - 225 = 855 px.
            int width = View.MeasureSpec.makeMeasureSpec((int) (DeviceUtility.getInstance(context).getScreenWidth() - DeviceUtility.getInstance(context).getScreenDensity() * 75),
                    View.MeasureSpec.EXACTLY);
            // An unspecified height lets each row report its natural height for the exact width
            // above.
            int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            listItem.measure(width, height);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds dividerHeight times (count - 1); getItemView sets the divider to 0, so only the row
        // heights count.
        params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
    }

    public void setOnLikeClickListener(OnLikeClickListener listener) {
        this.onLikeClickListener = listener;
    }

    public void setOnReviewClickListener(OnReviewClickListener listener) {
        this.onReviewClickListener = listener;
    }

    public void setOnAllReviewClickListener(OnAllReviewClickListener listener) {
        this.onAllReviewClickListener = listener;
    }

    public void setIsWhisper(boolean isWhisper) {
        this.isWhisper = isWhisper;
    }

    public interface OnLikeClickListener {
        void onClick(CircleReplyFloorPost circleReplyFloorPost);
    }

    public interface OnReviewClickListener {
        void onClick(CircleReplyFloorPost circleReplyFloorPost);
    }

    public interface OnAllReviewClickListener {
        void onClick(CircleReplyFloorPost circleReplyFloorPost);
    }

    public interface OnContentLongClickListener {
        void onClick(String content);
    }

    /**
     * Holds the row's views, plus the inner CommonListView and its adapter, which are created once
     * per inflated row.
     */
    private static class ViewHolder {
        WebImageView avatarView;
        TextView nameLogoView;
        TextView userNameView;
        TextView timeView;
        TextView contentView;
        View likeView;
        ImageView likeIcon;
        TextView likeNum;
        View reviewView;
        TextView reviewNum;
        View allReviewInfoView;
        TextView allReviewInfo;
        View allReviewView;
        CommonListView commonListView;
        ReviewReplyPostListApdater adapter;
    }
}
