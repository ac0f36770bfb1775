/*
 * Drives the gimbal window settings page, which shows onboard and remote pan and tilt values in
 * four text views. init must run first. It wires the home-page row that slides the page in and
 * asks the gimbal for the current values on a new thread, the back button that slides the page
 * out, and a shared number picker whose change steps queue writes on mWriteThread. Replies come in
 * through onReceive, which copies each valid value into its text view. Each read and write is
 * keyed by the index CmdTable gives for one of the four command names.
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

public class WindowObserver extends GimbalObserver
{
    /**
     * Command names looked up in CmdTable for an index and a range; the index, written as a
     * decimal string, is the Bundle and Intent extra key for that value.
     */
    public static final	String	CMD_ONBOARD_PAN		=	"onboard_pan_window_0";
    public static final	String	CMD_ONBOARD_TILT	=	"onboard_tilt_window_0";
    public static final	String	CMD_REMOTE_PAN		=	"remote_pan_window_0";
    public static final	String	CMD_REMOTE_TILT		=	"remote_tilt_window_0";

    private static final String TAG = "WindowObserver";
    /**
     * Value fields for onboard and remote pan and tilt; the picker edits them and onReceive fills
     * them from gimbal replies.
     */
    TextView panOnboard;
    TextView tiltOnboard;
    TextView panRemote;
    TextView tiltRemote;
    SkypediaNumberPicker mPicker ;
    public ChangeText mChangeManager;
    /**
     * Last device type recorded by onEventMainThread; starts as OTHER.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;

    public WindowObserver(Context context) {
	super(context);
    }

    @Override
    public void init()
    {
	super.init();

	// windowPage is captured by the listeners below, so every visit adds and removes this one view
	// object.
	final View homePage = (View) AssistantProvider.getView(R.layout.activity_control);
	final View windowPage = (View) AssistantProvider.getView(R.layout.activity_control_window);

	homePage.findViewById(R.id.rLayout_window).setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {

		// A second tap while the page still slides in finds it added already; adding it again
		// would throw.
		if (windowPage.getParent() != null) {
		    return;
		}
		Tools.rightToLeft(windowPage, mContext);
		mHomeFlipper.addView(windowPage);
		mHomeFlipper.showNext();
		// The request is sent off the UI thread; the values it asks for arrive later through
		// onReceive.
		new Thread(new Runnable() {
		    public void run() {
			sendRequestCmd();
		    }
		}).start();
	    }
	});
	Button backButton = (Button) windowPage.findViewById(R.id.window_back);
	backButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		// Once showPrevious runs, removeView detaches the page, so the next tap on the home row
		// passes the parent check and adds it again.
		mPicker.Hide();
		Tools.leftToRight(windowPage, mContext);
		mHomeFlipper.showPrevious();
		mHomeFlipper.removeView(windowPage);
	    }
	});
	
	windowPage.findViewById(R.id.ioc_helper_entry).setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Help page choice: OTHER and Gimbal get the generic page, RoninM and RoninMX get
			// their own, and any other type opens nothing.
			if(DeviceTypeController.getInstance().getDeviceType() != DeviceType.OTHER && DeviceTypeController.getInstance().getDeviceType() != DeviceType.Gimbal){
				if(DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM){
					HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_window));
				}else if(DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX){
					HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_window));
				}
			}
			else{
				HelpActivity.launch(mContext, mContext.getString(R.string.help_url_window));
			}
		}
	});

	panOnboard = (TextView) windowPage.findViewById(R.id.onboard_joystick_pan);
	panRemote = (TextView) windowPage.findViewById(R.id.remote_operator_pan);
	tiltOnboard = (TextView) windowPage.findViewById(R.id.onboard_joystick_tilt);
	tiltRemote = (TextView) windowPage.findViewById(R.id.remote_operator_tilt);

	// ChangeText tracks the four fields, so the picker callbacks below can mark each field's write
	// as finished or unfinished.
	mChangeManager = new ChangeText(mContext);
	mChangeManager.setTextView(panOnboard);
	mChangeManager.setTextView(panRemote);
	mChangeManager.setTextView(tiltOnboard);
	mChangeManager.setTextView(tiltRemote);

	SkypediaNumberPicker.OnChangeListener mOnChangeListener = new SkypediaNumberPicker.OnChangeListener() {
		@Override
		public void OnChange(final TextView v, int oldVal, final int newVal) {
		    // Every change step marks the field as unfinished, updates its text and queues its
		    // write on the write thread, so one drag sends many writes, in the order made.
		    mChangeManager.isControlWriteFinish(v, false);//是否写入控制完成,重置false
		    mChangeManager.changControlText(v, String.valueOf(newVal));
		    mWriteThread.execute(new Runnable() {
			@Override
			public void run() {
			    sendWriteCmd(v, newVal);
			}
		    });
		}
	    };
	    // When a change on a field ends, the field is marked finished and then
	    // allChangeMainCtilText is called on the manager.
	    SkypediaNumberPicker.ChangeIsEnd mChangeIsEnd = new SkypediaNumberPicker.ChangeIsEnd() {

		@Override
		public void onChangeIsEnd(TextView mTextView, boolean isEnd) {
		    mChangeManager.isControlWriteFinish(mTextView, true);//是否写入完成，设置true
		    mChangeManager.allChangeMainCtilText();
		}
	    };
	    // The open-state, accept and show listeners do nothing; only the change and change-end
	    // callbacks drive writes.
	    SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener mOnSkepediaNumberPickerIsOpneListener = new SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {

		@Override
		public void onSkepediaNumberPickerIsOpneListener(boolean isOpen) {
		}
	    };
	    mPicker = new SkypediaNumberPicker(mContext);
	    ScrollView scrollview = (ScrollView) windowPage.findViewById(R.id.window_scrollview);
	    RelativeLayout mScrollviewLayout = (RelativeLayout) windowPage.findViewById(R.id.window_scrollview_layout);
	    // The picker is set up in the page's scroll view and layout before any field is attached
	    // to it.
	    mPicker.setup(scrollview, mScrollviewLayout);
	    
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
	    mPicker.setOnChangeIsEnd(mChangeIsEnd);
	    mPicker.setOnChangeListener(mOnChangeListener);
	    mPicker.setIsOpenNumberPicker(mOnSkepediaNumberPickerIsOpneListener);
	    // Each field is attached with the min and max CmdTable holds for its command; a field
	    // whose command has no range gets no picker.
	    Map<String, Integer> range = CmdTable
		    .getMinAndMaxByCommandName(CMD_ONBOARD_PAN);
	    if (range != null) {
		mPicker.attach(panOnboard, range.get("min"),
			range.get("max"), "");
	    }
	    range = CmdTable.getMinAndMaxByCommandName(CMD_ONBOARD_TILT);
	    if (range != null) {
		mPicker.attach(tiltOnboard, range.get("min"),
			range.get("max"), "");
	    }
	    range = CmdTable.getMinAndMaxByCommandName(CMD_REMOTE_PAN);
	    if (range != null) {
		mPicker.attach(panRemote, range.get("min"),
			range.get("max"), "");
	    }
	    range = CmdTable.getMinAndMaxByCommandName(CMD_REMOTE_TILT);
	    if (range != null) {
		mPicker.attach(tiltRemote, range.get("min"),
			range.get("max"), "");
	    }
    }
    /**
     * Runs on mWriteThread and builds a one-entry Bundle that maps the field's command index, as a
     * string, to the new value. For example, if CMD_ONBOARD_PAN has index 7 and the new value is
     * 30, the bundle holds "7" -> 30. A view id with no case, or an index of -1, leaves the bundle
     * empty, and the GimbalWrite is still sent.
     */
    private void sendWriteCmd( View view, int value ) {
        int index = -1;
        Bundle bundle = new Bundle();

        switch ( view.getId() ) {
            case R.id.onboard_joystick_pan:
                index = CmdTable.getIndexByCommandName( CMD_ONBOARD_PAN );
                break;
            case R.id.onboard_joystick_tilt:
                index = CmdTable.getIndexByCommandName( CMD_ONBOARD_TILT );
                break;
            case R.id.remote_operator_pan:
                index = CmdTable.getIndexByCommandName( CMD_REMOTE_PAN );
                break;
            case R.id.remote_operator_tilt:
                index = CmdTable.getIndexByCommandName( CMD_REMOTE_TILT );
                break;
            default:
                break;
        }

        if (index != -1) {
            bundle.putInt("" + index, value );
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Asks for all four values in one GimbalRequest, with each entry storing the index under its
     * own string key; for example, index 7 is put as "7" -> 7. A command whose index is -1 is left
     * out.
     */
    private void sendRequestCmd() {
        int index = -1;
        Bundle bundle = new Bundle();
        index = CmdTable.getIndexByCommandName( CMD_ONBOARD_PAN );

        if( index != -1 ) {
            bundle.putInt( "" + index, index );
        }

        index = CmdTable.getIndexByCommandName( CMD_ONBOARD_TILT );

        if( index != -1 ) {
            bundle.putInt( "" + index, index );
        }

        index = CmdTable.getIndexByCommandName( CMD_REMOTE_PAN );

        if( index != -1 ) {
            bundle.putInt( "" + index, index );
        }

        index = CmdTable.getIndexByCommandName( CMD_REMOTE_TILT );

        if( index != -1 ) {
            bundle.putInt( "" + index, index );
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    @Override
    public void onReceive(Context arg0, Intent intent)
    {
        // Incoming values are ignored unless panOnboard is VISIBLE.
        if (panOnboard.getVisibility() != View.VISIBLE) {
            return;
		}
		// A key missing from the intent yields INVALID_VALUE, which leaves that view's text
		// unchanged. result is unboxed for the != test, so values are compared, not references.
		long defaultValue = INVALID_VALUE;
		int index = CmdTable.getIndexByCommandName(CMD_ONBOARD_PAN);
		if (index != -1) {
			Long result = intent.getLongExtra(index + "", defaultValue);
			if (result != defaultValue) {
				panOnboard.setText(String.valueOf(result));
			}
		}
		index = CmdTable.getIndexByCommandName(CMD_REMOTE_PAN);
		if (index != -1) {
			Long result = intent.getLongExtra(index + "", defaultValue);
			if (result != defaultValue) {
				panRemote.setText(String.valueOf(result));
			}
		}

	index = CmdTable.getIndexByCommandName(CMD_ONBOARD_TILT);
	if (index != -1) {
	    Long result = intent.getLongExtra(index + "", defaultValue);
	    if (result != defaultValue) {
		tiltOnboard.setText(String.valueOf(result));
	    }
	}
	index = CmdTable.getIndexByCommandName(CMD_REMOTE_TILT);
	if (index != -1) {
	    Long result = intent.getLongExtra(index + "", defaultValue);
	    if (result != defaultValue) {
		tiltRemote.setText(String.valueOf(result));
	    }
	}
    }
    /**
     * An equal type returns at once; a new type is stored, and the switch has only a default
     * branch, so nothing else changes.
     */
    public void onEventMainThread( final DeviceType type) {
        if (mDeviceType == type) {
            return;
        }

        mDeviceType = type;

        switch (type) {
        default:

            break;
        }
    }
}
