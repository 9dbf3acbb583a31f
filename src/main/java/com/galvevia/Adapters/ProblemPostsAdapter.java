/*
 * Renders a chat-style thread of problem posts in a grouped, load-more list. Each item gets a
 * doctor row, a user row or an empty row. The current user's pending posts are kept in two groups
 * that the adapter manages at the end of the list. addLocalPost, addLocalPosts and removeLocalPost
 * rebuild the pending group. The synchronize methods move ready posts into a group titled with the
 * current relative time, placed just before the pending group. These methods assume that the
 * pending group, when non-empty, is the last group and that the synchronized group sits right
 * before it, so both are removed from the end and re-added in that order. Taps and long presses go
 * to listeners set by the caller, and doctor details come from adapter-wide setters rather than
 * from each post.
 */
package com.galvevia.Adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.Image.ImageLoader;
import com.galvevia.Model.ContentType;
import com.galvevia.Model.LocalProblemPost;
import com.galvevia.Model.ProblemPost;
import com.galvevia.Model.UserType;
import com.galvevia.R;
import com.galvevia.User.User;
import com.galvevia.Utility.HelperUtility;
import com.galvevia.Utility.TimeUtility;
import com.galvevia.View.BubbleWebImageView;
import com.galvevia.View.WebImageView;

import java.util.ArrayList;
import java.util.Date;

public class ProblemPostsAdapter extends LoadMoreGroupedAdapter<ProblemPost>
{
    /**
     * Pending posts. Every element is cast to LocalProblemPost in removeLocalPost and in both
     * synchronize methods, so only LocalProblemPost instances may be added. The list is shown as
     * the last group whenever it is non-empty, and each synchronize call replaces it with a new
     * list.
     */
    private ArrayList<ProblemPost> localPosts;
    /**
     * Posts moved out of localPosts by a synchronize call. The list only grows until clear(), and
     * its group is re-added with a fresh time title on every synchronize call.
     */
    private ArrayList<ProblemPost> synchronizedPosts;
    /**
     * Added to the grouped item count in getCount; a value of zero means no extra rows.
     */
    private static final int externalSize = 0;
    private static final String LOCAL_POST_TITLE = "未提交的提问";
    private static final String SYNC_POST_TITLE = "刚刚";
    /**
     * Receives taps on a post's image. It is invoked without a null check, so it must be set
     * before any image can be tapped.
     */
    private ClickLocalPostListener listener;
    private OnBubbleTextViewLongClickListener onBubbleTextViewLongClickListener;
    private OnDoctorViewClickListener onDoctorViewClickListener;
    private OnReuploadClickListener onReuploadListener;

    /**
     * Passed to onDoctorViewClickListener whenever a doctor avatar area is tapped.
     */
    private String doctorId;
    private String doctorTitle;

    /**
     * Shared by every doctor row and read on each bind, so a change shows up after the next
     * refresh.
     */
    private String doctorName;
    /**
     * When empty, doctor rows fall back to the default doctor avatar drawable; otherwise this URL
     * is loaded through ImageLoader for every doctor row.
     */
    private String doctorAvatar;
    private boolean isMine = false;
    private int problemStatus;
    private Context context;

    public ProblemPostsAdapter(Context context)
    {
        super(context);
        this.localPosts = new ArrayList<ProblemPost>();
        this.synchronizedPosts = new ArrayList<ProblemPost>();
        this.context = context;
    }

    public void setOnBubbleTextViewLongClickListener (OnBubbleTextViewLongClickListener listener)
    {
        onBubbleTextViewLongClickListener = listener;
    }

    public void setOnDoctorViewClickListener(OnDoctorViewClickListener listener)
    {
        this.onDoctorViewClickListener = listener;
    }
    public void setOnReuploadClickListener(OnReuploadClickListener listener)
    {
        this.onReuploadListener = listener;
    }

    public void setClickLocalPostListener(ClickLocalPostListener listener)
    {
        this.listener = listener;
    }

