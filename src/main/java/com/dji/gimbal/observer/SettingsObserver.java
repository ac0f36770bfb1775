/*
 * Drives the gimbal settings page: it slides the page into the home flipper, asks the gimbal for
 * its current control and speed values, shows what comes back, and writes each user change to the
 * gimbal. Every outgoing command is a Bundle keyed by the decimal CmdTable index of a command
 * name. Reads go through mCmdMessenger as GimbalRequest and writes as GimbalWrite, and onReceive
 * reads values under the same index keys. init must run before onReceive or onEventMainThread,
 * because both use the views it looks up. Speed edits all go through one shared number picker,
 * whose callbacks update the text and queue the write on mWriteThread.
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
 * mContext, mHomeFlipper, mCmdMessenger, mWriteThread and INVALID_VALUE are used here but not
 * declared here, so they come from GimbalObserver's hierarchy.
 */
public class SettingsObserver extends GimbalObserver {

    private static final String TAG = SettingsObserver.class.getSimpleName();

    /**
     * Command names that CmdTable resolves two ways: to an index, which becomes the Bundle key,
     * and to a min/max range for the picker. Each axis has three speed entries (fast, normal,
     * slow), and each entry is a separate command.
     */
    public static final String CMD_PAN_FAST = "pan_speed_from_remote[FAST]_0";
    public static final String CMD_PAN_NORMAL = "pan_speed_from_remote[NORMAL]_0";
    public static final String CMD_PAN_SLOW = "pan_speed_from_remote[SLOW]_0";

    public static final String CMD_TILT_FAST = "tilt_speed_from_remote[FAST]_0";
    public static final String CMD_TILT_NORMAL = "tilt_speed_from_remote[NORMAL]_0";
    public static final String CMD_TILT_SLOW = "tilt_speed_from_remote[SLOW]_0";

    public static final String CMD_ROLL_FAST = "roll_speed_from_remote[FAST]_0";
    public static final String CMD_ROLL_NORMAL = "roll_speed_from_remote[NORMAL]_0";
    public static final String CMD_ROLL_SLOW = "roll_speed_from_remote[SLOW]_0";

    /**
     * Two-choice settings. For CMD_CTRL_PRIORITY, 0 selects remote_operator and 1 selects
     * onboard_controller. For CMD_CTRL_ADJUSTMENT, 0 selects combined and 1 selects independent.
     * The click handlers and onReceive both use these codes.
     */
    public static final String CMD_CTRL_PRIORITY = "ctrl_priority_0";
    public static final String CMD_CTRL_ADJUSTMENT = "ctrl_pan_and_tilt_adjustment_0";


    /**
     * Inflated once in init and kept. It is added to mHomeFlipper when the page opens and removed
     * on back, so getParent being non-null means it is currently in the flipper.
     */
    View settingsPage;
    /**
     * Last type handled by onEventMainThread. It starts at OTHER, so a first OTHER event counts as
     * unchanged and is ignored.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;

    TextView panFast;
    TextView panNormal;
    TextView panSlow;

    TextView tiltFast;
    TextView tiltNormal;
    TextView tiltSlow;

    TextView rollFast;
    TextView rollNormal;
    TextView rollSlow;

    TextView remote_operator;
    TextView onboard_controller;

    TextView control_combined;
    TextView control_independent;

    /**
     * Holds the nine speed TextViews registered in init. The picker callbacks mark each view's
     * write as pending or finished through this object.
     */
    public ChangeText mChangeManager;
    /**
     * One picker serves all nine speed fields. The back button hides it before the page slides
     * out.
     */
    SkypediaNumberPicker mPicker;

