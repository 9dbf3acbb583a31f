/*
 * Drives a folder picker drawn inside a caller-supplied view rather than a real dialog. The view
 * slides in from the bottom on showDialog, slides out on dismiss, and is then hidden. The list
 * inside is a single group built from fileList, with refresh and load-more turned off. Tapping the
 * outside area or any row dismisses; a row tap also reports its position when it picks a folder
 * other than the selected one. Both listeners must be set beforehand, since dismiss always calls
 * the outside listener.
 */
package com.galvevia.ImagePick;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;

import com.galvevia.R;
import com.galvevia.View.CommonRefreshableListView;

import java.util.List;

public class ImageFileListDialog {

    private Context context;

    private OnOutsideClickListener outsideClickListener;

    private OnImageFileListItemClickListener imageFileListItemClickListener;

    private View contentView;

    private CommonRefreshableListView commonListView;

    private List<FileTraversal> fileList;

    private String selectedFileName;

    private ImageFileListAdapter adapter;

    public void setOnOutsideClickListener(OnOutsideClickListener outsideClickListener) {
        this.outsideClickListener = outsideClickListener;
    }

    public void setOnImageFileListItemClickListener(OnImageFileListItemClickListener imageFileListItemClickListener) {
        this.imageFileListItemClickListener = imageFileListItemClickListener;
    }

    @SuppressLint("InflateParams")
    public ImageFileListDialog(Context context, List<FileTraversal> fileList, View contentView) {
        this.context = context;
        this.fileList = fileList;
        this.contentView = contentView;

        commonListView = new CommonRefreshableListView(contentView, null);
        commonListView.getListView().setLoadMoreEnabled(false);
        commonListView.getListView().setRefreshEnabled(false);

        adapter = new ImageFileListAdapter(context);
        commonListView.getListView().setAdapter(adapter);

        canvasDialog();

        contentView.findViewById(R.id.outsite_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        commonListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (!TextUtils.isEmpty(selectedFileName) &&
                        !selectedFileName.equals(ImageFileListDialog.this.fileList.get(position - 1).filename)) {
                    imageFileListItemClickListener.onImageFileListItemClick(position);
                }
            }
        });
    }

    /**
     * Rebuilds the rows so the check mark moves to the new folder.
     */
    public void setSelectedFileName(String selectedFileName) {
        this.selectedFileName = selectedFileName;
        canvasDialog();
    }

    public void showDialog() {
        contentView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_in_from_bottom);
        contentView.startAnimation(animation);
    }

    public void dismiss() {
        outsideClickListener.onOutsideClick();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.dialog_out_to_bottom);
        contentView.startAnimation(animation);
        // The worker thread only posts; the handler on the main looper hides the view 500 ms
        // later, giving the exit animation that long to run.
        new Thread(new Runnable() {

            @Override
            public void run() {
                new Handler(context.getMainLooper()).postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        contentView.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }).start();
    }

    /**
     * Passes the selected name to the adapter first so rows bind with the right check, then
     * refills it from fileList as one group with an empty title.
     */
    private void canvasDialog() {

        adapter.setSelectedFileName(selectedFileName);
        adapter.clear();
        adapter.addGroup("", fileList);

        commonListView.getListView().requestLayout();
    }

    public interface OnImageFileListItemClickListener {
        void onImageFileListItemClick(int position);
    }

    public interface OnOutsideClickListener {
        void onOutsideClick();
    }

}