    public void setDoctorId(String doctorId)
    {
        this.doctorId = doctorId;
    }
    public void setDoctorTitle(String doctorTitle)
    {
        this.doctorTitle = doctorTitle;
    }
    public void setDoctorName(String doctorName)
    {
        this.doctorName = doctorName;
    }
    public void setDoctorAvatar(String doctorAvatar)
    {
        this.doctorAvatar = doctorAvatar;
    }
    public void setIsMine(boolean isMine)
    {
        this.isMine = isMine;
    }
    public void setProblemStatus(int problemStatus)
    {
        this.problemStatus = problemStatus;
    }

    /**
     * Returns the live list, not a copy. A synchronize call replaces the field with a new list, so
     * a reference taken earlier stops tracking the adapter after that call.
     */
    public ArrayList<ProblemPost> getLocalPosts()
    {
        return this.localPosts;
    }

    /**
     * Caches a user or doctor row's child views so rebinding skips findViewById. It is stored as
     * the row's tag and is never attached to empty rows.
     */
    private class ViewHolder
    {
        TextView contentView;
        WebImageView avatarView;

        View bubbleView;
        View imageView;

        BubbleWebImageView bubbleImageView;

        ProgressBar textProgressBar;
        ProgressBar imageProgressBar;

        ImageView textUploadTag;
        ImageView imageUploadTag;

        View avatarClickView;
    }

    /**
     * onViewPost fires when a post's image is tapped.
     */
    public interface ClickLocalPostListener
    {
        public void onViewPost(ProblemPost problemPost);
        public void onDeletePost(ProblemPost problemPost);
    }

    public interface OnBubbleTextViewLongClickListener
    {
        public void onLongClick(String text);
    }
    public interface OnDoctorViewClickListener
    {
        public void onClick(String doctorId);
    }
    /**
     * Called after a failed post has been reset to status 1 and invalid, and after the list has
     * been notified.
     */
    public interface OnReuploadClickListener
    {
        public void onClick(ProblemPost item);
    }
    /**
     * A recycled view is reused only when its layout id matches the post's user type, so a user
     * row is never rebound as a doctor row. Otherwise a layout is inflated and its holder built.
     * Content, upload indicators, avatar and all listeners are then bound on every call, so a
     * recycled row keeps nothing from its previous post.
     */
    @Override
    public View getItemView(ProblemPost item, View convertView, ViewGroup parent)
    {
        View view = null;

        if (convertView != null)
        {
            if (convertView.getId() == R.id.problem_user_post_list_view && item.getUserType() == UserType.USER)
                view = convertView;
            else if (convertView.getId() == R.id.problem_doctor_post_list_view && item.getUserType() == UserType.DOCTOR)
                view = convertView;
            //IF NO question found
            else if (convertView.getId() == R.id.empty_view && item.getUserType() == UserType.ASSESS)
            {
                view = convertView;
                // Empty rows carry no ViewHolder tag, so they must return here before the holder
                // is read.
                return view;
            }
        }

        if (view == null)
        {
            // ASSESS items and posts marked invalid get the empty layout, which is returned
            // without a holder.
            if(item.getUserType() == UserType.ASSESS || !item.getIsValid())
            {
                view = inflater.inflate(R.layout.empty_view, parent, false);
                return view;
            }

            if (item.getUserType() == UserType.DOCTOR)
                view = inflater.inflate(R.layout.problem_doctor_post_list_view, parent, false);
            else
                view = inflater.inflate(R.layout.problem_user_post_list_view, parent, false);

            ViewHolder holder = new ViewHolder();
            holder.contentView = (TextView)view.findViewById(R.id.content);
            holder.avatarView = (WebImageView)view.findViewById(R.id.avatar);

            holder.bubbleView = view.findViewById(R.id.bubble_view);
            holder.imageView = view.findViewById(R.id.image_view);
            holder.bubbleImageView = (BubbleWebImageView)view.findViewById(R.id.image);
            holder.textProgressBar = (ProgressBar)view.findViewById(R.id.text_progress);
            holder.textUploadTag = (ImageView)view.findViewById(R.id.text_upload_tag);
            holder.imageProgressBar = (ProgressBar)view.findViewById(R.id.image_progress);
            holder.imageUploadTag = (ImageView)view.findViewById(R.id.image_upload_tag);
            holder.avatarClickView = view.findViewById(R.id.avatar_view);


            view.setTag(holder);
        }

        ViewHolder holder = (ViewHolder)view.getTag();

        if (item.getContentType() == ContentType.TEXT)
        {
            holder.bubbleView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);

            holder.contentView.setText(item.getContent());

            // Status 1 shows the spinner and status 3 shows the upload tag that triggers a
            // reupload. Any other value hides both; synchronizedPosts sets 2 on success.
            if (item.getPostStatus() == 1)
            {
                holder.textProgressBar.setVisibility(View.VISIBLE);
                holder.textUploadTag.setVisibility(View.GONE);
            }
            else if (item.getPostStatus() == 3)
            {
                holder.textProgressBar.setVisibility(View.GONE);
                holder.textUploadTag.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.textProgressBar.setVisibility(View.GONE);
                holder.textUploadTag.setVisibility(View.GONE);
            }
        }
        else if (item.getContentType() == ContentType.IMAGE)
        {
            //IMAGE POST
            if (item.getPostStatus() == 1)
            {
                holder.imageProgressBar.setVisibility(View.VISIBLE);
                holder.imageUploadTag.setVisibility(View.GONE);
            }
            else if (item.getPostStatus() == 3)
            {
                holder.imageProgressBar.setVisibility(View.GONE);
                holder.imageUploadTag.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.imageProgressBar.setVisibility(View.GONE);
                holder.imageUploadTag.setVisibility(View.GONE);
            }

            holder.bubbleView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);

