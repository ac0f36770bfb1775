/*
 * Builds one-button tip dialogs. Both overloads turn string resource ids into text through the
 * context and hand it, with the shared OK label, to a FollowIphoneDialog whose listener is the
 * shared mCloser.
 */
package com.dji.gimbal.util;

import android.content.Context;

import com.android.dialog.FollowIphoneDialog;
import com.dji.gimbal.R;

/**
 * Builds the app's one-button tip dialogs, in the style of the other notices (FollowIphoneDialog
 * with a single OK button that only closes it).
 */
public class DialogBuilder {

	/**
	 * One listener shared by every dialog built here. Its callback is empty, so pressing OK sets
	 * off no action of its own, whatever isConfirm or editText hold.
	 */
	private static final FollowIphoneDialog.ConfirmButtonListent mCloser = new FollowIphoneDialog.ConfirmButtonListent() {
		@Override
		public void onConfirmButtonListent(boolean isConfirm, String editText) {
		}
	};

	/**
	 * Shows a tip with a title, a message and an OK button.
	 */
	public static FollowIphoneDialog buildTipDialog(Context context, int title, int message) {
		return new FollowIphoneDialog(context, mCloser, context.getResources().getString(title),
				context.getResources().getString(message), null, context.getResources().getString(R.string.OK), null);
	}

	/**
	 * Shows a tip with only a message and an OK button.
	 */
	public static FollowIphoneDialog buildTipDialog(Context context, int message) {
		return new FollowIphoneDialog(context, mCloser, null,
				context.getResources().getString(message), null, context.getResources().getString(R.string.OK), null);
	}
}