    public SettingsObserver(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Looks up the views, wires every listener and attaches the picker to the speed fields.
        // The handlers read the fields assigned further down this method.
        super.init();
        View control = (View) AssistantProvider.getView(R.layout.activity_control);
        settingsPage = (View) AssistantProvider.getView(R.layout.activity_control_settings);

        control.findViewById(R.id.rLayout_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the page still slides in finds it added already; adding it
                // again would throw.
                if (settingsPage.getParent() != null) {
                    return;
                }
                // The slide animation is set on the page before it is added, and showNext then
                // advances to the page just appended.
                Tools.rightToLeft(settingsPage, mContext);
                mHomeFlipper.addView(settingsPage);
                mHomeFlipper.showNext();

                // Current values are requested on a new thread each time the page opens, so the
                // page is refreshed on every visit and not just once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendRequestCmd();
                    }
                }).start();
            }
        });

        Button windowBack = (Button) settingsPage.findViewById(R.id.window_back);
        windowBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPrevious runs before removeView, so the flipper has left the page when it is
                // detached. Detaching also clears getParent, which lets the next open pass the
                // guard in the open handler.
                mPicker.Hide();
                Tools.leftToRight(settingsPage, mContext);
                mHomeFlipper.showPrevious();
                mHomeFlipper.removeView(settingsPage);
            }
        });

        // Opens the help page matching the connected device type
        settingsPage.findViewById(R.id.ioc_helper_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceType type = DeviceTypeController.getInstance().getDeviceType();
                // Gimbal and OTHER share the generic help page, while RoninM and RoninMX each get
                // their own. Any other type opens nothing.
                if (type != DeviceType.OTHER && DeviceTypeController.getInstance().getDeviceType() != DeviceType.Gimbal) {
                    if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
                        HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_settings));
                    } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
                        HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_settings));
                    }
                } else {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_settings));
                }
            }
        });

        // All lookups are made on settingsPage, not the control view, so these references stay
        // valid while the page is out of the flipper.
        panFast = (TextView) settingsPage.findViewById(R.id.pan_fast);
        panNormal = (TextView) settingsPage.findViewById(R.id.pan_normal);
        panSlow = (TextView) settingsPage.findViewById(R.id.pan_slow);

        tiltFast = (TextView) settingsPage.findViewById(R.id.tilt_fast);
        tiltNormal = (TextView) settingsPage.findViewById(R.id.tilt_normal);
        tiltSlow = (TextView) settingsPage.findViewById(R.id.tilt_slow);

        rollFast = (TextView) settingsPage.findViewById(R.id.roll_fast);
        rollNormal = (TextView) settingsPage.findViewById(R.id.roll_normal);
        rollSlow = (TextView) settingsPage.findViewById(R.id.roll_slow);

        remote_operator = (TextView) settingsPage.findViewById(R.id.remote_operator);
        onboard_controller = (TextView) settingsPage.findViewById(R.id.onboard_controller);
        control_combined = (TextView) settingsPage.findViewById(R.id.control_combined);
        control_independent = (TextView) settingsPage.findViewById(R.id.control_independent);

        remote_operator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes priority 0 and restyles the radio pair at once, without waiting for a
                // reply; a later onReceive can still restyle it. With index 7, for example, the
                // Bundle is {"7": 0}.
                Bundle cmdMap = new Bundle();
                cmdMap.putInt("" + CmdTable.getIndexByCommandName(CMD_CTRL_PRIORITY), 0);
                mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdMap);

                remote_operator.setBackgroundResource(R.drawable.radio_left_selected);
                onboard_controller.setBackgroundResource(R.drawable.radio_right_normal);
                remote_operator.setTextColor(mContext.getResources().getColor(R.color.white));
                onboard_controller.setTextColor(mContext.getResources().getColor(R.color.radio_orange));
            }
        });

        onboard_controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the remote_operator handler but writes 1 and swaps the selected and
                // normal drawables and colours.
                Bundle cmdMap = new Bundle();
                cmdMap.putInt("" + CmdTable.getIndexByCommandName(CMD_CTRL_PRIORITY), 1);
                mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdMap);

                remote_operator.setBackgroundResource(R.drawable.radio_left_normal);
                onboard_controller.setBackgroundResource(R.drawable.radio_right_selected);
                remote_operator.setTextColor(mContext.getResources().getColor(R.color.radio_orange));
                onboard_controller.setTextColor(mContext.getResources().getColor(R.color.white));

            }
        });
        control_combined.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes adjustment 0 and then hides the tilt and roll rows. The independent
                // handler below writes 1 and shows them again.
                Bundle cmdMap = new Bundle();
                cmdMap.putInt("" + CmdTable.getIndexByCommandName(CMD_CTRL_ADJUSTMENT), 0);
                mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdMap);

                switchToCombinedMode();
            }
        });
        control_independent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle cmdMap = new Bundle();
                cmdMap.putInt("" + CmdTable.getIndexByCommandName(CMD_CTRL_ADJUSTMENT), 1);
                mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdMap);

                switchToIndependentMode();
            }
        });

        // Only the nine speed fields are registered; the priority and adjustment toggles are not.
        mChangeManager = new ChangeText(mContext);
        mChangeManager.setTextView(panFast);
        mChangeManager.setTextView(panNormal);
        mChangeManager.setTextView(panSlow);

        mChangeManager.setTextView(tiltFast);
        mChangeManager.setTextView(tiltNormal);
        mChangeManager.setTextView(tiltSlow);

        mChangeManager.setTextView(rollFast);
        mChangeManager.setTextView(rollNormal);
        mChangeManager.setTextView(rollSlow);

        SkypediaNumberPicker.OnChangeListener onChangeParameterListener = new SkypediaNumberPicker.OnChangeListener() {
            @Override
            public void OnChange(final TextView v, int i, final int newVal) {
                mChangeManager.isControlWriteFinish(v, false);
                mChangeManager.changControlText(v, String.valueOf(newVal));
                // Each step's write is queued on the write thread, so the writes from quick steps
                // go out in the order they were made.
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendWriteCmd(v, newVal);
                    }
                });
            }

        };

        SkypediaNumberPicker.ChangeIsEnd onChangeIsEndListener = new SkypediaNumberPicker.ChangeIsEnd() {

            @Override
            public void onChangeIsEnd(TextView v, boolean isEnd) {
                // When the user stops changing the value, the view is marked finished and
                // mChangeManager's allChangeMainCtilText is called.
                mChangeManager.isControlWriteFinish(v, true);
                mChangeManager.allChangeMainCtilText();
            }
        };

        SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener onSkepediaNumberPickerIsOpneListener = new SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {

            // Open and close notifications from the picker are ignored.
            @Override
            public void onSkepediaNumberPickerIsOpneListener(boolean isOpne) {
            }
        };

        // The picker is bound to the page's scroll view and its inner layout.
        mPicker = new SkypediaNumberPicker(mContext);
        ScrollView scrollView = (ScrollView) settingsPage.findViewById(R.id.window_scrollview);
        RelativeLayout scrollLayout = (RelativeLayout) settingsPage.findViewById(R.id.window_scrollview_layout);
        mPicker.setup(scrollView, scrollLayout);

        mPicker.setOnAcceptListener(new SkypediaNumberPicker.OnAcceptListener() {

            // Accept and show events need no handling; values are written step by step through the
            // change listener instead.
            @Override
            public void OnAccepted() {
            }
        });
        mPicker.setOnShowListener(new SkypediaNumberPicker.OnShowListener() {

            @Override
            public void OnShown() {
            }
        });

        // The listeners are set before any view is attached, so the first attached field already
        // reports its changes.
        mPicker.setOnChangeIsEnd(onChangeIsEndListener);
        mPicker.setOnChangeListener(onChangeParameterListener);
        mPicker.setIsOpenNumberPicker(onSkepediaNumberPickerIsOpneListener);

        Map<String, Integer> map;

        // Each range is looked up by command name. A name the table lacks returns null and leaves
        // that view unattached. For example, min 0 and max 100 limit panFast's picker to 0 through
        // 100.
        map = CmdTable.getMinAndMaxByCommandName(CMD_PAN_FAST);
        if (map != null) {
            mPicker.attach(panFast, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_PAN_NORMAL);
        if (map != null) {
            mPicker.attach(panNormal, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_PAN_SLOW);
        if (map != null) {
            mPicker.attach(panSlow, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_TILT_FAST);
        if (map != null) {
            mPicker.attach(tiltFast, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_TILT_NORMAL);
        if (map != null) {
            mPicker.attach(tiltNormal, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_TILT_SLOW);
        if (map != null) {
            mPicker.attach(tiltSlow, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_ROLL_FAST);
        if (map != null) {
            mPicker.attach(rollFast, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_ROLL_NORMAL);
        if (map != null) {
            mPicker.attach(rollNormal, map.get("min"), map.get("max"), "");
        }

        map = CmdTable.getMinAndMaxByCommandName(CMD_ROLL_SLOW);
        if (map != null) {
            mPicker.attach(rollSlow, map.get("min"), map.get("max"), "");
        }

        // Roll rows are made visible here only for OTHER; onEventMainThread can also show them
        // later for Gimbal and RoninM.
        if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER) {
            settingsPage.findViewById(R.id.lb_roll).setVisibility(View.VISIBLE);
            rollFast.setVisibility(View.VISIBLE);
            rollNormal.setVisibility(View.VISIBLE);
            rollSlow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the picker's view to its command index and writes that one value. Example: pan_normal
     * with value 40 and index 5 sends {"5": 40}. A view outside the nine leaves id at -1, and the
     * Bundle is then sent empty.
     */
    private void sendWriteCmd(View v, int value) {
        Bundle cmdMap = new Bundle();
        int id = -1;
        // View ids must match the nine fields attached to the picker in init.
        switch (v.getId()) {
            case R.id.pan_fast:
                id = CmdTable.getIndexByCommandName(CMD_PAN_FAST);
                break;
            case R.id.pan_normal:
                id = CmdTable.getIndexByCommandName(CMD_PAN_NORMAL);
                break;
            case R.id.pan_slow:
                id = CmdTable.getIndexByCommandName(CMD_PAN_SLOW);
                break;
            case R.id.roll_fast:
                id = CmdTable.getIndexByCommandName(CMD_ROLL_FAST);
                break;
            case R.id.roll_normal:
                id = CmdTable.getIndexByCommandName(CMD_ROLL_NORMAL);
                break;
            case R.id.roll_slow:
                id = CmdTable.getIndexByCommandName(CMD_ROLL_SLOW);
                break;
            case R.id.tilt_fast:
                id = CmdTable.getIndexByCommandName(CMD_TILT_FAST);
                break;
            case R.id.tilt_normal:
                id = CmdTable.getIndexByCommandName(CMD_TILT_NORMAL);
                break;
            case R.id.tilt_slow:
                id = CmdTable.getIndexByCommandName(CMD_TILT_SLOW);
                break;
        }
        if (id != -1) {
            cmdMap.putInt("" + id, value);
        }
        // Runs on mWriteThread, reached through the Runnable queued by the change listener.
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, cmdMap);
    }

    /**
     * Combined mode merges pan and tilt into one row. The tilt and roll rows become INVISIBLE,
     * which keeps their layout space, and the pan label switches to the pan-tilt string.
     */
    private void switchToCombinedMode() {
        control_combined.setBackgroundResource(R.drawable.radio_left_selected);
        control_independent.setBackgroundResource(R.drawable.radio_right_normal);
        control_combined.setTextColor(mContext.getResources().getColor(R.color.white));
        control_independent.setTextColor(mContext.getResources().getColor(R.color.radio_orange));
        settingsPage.findViewById(R.id.lb_tilt).setVisibility(View.INVISIBLE);
        ((TextView) settingsPage.findViewById(R.id.lb_pan)).setText(R.string.label_control_pan_tilt);
        tiltFast.setVisibility(View.INVISIBLE);
        tiltNormal.setVisibility(View.INVISIBLE);
        tiltSlow.setVisibility(View.INVISIBLE);

        settingsPage.findViewById(R.id.lb_roll).setVisibility(View.INVISIBLE);
        rollFast.setVisibility(View.INVISIBLE);
        rollNormal.setVisibility(View.INVISIBLE);
        rollSlow.setVisibility(View.INVISIBLE);
    }

    /**
     * Undoes switchToCombinedMode and restores the plain pan label. It also shows the roll rows
     * whatever the device type.
     */
    private void switchToIndependentMode() {
        control_combined.setBackgroundResource(R.drawable.radio_left_normal);
        control_independent.setBackgroundResource(R.drawable.radio_right_selected);
        control_combined.setTextColor(mContext.getResources().getColor(R.color.radio_orange));
        control_independent.setTextColor(mContext.getResources().getColor(R.color.white));
        settingsPage.findViewById(R.id.lb_tilt).setVisibility(View.VISIBLE);
        ((TextView) settingsPage.findViewById(R.id.lb_pan)).setText(R.string.pan);
        tiltFast.setVisibility(View.VISIBLE);
        tiltNormal.setVisibility(View.VISIBLE);
        tiltSlow.setVisibility(View.VISIBLE);

        settingsPage.findViewById(R.id.lb_roll).setVisibility(View.VISIBLE);
        rollFast.setVisibility(View.VISIBLE);
        rollNormal.setVisibility(View.VISIBLE);
        rollSlow.setVisibility(View.VISIBLE);
    }

    private void sendRequestCmd() {
        // Builds one read request for both control settings and the six pan and tilt speeds. Each
        // key and its value are both the decimal index, so index 9 becomes the pair "9" → 9. A
        // name missing from the table (index -1) is skipped.
        Bundle cmdMap = new Bundle();
        int id;
        id = CmdTable.getIndexByCommandName(CMD_CTRL_ADJUSTMENT);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }
        id = CmdTable.getIndexByCommandName(CMD_CTRL_PRIORITY);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }
        id = CmdTable.getIndexByCommandName(CMD_PAN_FAST);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }
        id = CmdTable.getIndexByCommandName(CMD_PAN_NORMAL);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }
        id = CmdTable.getIndexByCommandName(CMD_PAN_SLOW);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }
        id = CmdTable.getIndexByCommandName(CMD_TILT_FAST);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }
        id = CmdTable.getIndexByCommandName(CMD_TILT_NORMAL);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }
        id = CmdTable.getIndexByCommandName(CMD_TILT_SLOW);
        if (id != -1) {
            cmdMap.putInt("" + id, id);
        }

        // Roll speeds are requested only for RoninM, which matches the roll branch in onReceive.
        if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
            id = CmdTable.getIndexByCommandName(CMD_ROLL_FAST);
            if (id != -1) {
                cmdMap.putInt("" + id, id);
            }
            id = CmdTable.getIndexByCommandName(CMD_ROLL_NORMAL);
            if (id != -1) {
                cmdMap.putInt("" + id, id);
            }
            id = CmdTable.getIndexByCommandName(CMD_ROLL_SLOW);
            if (id != -1) {
                cmdMap.putInt("" + id, id);
            }
        }

        // Runs on the thread started by the open handler, not on the UI thread.
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, cmdMap);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks remote_operator's own visibility flag, not whether the page is in the flipper.
        if (remote_operator.getVisibility() != View.VISIBLE) {
            return;
        }
        Long newValue;
        int id;
        id = CmdTable.getIndexByCommandName(CMD_CTRL_PRIORITY);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                // 0 selects remote_operator and any other value selects onboard_controller, the
                // same styling the click handlers apply.
                remote_operator.setBackgroundResource(newValue == 0 ? R.drawable.radio_left_selected : R.drawable.radio_left_normal);
                onboard_controller.setBackgroundResource(newValue == 0 ? R.drawable.radio_right_normal : R.drawable.radio_right_selected);
                remote_operator.setTextColor(newValue == 0 ? mContext.getResources().getColor(R.color.white) : mContext.getResources().getColor(R.color.radio_orange));
                onboard_controller.setTextColor(newValue == 0 ? mContext.getResources().getColor(R.color.radio_orange) : mContext.getResources().getColor(R.color.white));
            }
        }
        id = CmdTable.getIndexByCommandName(CMD_CTRL_ADJUSTMENT);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                // 0 means combined and any other value means independent, the same codes the two
                // mode buttons write.
                if (newValue == 0) {
                    switchToCombinedMode();
                } else {
                    switchToIndependentMode();
                }
            }
        }
        id = CmdTable.getIndexByCommandName(CMD_PAN_FAST);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                // The reply is written with setText directly, not through mChangeManager.
                panFast.setText(String.valueOf(newValue));
            }
        }
        id = CmdTable.getIndexByCommandName(CMD_PAN_NORMAL);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                panNormal.setText(String.valueOf(newValue));
            }
        }
        id = CmdTable.getIndexByCommandName(CMD_PAN_SLOW);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                panSlow.setText(String.valueOf(newValue));
            }
        }
        id = CmdTable.getIndexByCommandName(CMD_TILT_FAST);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                tiltFast.setText(String.valueOf(newValue));
            }
        }
        id = CmdTable.getIndexByCommandName(CMD_TILT_NORMAL);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                tiltNormal.setText(String.valueOf(newValue));
            }
        }
        id = CmdTable.getIndexByCommandName(CMD_TILT_SLOW);
        if (id != -1) {
            newValue = intent.getLongExtra("" + id, INVALID_VALUE);
            if (newValue != INVALID_VALUE) {
                tiltSlow.setText(String.valueOf(newValue));
            }
        }
        // Roll replies are read only for RoninM, matching the request, so roll values reported for
        // other types are not shown.
        if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
            id = CmdTable.getIndexByCommandName(CMD_ROLL_FAST);
            if (id != -1) {
                newValue = intent.getLongExtra("" + id, INVALID_VALUE);
                if (newValue != INVALID_VALUE) {
                    rollFast.setText(String.valueOf(newValue));
                }
            }
            id = CmdTable.getIndexByCommandName(CMD_ROLL_NORMAL);
            if (id != -1) {
                newValue = intent.getLongExtra("" + id, INVALID_VALUE);
                if (newValue != INVALID_VALUE) {
                    rollNormal.setText(String.valueOf(newValue));
                }
            }
            id = CmdTable.getIndexByCommandName(CMD_ROLL_SLOW);
            if (id != -1) {
                newValue = intent.getLongExtra("" + id, INVALID_VALUE);
                if (newValue != INVALID_VALUE) {
                    rollSlow.setText(String.valueOf(newValue));
                }
            }
        }
    }

    /**
     * Handles a new DeviceType; a repeat of the current type is dropped. Gimbal and RoninM make
     * the roll rows visible, other types change nothing, and no branch here hides them again.
     */
    public void onEventMainThread(DeviceType type) {
        if (mDeviceType == type) {
            return;
        }
        mDeviceType = type;
        switch (mDeviceType) {
            case Gimbal:
                settingsPage.findViewById(R.id.lb_roll).setVisibility(View.VISIBLE);
                rollFast.setVisibility(View.VISIBLE);
                rollNormal.setVisibility(View.VISIBLE);
                rollSlow.setVisibility(View.VISIBLE);
                break;
            case RoninM:
                settingsPage.findViewById(R.id.lb_roll).setVisibility(View.VISIBLE);
                rollFast.setVisibility(View.VISIBLE);
                rollNormal.setVisibility(View.VISIBLE);
                rollSlow.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
