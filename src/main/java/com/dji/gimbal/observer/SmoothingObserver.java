/*
 * Runs a gimbal settings page with four smoothing values: pan and tilt, each for an onboard
 * joystick and a remote operator. init wires the page. Opening it slides it into mHomeFlipper and
 * sends one GimbalRequest for all four command indexes on a new thread. A shared number picker
 * edits any of the four text views and queues one GimbalWrite per change on mWriteThread. Replies
 * reach onReceive as intent extras keyed by the decimal command index and are written back into
 * the matching views; init must run first, since the views are only assigned there.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import assistant.core.CarrierID;
import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;

import com.android.skypedialibrary.SkypediaNumberPicker;
import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.ui.HelpActivity;
import com.dji.gimbal.util.Tools;
import com.util.view.ChangeText;

import java.util.Map;

public class SmoothingObserver extends GimbalObserver {

	private static final String TAG = "SmoothingObserver";

	/**
	 * The four value views, looked up from the smoothing page in init; their view ids also pick
	 * the command in sendWriteCmd.
	 */
	TextView panOnboard;
	TextView panRemote;
	TextView tiltOnboard;
	TextView tiltRemote;

	/**
	 * One picker is shared by all four views, and each view is attached with its own range.
	 */
	SkypediaNumberPicker mPicker;

	/**
	 * Last device type seen by onEventMainThread, starting at OTHER.
	 */
	private DeviceType mDeviceType = DeviceType.OTHER;

	/**
	 * Names looked up in CmdTable both for the index used as bundle and extra key and for the min
	 * and max picker range.
	 */
	public static final String CMD_ONBOARD_PAN = "onboard_pan_smoothing_0";
	public static final String CMD_ONBOARD_TILT = "onboard_tilt_smoothing_0";
	public static final String CMD_REMOTE_PAN = "remote_pan_smoothing_0";
	public static final String CMD_REMOTE_TILT = "remote_tilt_smoothing_0";

	public ChangeText mChangeManager;

	public SmoothingObserver(final Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();

		final View view = (View) AssistantProvider.getView(R.layout.activity_control);
		final View smoothingPage = (View) AssistantProvider.getView(R.layout.activity_control_smoothing);

		view.findViewById(R.id.rLayout_smoothing).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second tap while the page still slides in finds it added already; adding it
				// again would throw.
				if (smoothingPage.getParent() != null) {
					return;
				}
				// The page is animated and added before showNext so the flipper has a child to
				// move to; the back handler removes it again, which lets the getParent check above
				// pass on the next tap.
				Tools.rightToLeft(smoothingPage, mContext);
				mHomeFlipper.addView(smoothingPage);
				mHomeFlipper.showNext();

				// The request goes out on a separate thread so the click handler returns at once.
				new Thread(new Runnable() {
					@Override
					public void run() {
						sendRequestCmd();
					}
				}).start();
			}
		});

		((Button) smoothingPage.findViewById(R.id.window_back)).setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is hidden before the page leaves so it does not stay open over the
				// home page.
				mPicker.Hide();
				Tools.leftToRight(smoothingPage, mContext);
				mHomeFlipper.showPrevious();
				mHomeFlipper.removeView(smoothingPage);
			}
		});

		smoothingPage.findViewById(R.id.ioc_helper_entry).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Device types matching none of these three branches open no help page.
				if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER ||
						DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal) {
					HelpActivity.launch(mContext, mContext.getString(R.string.help_url_smoothing));
				} else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
					HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_smoothing));
				} else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
					HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_smoothing));
				}
			}
		});

		panOnboard = (TextView) smoothingPage.findViewById(R.id.onboard_joystick_pan);
		panRemote = (TextView) smoothingPage.findViewById(R.id.remote_operator_pan);
		tiltOnboard = (TextView) smoothingPage.findViewById(R.id.onboard_joystick_tilt);
		tiltRemote = (TextView) smoothingPage.findViewById(R.id.remote_operator_tilt);

		// Each view registered here is later flagged by the picker listeners below.
		mChangeManager = new ChangeText(mContext);
		mChangeManager.setTextView(panOnboard);
		mChangeManager.setTextView(panRemote);
		mChangeManager.setTextView(tiltOnboard);
		mChangeManager.setTextView(tiltRemote);

		SkypediaNumberPicker.OnChangeListener changeListener = new SkypediaNumberPicker.OnChangeListener() {
			@Override
			public void OnChange(final TextView v, int index, final int newVal) {
				// Flags the view as mid-edit before its text changes; the write then runs on
				// mWriteThread as one queued task per picker step.
				mChangeManager.isControlWriteFinish(v, false);
				mChangeManager.changControlText(v, String.valueOf(newVal));
				mWriteThread.execute(new Runnable() {
					@Override
					public void run() {
						sendWriteCmd(v, newVal);
					}
				});
			}
		};

		SkypediaNumberPicker.ChangeIsEnd changeIsEndListener =
				new SkypediaNumberPicker.ChangeIsEnd() {
					@Override
					public void onChangeIsEnd(TextView v, boolean isEnd) {
						// When a change ends, the view is flagged finished and all registered
						// texts are refreshed together.
						mChangeManager.isControlWriteFinish(v, true);
						mChangeManager.allChangeMainCtilText();
					}
				};

		SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener mOnnClickListener = new SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {
			@Override
			public void onSkepediaNumberPickerIsOpneListener(boolean isOpne) {
			}
		};

		mPicker = new SkypediaNumberPicker(mContext);

		ScrollView scrollView = (ScrollView) smoothingPage.findViewById(R.id.window_scrollview);
		RelativeLayout scrollLayout = (RelativeLayout) smoothingPage.findViewById(R.id.window_scrollview_layout);
		mPicker.setup(scrollView, scrollLayout);
		mPicker.setOnAcceptListener(new SkypediaNumberPicker.OnAcceptListener() {
			@Override
			public void OnAccepted() {
			}
		});
		mPicker.setOnShowListener(new SkypediaNumberPicker.OnShowListener() {
			@Override
			public void OnShown() {
			}
		});

		mPicker.setOnChangeIsEnd(changeIsEndListener);
		mPicker.setOnChangeListener(changeListener);
		mPicker.setIsOpenNumberPicker(mOnnClickListener);

		// A command missing from CmdTable yields null, and its view is not attached, so the picker
		// is not set up for that field.
		Map<String, Integer> cmd = CmdTable.getMinAndMaxByCommandName(CMD_ONBOARD_PAN);
		if (cmd != null) {
			mPicker.attach(panOnboard, cmd.get("min"), cmd.get("max"), "");
		}

		cmd = CmdTable.getMinAndMaxByCommandName(CMD_ONBOARD_TILT);
		if (cmd != null) {
			mPicker.attach(tiltOnboard, cmd.get("min"), cmd.get("max"), "");
		}

		cmd = CmdTable.getMinAndMaxByCommandName(CMD_REMOTE_PAN);
		if (cmd != null) {
			mPicker.attach(panRemote, cmd.get("min"), cmd.get("max"), "");
		}

		cmd = CmdTable.getMinAndMaxByCommandName(CMD_REMOTE_TILT);
		if (cmd != null) {
			mPicker.attach(tiltRemote, cmd.get("min"), cmd.get("max"), "");
		}
	}

	/**
	 * Builds a bundle whose key is the decimal command index and whose value is the picked number;
	 * for example, index 12 and value 20 give key "12" mapped to 20. The switch maps the touched
	 * view's id to its command.
	 */
	private void sendWriteCmd(final View text, final int value) {
		int index = -1;
		Bundle b = new Bundle();

		switch (text.getId()) {
			case R.id.onboard_joystick_pan:
				index = CmdTable.getIndexByCommandName(CMD_ONBOARD_PAN);
				break;
			case R.id.onboard_joystick_tilt:
				index = CmdTable.getIndexByCommandName(CMD_ONBOARD_TILT);
				break;
			case R.id.remote_operator_pan:
				index = CmdTable.getIndexByCommandName(CMD_REMOTE_PAN);
				break;
			case R.id.remote_operator_tilt:
				index = CmdTable.getIndexByCommandName(CMD_REMOTE_TILT);
				break;
		}

		if (index != -1) {
			b.putInt(index + "", value);
		}

		mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, b);
	}

	/**
	 * Asks for all four smoothing values in one GimbalRequest. Each entry's key and value are both
	 * the command index, so index 7 is sent as key "7" mapped to 7, and commands absent from
	 * CmdTable are left out.
	 */
	private void sendRequestCmd() {
		Bundle b = new Bundle();
		int index;

		index = CmdTable.getIndexByCommandName(CMD_ONBOARD_PAN);
		if (index != -1) {
			b.putInt(index + "", index);
		}

		index = CmdTable.getIndexByCommandName(CMD_ONBOARD_TILT);
		if (index != -1) {
			b.putInt(index + "", index);
		}

		index = CmdTable.getIndexByCommandName(CMD_REMOTE_PAN);
		if (index != -1) {
			b.putInt(index + "", index);
		}

		index = CmdTable.getIndexByCommandName(CMD_REMOTE_TILT);
		if (index != -1) {
			b.putInt(index + "", index);
		}

		mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, b);
	}

	// -33333 marks a value that is absent from the received intent
	@Override
	public void onReceive(Context context, Intent intent) {
		// Replies that arrive while the value views are not visible are dropped, with panOnboard's
		// visibility checked for all four.
		if (panOnboard.getVisibility() != View.VISIBLE) {
			return;
		}

		// Each view is updated only when its command index exists and the extra is present;
		// otherwise its current text is kept.
		int index = CmdTable.getIndexByCommandName(CMD_ONBOARD_PAN);
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				panOnboard.setText(value + "");
			}
		}

		index = CmdTable.getIndexByCommandName(CMD_REMOTE_PAN);
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				panRemote.setText(value + "");
			}
		}

		index = CmdTable.getIndexByCommandName(CMD_ONBOARD_TILT);
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				tiltOnboard.setText(value + "");
			}
		}

		index = CmdTable.getIndexByCommandName(CMD_REMOTE_TILT);
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				tiltRemote.setText(value + "");
			}
		}
	}

	public void onEventMainThread(DeviceType newType) {
		// A repeated event with the same type returns early and leaves mDeviceType unchanged.
		if (mDeviceType == newType) {
			return;
		}
		mDeviceType = newType;
		switch (mDeviceType) {
			default:
				break;

		}
	}
}
