/*
 * Runs the app's main screen: it inflates the home, root and four tab pages, builds a TabHost over
 * them and tracks connection state through a Bluetooth listener that setupMessenger registers
 * along with the listeners of the managers made in onCreate. Changing tabs decides which periodic
 * device reports run: a single-thread executor queues clears of the fix_send frequencies and sends
 * of tab-specific auto-reply bundles built from CmdTable indexes, while a Timer redraws the viewer
 * chart. Device-type events from EventBus show or hide options on the More page and, through a
 * Handler polling loop, lead to an upgrade hint. onCreate must finish before setupMessenger is
 * called, and a quick double back press tears everything down and kills the process.
 */
package com.dji.gimbal.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import assistant.core.CarrierID;
import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.DeviceReceiver;
import assistant.core.UIMessenger;
import assistant.core.util.BluetoothDeviceState;
import assistant.core.util.DeviceType;
import assistant.core.util.DeviceTypeController;
import assistant.wkm.commands.GimbalDeviceInfoCommand;

import com.dji.gimbal.AssistantProvider;
import com.dji.gimbal.BackupManager;
import com.dji.gimbal.BluetoothManager;
import com.dji.gimbal.BluetoothSignInDialog;
import com.dji.gimbal.MoreAbout;
import com.dji.gimbal.MoreAccountsLogin;
import com.dji.gimbal.MoreAccountsRegister;
import com.dji.gimbal.MoreFAQ;
import com.dji.gimbal.MoreFeedback;
import com.dji.gimbal.MoreRateWMAssistant;
import com.dji.gimbal.R;
import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.listener.CoreEventListener;
import com.dji.gimbal.observer.MotorObserver;
import com.dji.gimbal.observer.ViewerObserver;
import com.dji.gimbal.util.Tools;
import com.dji.gimbal.util.UpgradeController;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as a process-wide singleton through the static mInstance, which onCreate sets and clean
 * clears, so static helpers such as setupMessenger and getInstance reach the current screen
 * without holding a reference to it.
 */
public class HomeActivity extends Activity {
    protected static final String TAG = "HomeActivity";

    /**
     * These are command names looked up in CmdTable; each sender turns a found name into its table
     * index and uses that index as a bundle key, and any name the table lacks (index -1) is left
     * out of the bundle.
     */
    public static final String CMD_IMU_CALIBRATE_STATUS = "imu_self_cali_status_0";
    public static final String CMD_AUTO_SLEEP = "sleep_recover_0";
    public static final String CMD_MOTOR_STATUS = "motor_status_0";
    public static final String CMD_SILENT_ENABLE = "silence_mode_0";
    public static final String CMD_FAST_FOLLOW = "fast_follow_0";
    public static final String CMD_ADAPTION_STATUS = "adaptation_0";
    public static final String CMD_BALANCE_TEST = "imu_balance_check_flag_0";
    public static final String CMD_RECIEVER_KILL = "internal_receiver_broadcasting_on_0";
    public static final String CMD_KILL_MOTOR_SWITCH = "yaw_90_bias_0";
    public static final String CMD_ROLL_KILL = "roll_control_off_0";
    public static final String CMD_CAMERA_BASE_INVERT = "camera_base_invert_0";
    public static final String CMD_BALANCE_STATE_PITCH = "imu_pitch_balance_state_0";
    public static final String CMD_BALANCE_STATE_ROLL = "imu_roll_balance_state_0";
    public static final String CMD_DEVICE_ACTIVATION = "device_activation_date_0";
    /**
     * Both auto-reply senders write this entry, the viewer one with value 2 and the More one with
     * value 1, and clearAutoReplyCmd sets it back to 0 together with the entry at index 1.
     */
    public static final String CMD_FIX_SEND0_FREQUENCY0 = "fix_send[0].send_frequency_0";
    public static final String CMD_POWER_PAN_NAME = "system_motor_output[PAN]_0";
    public static final String CMD_POWER_TILT_NAME = "system_motor_output[TILT]_0";
    public static final String CMD_POWER_ROLL_NAME = "system_motor_output[ROLL]_0";
    public static final String CMD_SYSTEM_TEMP = "system_temp_0";
    public static final String CMD_SYSTEM_VOLTAGE = "system_voltage_0";
    public static final String CMD_SYSTEM_POWER = "capacity_percentage_0";
    public static final String CMD_RUNTIME_HOUR = "runtime_hour_0";
    public static final String CMD_RUNTIME_MIN = "runtime_minute_0";
    public static final String CMD_RUNTIME_SEC = "runtime_second_0";
    public static final String CMD_ATTI_PAN_NAME = "system_motor_atti[PAN]_0";
    public static final String CMD_ATTI_TILT_NAME = "system_motor_atti[TILT]_0";
    public static final String CMD_ATTI_ROLL_NAME = "system_motor_atti[ROLL]_0";
    public static final String CMD_IS_DJI_BATTERY = "is_intelligent_battery_0";

    // TabBar
    protected View mTabGimbal = null;
    protected View mTabControl = null;
    protected View mTabViewer = null;
    protected View mTabMore = null;

