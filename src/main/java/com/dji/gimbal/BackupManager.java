/*
 * Runs the screen for exporting, importing and deleting saved configurations. Opening it from the
 * "more" page asks the device for its config list, which arrives in mCloudListener.OnConfigList
 * and is shown in mListView sorted by time. Export starts from a name dialog and import starts
 * from tapping a row. Both then report through mBluetoothListener, which drives one shared
 * horizontal progress dialog and shows failure or success tips. Every handler relies on the views
 * and dialog that Init sets up.
 */
package com.dji.gimbal;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import assistant.core.CarrierID;
import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.UIMessenger;
import assistant.core.util.BluetoothDeviceState;

import com.dji.gimbal.adapter.ConfigListAdapter;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.DialogBuilder;
import com.dji.gimbal.util.Tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class BackupManager {
	private Context				mContext;
	private CmdMessenger		mCmdMessenger;
	private ProgressDialog		mProgressDialog;
	/**
	 * Holds the home pages. The import/export page is added only on entry and removed on return,
	 * so it sits in the flipper just while it is shown.
	 */
	private ViewFlipper			mHomeFlipper			= null;
	private View				mMorePage;
	private View				mMoreImportExportPage;
	private ListView			mListView;

	public BackupManager(Context context) {
		mContext = context;
		mCmdMessenger = CoreDispatcher.createMessenger(context);
		// Init builds the progress dialog from mContext, so mContext must be assigned first.
		Init();
	}

	public void Init() {
		// The flipper is looked up inside the home layout, while the other two pages are fetched
		// as whole views.
		mHomeFlipper = (ViewFlipper) ((View) AssistantProvider.getView(R.layout.activity_home)).findViewById(R.id.homeFlipper);
		mMoreImportExportPage = (View) AssistantProvider.getView(R.layout.activity_more_import_export);
		mMorePage = (View) AssistantProvider.getView(R.layout.activity_more);
		mListView = (ListView) mMoreImportExportPage.findViewById(R.id.import_export_list);

		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getResources().getString(R.string.Data_is_being_submitted));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 100 is only a starting value; each export or import progress callback replaces it with
		// the MAX it reports.
		mProgressDialog.setMax(100);

		createListener();
	}

	public void createListener() {
		RelativeLayout importExportEntry = (RelativeLayout) mMorePage.findViewById(R.id.briefcase_mode_relativeLayout);
		TextView importExportText = (TextView) mMorePage.findViewById(R.id.briefcase_mode_text);

		importExportEntry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a connection nothing is requested and the page is not opened.
				if (!HomeActivity.getInstance().isConnected())
				{
					HomeActivity.getInstance().showDisconnectMsg();
					return;
				}

				// The request goes out before the page slides in; its reply fills the list later
				// through OnConfigList.
				mCmdMessenger.sendMessage(CarrierID.RequestConfigList);
				Tools.rightToLeft(mMoreImportExportPage, mContext);
				// The entry adds the page and then calls showNext. The home button undoes this in
				// reverse, calling showPrevious before removeView.
				mHomeFlipper.addView(mMoreImportExportPage);
				mHomeFlipper.showNext();
			}
		});

		Button importExportAddBtn = (Button) mMoreImportExportPage.findViewById(R.id.import_export_add_btn);
		importExportAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final EditText cfgName = new EditText(HomeActivity.getInstance());
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.getInstance());
				builder.setIcon(null);
				builder.setTitle(R.string.importExportDialogTitle);
				builder.setView(cfgName);
				builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String filename = cfgName.getText().toString();
						// An empty name sends nothing and shows no progress.
						if (filename.isEmpty())
							return;
						mCmdMessenger.export(filename);
						Tools.CloseMethod(mContext, cfgName);
						// Resetting to 0 before show keeps the previous run's value from flashing
						// up.
						mProgressDialog.setProgress(0);
						mProgressDialog.show();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Tools.CloseMethod(mContext, cfgName);
					}
				});
				AlertDialog alertDialog = builder.show();
				alertDialog.setCanceledOnTouchOutside(false);
				// With cancelling turned off, only the OK and Cancel buttons can close the dialog.
				alertDialog.setCancelable(false);
			}
		});

		Button importExportHomeBtn = (Button) mMoreImportExportPage.findViewById(R.id.import_export_home_btn);
		importExportHomeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Tools.leftToRight(mMoreImportExportPage, mContext);
				mHomeFlipper.showPrevious();
				mHomeFlipper.removeView(mMoreImportExportPage);
			}
		});
	}

	/**
	 * Orders rows by their "time" string, parsed as year/month/day hour:minute:second, oldest
	 * first. A row whose time is one second later compares as 1 and sorts after.
	 */
	private class TimeComparator implements Comparator<HashMap<String, String>> {

		@Override
		public int compare(HashMap<String, String> item1, HashMap<String, String> item2) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
			Date date1 = null;Date date2 = null;
			try {
				date1 = sdf.parse(item1.get("time"));
				date2 = sdf.parse(item2.get("time"));
				if (date1.getTime() == date2.getTime())
					return 0;
				else
					return date1.getTime() < date2.getTime() ? -1 : 1;
			} catch (ParseException e) {
				// If either time fails to parse, control falls through to return 0, so the pair
				// counts as equal and keeps its relative order under the stable sort.
				e.printStackTrace();
			}
			return 0;
		}

	}

	/**
	 * Each top-level key of the bundle stands for one config, and its nested bundle's string
	 * values become one row map. The top-level keys themselves are dropped, so row order comes
	 * only from the sort.
	 */
	private ArrayList<HashMap<String, String>> buildAdapter(Bundle bundle) {
		ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
		for (String key : bundle.keySet()) {
			HashMap<String, String> item = new HashMap<String, String>();
			Bundle data = bundle.getBundle(key);
			for (String key1 : data.keySet()) {
				item.put(key1, data.getString(key1));
			}
			items.add(item);
		}
		// Sorting here means the adapter receives rows already in time order.
		Collections.sort(items, new TimeComparator());
		return items;
	}

	/**
	 * Only the six export and import callbacks act; every other callback in this listener is
	 * empty.
	 */
	public UIMessenger.OnBluetoothListener mBluetoothListener = new UIMessenger.OnBluetoothListener() {

		@Override
		public void OnExportInterrupt() {
			// An export failure resets and hides the progress bar before the warning tip, so the
			// bar does not stay over the tip.
			mProgressDialog.setProgress(0);
			mProgressDialog.dismiss();
			DialogBuilder.buildTipDialog(HomeActivity.getInstance(), R.string.Warning, R.string.more_export_fail);
		}

		@Override
		public void OnExportProgress(int progress, int MAX) {
			// Uses the reported scale. For example, progress 30 with MAX 60 fills half the bar.
			mProgressDialog.setMax(MAX);
			mProgressDialog.setProgress(progress);
			// An import never shows the dialog up front, so its first progress callback is what
			// opens it.
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		@Override
		public void OnExportSucceeded() {
			mProgressDialog.setProgress(0);
			mProgressDialog.dismiss();
			// Asking for the list again after an export lets the newly saved config appear.
			mCmdMessenger.sendMessage(CarrierID.RequestConfigList);
		}

		@Override
		public void OnImportInterrupt() {
			mProgressDialog.setProgress(0);
			mProgressDialog.dismiss();
			DialogBuilder.buildTipDialog(HomeActivity.getInstance(), R.string.more_import_fail);
		}

		@Override
		public void OnImportProgress(int progress, int MAX) {
			mProgressDialog.setMax(MAX);
			mProgressDialog.setProgress(progress);
			if (!mProgressDialog.isShowing())
				mProgressDialog.show();
		}

		@Override
		public void OnImportSucceeded() {
			mProgressDialog.setProgress(0);
			mProgressDialog.dismiss();
			DialogBuilder.buildTipDialog(HomeActivity.getInstance(), R.string.import_success);
			// After an import, the device parameters are requested again so that other screens
			// pick up the imported values.
			mCmdMessenger.sendMessage(CarrierID.RequestParameters);
		}

		@Override
		public void OnConnectDeviceException() {
			
		}

		@Override
		public void OnConnectedDevice(BluetoothDeviceState state, String name) {
			
		}

		@Override
		public void OnDeviceFound(ArrayList<HashMap<String, Object>> data) {
			
		}

		@Override
		public void OnDeviceInterrupt() {
			
		}

		@Override
		public void OnDeviceLocked() {
			
		}

		@Override
		public void OnDeviceUnlocked() {
			
		}

		@Override
		public void OnDiscoveryFailed() {
			
		}

		@Override
		public void OnDiscoveryFinished() {
			
		}

		@Override
		public void OnFoundLatestDevice(String name) {
			
		}

		@Override
		public void OnModifyAccountFailed() {
			
		}

		@Override
		public void OnModifyAccountSucceeded(String account) {
			
		}

		@Override
		public void OnSNFailed() {
			
		}

		@Override
		public void OnSNSucceeded() {
			
		}

		@Override
		public void OnSendBegin() {
			
		}

		@Override
		public void OnSendEnd() {
			
		}

		@Override
		public void OnSignInFailed(UIMessenger.SignInFailed failed) {
			
		}

		@Override
		public void OnSignInSucceeded(String userName) {
			
		}

		@Override
		public void OnStartDiscovery() {
			
		}
	};

	/**
	 * Only OnConfigList acts; the remaining cloud callbacks are empty.
	 */
	public UIMessenger.OnCloudListener mCloudListener = new UIMessenger.OnCloudListener() {

		@Override
		public void OnConfigList(Bundle bundle) {
			// Each reply builds a fresh adapter that replaces the old one, rather than merging
			// into it.
			buildConfigList(bundle);
			mMoreImportExportPage.invalidate();
		}

		@Override
		public void OnAlreadyExist() {
			
		}

		@Override
		public void OnDownloadDevices(String path) {
			
		}

		@Override
		public void OnLatestLoggedIn(String userName, String pwd) {
			
		}

		@Override
		public void OnLatestUser(String userName) {
			
		}

		@Override
		public void OnLoggeInAuthenticateFail() {
			
		}

		@Override
		public void OnLoggeInParameternsufficiency() {
			
		}

		@Override
		public void OnLoggeInQuestTimeOut() {
			
		}

		@Override
		public void OnLoggeInRepeatNonce() {
			
		}

		@Override
		public void OnLoggeInUserNameOrPasswrodError() {
			
		}

		@Override
		public void OnLoggedIn(String userName, String pwd) {
			
		}

		@Override
		public void OnLogging() {
			
		}

		@Override
		public void OnNetworkOff() {
			
		}

		@Override
		public void OnSigned(String userName, String pwd) {
			
		}

	};

	private void buildConfigList(Bundle bundle) {

		// The keys and view ids pair up by position: configName, time and paramInfo fill the name,
		// time and param-info views of each row.
		ConfigListAdapter configListAdapter = new ConfigListAdapter(mContext, buildAdapter(bundle),
				R.layout.activity_more_import_export_list_item, new String[] { "configName", "time", "paramInfo" }, new int[] {
						R.id.more_import_export_config_name, R.id.more_import_export_time, R.id.more_import_export_config_paraminfo });
		configListAdapter.setItemEventListener(new ConfigListAdapter.ItemEventListener() {

			@Override
			public void OnDelete(final String configName) {
				// The delete request is sent right away, with no confirmation dialog.
				mCmdMessenger.deleteConfig(configName);
			}

			@Override
			public void OnItemClicked(final String configName) {
				AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.getInstance());
				builder.setIcon(null);
				builder.setTitle(R.string.Warning);
				builder.setMessage(R.string.more_import_dialog_title);
				builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No progress is shown here; the dialog appears on the first
						// OnImportProgress, and the outcome comes through OnImportSucceeded or
						// OnImportInterrupt.
						mCmdMessenger.importCfg(configName);
						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builder.show();
				alertDialog.setCanceledOnTouchOutside(false);
				// As with the export dialog, only the two buttons can close this confirmation.
				alertDialog.setCancelable(false);
			}

		});
		mListView.setAdapter(configListAdapter);
	}
}
