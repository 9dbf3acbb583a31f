/*
 * Backs a photo grid of image paths, with each cell a square a third of the screen wide and a
 * checkbox ticked when its path is in the selected list. Instead of recycling convertView, it
 * keeps one inflated view per position in holderlist. Thumbnails are requested from ImagePickUtil
 * with an ImageClallBackLisner that applies the result. The first cell's thumbnail is kept in
 * firstBitmap until notifyDataSetChanged clears it, and taps go to OnItemClickClass with the
 * position and checkbox.
 */
package com.galvevia.ImagePick;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvevia.R;
import com.galvevia.Utility.DeviceUtility;

import java.util.ArrayList;
import java.util.List;

public class ImagePickGridAdapter extends BaseAdapter {
    /**
     * Lowering index forces positions above it to be inflated again on their next bind.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Highest position inflated so far; -1 means none.
     */
    private int index = -1;
    List<String> data;
    private List<String> imageSelectedPathList; // 已经选择了的图片的路径
    Context context;
    OnItemClickClass onItemClickClass;
    ImagePickUtil imagePickUil;
    /**
     * holderlist:(缓存已经加载过的view). <br/>
     */
    List<View> holderlist;
    private Bitmap firstBitmap; // 相册中的第一张图的缩略图

    public ImagePickGridAdapter(Context context,
            OnItemClickClass onItemClickClass) {
        super();
        this.context = context;
        this.onItemClickClass = onItemClickClass;
        imagePickUil = new ImagePickUtil(context);
        holderlist = new ArrayList<View>();
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public void setImageSelectedPathList(List<String> imageSelectedPathList) {
        this.imageSelectedPathList = imageSelectedPathList;
    }

    /**
     * data must be set before the grid asks for a count.
     */
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View v = null;
        // 只为还未加载过的位置创建新的view, 其余复用缓存
        if (position > index || position >= holderlist.size() || holderlist.get(position) == null) {
            index = Math.max(index, position);
            v = LayoutInflater.from(context).inflate(R.layout.image_pick_grid_item_view, parent, false);
            holder = new ViewHolder();
            holder.imageView = (ImageView) v.findViewById(R.id.imageView);
            holder.checkBox = (CheckBox) v.findViewById(R.id.checkBox);
            v.setTag(holder);
            while (holderlist.size() <= position) {
                holderlist.add(null);
            }
            holderlist.set(position, v);
        } else {
            holder = (ViewHolder) holderlist.get(position).getTag();
            v = holderlist.get(position);
        }
        // The cached view may still show an earlier image and check, so both are reset before the
        // real thumbnail and selection state are applied.
        holder.imageView
                .setImageDrawable(context.getResources().getDrawable(R.drawable.imgbg));

        holder.checkBox.setChecked(false);
        for (int i = 0; imageSelectedPathList != null && i < imageSelectedPathList
                .size(); i++) {
            if (data.get(position).equals(imageSelectedPathList.get(i))) {
                holder.checkBox.setChecked(true);
            }
        }

        // A width of zero keeps the layout's own size; otherwise each cell is a third of the
        // screen, so 1080 px gives 360 by 360.
        int screenWidth = DeviceUtility.getInstance(context).getScreenWidth();
        // 设置宽高
        if (screenWidth != 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView
                    .getLayoutParams();
            lp.width = screenWidth / 3;
            lp.height = screenWidth / 3;
            holder.imageView.setLayoutParams(lp);
        }

        // The cached first thumbnail is reused only for position 0; every other cell asks
        // ImagePickUtil for its path again.
        if (position == 0 && firstBitmap != null) {
            holder.imageView.setImageBitmap(firstBitmap);
        } else {
            imagePickUil.imgExcute(holder.imageView,
                    new ImageClallBackLisner(position), data.get(position));
        }
        // 点击事件
        v.setOnClickListener(new OnPhotoClick(position, holder.checkBox));

        return v;
    }

    /**
     * ImageClallBackLisner:(处理回调函数). <br/>
     */
    public class ImageClallBackLisner implements ImageCallBack {
        int position;

        /**
         * Creates a new instance of ImageClallBackLisner.
         */
        public ImageClallBackLisner(int position) {
            this.position = position;
        }

        @Override
        public void resultImageCall(ImageView imageView, Bitmap bitmap) {
            // Only the first result for position 0 is stored; every result is shown and plays the
            // appear animation.
            if (position == 0 && firstBitmap == null) {
                firstBitmap = bitmap;
                imageView.setImageBitmap(firstBitmap);
            } else {
                imageView.setImageBitmap(bitmap);
            }
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.appear);
            imageView.startAnimation(animation);
        }
    }

    /**
     * notifyDataSetChanged:(重新设置图片数据源的时候清空第一张图片).
     * 
     */
    @Override
    public void notifyDataSetChanged() {
        // Dropping the cached first thumbnail makes position 0 load again for the new data.
        super.notifyDataSetChanged();
        firstBitmap = null;
    }

    class ViewHolder {
        ImageView imageView;
        CheckBox checkBox;
    }

    class OnPhotoClick implements View.OnClickListener {
        int position;
        CheckBox checkBox;

        public OnPhotoClick(int position, CheckBox checkBox) {
            this.position = position;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while data or the callback is null.
            if (data != null && onItemClickClass != null) {
                onItemClickClass.OnItemClick(v, position, checkBox);
            }
        }
    }

    public interface OnItemClickClass {
        void OnItemClick(View v, int Position, CheckBox checkBox);
    }
}