            // Reset to the placeholder first, so a recycled row does not keep the previous picture
            // while the new one loads or if decoding fails.
            holder.bubbleImageView.setImageResource(R.drawable.icon_load_image_default);

            // URIs starting with http go through ImageLoader. Anything else, including an empty
            // value, is decoded from disk on the calling thread; BitmapFactory.decodeFile returns
            // null for an unreadable file, which leaves the view blank.
            if (!TextUtils.isEmpty(item.getMediaURI()) && item.getMediaURI().startsWith("http"))
            {
                //SHOWN BY IMAGE CACHE USING IMAGE LOADER
                holder.bubbleImageView.setImageURL(item.getMediaURI());
                holder.bubbleImageView.setNeedEncrypt(false);

                ImageLoader.getInstance(context).showImage(holder.bubbleImageView);
            }
            else
            {
                //DIRECTLY LOAD BITMAP FROM FILE
                holder.bubbleImageView.setImageBitmap(BitmapFactory.decodeFile(item.getMediaURI()));
            }

            try
            {
                // Height is fixed to the problem_post_image_height dimension and width keeps the
                // aspect ratio. For example, width 800, height 600 and a 120px dimension give
                // (800/600)*120 = 160. A non-numeric size throws NumberFormatException and a
                // parent other than RelativeLayout throws ClassCastException; both are caught
                // below and leave the params unchanged.
                if (!TextUtils.isEmpty(item.getImageWidth()) && !TextUtils.isEmpty(item.getImageHeight()))
                {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.bubbleImageView.getLayoutParams();
                    lp.height = (int)context.getResources().getDimension(R.dimen.problem_post_image_height);
                    lp.width = (int)((Float.valueOf(item.getImageWidth()) / Float.valueOf(item.getImageHeight())) * lp.height);

                    holder.bubbleImageView.setLayoutParams(lp);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            item.getContentType();
        }

        if (item.getUserType() == UserType.DOCTOR)
        {
            TextView doctorName = (TextView)view.findViewById(R.id.doctor_name);
            TextView doctorTitle = (TextView)view.findViewById(R.id.doctor_title);

            // Empty values skip setText, so the text from the layout or from a recycled row stays
            // in place.
            if (!TextUtils.isEmpty(this.doctorName))
                doctorName.setText(this.doctorName);
            if (!TextUtils.isEmpty(this.doctorTitle))
                doctorTitle.setText(this.doctorTitle);

            holder.avatarView.setIsCircular(true);

            if (TextUtils.isEmpty(this.doctorAvatar))
            {
                holder.avatarView.setImageResource(R.drawable.icon_doc_default_avatar);
            }
            else
            {
                holder.avatarView.setNeedEncrypt(false);
                holder.avatarView.setIsRefresh(false);
                holder.avatarView.setIsShowAnimation(false);

                holder.avatarView.setImageURL(this.doctorAvatar);

                ImageLoader.getInstance(context).showImage(holder.avatarView);
            }

            // onDoctorViewClickListener has no null check, so it must be set before a doctor
            // avatar is tapped.
            holder.avatarClickView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    onDoctorViewClickListener.onClick(doctorId);

                }
            });
        }
        else
        {
            // User rows always show the signed-in user's avatar from User.getUser. When that
            // avatar is empty, a default is chosen from the user id.
            holder.avatarView.setIsCircular(true);

            if (TextUtils.isEmpty(User.getUser(context).getUserAvatar()))
            {
                holder.avatarView.setImageResource(HelperUtility.getDefaultAvatarId(
                        User.getUser(context).getUserId()));
            }
            else
            {
                holder.avatarView.setNeedEncrypt(false);
                holder.avatarView.setIsRefresh(false);
                holder.avatarView.setIsShowAnimation(false);

                holder.avatarView.setImageURL(User.getUser(context).getUserAvatar());

                ImageLoader.getInstance(context).showImage(holder.avatarView);
            }
        }

        // Captured by the listeners below. They are replaced on every bind, so a recycled row
        // always acts on its current post.
        final ProblemPost post = item;

        holder.bubbleImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                listener.onViewPost(post);
            }
        });

        // Marks the post invalid and uploading before refreshing, so the next bind reflects the
        // new state, and only then hands the post to onReuploadListener. That listener has no null
        // check.
        holder.imageUploadTag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                post.setIsValid(false);
                post.setPostStatus(1);

                notifyDataSetChanged();

                onReuploadListener.onClick(post);
            }
        });

        holder.textUploadTag.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                post.setIsValid(false);
                post.setPostStatus(1);

                notifyDataSetChanged();

                onReuploadListener.onClick(post);
            }
        });


        final String content = item.getContent();
        // Returning false leaves the long press unconsumed, so other handling of it on this view
        // can still run.
        holder.bubbleView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                onBubbleTextViewLongClickListener.onLongClick(content);
                return false;
            }
        });

        return view;
    }

    /**
     * The old pending group is removed only when the list was already non-empty, since only then
     * does the group exist. The post is then appended and the group is re-added with the whole
     * list. This assumes the pending group is currently the last group.
     */
    public void addLocalPost(LocalProblemPost localProblemPost)
    {
        if (this.localPosts.size() > 0)
        {
            this.removeGroupAt(this.items.getGroupCount()-1);
        }

        this.localPosts.add(localProblemPost);

        this.addGroup(null, LOCAL_POST_TITLE, this.localPosts);
        this.notifyDataSetChanged();
    }
    /**
     * Works like addLocalPost for several posts. Calling it with an empty argument while no posts
     * are pending adds an empty pending group.
     */
    public void addLocalPosts(ArrayList<ProblemPost> leftPost)
    {
        if (this.localPosts.size() > 0)
        {
            this.removeGroupAt(this.items.getGroupCount()-1);
        }

        this.localPosts.addAll(leftPost);

        this.addGroup(null, LOCAL_POST_TITLE, this.localPosts);
        this.notifyDataSetChanged();
    }
    /**
     * Removes only the first post with a matching post id. The group is re-added only if posts
     * remain, which keeps it present only while the list is non-empty.
     */
    public void removeLocalPost(LocalProblemPost localProblemPost)
    {
        if (this.localPosts.size() > 0)
        {
            this.removeGroupAt(this.items.getGroupCount()-1);
        }

        for (int i=0; i<this.localPosts.size(); i++)
        {
            LocalProblemPost post = (LocalProblemPost)this.localPosts.get(i);
            if (post.getPostId() == localProblemPost.getPostId())
            {
                this.localPosts.remove(i);
                break;
            }
        }

        if (this.localPosts.size() > 0)
        {
            this.addGroup(null, LOCAL_POST_TITLE, this.localPosts);
        }

        this.notifyDataSetChanged();
    }

    public void synchronizedPosts(boolean isSuccess)
    {
        if (this.localPosts.size() > 0)
        {
            this.removeGroupAt(this.items.getGroupCount()-1);
        }

        if (this.synchronizedPosts.size() > 0)
        {
            this.removeGroupAt(this.items.getGroupCount()-1);
        }

        //POST THE SYNCHRONIZED POST
        ArrayList<ProblemPost> leftPost = new ArrayList<ProblemPost>();

        for (int i=0; i<this.localPosts.size(); i++)
        {
            LocalProblemPost localProblemPost = (LocalProblemPost)this.localPosts.get(i);

            if (localProblemPost.getContentType() == ContentType.TEXT ||
                    !TextUtils.isEmpty(localProblemPost.getRemoteURI()))
            {
                if (!TextUtils.isEmpty(localProblemPost.getRemoteURI()))
                {
                    // A remote URI equal to the string "null" is not copied, so the post keeps its
                    // local media path and is still decoded from disk.
                    if (!localProblemPost.getRemoteURI().equals("null"))
                    {
                        // When the remote URI starts with http, getItemView loads the image
                        // through ImageLoader instead of from disk.
                        localProblemPost.setMediaURI(localProblemPost.getRemoteURI());
                        localProblemPost.setIsMediaRemote(true);
                    }
                }

                localProblemPost.setSynchronized(true);

                if (isSuccess)
                    localProblemPost.setPostStatus(2);
                else
                    localProblemPost.setPostStatus(3);

                this.synchronizedPosts.add(localProblemPost);
            }
            else
            {
                leftPost.add(localProblemPost);
            }
        }

        if (this.synchronizedPosts.size() > 0)
        {
            this.addGroup(null, TimeUtility.getRelativeTimeRepresentation(context, new Date()), this.synchronizedPosts);
        }

        this.localPosts = leftPost;

        if (this.localPosts.size() > 0)
        {
            this.addGroup(null, LOCAL_POST_TITLE, this.localPosts);
        }

        this.notifyDataSetChanged();
    }
    /**
     * Like synchronizedPosts, but it moves only the ready post whose id equals postId and always
     * sets status 2. It copies any non-empty remote URI without the "null" check or isMediaRemote.
     * It never calls notifyDataSetChanged, so the list changes on screen only after a later
     * notify.
     */
    public void synchronizedPosts1(int postId) {
        if (this.localPosts.size() > 0) {
            this.removeGroupAt(this.items.getGroupCount() - 1);
        }

        if (this.synchronizedPosts.size() > 0) {
            this.removeGroupAt(this.items.getGroupCount() - 1);
        }

        //POST THE SYNCHRONIZED POST
        ArrayList<ProblemPost> leftPost = new ArrayList<ProblemPost>();

        for (int i = 0; i < this.localPosts.size(); i++) {
            LocalProblemPost localProblemPost = (LocalProblemPost) this.localPosts.get(i);

            if ((localProblemPost.getContentType() == ContentType.TEXT ||
                    !TextUtils.isEmpty(localProblemPost.getRemoteURI())) && localProblemPost.getPostId() == postId) {
                if (!TextUtils.isEmpty(localProblemPost.getRemoteURI())) {
                    localProblemPost.setMediaURI(localProblemPost.getRemoteURI());
                }

                localProblemPost.setSynchronized(true);

                localProblemPost.setPostStatus(2);

                this.synchronizedPosts.add(localProblemPost);
            } else {
                leftPost.add(localProblemPost);
            }
        }

        if (this.synchronizedPosts.size() > 0) {
            this.addGroup(null, TimeUtility.getRelativeTimeRepresentation(context, new Date()), this.synchronizedPosts);
        }

        this.localPosts = leftPost;

        if (this.localPosts.size() > 0) {
            this.addGroup(null, LOCAL_POST_TITLE, this.localPosts);
        }
    }

    /**
     * Only the second-to-last position reports enabled; with 10 rows, that is position 8 alone.
     */
    @Override
	public boolean isEnabled(int pos)
	{
		return (pos == (this.getCount()-2));
	}

	/**
	 * Because externalSize is zero, this equals the grouped item count.
	 */
	@Override
	public int getCount()
	{
        int cnt = this.items.getCount();
        return cnt + externalSize;
	}

	@Override
	public Object getItem(int pos)
	{
        return this.items.getItem(pos);
	}

    /**
     * Clears the base groups together with both lists, so the next addLocalPost does not try to
     * remove a group that no longer exists.
     */
    @Override
    public void clear()
    {
        super.clear();
        this.localPosts.clear();
        this.synchronizedPosts.clear();
    }
}
