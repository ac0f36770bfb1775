/*
 * Drives the gimbal motor-tuning page. It builds the page's views and three number pickers, turns
 * each picker change into a GimbalWrite bundle keyed by a parameter's CmdTable index, and fills
 * the twelve stiffness, strength, outfilter and anticipatory fields from broadcast replies in
 * onReceive. Opening the page sends a GimbalRequest for those twelve values and a GimbalAuto
 * request for power, attitude and adaptation status; closing it writes the fix_send frequencies
 * back to 0. Three fixed camera presets and three user slots, stored in SharedPreferences as
 * '#'-joined strings, can be applied as one batch or overwritten with the displayed values. The
 * static fillFromReplies flag decides whether replies overwrite the fields, and the adaptation
 * status replies drive the auto-calibrate progress dialog.
 */
package com.dji.gimbal.observer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import assistant.core.CarrierID;
import assistant.core.DeviceReceiver;
import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;

import com.android.skypedialibrary.SkypediaNumberPicker;
import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.ui.HelpActivity;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.Tools;
import com.util.view.ChangeText;

import java.util.Arrays;
import java.util.Map;

public class MotorObserver extends GimbalObserver {
    private static final String TAG = MotorObserver.class.getSimpleName();
    /**
     * Twelve parameter fields ordered pan, tilt, roll, each as stiffness, strength, outfilter,
     * anticipatory. Every preset array and getCurrParamArray use this same index order, and
     * sendCamera pairs fields and values by index.
     */
    private TextView[] textViews;
    /**
     * SharedPreferences keys for the three user slots. Each value holds twelve numbers joined by
     * '#'.
     */
    private final String KEY_CUSTOM1 = "cameraCustom1",
            KEY_CUSTOM2 = "cameraCustom2",
            KEY_CUSTOM3 = "cameraCustom3";
    /**
     * SAVE_* values equal mPicker3 positions and SaveTip indices. CAMERA_* values equal mPicker2
     * positions and cameraName indices. findSameArray returns CAMERA_ERR when nothing matches, and
     * PARAM_NUM_MAX is the number of values sendCamera writes per preset.
     */
    private final int
            //写入自定义存档
            SAVE_NONE = 0, SAVE_CUSTOM_1 = 1, SAVE_CUSTOM_2 = 2, SAVE_CUSTOM_3 = 3,
            //当前参数符合自定义存档
            CAMERA_DIGITAL = 0, CAMERA_RED = 1, CAMERA_MIRCO = 2,
            CAMERA_CUSTOM1 = 3, CAMERA_CUSTOM2 = 4, CAMERA_CUSTOM3 = 5,
            CAMERA_ERR = -1, PARAM_NUM_MAX = 12;
    /**
     * Preset parameter sets, indexed like textViews. In cameraDigital, 55 is pan stiffness, 40 pan
     * strength, 0 pan outfilter and 20 pan anticipatory, followed by the tilt and roll groups. The
     * three custom sets start out identical and are replaced by loadCustomParams or by saving from
     * the dialog.
     */
    private int[]
            cameraDigital = new int[]{55, 40, 0, 20, 45, 40, 0, 60, 45, 40, 0, 60},
    cameraRed = new int[]{73, 40, 0, 20, 75, 40, 0, 60, 70, 25, 0, 60},
    cameraMirco = new int[]{50, 20, 0, 0, 45, 40, 0, 60, 45, 40, 0, 60},
    cameraCustom1 = new int[]{12, 20, 0, 20, 12, 40, 0, 60, 12, 20, 0, 60},
    cameraCustom2 = new int[]{12, 20, 0, 20, 12, 40, 0, 60, 12, 20, 0, 60},
    cameraCustom3 = new int[]{12, 20, 0, 20, 12, 40, 0, 60, 12, 20, 0, 60};
    /**
     * Instance initializers run after the superclass constructor returns, so these lookups depend
     * on mContext already being set by then. The order matches CAMERA_* and the 0 to 5 range given
     * to mPicker2.
     */
    private String[] cameraName = new String[]{
            mContext.getString(R.string.camera_digital),
            mContext.getString(R.string.camera_red),
            mContext.getString(R.string.camera_micro),
            mContext.getString(R.string.camera_custom1),
            mContext.getString(R.string.camera_custom2),
            mContext.getString(R.string.camera_custom3)};
    /**
     * Labels shown by mPicker3: index 0 means not saving, and 1 to 3 are the slots, matching
     * SAVE_*.
     */
    private String[] SaveTip = new String[]{
            mContext.getString(R.string.Motor_Not_Save),
            mContext.getString(R.string.camera_custom1),
            mContext.getString(R.string.camera_custom2),
            mContext.getString(R.string.camera_custom3)};
    /**
     * saveDlg and saveDlgCover are shown together by customBtn and hidden together by saveOk.
     */
    private View saveDlgCover, saveDlg;
    private TextView cameraType, customBtn;
    private TextView saveTip, saveOk;
    /**
     * Adaptation status from the previous reply. It lets a status 0 be told apart when it follows
     * 101.
     */
    private long mAdapterStatus = 0;
    /**
     * Created lazily by createProgessDialog and reused afterwards.
     */
    private ProgressDialog mCalibrateProgressDialog = null;
    /**
     * Set when status 1 arrives and cleared at 101, so the start and end of each run are handled
     * once.
     */
    private boolean isAutoCalibrate = false;
    /**
     * Last type passed to onEventMainThread; it starts as OTHER.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;

    public MotorObserver(Context context) {
        super(context);
    }

    /**
     * Must run before any reply reaches onReceive, because onReceive dereferences the view fields
     * assigned here. The custom slots load first, so previews and preset matching already see the
     * saved values.
     */
    @Override
    public void init() {
        super.init();
        //获取SharedPreference的自定义配置
        loadCustomParams();
        // Both layouts come from AssistantProvider. The motor page is attached to mHomeFlipper
        // only when the motor row on the main gimbal page is tapped.
        final View view = (View) AssistantProvider.getView(R.layout.activity_gimbal);
        final View motorPage = (View) AssistantProvider.getView(R.layout.activity_gimbal_motor);
        view.findViewById(R.id.rLayout_motor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page is added to the flipper on entry and removed again by the back button,
                // so it is never attached twice. A second tap while it still slides in finds it
                // added already, and adding it again would throw.
                if (motorPage.getParent() != null) {
                    return;
                }
                // The page is animated in, attached, then shown with showNext; the back button
                // reverses these steps.
                Tools.rightToLeft(motorPage, mContext);
                mHomeFlipper.addView(motorPage);
                mHomeFlipper.showNext();
                // The request is sent off the UI thread. It also sets fillFromReplies, so the
                // replies refill the fields.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendRequestCmd();
                    }
                }).start();
            }
        });
        //返回键点击动作
        ((Button) motorPage.findViewById(R.id.motor_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three pickers are closed first, so none stays open once the page is removed.
                mPicker.Hide();
                mPicker2.Hide();
                mPicker3.Hide();
                Tools.leftToRight(motorPage, mContext);
                // Shows the previous child before detaching the page, the reverse of the entry
                // order.
                mHomeFlipper.showPrevious();
                mHomeFlipper.removeView(motorPage);
                // Writes 0 to fix_send[0] and fix_send[1], replacing the value 3 that
                // sendAutoReplyCmd set when the page opened.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        clearAutoReplyCmd();
                    }
                }).start();
            }
        });
        motorPage.findViewById(R.id.ioc_helper_entry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks a help page by device type. OTHER and Gimbal share one page, and any other
                // type opens nothing.
                if (DeviceTypeController.getInstance().getDeviceType()== DeviceType.OTHER ||DeviceTypeController.getInstance().getDeviceType()== DeviceType.Gimbal) {
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_motor));
                }else if (DeviceTypeController.getInstance().getDeviceType()==DeviceType.RoninM){
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninm_motor));
                }else if (DeviceTypeController.getInstance().getDeviceType()==DeviceType.RoninMX){
                    HelpActivity.launch(mContext, mContext.getString(R.string.help_url_roninmx_motor));
                }
            }
        });
        panPower = (TextView) motorPage.findViewById(R.id.pan_power);
        panAtti = (TextView) motorPage.findViewById(R.id.pan_atti);
        tiltPower = (TextView) motorPage.findViewById(R.id.tilt_power);
        tiltAtti = (TextView) motorPage.findViewById(R.id.tilt_atti);
        rollPower = (TextView) motorPage.findViewById(R.id.roll_power);
        rollAtti = (TextView) motorPage.findViewById(R.id.roll_atti);
        autoCalibrate = (TextView) motorPage.findViewById(R.id.auto_calibrate);
        // Shows the spinner at once, then writes value 1 to the adaptation command on a new
        // thread. The dialog is closed only by the status replies handled in onReceive.
        autoCalibrate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createProgessDialog();
                if (!mCalibrateProgressDialog.isShowing()) {
                    mCalibrateProgressDialog.show();
                }
                // This flag is set back to true in onReceive when the run's dialog is dismissed.
                DeviceReceiver.setNeedDismissFlag(false);
                //自动调参算法起动
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendAutoCalibrate(TEST_AUTO_CALIBRATE_VALUE);
                    }
                }).start();
            }
        });
        // setOnClickListener makes a view clickable, so this call has to come after it.
        // canShowCustomBtn re-enables the button once the first parameter reply arrives.
        autoCalibrate.setClickable(false);
        tiltStrength = (TextView) motorPage.findViewById(R.id.tilt_strength);
        tiltOutfilter = (TextView) motorPage.findViewById(R.id.tilt_outfilter);
        tiltAnticipatory = (TextView) motorPage.findViewById(R.id.tilt_anticipatory);
        tiltStiffness = (TextView) motorPage.findViewById(R.id.tilt_stiffness);
        rollStrength = (TextView) motorPage.findViewById(R.id.roll_strength);
        rollOutfilter = (TextView) motorPage.findViewById(R.id.roll_outfilter);
        rollAnticipatory = (TextView) motorPage.findViewById(R.id.roll_anticipatory);
        rollStiffness = (TextView) motorPage.findViewById(R.id.roll_stiffness);
        panStrength = (TextView) motorPage.findViewById(R.id.pan_strength);
        panOutfilter = (TextView) motorPage.findViewById(R.id.pan_outfilter);
        panAnticipatory = (TextView) motorPage.findViewById(R.id.pan_anticipatory);
        panStiffness = (TextView) motorPage.findViewById(R.id.pan_stiffness);
        // Built only after every field above is found. setTextView, sendCamera and preset matching
        // all depend on this order.
        textViews = new TextView[]{
                panStiffness, panStrength, panOutfilter, panAnticipatory,
                tiltStiffness, tiltStrength, tiltOutfilter, tiltAnticipatory,
                rollStiffness, rollStrength, rollOutfilter, rollAnticipatory};

        cameraType = (TextView) motorPage.findViewById(R.id.motor_camera_tpye_selector);
        customBtn = (TextView) motorPage.findViewById(R.id.motor_camera_tpye_custom);
        // This button is shown instead of the preset label when the fields match no preset. It
        // opens the save dialog with mPicker3 over the tip.
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover appears with the dialog, and its empty click handler keeps taps from
                // reaching the fields underneath.
                saveDlg.setVisibility(View.VISIBLE);
                saveDlgCover.setVisibility(View.VISIBLE);
                mPicker3.Show(saveTip);
            }
        });
        // Registers every field that a picker edits. The change listeners below report edits to
        // mChangeManager by view.
        mChangeManager = new ChangeText(mContext);
        mChangeManager.setTextView(panStrength);
        mChangeManager.setTextView(panOutfilter);
        mChangeManager.setTextView(panStiffness);
        mChangeManager.setTextView(panAnticipatory);
        mChangeManager.setTextView(tiltStrength);
        mChangeManager.setTextView(tiltOutfilter);
        mChangeManager.setTextView(tiltStiffness);
        mChangeManager.setTextView(tiltAnticipatory);
        mChangeManager.setTextView(rollStrength);
        mChangeManager.setTextView(rollOutfilter);
        mChangeManager.setTextView(rollStiffness);
        mChangeManager.setTextView(rollAnticipatory);
        mChangeManager.setTextView(cameraType);
        mChangeManager.setTextView(saveTip);

        // All three pickers share this listener, so the view id decides the action. The camera
        // selector only previews a preset in the fields, the save tip changes nothing, and every
        // other field gets its new text. Example: moving pan strength to 35 shows 35 and queues a
        // write of 35 to strength[PAN]_0.
        SkypediaNumberPicker.OnChangeListener onChangeListener = new SkypediaNumberPicker.OnChangeListener() {
            @Override
            public void OnChange(final TextView v, int oldValue, int newValue) {
                mChangeManager.isControlWriteFinish(v, false);
                if (v.getId() == R.id.motor_camera_tpye_selector) {
                    setTextViewValue(newValue);
                } else {
                    if (v.getId() == R.id.motor_save_tip) {
                    } else {
                        mChangeManager.changControlText(v, String.valueOf(newValue));
                    }
                }
                final int finalNewValue = newValue;

                // Each single-parameter change goes out on the write thread as the picker moves,
                // in the order the changes were made.
                mWriteThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The camera selector is skipped here because its preset is sent as a
                        // batch when accepted.
                        if (v.getId() != R.id.motor_camera_tpye_selector) {
                            sendWriteCmd(v, finalNewValue);
                        }
                    }
                });
            }
        };
        // Runs when a picker reports that its change has ended. It pairs with the
        // isControlWriteFinish(v, false) call made on each change.
        SkypediaNumberPicker.ChangeIsEnd changeIsEndListener = new SkypediaNumberPicker.ChangeIsEnd() {
            @Override
            public void onChangeIsEnd(TextView view, boolean isEnd) {
                mChangeManager.isControlWriteFinish(view, true);
                mChangeManager.allChangeMainCtilText();
            }
        };
        SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener listener = new SkypediaNumberPicker.OnSkepediaNumberPickerIsOpneListener() {
            @Override
            public void onSkepediaNumberPickerIsOpneListener(boolean isOpen) {
            }
        };

        // mPicker edits the twelve parameters, mPicker2 picks a camera preset and mPicker3 picks a
        // save slot. All three share one scroll view and layout.
        mPicker = new SkypediaNumberPicker(mContext);
        mPicker2 = new SkypediaNumberPicker(mContext);
        mPicker3 = new SkypediaNumberPicker(mContext);
        ScrollView mScrollView = (ScrollView) motorPage.findViewById(R.id.motor_scrollview);
        RelativeLayout scrollLayout = (RelativeLayout) motorPage.findViewById(R.id.motor_scrollview_layout);

        mPicker.setup(mScrollView, scrollLayout);
        mPicker2.setup(mScrollView, scrollLayout);
        mPicker3.setup(mScrollView, scrollLayout);
        // Accepting a preset position fills the twelve fields from it and writes all twelve
        // values, then sends the GimbalAuto request again.
        mPicker2.setOnAcceptListener(new SkypediaNumberPicker.OnAcceptListener() {
            @Override
            public void OnAccepted() {
                int position = mPicker2.getCurrValue();
                setTextViewValue(position);
                sendCameraCmd(position);
            }
        });
        // Each show listener hides the other two pickers, so at most one picker is open at a time.
        mPicker.setOnShowListener(new SkypediaNumberPicker.OnShowListener() {
            @Override
            public void OnShown() {
                mPicker2.Hide();
                mPicker3.Hide();
            }
        });
        mPicker2.setOnShowListener(new SkypediaNumberPicker.OnShowListener() {
            @Override
            public void OnShown() {
                mPicker.Hide();
                mPicker3.Hide();
            }
        });
        mPicker3.setOnShowListener(new SkypediaNumberPicker.OnShowListener() {
            @Override
            public void OnShown() {
                mPicker2.Hide();
                mPicker.Hide();
            }
        });


        mPicker.setOnChangeIsEnd(changeIsEndListener);
        mPicker.setOnChangeListener(onChangeListener);
        mPicker.setIsOpenNumberPicker(listener);
        mPicker2.setOnChangeIsEnd(changeIsEndListener);
        mPicker2.setOnChangeListener(onChangeListener);
        mPicker2.setIsOpenNumberPicker(listener);
        mPicker3.setOnChangeIsEnd(changeIsEndListener);
        mPicker3.setOnChangeListener(onChangeListener);
        mPicker3.setIsOpenNumberPicker(listener);
        // A field is bound to mPicker only when CmdTable returns a range for its command, so a
        // name without a range leaves that field with no picker. min and max are reused for every
        // lookup and read only inside the null checks.
        Map<String, Integer> minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_STRENGTH_PAN);
        int max = 1, min = 0;
        if (minAndMax != null) {
            // Unboxing throws NullPointerException if a returned map lacks the "min" or "max" key.
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(panStrength, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_OUTFILTER_PAN);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(panOutfilter, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_STIFFNESS_PAN);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(panStiffness, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_ANTICIPATORY_PAN);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(panAnticipatory, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_STRENGTH_TILT);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(tiltStrength, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_OUTFILTER_TILT);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(tiltOutfilter, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_STIFFNESS_TILT);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(tiltStiffness, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_ANTICIPATORY_TILT);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(tiltAnticipatory, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_STRENGTH_ROLL);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(rollStrength, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_OUTFILTER_ROLL);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(rollOutfilter, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_STIFFNESS_ROLL);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(rollStiffness, min, max, "");
        }
        minAndMax = CmdTable.getMinAndMaxByCommandName(CMD_AXIS_ANTICIPATORY_ROLL);
        if (minAndMax != null) {
            min = minAndMax.get("min");
            max = minAndMax.get("max");
            mPicker.attach(rollAnticipatory, min, max, "");
        }
        // Positions 0 to 5 map to CAMERA_DIGITAL through CAMERA_CUSTOM3, and cameraName supplies
        // the labels shown.
        mPicker2.attach(cameraType, 0, 5, "");
        mPicker2.setDisplayedValues(cameraName);
        saveDlgCover = motorPage.findViewById(R.id.motor_save_dlg_cover);
        saveDlgCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //空处理，阻塞onclick
            }
        });
        saveDlg = motorPage.findViewById(R.id.motor_save_dlg);
        saveTip = (TextView) motorPage.findViewById(R.id.motor_save_tip);
        saveOk = (TextView) motorPage.findViewById(R.id.motor_save_ok);
        // Closes the dialog and acts on the slot chosen in mPicker3. Not saving reapplies and
        // sends the preset currently in mPicker2, which replaces any manual edits. A slot choice
        // stores the displayed values in SharedPreferences and in memory, so matching and later
        // previews use them immediately.
        saveOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDlg.setVisibility(View.INVISIBLE);
                saveDlgCover.setVisibility(View.INVISIBLE);
                cameraType.setVisibility(View.VISIBLE);
                customBtn.setVisibility(View.INVISIBLE);
                mPicker3.Hide();
                switch (mPicker3.getCurrValue()) {
                    case SAVE_NONE:
                        //不存档
                        int position = mPicker2.getCurrValue();
                        setTextViewValue(position);
                        sendCameraCmd(position);
                        cameraType.setText(cameraName[position]);
                        break;
                    case SAVE_CUSTOM_1:
                        //保存至自定义参数1
                        setSharedPreference(KEY_CUSTOM1, intArrToStrArr(getCurrParamArray()));
                        cameraCustom1 = getCurrParamArray();
                        cameraType.setText(cameraName[CAMERA_CUSTOM1]);
                        break;
                    case SAVE_CUSTOM_2:
                        //保存至自定义参数2
                        setSharedPreference(KEY_CUSTOM2, intArrToStrArr(getCurrParamArray()));
                        cameraCustom2 = getCurrParamArray();
                        cameraType.setText(cameraName[CAMERA_CUSTOM2]);
                        break;
                    case SAVE_CUSTOM_3:
                        //保存至自定义参数3
                        setSharedPreference(KEY_CUSTOM3, intArrToStrArr(getCurrParamArray()));
                        cameraCustom3 = getCurrParamArray();
                        cameraType.setText(cameraName[CAMERA_CUSTOM3]);
                        break;
                    default:
                        break;
                }
            }
        });
        // Positions 0 to 3 match SAVE_NONE through SAVE_CUSTOM_3.
        mPicker3.attach(saveTip, 0, 3, "");
        mPicker3.setDisplayedValues(SaveTip);
    }

    /**
     * Builds the dialog once against HomeActivity.getInstance() and re-applies its message and
     * flags on every call. The user cannot cancel it; in this class it is closed only in
     * onReceive, on a status 0 that follows 101.
     */
    private void createProgessDialog() {
        if (mCalibrateProgressDialog == null) {
            mCalibrateProgressDialog = new ProgressDialog(HomeActivity.getInstance());
        }
        mCalibrateProgressDialog.setMessage(HomeActivity.getInstance().getText(R.string.Auto_Tuning_Stability));
        mCalibrateProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mCalibrateProgressDialog.setCanceledOnTouchOutside(false);
        mCalibrateProgressDialog.setCancelable(false);
    }

    /**
     * Parameter names are turned into protocol indices through CmdTable.getIndexByCommandName.
     * When a lookup returns -1 the name is unknown, and that entry is left out of the bundle.
     */
    public static final String CMD_AXIS_STRENGTH_PAN = "strength[PAN]_0";
    public static final String CMD_AXIS_STRENGTH_TILT = "strength[TILT]_0";
    public static final String CMD_AXIS_STRENGTH_ROLL = "strength[ROLL]_0";
    public static final String CMD_AXIS_OUTFILTER_PAN = "outfilter[PAN]_0";
    public static final String CMD_AXIS_OUTFILTER_TILT = "outfilter[TILT]_0";
    public static final String CMD_AXIS_OUTFILTER_ROLL = "outfilter[ROLL]_0";
    public static final String CMD_AXIS_STIFFNESS_PAN = "axis_stiffness[PAN]_0";
    public static final String CMD_AXIS_STIFFNESS_TILT = "axis_stiffness[TILT]_0";
    public static final String CMD_AXIS_STIFFNESS_ROLL = "axis_stiffness[ROLL]_0";
    public static final String CMD_AXIS_ANTICIPATORY_TILT = "anticipatory_para[TILT]_0";
    public static final String CMD_AXIS_ANTICIPATORY_PAN = "anticipatory_para[PAN]_0";
    public static final String CMD_AXIS_ANTICIPATORY_ROLL = "anticipatory_para[ROLL]_0";
    public static final String CMD_POWER_PAN_NAME = "system_motor_output[PAN]_0";
    public static final String CMD_POWER_ROLL_NAME = "system_motor_output[ROLL]_0";
    public static final String CMD_POWER_TILT_NAME = "system_motor_output[TILT]_0";
    public static final String CMD_ATTI_PAN_NAME = "system_motor_atti[PAN]_0";
    public static final String CMD_ATTI_ROLL_NAME = "system_motor_atti[ROLL]_0";
    public static final String CMD_ATTI_TILT_NAME = "system_motor_atti[TILT]_0";
    public static final String CMD_KILL_MOTOR_SWITCH = "yaw_90_bias_0";
    public static final String CMD_FIX_SEND0_FREQUENCY0 = "fix_send[0].send_frequency_0";
    public static final String CMD_IMU_CALIBRATE_STATUS = "imu_self_cali_status_0";
    public static final String CMD_ADAPTATION = "adaptation_0";
    public static final String CMD_ASSISTANT_CONNECT = "assistant_connected_0";
    /**
     * Value written to adaptation_0 by the auto-calibrate button.
     */
    public static final int TEST_AUTO_CALIBRATE_VALUE = 1;

    /**
     * Sends a one-entry GimbalWrite bundle keyed by the adaptation index as a string. If the name
     * is unknown, the bundle is sent empty.
     */
    private void sendAutoCalibrate(int value) {

        int cmd = CmdTable.getIndexByCommandName(CMD_ADAPTATION);
        Bundle bundle = new Bundle();
        if (cmd != -1) {
            bundle.putInt("" + cmd, value);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);

    }

    /**
     * Does nothing unless args holds exactly one value per field, so a stored slot of the wrong
     * length leaves the fields unchanged.
     */
    private void setTextView(int[] args) {
        if (args.length != textViews.length) return;
        for (int i = 0; i < args.length; i++) {
            textViews[i].setText(String.valueOf(args[i]));
        }
    }

    /**
     * A value outside 0 to 5 sends no parameters, but the GimbalAuto request is still sent.
     */
    private void sendCameraCmd(int cameraType) {
        if (cameraType == CAMERA_DIGITAL) {
            sendCamera(cameraDigital);
        } else if (cameraType == CAMERA_RED) {
            sendCamera(cameraRed);
        } else if (cameraType == CAMERA_MIRCO) {
            sendCamera(cameraMirco);
        } else if (cameraType == CAMERA_CUSTOM1) {
            sendCamera(cameraCustom1);
        } else if (cameraType == CAMERA_CUSTOM2) {
            sendCamera(cameraCustom2);
        } else if (cameraType == CAMERA_CUSTOM3) {
            sendCamera(cameraCustom3);
        }
        sendAutoReplyCmd();
    }

    /**
     * Only changes the displayed text; nothing is sent to the gimbal here. Values outside 0 to 5
     * leave the fields alone.
     */
    private void setTextViewValue(int cameraType) {
        if (cameraType == CAMERA_DIGITAL) {
            setTextView(cameraDigital);
        } else if (cameraType == CAMERA_RED) {
            setTextView(cameraRed);
        } else if (cameraType == CAMERA_MIRCO) {
            setTextView(cameraMirco);
        } else if (cameraType == CAMERA_CUSTOM1) {
            setTextView(cameraCustom1);
        } else if (cameraType == CAMERA_CUSTOM2) {
            setTextView(cameraCustom2);
        } else if (cameraType == CAMERA_CUSTOM3) {
            setTextView(cameraCustom3);
        }
    }

    /**
     * Writes element i to the parameter bound to textViews[i], one GimbalWrite per value. args
     * needs at least PARAM_NUM_MAX entries, or the indexing throws.
     */
    private void sendCamera(int[] args) {
        for (int i = 0; i < PARAM_NUM_MAX; i++) {
            sendWriteCmd(textViews[i], args[i]);
        }
    }

    /**
     * Clears fillFromReplies, so replies stop overwriting the fields once a value has been
     * written; only sendRequestCmd sets it again. The view id selects the command name, and the
     * bundle maps the index string to the new value. If the index were 17 and the value 35, the
     * bundle would hold "17" → 35.
     */
    private void sendWriteCmd(View view, int currValue) {
        fillFromReplies = false;
        //发送指令
        Bundle bundle = new Bundle();
        int cmd = -1;
        switch (view.getId()) {
            case R.id.pan_strength:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_PAN);
                break;
            case R.id.pan_outfilter:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_PAN);
                break;
            case R.id.pan_stiffness:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_PAN);
                break;
            case R.id.pan_anticipatory:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_PAN);
                break;
            case R.id.tilt_strength:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_TILT);
                break;
            case R.id.tilt_outfilter:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_TILT);
                break;
            case R.id.tilt_stiffness:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_TILT);
                break;
            case R.id.tilt_anticipatory:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_TILT);
                break;
            case R.id.roll_strength:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_ROLL);
                break;
            case R.id.roll_outfilter:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_ROLL);
                break;
            case R.id.roll_stiffness:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_ROLL);
                break;
            case R.id.roll_anticipatory:
                cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_ROLL);
                break;
            default:
                break;
        }
        // An unmatched id leaves cmd at -1, so the bundle stays empty but is still sent.
        if (cmd != -1) {
            bundle.putInt("" + cmd, currValue);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Static, so it is shared by every instance. When true, onReceive copies parameter replies
     * into the fields. When false, the values the user set are kept, but the preset label is still
     * rechecked.
     */
    public static boolean fillFromReplies = true;

    /**
     * Asks for all twelve parameters in one GimbalRequest bundle whose keys and values are both
     * the command index, then sets up the GimbalAuto values. Called when the page opens and after
     * an auto-calibrate run ends.
     */
    private void sendRequestCmd() {
        fillFromReplies = true;

        int cmd;
        //发送指令
        Bundle bundle = new Bundle();

        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_TILT);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_ROLL);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_PAN);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_TILT);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_ROLL);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_PAN);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }

        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_TILT);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_ROLL);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_PAN);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }


        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_TILT);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_ROLL);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_PAN);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, bundle);
        sendAutoReplyCmd();
    }

    /**
     * Registers power, attitude and adaptation status in one GimbalAuto bundle; these are the
     * values onReceive shows outside the parameter fields. fix_send[0].send_frequency_0 gets the
     * value 3 instead of its index, and clearAutoReplyCmd later writes it back to 0.
     */
    private void sendAutoReplyCmd() {
        int cmd;
        Bundle bundle = new Bundle();

        cmd = CmdTable.getIndexByCommandName(CMD_POWER_PAN_NAME);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_POWER_TILT_NAME);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_POWER_ROLL_NAME);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_ATTI_PAN_NAME);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_ATTI_TILT_NAME);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_ATTI_ROLL_NAME);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        //这里是自动调参按钮返回值
        cmd = CmdTable.getIndexByCommandName(CMD_ADAPTATION);
        if (cmd != -1) {
            bundle.putInt("" + cmd, cmd);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_FIX_SEND0_FREQUENCY0);
        if (cmd != -1) {
            bundle.putInt("" + cmd, 3);
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalAuto, bundle);
    }

    /**
     * Loops over fix_send[0] and fix_send[1]; for i = 0 the formatted name equals
     * CMD_FIX_SEND0_FREQUENCY0. It runs on a worker thread when the page is closed.
     */
    private void clearAutoReplyCmd() {
        int cmd;
        Bundle bundle = new Bundle();

        for (int i = 0; i < 2; i++) {
            cmd = CmdTable.getIndexByCommandName(String.format("fix_send[%d].send_frequency_0", i));
            if (cmd != -1) {
                bundle.putInt("" + cmd, 0);
            }
        }
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundle);
    }

    /**
     * Reads the fields in textViews order, so the result compares directly with the preset arrays.
     * A field without integer text makes Integer.valueOf throw NumberFormatException.
     */
    private int[] getCurrParamArray() {
        //获取当前界面显示的12个参数
        return new int[]{
                Integer.valueOf(panStiffness.getText().toString()), Integer.valueOf(panStrength.getText().toString()), Integer.valueOf(panOutfilter.getText().toString()), Integer.valueOf(panAnticipatory.getText().toString()),
                Integer.valueOf(tiltStiffness.getText().toString()), Integer.valueOf(tiltStrength.getText().toString()), Integer.valueOf(tiltOutfilter.getText().toString()), Integer.valueOf(tiltAnticipatory.getText().toString()),
                Integer.valueOf(rollStiffness.getText().toString()), Integer.valueOf(rollStrength.getText().toString()), Integer.valueOf(rollOutfilter.getText().toString()), Integer.valueOf(rollAnticipatory.getText().toString())};
    }

    /**
     * Checks the presets in order and returns the first equal one. If a custom slot holds the same
     * values as an earlier preset, the earlier one wins. With the default slots, which are
     * identical, a match always reports CAMERA_CUSTOM1.
     */
    private int findSameArray(int[] compare) {
        if (Arrays.equals(compare, cameraDigital)) {
            return CAMERA_DIGITAL;
        } else if (Arrays.equals(compare, cameraRed)) {
            return CAMERA_RED;
        } else if (Arrays.equals(compare, cameraMirco)) {
            return CAMERA_MIRCO;
        } else if (Arrays.equals(compare, cameraCustom1)) {
            return CAMERA_CUSTOM1;
        } else if (Arrays.equals(compare, cameraCustom2)) {
            return CAMERA_CUSTOM2;
        } else if (Arrays.equals(compare, cameraCustom3)) {
            return CAMERA_CUSTOM3;
        } else {
            return CAMERA_ERR;
        }
    }

    /**
     * Called after every accepted parameter reply. It shows the preset name when the fields match
     * a preset; otherwise it hides the label and offers the custom button. It also enables
     * auto-calibrate the first time, because init leaves it unclickable.
     */
    private void canShowCustomBtn() {
        int preset = findSameArray(getCurrParamArray());
        if (preset != CAMERA_ERR) {
            cameraType.setText(cameraName[preset]);
            cameraType.setVisibility(View.VISIBLE);
            customBtn.setVisibility(View.INVISIBLE);
        } else {
            cameraType.setVisibility(View.INVISIBLE);
            customBtn.setVisibility(View.VISIBLE);
        }
        if (false == autoCalibrate.isClickable()) {
            autoCalibrate.setClickable(true);
        }
    }

    private TextView panPower, tiltPower, rollPower, autoCalibrate, panAtti, tiltAtti, rollAtti;
    private TextView tiltStrength, tiltOutfilter, tiltAnticipatory, tiltStiffness, rollStrength, rollOutfilter,
            rollAnticipatory, rollStiffness, panStrength, panOutfilter, panAnticipatory, panStiffness;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Returns at once while tiltStrength's own visibility flag is anything other than VISIBLE.
        if (tiltStrength.getVisibility() != View.VISIBLE) return;

        int cmd = 0;
        // Each block below is skipped when the name has no index, or when the extra is absent and
        // the read returns INVALID_VALUE.
        long result = INVALID_VALUE;

        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_TILT);
        if (cmd != -1) {
            // An accepted reply updates the field only when fillFromReplies is true, but it always
            // rechecks the preset label.
            result = intent.getLongExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    tiltStiffness.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_ROLL);
        if (cmd != -1) {
            result = intent.getLongExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    rollStiffness.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STIFFNESS_PAN);
        if (cmd != -1) {
            result = intent.getLongExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    panStiffness.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_TILT);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    tiltOutfilter.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_ROLL);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    rollOutfilter.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_OUTFILTER_PAN);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    panOutfilter.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_TILT);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    tiltAnticipatory.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_ROLL);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    rollAnticipatory.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_ANTICIPATORY_PAN);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    panAnticipatory.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }

        //加载参数
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_TILT);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    tiltStrength.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_ROLL);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    rollStrength.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_AXIS_STRENGTH_PAN);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                if (fillFromReplies)
                    panStrength.setText(String.valueOf(result));
                canShowCustomBtn();
            }
        }
        //加载电机功率显示
        cmd = CmdTable.getIndexByCommandName(CMD_POWER_PAN_NAME);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                // The raw output is cast to int and divided by 50 with integer division, so 1234
                // shows as 24 and any value from 0 to 49 shows as 0.
                panPower.setText(String.valueOf((int) result / 50));
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_POWER_TILT_NAME);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                tiltPower.setText(String.valueOf((int) result / 50));
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_POWER_ROLL_NAME);
        if (cmd != -1) {
            result = intent.getIntExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                rollPower.setText(String.valueOf((int) result / 50));
            }
        }
        //加载姿态角显示
        cmd = CmdTable.getIndexByCommandName(CMD_ATTI_PAN_NAME);
        if (cmd != -1) {
            // Attitude angles arrive as float extras and are shown through Tools.formatFloat with
            // the degree unit appended.
            float fresult = intent.getFloatExtra("" + cmd, INVALID_VALUE);
            if (fresult != INVALID_VALUE) {
                panAtti.setText(Tools.formatFloat(fresult) + mContext.getString(R.string.unit_degree));
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_ATTI_TILT_NAME);
        if (cmd != -1) {
            float fresult = intent.getFloatExtra("" + cmd, INVALID_VALUE);
            if (fresult != INVALID_VALUE) {
                tiltAtti.setText(Tools.formatFloat(fresult) + mContext.getString(R.string.unit_degree));
            }
        }
        cmd = CmdTable.getIndexByCommandName(CMD_ATTI_ROLL_NAME);
        if (cmd != -1) {
            float fresult = intent.getFloatExtra("" + cmd, INVALID_VALUE);
            if (fresult != INVALID_VALUE) {
                rollAtti.setText(Tools.formatFloat(fresult) + mContext.getString(R.string.unit_degree));
            }
        }
        // read but not used
        cmd = CmdTable.getIndexByCommandName(CMD_KILL_MOTOR_SWITCH);
        if (cmd != -1) {
            result = intent.getLongExtra("" + cmd, INVALID_VALUE);
        }
        cmd = CmdTable.getIndexByCommandName(CMD_IMU_CALIBRATE_STATUS);
        if (cmd != -1) {
            result = intent.getLongExtra("" + cmd, INVALID_VALUE);
        }
        // Adaptation status handling. Status 1 shows the progress dialog once per run and sends
        // the GimbalAuto request again. Status 101 ends the run and requests the parameters again.
        // Status 0 closes the dialog only when the previous status was 101. Example: replies 1,
        // 101, 0 show the dialog, refill the fields, then dismiss it.
        cmd = CmdTable.getIndexByCommandName(CMD_ADAPTATION);
        if (cmd != -1) {
            result = intent.getLongExtra("" + cmd, INVALID_VALUE);
            if (result != INVALID_VALUE) {
                final int readStatus = (int) result;
                switch (readStatus) {
                    case 0:
                        if (mAdapterStatus == 101) {
                            if (mCalibrateProgressDialog != null && mCalibrateProgressDialog.isShowing()) {
                                mCalibrateProgressDialog.dismiss();
                                DeviceReceiver.setNeedDismissFlag(true);
                            }
                        }
                        break;
                    case 1:
                        // Also covers a status 1 that arrives without the button being pressed:
                        // the dialog is created and shown if needed.
                        if (!isAutoCalibrate) {
                            if (mCalibrateProgressDialog == null) {
                                createProgessDialog();
                            }
                            if (mCalibrateProgressDialog != null && !mCalibrateProgressDialog.isShowing()) {
                                mCalibrateProgressDialog.show();
                            }
                            isAutoCalibrate = true;
                            sendAutoReplyCmd();
                        }
                        break;
                    case 101:
                        // The run has ended, so the parameters are requested again on a worker
                        // thread. The request also sets fillFromReplies so the fields refill.
                        if (isAutoCalibrate) {
                            isAutoCalibrate = false;
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    sendRequestCmd();
                                }
                            }).start();
                        }
                        break;
                    default:
                        break;
                }
                // Stored after the switch, so case 0 sees the status from the previous reply.
                mAdapterStatus = result;
            }
        }

    }


    /**
     * Returns early when the type is unchanged; otherwise records it in mDeviceType.
     */
    public void onEventMainThread(DeviceType type) {
        if (mDeviceType == type) {
            return;
        }
        mDeviceType = type;
        switch (type) {
            default:
                break;
        }
    }

    /**
     * Replaces a slot's default only when something was saved. With nothing stored, the lookup
     * yields a single empty element, and the check skips it. Saved text that is not numeric makes
     * strArrToIntArr throw.
     */
    private void loadCustomParams() {
        String[] param1 = getSharedPreference(KEY_CUSTOM1);
        if (param1 != null && param1.length > 0 && !param1[0].equals("")) {
            cameraCustom1 = strArrToIntArr(param1);
        }
        String[] param2 = getSharedPreference(KEY_CUSTOM2);
        if (param2 != null && param2.length > 0 && !param2[0].equals("")) {
            cameraCustom2 = strArrToIntArr(param2);
        }
        String[] param3 = getSharedPreference(KEY_CUSTOM3);
        if (param3 != null && param3.length > 0 && !param3[0].equals("")) {
            cameraCustom3 = strArrToIntArr(param3);
        }
    }

    /**
     * Parses each element with Integer.valueOf, so a non-numeric element throws
     * NumberFormatException. The result has the input's length, which need not be twelve.
     */
    private int[] strArrToIntArr(String[] args) {
        int[] re = new int[args.length];
        for (int i = 0; i < args.length; i++) {
            re[i] = Integer.valueOf(args[i]).intValue();
        }
        return re;
    }

    private String[] intArrToStrArr(int[] args) {
        String[] re = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            re[i] = String.valueOf(args[i]);
        }
        return re;
    }

    /**
     * Reads from the private "data" preferences file. String.split drops trailing empty strings,
     * so "55#40#" gives {"55", "40"}.
     */
    private String[] getSharedPreference(String key) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String saved = sharedPreferences.getString(key, "");
        return saved.split("#");
    }

    /**
     * Appends '#' after every element, so {55, 40} becomes "55#40#", and commits synchronously. A
     * null or empty array writes nothing and leaves the old value in place.
     */
    private void setSharedPreference(String key, String[] args) {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
        String joined = "";
        if (args != null && args.length > 0) {
            for (String each : args) {
                joined += each;
                joined += "#";
            }
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, joined);
            editor.commit();
        }
    }

    /**
     * Created in init; the picker listeners report each edit to it by view.
     */
    public ChangeText mChangeManager;
    /**
     * Assigned in init. The back button, the custom button, the accept and show listeners, and the
     * save dialog all use them.
     */
    SkypediaNumberPicker mPicker, mPicker2, mPicker3;
}
