/*
 * Runs the gimbal endpoint page, where the pan left/right and tilt up/down limits are set. init
 * looks up the shared views, attaches a number picker to the four value fields using ranges from
 * CmdTable, and wires the buttons. Opening the page pushes it onto the inherited mHomeFlipper,
 * reapplies the tilt-down range for the current device type, and sends one GimbalRequest for all
 * four values. Replies come in through onReceive, which fills the fields. Each picker step sends a
 * GimbalWrite at once through the inherited mCmdMessenger, and the test buttons write to the
 * adaptation command. init must run before onReceive, because onReceive reads panLeft.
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

public class EndpointObserver extends GimbalObserver {
	private static final String TAG = "EndpointObserver";
	/**
	 * Command names are lookup keys into CmdTable. The index the table returns, as a string, is
	 * the Bundle key for writes and the extra key for replies.
	 */
	public final static String CMD_PAN_LEFT  = "pan_endpoint[LIMIT_PAN_LEFT]_0";
	public final static String CMD_PAN_RIGHT = "pan_endpoint[LIMIT_PAN_RIGHT]_0";
	public final static String CMD_TILT_UP   = "tilt_endpoint[LIMIT_TILT_UP]_0";
	public final static String CMD_TILT_DOWN = "tilt_endpoint[LIMIT_TILT_DOWN]_0";
	public final static String CMD_ADAPTATION= "adaptation_0";

	TextView panLeft, panRight, tiltUp, tiltDown,testPanEndpoint,testTiltEndpoint;
	SkypediaNumberPicker mPicker;
	public ChangeText mChangeManager;

	/**
	 * Values written to the adaptation command by the two test buttons: 2 for pan and 3 for tilt.
	 */
	public final static int TEST_PAN_ENDPOINT_VALUE = 2;
	public final static int TEST_TILT_ENDPOINT_VALUE = 3;
	private DeviceType mDeviceType = DeviceType.OTHER;

	public EndpointObserver(Context context) {
		super(context);
	}

	@Override
	public void init() {
		super.init();

		final View control = (View) AssistantProvider.getView(R.layout.activity_control);
		final View endpointPage = (View) AssistantProvider.getView(R.layout.activity_gimbal_endpoint);

		View endpoint = control.findViewById(R.id.rLayout_endpoint);
		endpoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A second tap while the page still slides in finds it added already; adding it
				// again would throw.
				if (endpointPage.getParent() != null) {
					return;
				}
				// The slide animation is set before the page is added, so it plays as the flipper
				// shows the page.
				Tools.rightToLeft(endpointPage,mContext);
				mHomeFlipper.addView(endpointPage);
				mHomeFlipper.showNext();
				// The tilt-down range is reapplied on every opening, because the device type can
				// differ from the one at init time. The request then fetches fresh values to show.
				modidyTiltDownMax();
				sendRequestCmd();
			}
		});

		Button endpointBack = (Button) endpointPage.findViewById(R.id.endpoint_back);
		endpointBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//关闭数字选择器
				mPicker.Hide();
				Tools.leftToRight(endpointPage,mContext);
				mHomeFlipper.showPrevious();
				mHomeFlipper.removeView(endpointPage);
			}
		});
		View helperBtn = endpointPage.findViewById(R.id.ioc_helper_entry);


		helperBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// RoninM and RoninMX each get their own help page. OTHER and Gimbal get the
				// generic one. Any other device type launches nothing.
				if (DeviceTypeController.getInstance().getDeviceType() != DeviceType.OTHER&&
						DeviceTypeController.getInstance().getDeviceType() != DeviceType.Gimbal) {
					if(DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM){
						HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_endpoint));
					}else if(DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX){
						HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_endpoint));
					}
				}else{
					HelpActivity.launch(mContext, mContext.getString(R.string.help_url_endpoint));
				}
			}
		});

		panLeft  = (TextView) endpointPage.findViewById(R.id.pan_left);
		panRight = (TextView) endpointPage.findViewById(R.id.pan_right);
		tiltUp   = (TextView) endpointPage.findViewById(R.id.tilt_up);
		tiltDown = (TextView) endpointPage.findViewById(R.id.tilt_down);
		testPanEndpoint = (TextView)endpointPage.findViewById(R.id.test_pan_endpoint);
		testPanEndpoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTestEndPoint(TEST_PAN_ENDPOINT_VALUE);
			}
		});
		testTiltEndpoint = (TextView)endpointPage.findViewById(R.id.test_tilt_endpoint);
		testTiltEndpoint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendTestEndPoint(TEST_TILT_ENDPOINT_VALUE);
			}
		});



		// Registers the four value fields with the ChangeText helper that the picker listeners
		// below report to.
		mChangeManager = new ChangeText(mContext);
		mChangeManager.setTextView(panLeft);
		mChangeManager.setTextView(panRight);
		mChangeManager.setTextView(tiltUp);
		mChangeManager.setTextView(tiltDown);

		SkypediaNumberPicker.OnChangeListener listener = new SkypediaNumberPicker.OnChangeListener() {
			@Override
			public void OnChange(TextView textView, int oldVal, int newVal) {

				// Each step marks the field's write as unfinished, shows the new value, and sends
				// it right away. A drag therefore sends one write per value it passes through.
				mChangeManager.isControlWriteFinish(textView,false);
				mChangeManager.changControlText(textView,String.valueOf(newVal));
				sendWriteCmd(textView,newVal);
			}
		};

		SkypediaNumberPicker.ChangeIsEnd changeIsEndListener = new SkypediaNumberPicker.ChangeIsEnd() {
			@Override
			public void onChangeIsEnd(TextView textView, boolean isEnd) {
				// When the change ends, the field is marked finished before allChangeMainCtilText
				// runs.
				mChangeManager.isControlWriteFinish(textView,true);
				mChangeManager.allChangeMainCtilText();
			}
		};
		SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener isOpneListener = new SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {
			@Override
			public void onSkepediaNumberPickerIsOpneListener(boolean isOpne) {

			}
		};
		mPicker = new SkypediaNumberPicker(mContext);
		final ScrollView endpoint_scrollview = (ScrollView) endpointPage.findViewById(R.id.endpoint_scrollview);
		final RelativeLayout endpoint_scrollview_layout = (RelativeLayout) endpointPage.findViewById(R.id.endpoint_scrollview_layout);
		// The picker is laid out inside the page's scroll view and its inner layout.
		mPicker.setup(endpoint_scrollview ,endpoint_scrollview_layout);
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
		mPicker.setOnChangeListener(listener);
		mPicker.setIsOpenNumberPicker(isOpneListener);

		// Each field gets a picker only if CmdTable has a min/max map for its command. A field
		// whose command is missing stays without a picker.
		Map<String , Integer> map = CmdTable.getMinAndMaxByCommandName(CMD_PAN_LEFT);
		if (map!=null){
			mPicker.attach(panLeft, map.get("min"), map.get("max"), "");
		}
		map = CmdTable.getMinAndMaxByCommandName(CMD_PAN_RIGHT);
		if (map!=null){
			mPicker.attach(panRight, map.get("min"), map.get("max"), "");
		}
		map = CmdTable.getMinAndMaxByCommandName(CMD_TILT_UP);
		if (map!=null){
			mPicker.attach(tiltUp, map.get("min"), map.get("max"), "");
		}
		map = CmdTable.getMinAndMaxByCommandName(CMD_TILT_DOWN);
		if (map!=null){
			mPicker.attach(tiltDown, map.get("min"), map.get("max"), "");
		}
	}
	/**
	 * For Gimbal devices this keeps the table's min and replaces the max with 120. For example, a
	 * table min of 0 gives a 0 to 120 range whatever the table max is. Other device types get the
	 * table range unchanged.
	 */
	private void modidyTiltDownMax(){
		if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal) {
			Map<String,Integer> map = CmdTable.getMinAndMaxByCommandName(CMD_TILT_DOWN);
			if (map != null){
				// Gimbal 设备的下限上限固定为 120
				int max = 120;
				int min = map.get("min");
				mPicker.attach(tiltDown,min,max,"");
			}

		}else{
			Map<String , Integer> map = CmdTable.getMinAndMaxByCommandName(CMD_TILT_DOWN);
			if (map!=null){
				mPicker.attach(tiltDown, map.get("min"), map.get("max"), "");
			}
		}
	}

	/**
	 * When the adaptation command is missing, the bundle goes out empty, but the GimbalWrite is
	 * still sent.
	 */
	private void sendTestEndPoint(int value){
		int index = CmdTable.getIndexByCommandName(CMD_ADAPTATION);
		Bundle bundle = new Bundle();
		if (index != -1) {
			bundle.putInt("" + index, value);
		}
		mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
	}

	private void sendWriteCmd(View view, int value){
		Bundle bundle = new Bundle();
		int id = view.getId();
		int index = -1;
		// Maps the edited field to its command. An unknown view id leaves index at -1, so the
		// bundle is sent empty.
		switch (id){
			case R.id.pan_left:{
				index = CmdTable.getIndexByCommandName(CMD_PAN_LEFT);
			}
			break;
			case R.id.pan_right:{
				index = CmdTable.getIndexByCommandName(CMD_PAN_RIGHT);
			}
			break;
			case R.id.tilt_up:{
				index = CmdTable.getIndexByCommandName(CMD_TILT_UP);
			}
			break;
			case R.id.tilt_down:{
				index = CmdTable.getIndexByCommandName(CMD_TILT_DOWN);
			}
			break;
		}
		if (index != -1) {
			bundle.putInt("" + index, value);
		}
		mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
	}


	/**
	 * Builds one request that holds every known endpoint command; each entry uses the command
	 * index as both key and value.
	 */
	private void sendRequestCmd() {
		Bundle bundle = new Bundle();
		int index = CmdTable.getIndexByCommandName(CMD_PAN_LEFT);
		if (index != -1) {
			bundle.putInt("" + index, index);
		}
		index = CmdTable.getIndexByCommandName(CMD_PAN_RIGHT);
		if (index != -1) {
			bundle.putInt("" + index, index);
		}
		index = CmdTable.getIndexByCommandName(CMD_TILT_UP);
		if (index != -1) {
			bundle.putInt("" + index, index);
		}
		index = CmdTable.getIndexByCommandName(CMD_TILT_DOWN);
		if (index != -1) {
			bundle.putInt("" + index, index);
		}
		mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		// Updates are skipped while panLeft is not VISIBLE, so replies that arrive then change
		// nothing.
		if (panLeft.getVisibility() != View.VISIBLE) {
			return;
		}
		int index = CmdTable.getIndexByCommandName(CMD_PAN_LEFT);
		if (index != -1) {
			// A field changes only when its extra is present. A reply that carries only some of
			// the values updates just those fields and leaves the rest as they were.
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				panLeft.setText(String.valueOf(value));
			}
		}

		index = CmdTable.getIndexByCommandName(CMD_PAN_RIGHT);
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				panRight.setText(String.valueOf(value));
			}
		}

		index = CmdTable.getIndexByCommandName(CMD_TILT_UP);
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				tiltUp.setText(String.valueOf(value));
			}
		}

		index = CmdTable.getIndexByCommandName(CMD_TILT_DOWN);
		if (index != -1) {
			Long value = intent.getLongExtra(index + "", INVALID_VALUE);
			if (value != INVALID_VALUE) {
				tiltDown.setText(String.valueOf(value));
			}
		}

	}

	/**
	 * Only records a change of device type; the switch has no cases. modidyTiltDownMax reads the
	 * type from DeviceTypeController, not from this field.
	 */
	public void onEventMainThread(DeviceType event){
		if (mDeviceType == event){
			return;
		}
		mDeviceType = event;
		switch (event){
			default:
				break;
		}
	}
}