    /**
     * Builds the upgrade hint for a device type; the handler's GOT_VERSION case calls it once
     * version info has arrived, and its answer comes back as an UpgradeHint event.
     */
    private UpgradeController mUpgradeController = new UpgradeController();
    // UI
    private ViewFlipper mViewFlipper = null;
    private View mRoot = null;
    private View mHome;
    private ImageView mConnection;
    private ImageView mTransport;
    protected ImageView mTabbarErrorIcon;
    protected ImageView mTopbarErrorIcon;
    protected RelativeLayout mLayoutManualFollow;
    protected RelativeLayout mMoreError;
    protected RelativeLayout mRoll_kill_relativeLayout;
    protected RelativeLayout mReceiver_kill_relativeLayout;
    protected RelativeLayout mSilent_enable_relativeLayout;
    protected RelativeLayout mResetAll;
    protected RelativeLayout mWikiRl;
    // Event
    private boolean mEnableErrorMessage = true;
    private boolean mEnableTurnOnMsg = true;
    private boolean mConnected = false;
    /**
     * Starts false, so showReconnectMessage returns without a dialog until
     * setReconnectDialog(true) has been called.
     */
    private boolean mEnableReconnectDialog = false;

    /**
     * Guards the version polling: onEventBackgroundThread starts the REFRESH_VERSION loop only
     * while this is false, and the UpgradeHint handler later overwrites it with the hint's
     * isUpgrade value.
     */
    private boolean checkUpgrade = false;

    // Controller
    public MoreFeedback mFeedbackManager;
    public BluetoothManager mBluetoothManager;
    public BluetoothSignInDialog mBluetoothDialog;
    public MoreAccountsLogin mMoreAccountsLogin;
    MoreAccountsRegister mMoreAccountsRegister;
    public MoreAbout mMoreAbout;
    public MoreFAQ mMoreFAQ;
    public MoreRateWMAssistant mMoreRateWMAssistant;
    public BackupManager mBackupManager;

    /**
     * Returns null before the first onCreate and again after clean(), so callers have to allow for
     * that.
     */
    public static HomeActivity getInstance() {
        return mInstance;
    }

    // Instance
    private static HomeActivity mInstance;

    /**
     * Non-null only while the viewer chart refresh is scheduled; tab changes and onPause cancel it
     * and set it back to null so that the viewer tab can make a new one.
     */
    private Timer mCheckViewerTimer = null;
    /**
     * Shared by the UI thread, which tests it in the tab listener, and by the executor thread,
     * whose send and clear methods set it, so a test on the UI thread can see a value that a
     * queued task is about to change.
     */
    private static boolean isAutoReply = false;
    /**
     * Runs the tabs' auto-reply clears and sends one at a time, in the order they are asked for,
     * so a clear never lands after the send that follows it. Static, like isAutoReply.
     */
    private static final ExecutorService mAutoReplySender = Executors.newSingleThreadExecutor();
    protected CmdMessenger mMessenger, mCmdMessenger;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; its starting value
     * of 0 makes the first press always show the toast.
     */
    private long exitTime = 0;

    /**
     * Adds this screen's Bluetooth listener and the Bluetooth and cloud listeners of its sign-in
     * dialog, Bluetooth manager, login, register and backup managers to the messenger. It returns
     * quietly when no instance exists, but otherwise reads fields that onCreate fills, so it has
     * to be called after onCreate has completed.
     */
    public static void setupMessenger(UIMessenger messenger) {
        if (mInstance == null)
            return;

        messenger.addOnBluetoothListener(mInstance.mBluetoothListener);

        messenger.addOnBluetoothListener(mInstance.mBluetoothDialog.mBluetoothListener);

        messenger.addOnBluetoothListener(mInstance.mBluetoothManager.mBluetoothListener);

        messenger.addOnCloudListener(mInstance.mMoreAccountsLogin.mCloudListener);

        messenger.addOnCloudListener(mInstance.mMoreAccountsRegister.mCloudListener);

        messenger.addOnBluetoothListener(mInstance.mBackupManager.mBluetoothListener);

        messenger.addOnCloudListener(mInstance.mBackupManager.mCloudListener);
    }

