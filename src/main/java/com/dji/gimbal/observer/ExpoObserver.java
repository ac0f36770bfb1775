/*
 * Builds the gimbal EXPO settings page and keeps its four values (pan and tilt for onboard
 * joystick and remote operator) in sync with the gimbal. Tapping the EXPO row slides the page into
 * the home flipper and sends one request for all four values on a new thread. Replies come back
 * through onReceive, which writes each value into its text view. The shared number picker edits
 * those views, and each change is queued on the write executor and sent as a write keyed by the
 * command's table index. init must run before onReceive, since the text views are assigned there.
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

/**
 * 云台 - EXPO
 */
public class ExpoObserver extends GimbalObserver {
    private static final String TAG = "ExpoObserver";
    /**
     * These names are keys into CmdTable, which gives each value's min/max range for the picker
     * and the index used as the bundle key in requests, writes and replies.
     */
    public static final String CMD_ONBOARD_PAN = "onboard_pan_expo_0";
    public static final String CMD_ONBOARD_TILT = "onboard_tilt_expo_0";
    public static final String CMD_REMOTE_PAN = "remote_pan_expo_0";
    public static final String CMD_REMOTE_TILT = "remote_tilt_expo_0";

    /**
     * Starts as OTHER, so the first event with another type is recorded and a repeat of the
     * current type returns early.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;

    /**
     * One picker serves all four text views; attach binds each view to its own range.
     */
    SkypediaNumberPicker mPicker;
    TextView panOnboard, panRemote, tiltOnboard, tiltRemote;
    /**
     * Tracks the four views, marking one unfinished while its change is pending and finished when
     * the change ends.
     */
    public ChangeText mChangeManager;

    public ExpoObserver (Context context) {
        super(context);
    }

