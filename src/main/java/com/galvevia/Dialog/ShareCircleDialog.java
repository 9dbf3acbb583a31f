/*
 * Shows a full-width dialog anchored to the bottom edge, with a close button and four share
 * targets, and returns it already visible. Each button is wired to its own listener, which is
 * called and nothing more. Dismissing, including for close, is left to the caller.
 */
package com.galvevia.Dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galvevia.R;

/**
 * 分享到微信 分享到微信朋友圈 分享到新浪微博 分享到QQ
 * 
 */
public class ShareCircleDialog extends Dialog {

	/**
	 * Each button has its own single-method listener type, so callers pass a separate handler for
	 * each share target.
	 */
	public interface OnCloseClickListener {
		void onClick();
	}

	public interface OnWeixinShareClickListener {
		void onClick();
	}

	public interface OnWeixinFriendShareClickListener {
		void onClick();
	}

	public interface OnSinaWeiboShareClickListener {
		void onClick();
	}

	public interface OnQQShareClickListener {
		void onClick();
	}

	public ShareCircleDialog(Context context, int theme) {
		super(context, theme);
	}

	public ShareCircleDialog(Context context) {
		super(context);
	}

	@SuppressLint("InflateParams")
	public static ShareCircleDialog show(Context context, String shareTitle, String shareContent,
			final OnCloseClickListener closeListener, final OnWeixinShareClickListener weixinListener,
			final OnWeixinFriendShareClickListener weixinFriendListener,
			final OnSinaWeiboShareClickListener weiboListener, final OnQQShareClickListener qqListener) {

		ShareCircleDialog dialog = new ShareCircleDialog(context, R.style.SelectScreenDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.share_circle_dialog_view, null);
		dialog.setContentView(view);

		// The close view does not dismiss the dialog by itself; closeListener must do it.
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeListener.onClick();
			}
		});

		// All five listeners are called without a null check, so each must be non-null even if a
		// caller ignores that target.
		view.findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinListener.onClick();
			}
		});

		view.findViewById(R.id.share_weixin_friend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weixinFriendListener.onClick();
			}
		});

		view.findViewById(R.id.share_sina_weibo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				weiboListener.onClick();
			}
		});

		view.findViewById(R.id.share_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				qqListener.onClick();
			}
		});

		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		// Bottom gravity places the window on the lower edge, and the dialogWindowBottomAnim style
		// sets how it enters and leaves.
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowBottomAnim);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
		// A touch on the dimmed area outside the window cancels the dialog.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		return dialog;
	}

}