    /**
     * Only a few callbacks act: device found or connected marks the screen connected, an interrupt
     * resets the status icons, send begin and end toggle the transport icon, and the SN results
     * show dialogs; the rest are left empty.
     */
    public UIMessenger.OnBluetoothListener mBluetoothListener = new UIMessenger.OnBluetoothListener() {
        @Override
        public void OnStartDiscovery() {

        }

        @Override
        public void OnDiscoveryFinished() {

        }

        @Override
        public void OnDeviceFound(ArrayList<HashMap<String, Object>> devices) {

        }

        @Override
        public void OnFoundLatestDevice(String username) {
            // Finding the last device counts as connected here, the same as OnConnectedDevice, and
            // enables the connection icon.
            Log.i(TAG, "OnFoundLatestDevice: username = " + username);
            setConnected(true);
            mConnection.setEnabled(true);
        }

        @Override
        public void OnConnectedDevice(BluetoothDeviceState state, String username) {
            Log.i(TAG, "OnConnectedDevice: state = " + state.toString() + ",username = "
                    + username);
            setConnected(true);
            mConnection.setEnabled(true);
        }

        @Override
        public void OnDiscoveryFailed() {

        }

        @Override
        public void OnConnectDeviceException() {

        }

        @Override
        public void OnDeviceInterrupt() {
            // Clears every connected indicator at once and turns off error messages, so error
            // icons and the More page error row stay hidden while the link is down.
            mConnection.setEnabled(false);
            mTransport.setEnabled(false);
            setConnected(false);
            setEnableErrorMessage(false);
            mTopbarErrorIcon.setVisibility(View.INVISIBLE);
            mTabbarErrorIcon.setVisibility(View.INVISIBLE);
            mMoreError.setVisibility(View.GONE);
            // The reconnect prompt is skipped while the Bluetooth manager reports its LED manage
            // state, and showReconnectMessage also checks its own enable flag.
            if (!mBluetoothManager.isLEDManageState()) {
                showReconnectMessage();
            }
        }

        @Override
        public void OnDeviceLocked() {

        }

        @Override
        public void OnDeviceUnlocked() {

        }

        @Override
        public void OnSignInFailed(UIMessenger.SignInFailed reason) {

        }

        @Override
        public void OnSignInSucceeded(String username) {

        }

        @Override
        public void OnImportProgress(int progress, int max) {

        }

        @Override
        public void OnExportProgress(int progress, int max) {

        }

        @Override
        public void OnImportSucceeded() {

        }

        @Override
        public void OnImportInterrupt() {

        }

        @Override
        public void OnExportSucceeded() {

        }

        @Override
        public void OnExportInterrupt() {

        }

        @Override
        public void OnSendBegin() {
            // The transport icon is lit only between OnSendBegin and OnSendEnd, so it shows that
            // data is being sent.
            mTransport.setEnabled(true);
        }

        @Override
        public void OnSendEnd() {
            mTransport.setEnabled(false);
        }

        @Override
        public void OnSNSucceeded() {
            showSNSucceeded();
        }

        @Override
        public void OnSNFailed() {
            showSNFailed();
        }

        @Override
        public void OnModifyAccountSucceeded(String username) {

        }

        @Override
        public void OnModifyAccountFailed() {

        }
    };