    @Override
    public void init () {
        super.init();

        // expoPage is the same view object on every open and close, and it is final so the
        // listeners below can capture it.
        View parent = (View) AssistantProvider.getView(R.layout.activity_control);
        final View expoPage = (View) AssistantProvider.getView(R.layout.activity_control_expo);

        /* 添加EXPO界面
         */
        parent.findViewById(R.id.rLayout_expo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is added to the flipper on every open and removed on back, so it is a
                // flipper child only while shown. A second tap while it still slides in finds it
                // added already, and adding it again would throw.
                if (expoPage.getParent() != null) return;
                // The animation is set on the page before it is added and shown.
                Tools.rightToLeft(expoPage, mContext);
                mHomeFlipper.addView(expoPage);
                mHomeFlipper.showNext();

                // 加载指令
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs off the UI thread and is not queued on mWriteThread, so it is not
                        // ordered with pending writes; replies arrive through onReceive.
                        sendRequestCmd();
                    }
                }).start();
            }
        });

        // 快捷键-返回
        ((Button) expoPage.findViewById(R.id.window_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is hidden first so it is not left open once the page is removed.
                mPicker.Hide();
                Tools.leftToRight(expoPage, mContext);
                // The flipper moves back before the page is detached; after removal the page has
                // no parent, so the next tap can add it again.
                mHomeFlipper.showPrevious();
                mHomeFlipper.removeView(expoPage);
            }
        });

        // 快捷键-帮助
        expoPage.findViewById(R.id.ioc_helper_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OTHER and Gimbal share the generic help page, and RoninM and RoninMX have their
                // own; any other type opens nothing.
                if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER || DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal)
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_expo));
                else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM)
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_expo));
                else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX)
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_expo));
            }
        });

        // 初始化变量
        panOnboard = (TextView) expoPage.findViewById(R.id.onboard_joystick_pan);
        panRemote = (TextView) expoPage.findViewById(R.id.remote_operator_pan);
        tiltOnboard = (TextView) expoPage.findViewById(R.id.onboard_joystick_tilt);
        tiltRemote = (TextView) expoPage.findViewById(R.id.remote_operator_tilt);

        // Each view is registered here so the listeners below can switch its write state by view.
        mChangeManager = new ChangeText(mContext);
        mChangeManager.setTextView(panOnboard);
        mChangeManager.setTextView(panRemote);
        mChangeManager.setTextView(tiltOnboard);
        mChangeManager.setTextView(tiltRemote);

        // 数值发生改变
        SkypediaNumberPicker.OnChangeListener mChangeListener = new SkypediaNumberPicker.OnChangeListener() {

            @Override
            public void OnChange(final TextView v, int oldVal, final int newVal) {
                // The new value shows at once, but the write goes out later; if the picker reports
                // 11, then 12, then 13, three writes are queued and 13 is sent last.
                mChangeManager.isControlWriteFinish(v, false);
                mChangeManager.changControlText(v, String.valueOf(newVal));
                // Every change event queues its write on the write thread, so the writes go out in
                // the order they were made.
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // v and newVal are final, so this runnable sends this event's value and
                        // not a later one.
                        sendWriteCmd(v, newVal);
                    }
                });
            }
        };

        // 数值改变结束
        SkypediaNumberPicker.ChangeIsEnd changeIsEnd = new SkypediaNumberPicker.ChangeIsEnd() {

            @Override
            public void onChangeIsEnd(TextView tv, boolean isEnd) {
                // Called when the user stops changing a value; the view is marked finished before
                // the manager refreshes all texts.
                mChangeManager.isControlWriteFinish(tv, true);
                mChangeManager.allChangeMainCtilText();
            }
        };

        // 选择框是否打开
        SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener mGetIsOpen = new SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {

            // The open state is not used on this page.
            @Override
            public void onSkepediaNumberPickerIsOpneListener(boolean isOpen) {
            }
        };

        mPicker = new SkypediaNumberPicker(mContext);
        ScrollView scrollView = (ScrollView) expoPage.findViewById(R.id.window_scrollview);
        RelativeLayout rlLayout = (RelativeLayout) expoPage.findViewById(R.id.window_scrollview_layout);
        // The picker is placed inside the page's scroll view and its layout.
        mPicker.setup(scrollView, rlLayout);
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

        mPicker.setOnChangeIsEnd(changeIsEnd);
        mPicker.setOnChangeListener(mChangeListener);
        mPicker.setIsOpenNumberPicker(mGetIsOpen);// 返回选择框是否打开

        // A view is attached only when its command has a range entry; the map must hold both "min"
        // and "max", since a null would fail unboxing to int.
        Map<String, Integer> map = CmdTable.getMinAndMaxByCommandName(CMD_ONBOARD_PAN);
        if (map != null) {
            mPicker.attach(panOnboard, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_ONBOARD_TILT);
        if (map != null) {
            mPicker.attach(tiltOnboard, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_REMOTE_PAN);
        if (map != null) {
            mPicker.attach(panRemote, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_REMOTE_TILT);
        if (map != null) {
            mPicker.attach(tiltRemote, map.get("min"), map.get("max"), "");
        }

    }

    /**
     * 写入数值
     */
    private void sendWriteCmd (View v, int value) {
        Bundle content = new Bundle();

        // index stays -1 for an unknown view id or a command missing from CmdTable; the bundle is
        // then empty but is still sent as a write.
        int index = -1;
        switch (v.getId()) {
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
            default:
        }

        if (index != -1) {
            // The key is the decimal index, the form onReceive reads back; with index 7 and value
            // 13 the bundle holds "7" → 13.
            content.putInt("" + index, value);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, content);

    }

    //获取打开EXPO界面后取回的4个数据
    private void sendRequestCmd () {
        Bundle content = new Bundle();

        int index = CmdTable.getIndexByCommandName(CMD_ONBOARD_PAN);
        if (index != -1) {
            // The value repeats the index; the key uses the same decimal form as writes and
            // replies.
            content.putInt("" + index, index);
        }

        index = CmdTable.getIndexByCommandName(CMD_ONBOARD_TILT);
        if (index != -1) {
            content.putInt("" + index, index);
        }

        index = CmdTable.getIndexByCommandName(CMD_REMOTE_PAN);
        if (index != -1) {
            content.putInt("" + index, index);
        }

        index = CmdTable.getIndexByCommandName(CMD_REMOTE_TILT);
        if (index != -1) {
            content.putInt("" + index, index);
        }

        // One request carries every index found; if none is found, an empty bundle is still sent.
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, content);
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        // Broadcasts are skipped unless panOnboard is visible.
        if (panOnboard.getVisibility() != View.VISIBLE) return;

        int index = CmdTable.getIndexByCommandName(CMD_ONBOARD_PAN);
        if (index != -1) {
            // A key missing from the intent gives INVALID_VALUE (-33333) and leaves the text
            // unchanged; an extra "5" holding 20 sets the text to "20".
            Long value = intent.getLongExtra("" + index, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                panOnboard.setText(String.valueOf(value));
            }
        }

        index = CmdTable.getIndexByCommandName(CMD_REMOTE_PAN);
        if (index != -1) {
            Long value = intent.getLongExtra("" + index, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                panRemote.setText(String.valueOf(value));
            }
        }

        index = CmdTable.getIndexByCommandName(CMD_ONBOARD_TILT);
        if (index != -1) {
            Long value = intent.getLongExtra("" + index, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                tiltOnboard.setText(String.valueOf(value));
            }
        }

        index = CmdTable.getIndexByCommandName(CMD_REMOTE_TILT);
        if (index != -1) {
            Long value = intent.getLongExtra("" + index, INVALID_VALUE);
            if (value != INVALID_VALUE) {
                tiltRemote.setText(String.valueOf(value));
            }
        }
    }

    /**
     * The new type is recorded, but the switch has only a default that returns, so no type changes
     * the page.
     */
    public void onEventMainThread (DeviceType type) {
        if (mDeviceType == type) return;

        mDeviceType = type;
        switch (type) {
            default:
                return;
        }
    }
}
