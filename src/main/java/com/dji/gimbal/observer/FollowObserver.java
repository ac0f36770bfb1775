/*
 * Runs the follow settings page of a gimbal app. init builds the page from layout views, wires its
 * buttons and one shared number picker, and starts with the configuration and test controls
 * hidden. Opening the page sends one request for the current values. Each toggle, test tap or
 * picker change then queues one write on mWriteThread, keyed by the table index of a command name.
 * onReceive reads values from an Intent, fills the text fields, and caches the on/off flags that
 * the toggles invert and that decide whether the hidden controls are shown.
 */
package com.dji.gimbal.observer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
 * The command names below are never sent as text. Each is turned into an index by
 * CmdTable.getIndexByCommandName, and that index in decimal becomes the Bundle key, so an index of
 * 12 would give key "12". A lookup result of -1 means the name is unknown, and every caller then
 * leaves that key out.
 */
public class FollowObserver extends GimbalObserver {
    private static final String TAG = "FollowObserver";
    /**
     * 配置参数命令
     */
    public static final String CMD_PAN_SPEED = "pan_speed_0";
    public static final String CMD_PAN_WINDOW = "pan_window_0";
    public static final String CMD_PAN_ACC = "pan_acceleration_0";
    public static final String CMD_TILT_SPEED = "tilt_speed_0";
    public static final String CMD_TILT_WINDOW = "tilt_window_0";
    public static final String CMD_TILT_ACC = "tilt_acceleration_0";
    public static final String CMD_ROLL_SPEED = "roll_speed_0";
    public static final String CMD_ROLL_WINDOW = "roll_window_0";
    public static final String CMD_ROLL_ACC = "roll_acceleration_0";

    /**
     * 测试按钮
     */
    public static final int TEST_PAN_SPEED_VALUE = 4;
    /**
     * These are the values the three test buttons write under CMD_ADAPTATION: a pan tap sends 4,
     * tilt sends 5 and roll sends 7.
     */
    public static final int TEST_TILT_SPEED_VALUE = 5;
    public static final int TEST_ROLL_SPEED_VALUE = 7;
    public static final String CMD_ADAPTATION = "adaptation_0";

    /**
     * 获取 Follow 命令
     */
    public static final String CMD_FOLLOW_MODE = "follow_mode_0";
    /**
     * Lookups match these strings exactly, brackets included. If CmdTable lacks this spelling, the
     * lookup gives -1 and that axis is never requested, written or read.
     */
    public static final String CMD_PAN_FOLLOW_MODE = "smooth_track_on[PAN]_0";
    public static final String CMD_TILT_FOLLOW_MODE = "smooth_track_on[TILT]_0";
    public static final String CMD_ROLL_FOLLOW_MODE = "smooth_track_on[ROLL]_0";

    /**
     * The three axis flags and the follow mode flag hold the last state, 0 or 1, reported in
     * onReceive. The toggle methods send the opposite of these cached values.
     */
    private int panfollowModeValue = 0;
    private int tiltfollowModeValue = 0;
    private int rollfollowModeValue = 0;
    /**
     * followModeValue is not read by setSmoothTrackUiShowing; only the three axis flags decide
     * whether the controls stay shown.
     */
    private int followModeValue = 0;

    /**
     * These views are all found in init. onReceive reads panSpeed and writes the others straight
     * away, so init has to run before the first onReceive.
     */
    TextView panSpeed;
    TextView panWindow;
    TextView tiltSpeed;
    TextView tiltWindow;
    TextView panAcc;
    TextView tiltAcc;
    TextView rollSpeed;
    TextView rollWindow;
    TextView rollAcc;
    TextView tvConfiguration;
    RelativeLayout configurationTable;
    TextView tvTest;
    TextView testPanSpeed;
    TextView testTiltSpeed;
    TextView testRollSpeed;
    ImageButton followMode;
    ImageButton panFollowMode;
    ImageButton tiltFollowMode;
    ImageButton rollFollowMode;
    LinearLayout mLineRoll;
    RelativeLayout mSwitchRoninRl;
    LinearLayout mSwitchRoninMiniLl;
    /**
     * One picker serves all nine parameter fields. init attaches each field with its own range,
     * and the shared listeners tell the fields apart by the TextView passed in.
     */
    SkypediaNumberPicker mPicker;