    /**
     * Inflates a tab indicator with the given icon and title and adds a tab whose content is the
     * existing view with id tabId; tabHost.setup() has to run before the first call.
     */
    private void createTabContent(String tag, String title, int imageBackground, int tabId) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.tab_indicator, null);
        ((ImageView) indicator.findViewById(R.id.icon)).setBackgroundResource(imageBackground);
        ((TextView) indicator.findViewById(R.id.text_title)).setText(title);
        TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.addTab(tabHost.newTabSpec(tag)
                .setIndicator(indicator)
                .setContent(tabId));
    }

    /**
     * Sets up the TabHost with four tabs whose tags the change listener matches by string, so a
     * renamed tag silently falls through every branch of the listener.
     */
    public void CreateBottomTabBar() {
        final String tab_gimbal = getResources()
                .getString(R.string.gimbal);
        final String tab_control = getResources()
                .getString(R.string.control);
        final String tab_viewer = getResources()
                .getString(R.string.viewer);
        final String tab_more = getResources()
                .getString(R.string.More);

        TabHost tabHost = (TabHost) findViewById(R.id.tabhost);
        tabHost.setup();

        createTabContent("tab_gimbal", tab_gimbal, R.drawable.tabbar_item_gimbal, R.id.tab1);
        createTabContent("tab_control", tab_control, R.drawable.tabbar_item_control, R.id.tab2);
        createTabContent("tab_viewer", tab_viewer, R.drawable.tabbar_item_viewer, R.id.tab3);
        createTabContent("tab_more", tab_more, R.drawable.tabbar_item_more, R.id.tab4);

        // The help entry starts hidden because the first tab, gimbal, offers no help link; only
        // the viewer and More branches show it.
        mRoot.findViewById(R.id.ioc_helper_entry).setVisibility(View.INVISIBLE);

        // Each tab change updates the title text and help entry, sets the DeviceReceiver dismiss
        // flag (true for every tab but More) and starts or stops the device's periodic auto-reply
        // data to match the page shown.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            public void onTabChanged(String tabId) {
                TextView textView = (TextView) mRoot.findViewById(R.id.text_title);
                View ioc = mRoot.findViewById(R.id.ioc_helper_entry);
                if (tabId.equals("tab_gimbal")) {
                    // Leaving an auto-reply page queues a clear on the single executor so it is
                    // sent after any earlier queued send; the clear itself resets isAutoReply when
                    // it runs.
                    if (isAutoReply) {
                        mAutoReplySender.execute(new Runnable() {
                            @Override
                            public void run() {
                                clearAutoReplyCmd();
                            }
                        });
                        // The chart timer is stopped only inside the isAutoReply branch, so a
                        // timer made by the viewer tab keeps running here when the flag has
                        // already been cleared.
                        if (mCheckViewerTimer != null) {
                            mCheckViewerTimer.purge();
                            mCheckViewerTimer.cancel();
                            mCheckViewerTimer = null;
                            ViewerObserver.ClearChart();
                        }
                    }
                    // Gimbal, control and viewer pass true here, and only the More tab passes
                    // false.
                    DeviceReceiver.setNeedDismissFlag(true);
                    textView.setText(tab_gimbal);
                    ioc.setVisibility(View.INVISIBLE);
                } else if (tabId.equals("tab_control")) {
                    if (isAutoReply) {
                        mAutoReplySender.execute(new Runnable() {
                            @Override
                            public void run() {
                                clearAutoReplyCmd();
                            }
                        });
                        if (mCheckViewerTimer != null) {
                            mCheckViewerTimer.purge();
                            mCheckViewerTimer.cancel();
                            mCheckViewerTimer = null;
                            ViewerObserver.ClearChart();
                        }
                    }
                    DeviceReceiver.setNeedDismissFlag(true);
                    textView.setText(tab_control);
                    ioc.setVisibility(View.INVISIBLE);
                } else if (tabId.equals("tab_viewer")) {
                    // The viewer tab swaps whatever auto-reply set is active for its own: the
                    // clear is queued first and the viewer send after it on the same executor, so
                    // the device receives them in that order.
                    if (isAutoReply) {
                        mAutoReplySender.execute(new Runnable() {
                            @Override
                            public void run() {
                                clearAutoReplyCmd();
                            }
                        });
                        // Set here on the UI thread, before the queued clear runs, so that the
                        // viewer send below is queued on this same tab change.
                        isAutoReply = false;
                    }

                    if (!isAutoReply) {
                        mAutoReplySender.execute(new Runnable() {
                            @Override
                            public void run() {
                                sendViewerAutoReplyCmd();
                            }
                        });
                        // The chart is cleared before the refresh timer starts, so the viewer
                        // begins with no points left from an earlier visit.
                        ViewerObserver.ClearChart();
                        if (mCheckViewerTimer == null) {
                            mCheckViewerTimer = new Timer();
                            CheckViewerRefreshTask checkViewerRefreshTask = new CheckViewerRefreshTask();
                            // The first redraw comes 200 ms after the tab change, then one every
                            // 500 ms, for example at 200, 700 and 1200 ms, until the timer is
                            // cancelled.
                            mCheckViewerTimer.schedule(checkViewerRefreshTask, 200, 500);
                        }
                    }
                    DeviceReceiver.setNeedDismissFlag(true);
                    textView.setText(tab_viewer);
                    ioc.setVisibility(View.INVISIBLE);

                    // The help entry is shown for the viewer tab, and its click listener is
                    // replaced on every visit so that it points to the viewer help page.
                    ioc.setVisibility(View.VISIBLE);
                    ioc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The help URL is picked from the device type when the entry is
                            // clicked, not when the tab is chosen; OTHER and Gimbal share one
                            // page, the other two checked types each have their own, and any other
                            // type opens nothing.
                            if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER || DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal) {
                                HelpActivity.launch(HomeActivity.this, getString(R.string.help_url_viewer));
                            } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
                                HelpActivity.launch(HomeActivity.this, getString(R.string.help_url_roninm_viewer));
                            } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
                                HelpActivity.launch(HomeActivity.this, getString(R.string.help_url_roninmx_viewer));
                            }
                        }
                    });
                } else if (tabId.equals("tab_more")) {
                    // Only the More tab sets the dismiss flag to false, and it does so before its
                    // auto-reply work.
                    DeviceReceiver.setNeedDismissFlag(false);
                    if (isAutoReply) {
                        mAutoReplySender.execute(new Runnable() {
                            @Override
                            public void run() {
                                clearAutoReplyCmd();
                            }
                        });
                        if (mCheckViewerTimer != null) {
                            mCheckViewerTimer.purge();
                            mCheckViewerTimer.cancel();
                            mCheckViewerTimer = null;
                            ViewerObserver.ClearChart();
                        }
                        isAutoReply = false;
                    }

                    // The More send is queued behind the clear above, so the More auto-reply set
                    // reaches the device only after the fix_send frequencies were zeroed.
                    if (!isAutoReply) {
                        mAutoReplySender.execute(new Runnable() {
                            @Override
                            public void run() {
                                sendMoreAutoReplyCmd();
                            }
                        });
                    }

                    // The battery request runs on its own new thread rather than on the auto-reply
                    // executor, so its order relative to the queued clear and send is not fixed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendBatteryStatusRequestCmd();
                        }
                    }).start();

                    textView.setText(tab_more);
                    ioc.setVisibility(View.VISIBLE);
                    ioc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER || DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal) {
                                HelpActivity.launch(HomeActivity.this, getString(R.string.help_url_more));
                            } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM) {
                                HelpActivity.launch(HomeActivity.this, getString(R.string.help_url_roninm_more));
                            } else if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX) {
                                HelpActivity.launch(HomeActivity.this, getString(R.string.help_url_roninmx_more));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Removes every child from the view's parent, not just the view itself, so any siblings in
     * that parent are dropped too; a view with no parent is left alone.
     */
    public static void detach(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
    }

    /**
     * Fetches every page view from AssistantProvider by layout id and caches the views the rest of
     * the class uses; onCreate calls it first because setContentView needs mHome.
     */
    public void Init() {
        mHome = (View) AssistantProvider.getView(R.layout.activity_home);
        mRoot = (View) AssistantProvider.getView(R.layout.activity_root);
        mTabGimbal = (View) AssistantProvider.getView(R.layout.activity_gimbal);
        mTabControl = (View) AssistantProvider.getView(R.layout.activity_control);
        mTabViewer = (View) AssistantProvider.getView(R.layout.activity_viewer);
        mTabMore = (View) AssistantProvider.getView(R.layout.activity_more);

        mResetAll = (RelativeLayout) (mTabMore
                .findViewById(R.id.reset_all_settings_relativeLayout));
        ImageView enter = (ImageView) mTabMore
                .findViewById(R.id.reset_all_settings_ImageView);
        TextView textView = (TextView) mTabMore.findViewById(R.id.reset_all_settings_icon_textview);
        Tools.changeBackground(mResetAll, enter, Tools.ChangeBackgroundType.END.toString(), HomeActivity.this, textView, null);
        mResetAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reset is offered only while connected. MotorObserver.fillFromReplies is set
                // before the confirmation dialog opens.
                if (isConnected()) {
                    // Set before the dialog opens, so it is already true when the user cancels the
                    // dialog too.
                    MotorObserver.fillFromReplies = true;
                    showResetMsg();
                } else {
                    showDisconnectMsg();
                }
            }
        });

        mWikiRl = (RelativeLayout) mTabMore.findViewById(R.id.wiki_relativeLayout);
        mWikiRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWikiUrl();
            }
        });

        // Status
        mTabbarErrorIcon = (ImageView) mRoot.findViewById(R.id.tabbar_error_icon);
        mTopbarErrorIcon = (ImageView) mHome.findViewById(R.id.topbar_error_icon);

        // The More page is fetched a second time here, and the error row and the three option rows
        // are found in this view, not in mTabMore.
        View View_more = (View) AssistantProvider.getView(R.layout.activity_more);
        mMoreError = (RelativeLayout) View_more.findViewById(R.id.error_relativeLayout);

        mRoll_kill_relativeLayout = (RelativeLayout) (View_more
                .findViewById(R.id.roll_kill_relativeLayout));
        mReceiver_kill_relativeLayout = (RelativeLayout) View_more
                .findViewById(R.id.receiver_kill_relativeLayout);
        mSilent_enable_relativeLayout = (RelativeLayout) (View_more
                .findViewById(R.id.silent_enable_relativeLayout));

        // Gimbal-type and unknown devices show roll kill and silent mode and hide receiver kill;
        // other types keep the layout's own visibility until onEventMainThread(DeviceType) runs.
        if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.OTHER || DeviceTypeController.getInstance().getDeviceType() == DeviceType.Gimbal) {
            mRoll_kill_relativeLayout.setVisibility(View.VISIBLE);
            mReceiver_kill_relativeLayout.setVisibility(View.GONE);
            mSilent_enable_relativeLayout.setVisibility(View.VISIBLE);
        }

        mLayoutManualFollow = (RelativeLayout) mTabGimbal
                .findViewById(R.id.rLayout_manualfollow);
        // Manual follow is shown only for the two device types other than Gimbal and OTHER checked
        // here; for every other type the layout's default visibility stays.
        if (DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninM || DeviceTypeController.getInstance().getDeviceType() == DeviceType.RoninMX)
            mLayoutManualFollow.setVisibility(View.VISIBLE);
    }

    private void openWikiUrl() {
        Uri webUri = Uri.parse(getString(R.string.wiki_url));
        Intent webIntent = new Intent(Intent.ACTION_VIEW, webUri);
        startActivity(webIntent);
    }

    /**
     * On OK, sends GimbalResetAll and posts DELAY_1S to the handler one second later, which opens
     * the success dialog; the dialog can be left only through its buttons because cancelling and
     * touching outside are turned off.
     */
    private void showResetMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.Warning);
        builder.setMessage(R.string.Restore_default_settings);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mCmdMessenger.sendMessage(CarrierID.GimbalResetAll);

                        handler.sendMessageDelayed(handler.obtainMessage(
                                DELAY_1S,
                                0), 1000L);
                        arg0.dismiss();
                    }
                });
        builder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * A one-button warning shown when reset is tapped while not connected; like the other dialogs
     * it cannot be dismissed by back or an outside touch.
     */
    public void showDisconnectMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.Warning);
        builder.setMessage(R.string.ErrorMessage_Disconnected);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Opens RemoteTakeOnActivity only when both error messages and the turn-on message are
     * enabled; FLAG_ACTIVITY_SINGLE_TOP keeps a repeat call from stacking a second copy on top of
     * one already showing.
     */
    public void showTurnOnTip() {
        if (isEnableErrorMessage() && isEnableTurnOnMsg()) {
            Intent intent = new Intent(this, RemoteTakeOnActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Removes all six page views from their parents so the cached views hold no parent when the
     * screen is torn down; the exit path calls it after clean().
     */
    private void detachPages() {
        detach(mHome);
        detach(mRoot);
        detach(mTabGimbal);
        detach(mTabControl);
        detach(mTabViewer);
        detach(mTabMore);
    }

    /**
     * Drops the static instance and the managers so getInstance and setupMessenger see null
     * afterwards; the sign-in dialog is destroyed before its reference is cleared.
     */
    public void clean() {
        mInstance = null;
        mMoreAccountsRegister = null;
        mMoreAccountsLogin = null;
        mMoreRateWMAssistant = null;
        mMoreFAQ = null;
        mMoreAbout = null;
        mFeedbackManager = null;
        mBluetoothManager = null;
        mBluetoothDialog.destory();
        mBluetoothDialog = null;
    }

    /**
     * The steps run in an order later steps rely on: views are fetched before setContentView, the
     * messenger exists before any manager receives it, mInstance is set before managers that may
     * call getInstance, and the tab bar is built before content views go into its frames.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Init();
        Log.i("my-app", "+++++++++++ HomeActivity +++++++++++");
        setContentView(mHome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Command
        mCmdMessenger = CoreDispatcher.createMessenger(this);
        mInstance = this;
        // isAutoReply is static and can outlive a previous screen, so it is reset here before any
        // tab change tests it.
        isAutoReply = false;
        // Registering here means both onEventMainThread handlers and onEventBackgroundThread can
        // fire from now until onDestroy unregisters.
        registerEventBus();
        // Init manager
        mBluetoothDialog = new BluetoothSignInDialog(this, R.style.TANCStyle);
        // The scanning dialog opens before StartBL is sent, so it is already showing when
        // discovery begins.
        mBluetoothDialog.showScanning();
        mCmdMessenger.sendMessage(CarrierID.StartBL);
        mFeedbackManager = new MoreFeedback(this, mCmdMessenger);
        mBluetoothManager = new BluetoothManager(this, mCmdMessenger, mBluetoothDialog);

        // init ViewFlipper
        mViewFlipper = null;
        // The flipper lives inside mHome, so it can be found only after setContentView; it is
        // emptied before mRoot goes in so it holds exactly one child.
        mViewFlipper = (ViewFlipper) findViewById(R.id.homeFlipper);
        mViewFlipper.removeAllViews();
        mViewFlipper.addView(mRoot);

        // Tab bar and content
        CreateBottomTabBar();
        ((LinearLayout) mRoot.findViewById(R.id.tab1)).addView(mTabGimbal);
        ((LinearLayout) mRoot.findViewById(R.id.tab2)).addView(mTabControl);
        ((LinearLayout) mRoot.findViewById(R.id.tab3)).addView(mTabViewer);
        ((LinearLayout) mRoot.findViewById(R.id.tab4)).addView(mTabMore);

        ((TabHost) findViewById(R.id.tabhost)).setCurrentTab(0);

        // Init
        mMoreAccountsLogin = new MoreAccountsLogin(this, mCmdMessenger);
        mMoreAbout = new MoreAbout(this, mCmdMessenger);
        mMoreFAQ = new MoreFAQ(this, mCmdMessenger);
        mMoreRateWMAssistant = new MoreRateWMAssistant(this, mCmdMessenger);
        mMoreAccountsRegister = new MoreAccountsRegister(this, mCmdMessenger);
        mBackupManager = new BackupManager(this);

        // The status icons start disabled and are enabled later by the Bluetooth listener once a
        // device connects or data is being sent.
        mConnection = (ImageView) mHome.findViewById(R.id.image_connect);
        mTransport = (ImageView) mHome.findViewById(R.id.image_transport);
        mConnection.setEnabled(false);
        mTransport.setEnabled(false);
    }

    /**
     * Only the EventBus registration is undone here; the static instance and managers are cleared
     * only on the double back exit path.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();

        Log.d("my-app", "HomeActivity.onDestory()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: the first press shows a toast, and a second press within 500 ms
        // exits the app.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // With a first press at 10000 ms, exitTime becomes 10000 and the toast shows; a second
            // press at 10300 ms gives 300, which is not over 500, so the app exits, while one at
            // 10600 ms gives 600 and just shows the toast again.
            if (System.currentTimeMillis() - exitTime > 500) {
                exitTime = System.currentTimeMillis();
                Toast toast = Toast.makeText(this, R.string.exit_program_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                // Exit steps in order: clear the instance and managers, detach the page views,
                // unregister the core event listener, stop the core service, then kill this
                // process.
                clean();
                detachPages();
                CoreEventListener.unregister(this.getApplicationContext());
                Log.d("my-app", "执行: 停止'assistant.core.service'");
                stopService(new Intent("assistant.core.service").setPackage(getPackageName()));
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void showSNSucceeded() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setMessage(R.string.SNInput_written_succeeded);
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    protected void showSNFailed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setMessage(R.string.SNInput_written_failed);
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    /**
     * Offers Retry, which shows the scanning dialog and sends StartBL again, and Cancel; it shows
     * nothing while the reconnect dialog flag is false.
     */
    protected void showReconnectMessage() {
        if (!enableReconnectDialog()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setMessage(R.string.ErrorMessage_Disconnected);
        builder.setNegativeButton(R.string.Cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });
        builder.setPositiveButton(R.string.Retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                mBluetoothDialog.showScanning();
                mCmdMessenger.sendMessage(CarrierID.StartBL);
            }
        });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    public boolean isEnableErrorMessage() {
        return mEnableErrorMessage;
    }

    public void setEnableErrorMessage(boolean enableErrorMessage) {
        this.mEnableErrorMessage = enableErrorMessage;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnected(boolean isConnected) {
        this.mConnected = isConnected;
    }

    public boolean isEnableTurnOnMsg() {
        return mEnableTurnOnMsg;
    }

    public void setEnableTurnOnMsg(boolean mEnableTurnOnMsg) {
        this.mEnableTurnOnMsg = mEnableTurnOnMsg;
    }

    public boolean enableReconnectDialog() {
        return mEnableReconnectDialog;
    }

    public void setReconnectDialog(boolean mShowReconnectDialog) {
        this.mEnableReconnectDialog = mShowReconnectDialog;
    }

    /**
     * Runs on the Timer's own thread every 500 ms while the viewer tab is active, so RefreshChart
     * is called off the UI thread.
     */
    class CheckViewerRefreshTask extends TimerTask {
        @Override
        public void run() {
            ViewerObserver.RefreshChart();
        }
    }

    /**
     * Cancelling the timer stops chart refreshes while the screen is hidden; it is not restarted
     * on resume, only when the viewer tab is selected again.
     */
    @Override
    protected void onPause() {
        if (mCheckViewerTimer != null) {
            mCheckViewerTimer.purge();
            mCheckViewerTimer.cancel();
            mCheckViewerTimer = null;
        }
        // A new EditText bound to the current instance is passed to Tools.CloseMethod; the same
        // call is repeated in onRestart.
        EditText editText = new EditText(getInstance());
        Tools.CloseMethod(getInstance(), editText);
        super.onPause();
    }

    @Override
    protected void onRestart() {
        EditText editText = new EditText(getInstance());
        Tools.CloseMethod(getInstance(), editText);
        super.onRestart();
    }

    /**
     * Builds the viewer's auto-reply bundle from thirteen command names and sends it as
     * GimbalAuto, then marks auto-reply active; it runs on the auto-reply executor.
     */
    private void sendViewerAutoReplyCmd() {
        Bundle autoRespondBundles = new Bundle();
        int indexInCmdTable = CmdTable.getIndexByCommandName(CMD_POWER_PAN_NAME);
        if (indexInCmdTable != -1) {
            // Keys are the index as a decimal string and most values repeat the index: a name at
            // index 57 adds the pair "57" -> 57.
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_POWER_TILT_NAME);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_POWER_ROLL_NAME);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_ATTI_PAN_NAME);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_ATTI_TILT_NAME);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_ATTI_ROLL_NAME);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_SYSTEM_TEMP);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_SYSTEM_VOLTAGE);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_RUNTIME_HOUR);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_RUNTIME_MIN);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_RUNTIME_SEC);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_FIX_SEND0_FREQUENCY0);
        if (indexInCmdTable != -1) {
            // Unlike its neighbours, this entry carries the value 2 rather than its index.
            autoRespondBundles.putInt("" + indexInCmdTable, 2);
        }

        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_SYSTEM_POWER);
        if (indexInCmdTable != -1) {
            autoRespondBundles.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalAuto, autoRespondBundles);
        isAutoReply = true;
    }

    /**
     * Builds the More page's auto-reply bundle: the first seven found names carry their index as
     * the value, and the rest, from the fix_send frequency on, carry 1.
     */
    private void sendMoreAutoReplyCmd() {
        // auto command
        Bundle autoBundle = new Bundle();
        // 电机状态
        int indexInCmdTable = CmdTable.getIndexByCommandName(CMD_MOTOR_STATUS);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_KILL_MOTOR_SWITCH);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_ADAPTION_STATUS);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }
        // 校准状态
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_IMU_CALIBRATE_STATUS);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }
        // 掐断ROLL关闭
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_ROLL_KILL);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }
        // 掐断遥控接收机开启
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_RECIEVER_KILL);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }
        // 超静开启
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_SILENT_ENABLE);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }
        // fix_send frequency
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_FIX_SEND0_FREQUENCY0);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }
        // 云台镜像开启
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_CAMERA_BASE_INVERT);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }
        // 睡眠唤醒自启动开启
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_AUTO_SLEEP);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }
        // 快速跟随开启
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_FAST_FOLLOW);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }
        // 平衡检测开始
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_BALANCE_TEST);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }
        // PITCH平衡检测状态
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_BALANCE_STATE_PITCH);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }
        // ROLL平衡检测状态
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_BALANCE_STATE_ROLL);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }
        // 激活日期
        indexInCmdTable = CmdTable.getIndexByCommandName(CMD_DEVICE_ACTIVATION);
        if (indexInCmdTable != -1) {
            autoBundle.putInt("" + indexInCmdTable, 1);
        }

        // Sent as GimbalAuto like the viewer set, and auto-reply is marked active once the send
        // call returns.
        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalAuto, autoBundle);
        isAutoReply = true;
    }

    /**
     * A one-off GimbalRequest for the single battery entry; unlike the auto-reply senders it
     * leaves isAutoReply unchanged.
     */
    private void sendBatteryStatusRequestCmd() {
        Bundle requestBundle = new Bundle();

        int indexInCmdTable = CmdTable.getIndexByCommandName(CMD_IS_DJI_BATTERY);
        if (indexInCmdTable != -1) {
            requestBundle.putInt("" + indexInCmdTable, indexInCmdTable);
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalRequest, requestBundle);
    }

    /**
     * Writes 0 to the frequency of fix_send entries 0 and 1 with one GimbalWrite and marks
     * auto-reply inactive; the tab listener queues it before each new auto-reply send.
     */
    private void clearAutoReplyCmd() {
        // clear fix_send frequency
        Bundle bundleClear = new Bundle();
        for (int i = 0; i < 2; i++) {
            // The loop builds the names fix_send[0].send_frequency_0 and
            // fix_send[1].send_frequency_0, and either one missing from CmdTable is left out of
            // the write.
            int indexInCmdTable = CmdTable.getIndexByCommandName(String.format("fix_send[%d].send_frequency_0", i));
            if (indexInCmdTable != -1) {
                bundleClear.putInt("" + indexInCmdTable, 0);
            }
        }

        mCmdMessenger.sendGimbalCmd(CarrierID.GimbalWrite, bundleClear);
        isAutoReply = false;
    }

    /**
     * Opened by the handler one second after the reset was confirmed; its OK button sends
     * GimbalResetAll once more before closing.
     */
    private void showResetSuccessMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(null);
        builder.setTitle(R.string.Warning);
        builder.setMessage(R.string.Restore_success_msg);
        builder.setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        mCmdMessenger.sendMessage(CarrierID.GimbalResetAll);
                        arg0.dismiss();
                    }
                });
        AlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }


    // Message codes for the handler below
    private final int DELAY_1S = 1;
    private final int REFRESH_VERSION = 2;
    private final int GOT_VERSION = 3;

    /**
     * Created on the thread that builds the activity, so the delayed messages posted from the
     * reset dialog and from the background event handler are handled on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case DELAY_1S:
                    showResetSuccessMsg();
                    break;
                case REFRESH_VERSION:
                    // While the device info string is empty, request it again and check every
                    // second; once it is filled, or null, since equalsIgnoreCase returns false for
                    // null, GOT_VERSION follows one second later.
                    if ("".equalsIgnoreCase(GimbalDeviceInfoCommand.mInfo)) {
                        mCmdMessenger.sendMessage(CarrierID.GimbalRequestDeviceInfo);
                        handler.sendMessageDelayed(handler.obtainMessage(REFRESH_VERSION, null),
                                1000L);
                    } else {
                        handler.sendMessageDelayed(handler.obtainMessage(GOT_VERSION, null), 1000L);
                    }
                    break;
                case GOT_VERSION:
                    // Removes any REFRESH_VERSION still queued so the polling loop ends, then asks
                    // for the upgrade hint for the device type last recorded on the main thread.
                    handler.removeMessages(REFRESH_VERSION);
                    mUpgradeController.upgradeHint(mDeviceType);
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    /**
     * Starts at OTHER, so an OTHER event arriving first is ignored by the duplicate check in
     * onEventMainThread.
     */
    private DeviceType mDeviceType = DeviceType.OTHER;

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adjusts the More and gimbal pages for a new device type; it returns early when Init has not
     * yet found the option rows, and a repeat of the current type changes nothing.
     */
    public void onEventMainThread(DeviceType deviceType) {
        if (mRoll_kill_relativeLayout == null) {
            return;
        }
        if (mDeviceType == deviceType) {
            return;
        }
        // Recorded before the switch, and the GOT_VERSION handler case reads this value for the
        // upgrade hint.
        mDeviceType = deviceType;
        switch (mDeviceType) {
            case Gimbal:
                mRoll_kill_relativeLayout.setVisibility(View.VISIBLE);
                mSilent_enable_relativeLayout.setVisibility(View.VISIBLE);
                mReceiver_kill_relativeLayout.setVisibility(View.GONE);
                break;
            case RoninM:
                mRoll_kill_relativeLayout.setVisibility(View.VISIBLE);
                mReceiver_kill_relativeLayout.setVisibility(View.VISIBLE);
                mSilent_enable_relativeLayout.setVisibility(View.VISIBLE);
                mLayoutManualFollow.setVisibility(View.VISIBLE);
                break;
            case RoninMX:
                mRoll_kill_relativeLayout.setVisibility(View.VISIBLE);
                mReceiver_kill_relativeLayout.setVisibility(View.VISIBLE);
                mSilent_enable_relativeLayout.setVisibility(View.VISIBLE);
                mLayoutManualFollow.setVisibility(View.VISIBLE);
                mTabMore.findViewById(R.id.camera_base_invert_relativeLayout).setVisibility(View.VISIBLE);
                mTabMore.findViewById(R.id.auto_sleep_relativeLayout).setVisibility(View.VISIBLE);
                mTabMore.findViewById(R.id.balance_test_relativeLayout).setVisibility(View.VISIBLE);
                mTabMore.findViewById(R.id.calibrate_center_relativeLayout).setVisibility(View.GONE);
                mTabMore.findViewById(R.id.fast_follow_relativeLayout).setVisibility(View.VISIBLE);
                mTabMore.findViewById(R.id.briefcase_mode_relativeLayout).setBackgroundResource(R.drawable.more_detail_bg_center_xml);
                break;
            // Any type without its own case, OTHER included, hides manual follow and leaves the
            // other rows as they were.
            default:
                mLayoutManualFollow.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the Chinese text when the device language is "zh" and the English text otherwise, then
     * stores isUpgrade, so a false value lets the next device-type event start the version polling
     * again.
     */
    public void onEventMainThread(UpgradeController.UpgradeHint upgradeHint) {
        if (Locale.getDefault().getLanguage().equals("zh"))
            showUpgradeDialog("", upgradeHint.chineseInfo);
        else
            showUpgradeDialog("", upgradeHint.englishInfo);
        checkUpgrade = upgradeHint.isUpgrade;
    }

    /**
     * Delivered on a background thread, but the message goes to the handler, so the polling runs
     * on the thread that owns the handler; setting checkUpgrade keeps later device-type events
     * from starting a second loop.
     */
    public void onEventBackgroundThread(DeviceType deviceType) {
        if (checkUpgrade == false) {
            handler.sendMessageDelayed(handler.obtainMessage(REFRESH_VERSION, null), 1000L);
            checkUpgrade = true;
        }
    }

    /**
     * Shows a non-cancelable dialog with a single confirm button that only closes it; the callers
     * pass an empty title.
     */
    private void showUpgradeDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(getResources().getString(R.string.upgrdeHintConfirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

}
