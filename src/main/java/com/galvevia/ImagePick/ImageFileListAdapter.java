/*
 * Binds each image folder, a FileTraversal, to a list row. The row shows a 150 by 150 thumbnail of
 * the folder's first file, its name, its file count, and a check mark when its name matches the
 * selected one.
 */
package com.galvevia.ImagePick;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvevia.Adapters.Base.LoadMoreGroupedAdapter;
import com.galvevia.R;
import com.galvevia.Utility.ImageUtility;

public class ImageFileListAdapter extends LoadMoreGroupedAdapter<FileTraversal> {

    /**
     * Name of the folder drawn as checked; null or empty checks none.
     */
    private String selectedFileName;

    public ImageFileListAdapter(Context context) {
        super(context);
    }

    public void setSelectedFileName(String selectedFileName) {
        this.selectedFileName = selectedFileName;
    }

    @Override
    public View getItemView(FileTraversal dataObject, View convertView, ViewGroup parent) {

        View view = convertView;

        // A recycled view is used only if its id shows it is this row layout; any other view is
        // replaced by a new inflation with a new holder.
        if (view == null || view.getId() != R.id.image_file_list_item_view) {
            view = inflater.inflate(R.layout.image_file_list_item_view, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView) view.findViewById(R.id.image);
            viewHolder.nameView = (TextView) view.findViewById(R.id.name);
            viewHolder.countView = (TextView) view.findViewById(R.id.count);
            viewHolder.checkImage = (ImageView) view.findViewById(R.id.check_image);

            view.setTag(viewHolder);
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();

        // 缩略图显示
        if (dataObject.filecontent != null && dataObject.filecontent.size() > 0) {
            viewHolder.imageView.setImageBitmap(
                    ImageUtility.getThumb(dataObject.filecontent.get(0), 150, 150));
        }

        viewHolder.nameView.setText(dataObject.filename);
        // The count is followed by the 张 unit, so 12 files show as 12张.
        viewHolder.countView.setText(dataObject.filecontent.size() + "张");

        // Names are compared exactly, and the check image is set on every bind so recycled rows do
        // not keep a stale mark.
        if (!TextUtils.isEmpty(selectedFileName) && selectedFileName.equals(dataObject.filename)) {
            viewHolder.checkImage.setImageResource(R.drawable.btn_check_on);
        } else {
            viewHolder.checkImage.setImageResource(R.drawable.btn_check_off);
        }

        return view;
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView nameView;
        TextView countView;
        ImageView checkImage;
    }

}