    /**
     * 提示控件改变处理
     */
    public ChangeText mChangeManager;

    /**
     * Only hands the context to GimbalObserver; the view fields stay null until init runs.
     */
    public FollowObserver(Context context) {
        super(context);
    }

    /**
     * Holds the last device type seen by onEventMainThread. It starts as OTHER, so a first event
     * carrying OTHER changes nothing.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;

    /**
     * Runs once to build the page: it looks up views, attaches listeners and sets the starting
     * visibility. It must finish before onReceive or onEventMainThread, which use the fields it
     * assigns.
     */
    public void init() {
        super.init();
        // Both pages come from AssistantProvider by layout id. followPage is one captured object
        // reused for every open and close, which is why its parent can be checked in the tap
        // handler.
        final View homePage = (View) AssistantProvider.getView(R.layout.activity_gimbal);
        final View followPage = (View) AssistantProvider.getView(R.layout.activity_gimbal_follow);

        homePage.findViewById(R.id.rLayout_follow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap while the page still slides in finds it added already.
                if (followPage.getParent() != null) {
                    return;
                }
                // Starts the slide animation on followPage, then adds the page to the flipper and
                // moves to it; the back button undoes these steps in reverse.
                Tools.rightToLeft(followPage, mContext);
                mHomeFlipper.addView(followPage);
                mHomeFlipper.showNext();
                // The request runs on a new thread and the writes on the write thread, so the
                // click handlers return at once.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendRequestCmd();
                    }
                }).start();

            }
        });

        Button follow_back = (Button) followPage.findViewById(R.id.follow_back);
        follow_back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the picker first, then slides the page out, steps back and removes the
                // page. The removal clears its parent, so the next tap on the home tile passes the
                // parent check again.
                mPicker.Hide();
                Tools.leftToRight(followPage, mContext);
                mHomeFlipper.showPrevious();
                mHomeFlipper.removeView(followPage);
            }
        });
        //增加智能跟随 帮助脚本
        followPage.findViewById(R.id.ioc_helper_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The device type is read again on every tap. OTHER and Gimbal share one help
                // string resource, the two further handled types each have their own, and any
                // other type opens nothing.
                if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER ||
                        DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_smoothtrack));
                } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_smoothtrack));
                } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_smoothtrack));
                }
            }
        });

        tvConfiguration = (TextView) followPage.findViewById(R.id.tv_configuration);
        tvTest = (TextView) followPage.findViewById(R.id.tv_test);
        configurationTable = (RelativeLayout) followPage.findViewById(R.id.relativeLayout2);

        panSpeed = (TextView) followPage.findViewById(R.id.pan_speed);
        panWindow = (TextView) followPage.findViewById(R.id.pan_window);
        tiltSpeed = (TextView) followPage.findViewById(R.id.tilt_speed);
        tiltWindow = (TextView) followPage.findViewById(R.id.tilt_window);

        panAcc = (TextView) followPage.findViewById(R.id.pan_acc);
        tiltAcc = (TextView) followPage.findViewById(R.id.tilt_acc);

        // Toggles the overall follow mode. The write runs on mWriteThread, and the icon changes
        // only when a later onReceive reports the new value.
        followMode = (ImageButton) followPage.findViewById(R.id.follow_mode);
        followMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendFollowModeCmd();
                    }
                });
            }
        });

        // Test taps write only to the adaptation command; none of them change the displayed
        // fields.
        testPanSpeed = (TextView) followPage.findViewById(R.id.test_pan_speed);
        testPanSpeed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendTestSpeed(TEST_PAN_SPEED_VALUE);
                    }
                });
            }
        });

        testTiltSpeed = (TextView) followPage.findViewById(R.id.test_tilt_speed);
        testTiltSpeed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendTestSpeed(TEST_TILT_SPEED_VALUE);
                    }
                });
            }
        });
        // These are the roll row and the two switch groups. Their visibility depends on the device
        // type here and in onEventMainThread, and on the axis flags in setSmoothTrackUiShowing.
        mLineRoll = (LinearLayout) followPage.findViewById(R.id.line4);
        mSwitchRoninRl = (RelativeLayout) followPage.findViewById(R.id.follow_switch_ronin_layout);
        mSwitchRoninMiniLl = (LinearLayout) followPage.findViewById(R.id.follow_switch_ronin_mini_layout);

        // Each per-axis toggle follows the same pattern: the write inverts that axis's cached
        // flag, and the icon waits for onReceive.
        panFollowMode = (ImageButton) followPage.findViewById(R.id.pan_follow_mode);
        panFollowMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendPanFollowModeCmd();
                    }
                });
            }
        });
        tiltFollowMode = (ImageButton) followPage.findViewById(R.id.tilt_follow_mode);
        tiltFollowMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendTiltFollowModeCmd();
                    }
                });
            }
        });
        rollFollowMode = (ImageButton) followPage.findViewById(R.id.roll_follow_mode);
        rollFollowMode.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendRollFollowModeCmd();
                    }
                });
            }
        });

        rollSpeed = (TextView) followPage.findViewById(R.id.roll_speed);
        rollWindow = (TextView) followPage.findViewById(R.id.roll_window);
        rollAcc = (TextView) followPage.findViewById(R.id.roll_acc);
        testRollSpeed = (TextView) followPage.findViewById(R.id.test_roll_speed);

        // The roll test field is wired even while hidden. An invisible view gets no clicks, so it
        // only reacts once setSmoothTrackUiShowing(true) makes it visible.
        testRollSpeed.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendTestSpeed(TEST_ROLL_SPEED_VALUE);
                    }
                });
            }
        });

        // For OTHER, the RelativeLayout switch group is gone and the LinearLayout group is shown.
        // The roll row is made invisible rather than gone, so it keeps its space in the layout.
        if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER) {
            mSwitchRoninRl.setVisibility(View.GONE);
            mSwitchRoninMiniLl.setVisibility(View.VISIBLE);
            mLineRoll.setVisibility(View.INVISIBLE);
            testRollSpeed.setVisibility(View.INVISIBLE);

        }

        // Whatever the device type, the configuration table and every test control start
        // invisible. Only setSmoothTrackUiShowing(true), reached through onReceive, shows them
        // again.
        tvConfiguration.setVisibility(View.INVISIBLE);
        tvTest.setVisibility(View.INVISIBLE);
        configurationTable.setVisibility(View.INVISIBLE);
        testPanSpeed.setVisibility(View.INVISIBLE);
        testTiltSpeed.setVisibility(View.INVISIBLE);
        testRollSpeed.setVisibility(View.INVISIBLE);

        //添加提示
        mChangeManager = new ChangeText(mContext);
        mChangeManager.setTextView(panSpeed);
        mChangeManager.setTextView(panWindow);
        mChangeManager.setTextView(tiltSpeed);
        mChangeManager.setTextView(tiltWindow);
        mChangeManager.setTextView(panAcc);
        mChangeManager.setTextView(tiltAcc);
        mChangeManager.setTextView(rollSpeed);
        mChangeManager.setTextView(rollWindow);
        mChangeManager.setTextView(rollAcc);


        //监听值更改
        SkypediaNumberPicker.OnChangeListener changeListener = new SkypediaNumberPicker.OnChangeListener() {

            @Override
            public void OnChange(final TextView v, int oldVal, final int newVal) {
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


        // When the picker reports that a change has ended, the field is marked as written and
        // ChangeText refreshes all its registered text views.
        SkypediaNumberPicker.ChangeIsEnd changeEndListener = new SkypediaNumberPicker.ChangeIsEnd() {

            @Override
            public void onChangeIsEnd(final TextView view, boolean isEnd) {
                mChangeManager.isControlWriteFinish(view, true);
                mChangeManager.allChangeMainCtilText();
            }

        };

        SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener openListener = new SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {

            @Override
            public void onSkepediaNumberPickerIsOpneListener(boolean isOpen) {

            }
        };

        //设置监听
        mPicker = new SkypediaNumberPicker(mContext);
        final ScrollView scrollView = (ScrollView) followPage.findViewById(R.id.follow_scrollview);
        final RelativeLayout layout = (RelativeLayout) followPage.findViewById(R.id.follow_scrollview_layout);
        //初始化
        mPicker.setup(scrollView, layout);

        // The accept, show and open callbacks do nothing; values are written from the change
        // listener, not on accept.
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

        mPicker.setOnChangeIsEnd(changeEndListener);
        mPicker.setOnChangeListener(changeListener);
        mPicker.setIsOpenNumberPicker(openListener);

        // Each field gets the min and max stored for its command. If CmdTable has no range for a
        // command, that field is not attached. For example, min 0 and max 100 would attach
        // panSpeed with bounds 0 and 100 and an empty last argument.
        Map<String, Integer> cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_PAN_SPEED);
        if (cmdMaxAndMin != null)
            mPicker.attach(panSpeed, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_PAN_WINDOW);
        if (cmdMaxAndMin != null)
            mPicker.attach(panWindow, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_PAN_ACC);
        if (cmdMaxAndMin != null)
            mPicker.attach(panAcc, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_TILT_SPEED);
        if (cmdMaxAndMin != null)
            mPicker.attach(tiltSpeed, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_TILT_WINDOW);
        if (cmdMaxAndMin != null)
            mPicker.attach(tiltWindow, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_TILT_ACC);
        if (cmdMaxAndMin != null)
            mPicker.attach(tiltAcc, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_ROLL_SPEED);
        if (cmdMaxAndMin != null)
            mPicker.attach(rollSpeed, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_ROLL_WINDOW);
        if (cmdMaxAndMin != null)
            mPicker.attach(rollWindow, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

        cmdMaxAndMin = CmdTable.getMinAndMaxByCommandName(CMD_ROLL_ACC);
        if (cmdMaxAndMin != null)
            mPicker.attach(rollAcc, cmdMaxAndMin.get("min"), cmdMaxAndMin.get("max"), "");

    }

    /**
     * Writes one entry, keyed by the table index of CMD_ADAPTATION, with testValue as its value
     * (for example 4 for pan). If the name is unknown, the Bundle goes out with no entries.
     */
    private void sendTestSpeed(int testValue) {
        int index = CmdTable.getIndexByCommandName(CMD_ADAPTATION);
        Bundle bundle = new Bundle();
        if (index != -1)
            bundle.putInt(index + "", testValue);
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }


    /**
     * Inverts the cached flag: a stored 1 sends 0 and a stored 0 sends 1. The flag itself is not
     * changed here, so two taps before the next onReceive both send the same value.
     */
    private void sendFollowModeCmd() {
        int index = CmdTable.getIndexByCommandName(CMD_FOLLOW_MODE);
        Bundle bundle = new Bundle();
        if (index != -1) {
            if (followModeValue == 1) {
                bundle.putInt(index + "", 0);
            } else if (followModeValue == 0) {
                bundle.putInt(index + "", 1);
            }
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Applies the same inversion to the pan axis flag, keyed by the index of the bracketed pan
     * command.
     */
    private void sendPanFollowModeCmd() {
        int index = CmdTable.getIndexByCommandName(CMD_PAN_FOLLOW_MODE);
        Bundle bundle = new Bundle();
        if (index != -1) {
            if (panfollowModeValue == 1) {
                bundle.putInt(index + "", 0);
            } else if (panfollowModeValue == 0) {
                bundle.putInt(index + "", 1);
            }
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Applies the same inversion to the tilt axis flag.
     */
    private void sendTiltFollowModeCmd() {
        int index = CmdTable.getIndexByCommandName(CMD_TILT_FOLLOW_MODE);
        Bundle bundle = new Bundle();
        if (index != -1) {
            if (tiltfollowModeValue == 1) {
                bundle.putInt(index + "", 0);
            } else if (tiltfollowModeValue == 0) {
                bundle.putInt(index + "", 1);
            }
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Applies the same inversion to the roll axis flag.
     */
    private void sendRollFollowModeCmd() {
        int index = CmdTable.getIndexByCommandName(CMD_ROLL_FOLLOW_MODE);
        Bundle bundle = new Bundle();
        if (index != -1) {
            if (rollfollowModeValue == 1) {
                bundle.putInt(index + "", 0);
            } else if (rollfollowModeValue == 0) {
                bundle.putInt(index + "", 1);
            }
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * roll pan tilt 三个值中只要有一个智能跟踪模式开启的话那么三个轴的数据都显示在界面上 方便查看
     *
     * @param isShow
     */
    private void setSmoothTrackUiShowing(boolean isShow) {
        // The pan test field's visibility doubles as the record of the state last applied, so
        // repeated reports of the same state return early. Showing also reveals the roll row and
        // the roll test field, whatever the device type.
        int lastVisibleWhenPanChanged = testPanSpeed.getVisibility();
        if (isShow) {
            //如果之前已经修改过，重复收到指令不再重复设置
            if (lastVisibleWhenPanChanged == View.VISIBLE) {
                return;
            } else {
                tvConfiguration.setVisibility(View.VISIBLE);
                tvTest.setVisibility(View.VISIBLE);
                configurationTable.setVisibility(View.VISIBLE);
                testPanSpeed.setVisibility(View.VISIBLE);
                testTiltSpeed.setVisibility(View.VISIBLE);

                mLineRoll.setVisibility(View.VISIBLE);
                testRollSpeed.setVisibility(View.VISIBLE);
            }
        } else {
            if (lastVisibleWhenPanChanged == View.INVISIBLE) {
                return;
            } else {
                //如果三个轴中有一个轴的智能跟踪模式是开启的，不隐藏
                if (panfollowModeValue == 1 || tiltfollowModeValue == 1 || rollfollowModeValue == 1) {
                    return;
                } else {
                    mLineRoll.setVisibility(View.INVISIBLE);
                    testRollSpeed.setVisibility(View.INVISIBLE);

                    tvConfiguration.setVisibility(View.INVISIBLE);
                    tvTest.setVisibility(View.INVISIBLE);
                    configurationTable.setVisibility(View.INVISIBLE);
                    testPanSpeed.setVisibility(View.INVISIBLE);
                    testTiltSpeed.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Maps the picker's field back to its command by view id and writes writeValue under that
     * index. An id outside the nine fields, or an unknown name, leaves index at -1, and an empty
     * Bundle is sent.
     */
    private void sendWriteCmd(View view, int writeValue) {
        int index = -1;
        Bundle bundle = new Bundle();
        switch (view.getId()) {
            case R.id.pan_speed: {
                index = CmdTable.getIndexByCommandName(CMD_PAN_SPEED);
                break;
            }
            case R.id.pan_window: {
                index = CmdTable.getIndexByCommandName(CMD_PAN_WINDOW);
                break;
            }
            case R.id.pan_acc: {
                index = CmdTable.getIndexByCommandName(CMD_PAN_ACC);
                break;
            }

            case R.id.tilt_speed: {
                index = CmdTable.getIndexByCommandName(CMD_TILT_SPEED);
                break;
            }
            case R.id.tilt_window: {
                index = CmdTable.getIndexByCommandName(CMD_TILT_WINDOW);
                break;
            }
            case R.id.tilt_acc: {
                index = CmdTable.getIndexByCommandName(CMD_TILT_ACC);
                break;
            }

            case R.id.roll_speed: {
                index = CmdTable.getIndexByCommandName(CMD_ROLL_SPEED);
                break;
            }
            case R.id.roll_window: {
                index = CmdTable.getIndexByCommandName(CMD_ROLL_WINDOW);
                break;
            }
            case R.id.roll_acc: {
                index = CmdTable.getIndexByCommandName(CMD_ROLL_ACC);
                break;
            }
        }
        if (index != -1)
            bundle.putInt(index + "", writeValue);
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Asks for thirteen values in one GimbalRequest: the nine parameters, the overall follow mode
     * and the three axis flags. Each entry uses the index as both key and value. The adaptation
     * command is not requested.
     */
    private void sendRequestCmd() {
        Bundle bundle = new Bundle();
        int panSpeedIndex = CmdTable.getIndexByCommandName(CMD_PAN_SPEED);
        if (panSpeedIndex != -1)
            bundle.putInt(panSpeedIndex + "", panSpeedIndex);
        int panWindowIndex = CmdTable.getIndexByCommandName(CMD_PAN_WINDOW);
        if (panWindowIndex != -1)
            bundle.putInt(panWindowIndex + "", panWindowIndex);
        int panAccIndex = CmdTable.getIndexByCommandName(CMD_PAN_ACC);
        if (panAccIndex != -1)
            bundle.putInt(panAccIndex + "", panAccIndex);

        int tiltSpeedIndex = CmdTable.getIndexByCommandName(CMD_TILT_SPEED);
        if (tiltSpeedIndex != -1)
            bundle.putInt(tiltSpeedIndex + "", tiltSpeedIndex);

        int tiltWindowIndex = CmdTable.getIndexByCommandName(CMD_TILT_WINDOW);
        if (tiltWindowIndex != -1)
            bundle.putInt(tiltWindowIndex + "", tiltWindowIndex);

        int tiltAccIndex = CmdTable.getIndexByCommandName(CMD_TILT_ACC);
        if (tiltAccIndex != -1)
            bundle.putInt(tiltAccIndex + "", tiltAccIndex);

        int followModeIndex = CmdTable.getIndexByCommandName(CMD_FOLLOW_MODE);
        if (followModeIndex != -1)
            bundle.putInt(followModeIndex + "", followModeIndex);

        int panFollowModeIndex = CmdTable.getIndexByCommandName(CMD_PAN_FOLLOW_MODE);
        if (panFollowModeIndex != -1)
            bundle.putInt(panFollowModeIndex + "", panFollowModeIndex);

        int tiltFollowModeIndex = CmdTable.getIndexByCommandName(CMD_TILT_FOLLOW_MODE);
        if (tiltFollowModeIndex != -1) {
            bundle.putInt(tiltFollowModeIndex + "", tiltFollowModeIndex);
        }
        int rollFollowModeIndex = CmdTable.getIndexByCommandName(CMD_ROLL_FOLLOW_MODE);
        if (rollFollowModeIndex != -1) {
            bundle.putInt(rollFollowModeIndex + "", rollFollowModeIndex);
        }

        int rollSpeedIndex = CmdTable.getIndexByCommandName(CMD_ROLL_SPEED);
        if (rollSpeedIndex != -1) {
            bundle.putInt(rollSpeedIndex + "", rollSpeedIndex);
        }

        int rollWindowIndex = CmdTable.getIndexByCommandName(CMD_ROLL_WINDOW);
        if (rollWindowIndex != -1) {
            bundle.putInt(rollWindowIndex + "", rollWindowIndex);
        }

        int rollAccIndex = CmdTable.getIndexByCommandName(CMD_ROLL_ACC);
        if (rollAccIndex != -1) {
            bundle.putInt(rollAccIndex + "", rollAccIndex);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
    }

    /**
     * Reads each known command's value from the Intent as a long, keyed by its index string. A
     * missing key yields INVALID_VALUE, and that field is left as it was.
     */
    public void onReceive(Context context, Intent intent) {

        // Only the pan speed field's own visibility flag is checked; View.getVisibility does not
        // reflect whether a parent is hidden.
        if (panSpeed.getVisibility() != View.VISIBLE) {
            return;
        }

        int index = CmdTable.getIndexByCommandName(CMD_PAN_SPEED);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                panSpeed.setText(String.valueOf(value));
        }

        index = CmdTable.getIndexByCommandName(CMD_PAN_WINDOW);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                panWindow.setText(String.valueOf(value));
        }

        index = CmdTable.getIndexByCommandName(CMD_PAN_ACC);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                panAcc.setText(String.valueOf(value));
        }

        index = CmdTable.getIndexByCommandName(CMD_TILT_SPEED);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                tiltSpeed.setText(String.valueOf(value));
        }

        index = CmdTable.getIndexByCommandName(CMD_TILT_WINDOW);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                tiltWindow.setText(String.valueOf(value));
        }

        index = CmdTable.getIndexByCommandName(CMD_TILT_ACC);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                tiltAcc.setText(String.valueOf(value));
        }

        // The follow mode flag is cached the same way, so its toggle writes the opposite of the
        // gimbal's state.
        index = CmdTable.getIndexByCommandName(CMD_FOLLOW_MODE);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                // Only 0 and 1 are acted on; any other value leaves the cached flag and the icon
                // unchanged.
                if (value == 1) {
                    followModeValue = 1;
                    followMode.setImageResource(R.drawable.butn_open);
                } else if (value == 0) {
                    followModeValue = 0;
                    followMode.setImageResource(R.drawable.butn_close);
                }
            }
        }

        // Each axis report updates its own flag before calling setSmoothTrackUiShowing, which
        // reads all three flags, so the decision uses the values already set from this message.
        index = CmdTable.getIndexByCommandName(CMD_PAN_FOLLOW_MODE);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                if (value == 1) {
                    panfollowModeValue = 1;
                    panFollowMode.setImageResource(R.drawable.butn_open);
                    setSmoothTrackUiShowing(true);
                } else if (value == 0) {
                    panfollowModeValue = 0;
                    panFollowMode.setImageResource(R.drawable.butn_close);
                    setSmoothTrackUiShowing(false);
                }
            }
        }
        index = CmdTable.getIndexByCommandName(CMD_TILT_FOLLOW_MODE);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                if (value == 1) {
                    tiltfollowModeValue = 1;
                    tiltFollowMode.setImageResource(R.drawable.butn_open);
                    setSmoothTrackUiShowing(true);
                } else if (value == 0) {
                    tiltfollowModeValue = 0;
                    tiltFollowMode.setImageResource(R.drawable.butn_close);
                    setSmoothTrackUiShowing(false);
                }
            }
        }

        index = CmdTable.getIndexByCommandName(CMD_ROLL_FOLLOW_MODE);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE) {
                if (value == 1) {
                    rollfollowModeValue = 1;
                    rollFollowMode.setImageResource(R.drawable.butn_open);
                    setSmoothTrackUiShowing(true);
                } else if (value == 0) {
                    rollfollowModeValue = 0;
                    rollFollowMode.setImageResource(R.drawable.butn_close);
                    setSmoothTrackUiShowing(false);
                }
            }
        }

        // Roll values are filled in after the axis flags from the same message. The text is set
        // whether or not the roll row is visible at that moment.
        index = CmdTable.getIndexByCommandName(CMD_ROLL_SPEED);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                rollSpeed.setText(String.valueOf(value));
        }

        index = CmdTable.getIndexByCommandName(CMD_ROLL_WINDOW);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                rollWindow.setText(String.valueOf(value));
        }

        index = CmdTable.getIndexByCommandName(CMD_ROLL_ACC);
        if (index != -1) {
            Long value = intent.getLongExtra(index + "", INVALID_VALUE);
            if (value != INVALID_VALUE)
                rollAcc.setText(String.valueOf(value));
        }
    }

    /**
     * 接收设备类型变化事件
     *
     * @param deviceType
     */
    public void onEventMainThread(DeviceType deviceType) {
        // An event repeating the stored type returns at once. Gimbal and the next handled case
        // both leave the RelativeLayout switch group gone and the LinearLayout group visible. Any
        // other type only updates mDeviceType and leaves the layouts as they are.
        if (mDeviceType == deviceType) {
            return;
        } else {
            mDeviceType = deviceType;
            switch (deviceType) {
                case Gimbal:
                    mSwitchRoninRl.setVisibility(View.GONE);
                    mSwitchRoninMiniLl.setVisibility(View.VISIBLE);
                    break;
                case RoninM:
                    mSwitchRoninMiniLl.setVisibility(View.VISIBLE);
                    mSwitchRoninRl.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
