/*
 * Drives the manual-follow page of the gimbal screen: a tap on the home entry slides the page into
 * the home flipper and asks the device for the yaw and pitch follow switches and the pan, tilt and
 * roll trims. Replies reach onReceive, which updates the switch images, the cached switch states
 * and the trim texts. Switch taps queue a write of the opposite of the cached state, and picker
 * changes queue a write of each trim value, all on mWriteThread. Every request and write is a
 * Bundle keyed by the command's CmdTable index as a string, and a command whose index is -1 is
 * left out of it. init must run before the page is used, since it wires every listener and creates
 * the picker.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class ManualFollowObserver extends GimbalObserver {

    /**
     * Command names used only to look up their CmdTable index, which becomes the Bundle key for
     * requests, writes and replies.
     */
    public static final String CMD_MANUAL_YAW = "push_mode[PAN]_0";
    public static final String CMD_MANUAL_PITCH = "push_mode[TILT]_0";
    public static final String CMD_AXIS_TRIM_PAN = "axis_trim[PAN]_0";
    public static final String CMD_AXIS_TRIM_ROLL = "axis_trim[ROLL]_0";
    public static final String CMD_AXIS_TRIM_TILT = "axis_trim[TILT]_0";

    /**
     * Last follow state reported by the device, 1 for on and 0 for off. The switch handlers send
     * the opposite, so a tap with 0 cached writes 1. The value changes only when a reply arrives,
     * so two taps before a reply both send the same value.
     */
    private int manualFollowYawValue = 0;
    private int manualFollowPitchValue = 0;
    private ImageButton manualFollowYaw;
    private ImageButton manualFollowPitch;
    private TextView panTrim;
    private TextView tiltTrim;
    private TextView rollTrim;
    /**
     * One picker is shared by the three trim fields. It is created later in init than the back
     * handler that hides it, which works because that handler reads it only on a tap.
     */
    private SkypediaNumberPicker mPicker;
    private ChangeText mChangeManager;

    public ManualFollowObserver(Context context)
    {
        super(context);
    }

    /**
     * 初始化界面事件监听
     */
    @Override
    public void init() {
        super.init();

        // Both pages come from AssistantProvider. The manual page is added to the flipper on open
        // and removed on back, not rebuilt each time.
        final View gimbalPage = (View) AssistantProvider.getView(R.layout.activity_gimbal);
        final View manualFollowPage = (View) AssistantProvider.getView(R.layout.activity_gimbal_manual);
        View manualFollowButton = gimbalPage.findViewById(R.id.rLayout_manualfollow);
        manualFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the page still slides in finds it added already; adding it
                // again would throw.
                if (manualFollowPage.getParent() != null) {
                    return;
                }
                // The slide animation is set before the page is added, and showNext then moves to
                // the page that was just added.
                Tools.rightToLeft(manualFollowPage, mContext);
                mHomeFlipper.addView(manualFollowPage);
                mHomeFlipper.showNext();
                // Each open starts a fresh thread for the read request instead of queuing it on
                // mWriteThread, so the page asks for current values every time it is shown.
                new Thread(new Runnable() {
                    @Override
                    public void run () {
                        sendRequestCmd();
                    }
                }).start();
            }
        });

        Log.e("", "Manual back init in");
        Button manualBackButton = (Button)manualFollowPage.findViewById(R.id.manual_back);
        Log.e("", "Manual back init id = " + manualBackButton.getId());
        manualBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("", "Manual back in");
                // The picker is closed first so it does not stay open after the page slides away.
                mPicker.Hide();
                Tools.leftToRight(manualFollowPage, mContext);
                mHomeFlipper.showPrevious();
                // Removing the page after showPrevious clears its parent, which lets the open
                // handler's parent check pass and add it again next time.
                mHomeFlipper.removeView(manualFollowPage);
            }
        });

        View IOC_Helper_ENTER_btn = manualFollowPage.findViewById(R.id.ioc_helper_entry);
        IOC_Helper_ENTER_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For OTHER and Gimbal the tap hides the help button itself instead of opening
                // help. RoninM and RoninMX open different help URLs, and any other type does
                // nothing.
                if(DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER ||
                        DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal){
                    View helpBtn=manualFollowPage.findViewById(R.id.ioc_helper_entry);
                    helpBtn.setVisibility(View.INVISIBLE);
                }else if(DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM){
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_manualtrack));
                }else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_manualtrack_mx));
                }
            }
        });

        /**
         * 手动跟随开关监听
         */
        manualFollowYaw = manualFollowPage.findViewById(R.id.yaw_manualfollow);
        manualFollowYaw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only queues the write. The image changes later, when the device reports
                // the new state through onReceive.
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run () {
                        sendManualFollowYawCmd();
                    }
                });
            }
        });
        manualFollowPitch = manualFollowPage.findViewById(R.id.pitch_manualfollow);
        manualFollowPitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run () {
                        sendManualFollowPitchCmd();
                    }
                });
            }
        });

        panTrim = manualFollowPage.findViewById(R.id.pan_outfilter);
        tiltTrim = manualFollowPage.findViewById(R.id.tilt_outfilter);
        rollTrim = manualFollowPage.findViewById(R.id.roll_outfilter);

        mChangeManager = new ChangeText(mContext);
        mChangeManager.setTextView(panTrim);
        mChangeManager.setTextView(tiltTrim);
        mChangeManager.setTextView(rollTrim);

        SkypediaNumberPicker.ChangeIsEnd changeIsEndlistener = new SkypediaNumberPicker.ChangeIsEnd() {

            @Override
            public void onChangeIsEnd(TextView tv, boolean isEnd) {
                // Marks the field as finished whatever isEnd holds, since true is passed every
                // time.
                mChangeManager.isControlWriteFinish(tv, true);
                mChangeManager.allChangeMainCtilText();
            }
        };

        SkypediaNumberPicker.OnChangeListener changeListener = new SkypediaNumberPicker.OnChangeListener() {

            @Override
            public void OnChange(final TextView txtNumber, int colIndex, final int value) {
                // Every intermediate picker value is written at once, in order on the write
                // thread, while the field stays marked as still changing.
                mChangeManager.isControlWriteFinish(txtNumber, false);
                mChangeManager.changControlText(txtNumber, String.valueOf(value));

                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run () {
                        // txtNumber and value are final copies taken at change time, so each
                        // queued task writes the value from its own change even if later changes
                        // are already pending.
                        sendWriteCmd(txtNumber, value);
                    }
                });
            }
        };

        /* 设置列表打开监听器 */
        SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener isOpneLister = new
                SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {

                    @Override
                    public void onSkepediaNumberPickerIsOpneListener(boolean isOpen) {

                    }
                };

        mPicker = new SkypediaNumberPicker(mContext);
        ScrollView mScorllerview = (ScrollView) manualFollowPage.findViewById(R.id
                .manualfollow_scrollview);
        RelativeLayout mSvLayout = (RelativeLayout) manualFollowPage.findViewById(R.id
                .manualfollow_scrollview_layout);

        // The picker is bound to the page's scroll view and its inner layout before any field is
        // attached.
        mPicker.setup(mScorllerview, mSvLayout);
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
        mPicker.setOnChangeIsEnd(changeIsEndlistener);
        mPicker.setOnChangeListener(changeListener);
        mPicker.setIsOpenNumberPicker(isOpneLister);

        // The picker range for each trim comes from CmdTable. When the lookup returns null, that
        // field is not attached to the picker at all.
        Map<String, Integer> panTrimMinMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_TRIM_PAN);
        if(panTrimMinMax != null){
            mPicker.attach(panTrim, panTrimMinMax.get("min"), panTrimMinMax.get("max"), "");
        }

        Map<String, Integer> tiltTrimMinMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_TRIM_TILT);
        if(tiltTrimMinMax != null){
            mPicker.attach(tiltTrim, tiltTrimMinMax.get("min"), tiltTrimMinMax.get("max"), "");
        }

        Map<String, Integer> rollTrimMinMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_TRIM_ROLL);
        if(rollTrimMinMax != null){
            mPicker.attach(rollTrim, rollTrimMinMax.get("min"), rollTrimMinMax.get("max"), "");
        }

    }

    /**
     * Maps the tapped field's view id to its trim command index and writes one value. For example,
     * value 5 on the pan field with pan index k sends a GimbalWrite bundle holding key "k" with 5.
     * An unknown id or an index of -1 still sends a GimbalWrite with an empty bundle.
     */
    private void sendWriteCmd(View txtNumber, int value){
        int desSystemIndex = -1;
        Bundle bundle = new Bundle();
        switch (txtNumber.getId()) {
            case R.id.pan_outfilter: //航向微调文本框
                desSystemIndex = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_PAN);
                break;
            case R.id.tilt_outfilter: //俯仰微调文本框
                desSystemIndex = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_TILT);
                break;
            case R.id.roll_outfilter: //横滚微调文本框
                desSystemIndex = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_ROLL);
                break;

            default:
                break;
        }

        if(desSystemIndex != -1){
            bundle.putInt(desSystemIndex + "", value);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The five values are read independently, so a reply may carry any subset. A missing key
        // returns INVALID_VALUE and leaves that field and its view as they were.
        int desSystemIndex1 = CmdTable.getIndexByCommandName(CMD_MANUAL_YAW);
        if(desSystemIndex1 != -1 )
        {
            Long yawEnable = intent.getLongExtra(desSystemIndex1+"", INVALID_VALUE);
            if(yawEnable != INVALID_VALUE)
            {
                // Only 1 and 0 change the cached state and image. Any other reported value is
                // ignored, and the old state stays in place for the next toggle.
                if (yawEnable == 0x01) {
                    manualFollowYawValue = 1;
                    manualFollowYaw.setImageResource(R.drawable.butn_open); //切换图片为开启
                } else if (yawEnable == 0x00) {
                    manualFollowYawValue = 0;
                    manualFollowYaw.setImageResource(R.drawable.butn_close); //切换图片为关闭
                }
            }
        }

        int desSystemIndex2 = CmdTable.getIndexByCommandName(CMD_MANUAL_PITCH);
        if(desSystemIndex2 != -1)
        {
            Long pitchEnable = intent.getLongExtra(desSystemIndex2+"", INVALID_VALUE);
            if(pitchEnable != INVALID_VALUE)
            {
                if (pitchEnable == 0x01) {
                    manualFollowPitchValue = 1;
                    manualFollowPitch.setImageResource(R.drawable.butn_open);
                } else if (pitchEnable == 0x00) {
                    manualFollowPitchValue = 0;
                    manualFollowPitch.setImageResource(R.drawable.butn_close);
                }
            }
        }

        // The trims are read as int extras, while the follow switches above are read as long
        // extras. Each read therefore depends on the reply putting that key with the matching
        // type.
        int desSystemIndex3 = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_TILT);
        if(desSystemIndex3 != -1)
        {
            int tiltData = intent.getIntExtra(desSystemIndex3+"", INVALID_VALUE);
            if(tiltData != INVALID_VALUE)
            {
                // Reply text is set straight onto the field, without going through mChangeManager
                // as picker edits do.
                tiltTrim.setText(String.valueOf(tiltData));
            }
        }

        int desSystemIndex4 = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_ROLL);
        if(desSystemIndex4 != -1)
        {
            int rollData = intent.getIntExtra(desSystemIndex4+"", INVALID_VALUE);
            if(rollData != INVALID_VALUE)
            {
                rollTrim.setText(String.valueOf(rollData));
            }
        }

        int desSystemIndex5 = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_PAN);
        if(desSystemIndex5 != -1)
        {
            int panData = intent.getIntExtra(desSystemIndex5+"", INVALID_VALUE);
            if(panData != INVALID_VALUE)
            {
                panTrim.setText(String.valueOf(panData));
            }
        }

    }

    /**
     * A read request for all five commands in one bundle. Each key maps to its own index rather
     * than to a value, for example key "k" holding k.
     */
    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        int desSystemIndex1 = CmdTable.getIndexByCommandName(CMD_MANUAL_YAW);
        if(desSystemIndex1 != -1){
            bundle.putInt(desSystemIndex1 + "", desSystemIndex1);
        }

        int desSystemIndex2 = CmdTable.getIndexByCommandName(CMD_MANUAL_PITCH);
        if(desSystemIndex2 != -1){
            bundle.putInt(desSystemIndex2 + "", desSystemIndex2);
        }

        int desSystemIndex3 = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_TILT);
        if(desSystemIndex3 != -1){
            bundle.putInt(desSystemIndex3 + "", desSystemIndex3);
        }

        int desSystemIndex4 = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_ROLL);
        if(desSystemIndex4 != -1){
            bundle.putInt(desSystemIndex4 + "", desSystemIndex4);
        }

        int desSystemIndex5 = CmdTable.getIndexByCommandName(CMD_AXIS_TRIM_PAN);
        if(desSystemIndex5 != -1){
            bundle.putInt(desSystemIndex5 + "", desSystemIndex5);
        }
        // Sent even if every lookup returned -1, in which case the bundle is empty.
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    /**
     * Writes the inverse of the cached yaw state: cached 1 sends 0 and cached 0 sends 1. The
     * cached value is not changed here, only by onReceive.
     */
    private void sendManualFollowYawCmd() {
        int desSystemIndex1 = CmdTable.getIndexByCommandName(CMD_MANUAL_YAW);
        Bundle bundle = new Bundle();
        if(desSystemIndex1 != -1){
            if (manualFollowYawValue == 0x01) {
                bundle.putInt(desSystemIndex1 + "", 0x00);
            } else if (manualFollowYawValue == 0x00) {
                bundle.putInt(desSystemIndex1 + "", 0x01);
            }
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Same inversion as the yaw write, using the pitch command index and the cached pitch state.
     */
    private void sendManualFollowPitchCmd() {
        int desSystemIndex2 = CmdTable.getIndexByCommandName(CMD_MANUAL_PITCH);
        Bundle bundle = new Bundle();
        if(desSystemIndex2 != -1){
            if (manualFollowPitchValue == 0x01) {
                bundle.putInt(desSystemIndex2 + "", 0x00);
            } else if (manualFollowPitchValue == 0x00) {
                bundle.putInt(desSystemIndex2 + "", 0x01);
            }
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }


    /**
     * Device type events are accepted but change nothing on this page.
     */
    public void onEventMainThread(DeviceType deviceType) {

    }
}
