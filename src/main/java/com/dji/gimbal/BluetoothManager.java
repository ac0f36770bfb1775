/*
 * Runs the Bluetooth device-management screens. The constructor builds a device list screen and a
 * sign-in editing screen from layouts. A click pushes them onto the home ViewFlipper, and the
 * matching back click pops them off. Device rows come from the TableDevice content provider
 * (queryLED, disableLEDList), or from discovery results merged with those records (mergeLED), and
 * each refresh installs a new adapter through setupListView. Clicking a connectable row stores it
 * in mListItem and connects on a worker thread; OnConnectedDevice later reads that row to pick the
 * sign-in or sign-up dialog. mManage and the static AbsMethodNew.isRetryAlways are set on entry
 * and cleared on exit.
 */
package com.dji.gimbal;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import assistant.core.AbsMethodNew;
import assistant.core.CarrierID;
import assistant.core.CmdMessenger;
import assistant.core.TableDevice;
import assistant.core.UIMessenger;
import assistant.core.util.BluetoothDeviceState;

import com.dji.gimbal.adapter.BltMgrListAdapter;
import com.dji.gimbal.ui.HomeActivity;
import com.dji.gimbal.util.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BluetoothManager  {

	protected static final String TAG = "BluetoothManager";
	
	protected Context mContext; 
	protected CmdMessenger mCmdMessenger; 
	protected ContentResolver mResolver; 
	/**
	 * Holds the last merged list built in OnDeviceFound, which replaces it whole each time;
	 * contrainKey searches it by address.
	 */
	protected ArrayList<HashMap<String, Object>> mListContent; 
    /**
     * Row chosen for connection. It is written on a worker thread and read in OnConnectedDevice,
     * and it stays null until the first connectable row is clicked.
     */
    protected HashMap<String, Object> mListItem; 
    protected BltMgrListAdapter mListAdapter;
    
    /**
     * Only rows in the Enable state start a connection; Select and Disable rows ignore clicks.
     * connectDevice runs on a new thread, so the click handler returns without waiting for it.
     */
    AdapterView.OnItemClickListener mListItemClicker = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
            ListAdapter adapter = (ListAdapter)parent.getAdapter();
            final Object item = adapter.getItem(position);
            
            if(item instanceof HashMap<?,?>){
                final HashMap<String,Object> info = (HashMap<String,Object>)item;
                final BltMgrListAdapter.ListItemState state = (BltMgrListAdapter.ListItemState)info.get("state");
                
                switch(state){
                case Enable:
                	new Thread(new Runnable(){
                		public void run(){
                			// Set before connectDevice so the connection callback can read the
                			// chosen row's login name.
                			mListItem = info;
                			mCmdMessenger.connectDevice((String)info.get("address"));
                		}
                	}).start();
                	
                	break;
                default:
                	break;
                }
            }
		}
    	
    };
    
    protected BluetoothSignInDialog mDialog;
	protected ViewFlipper mHomeFlipper; 
	protected RelativeLayout mBluetoothManagerEntry; 
	protected View mBluetoothManager; 
	protected ProgressBar mScanningIcon;
    protected ToggleButton mBluetoothSwitcher;
    protected Button mBluetoothExit;
    protected ListView mBluetoothList;
    
    /**
     * True from the entry click until the exit click; isLEDManageState reports it.
     */
    protected boolean mManage = false;

	public boolean isLEDManageState() {
		return mManage;
	}
    /**
     * The manager view is added to the flipper on every entry. Android's addView throws if the
     * view still has a parent, so the exit handler must remove it before the next entry.
     */
    protected View.OnClickListener mEntryClicker = new View.OnClickListener(){
		public void onClick(View v) {
			AbsMethodNew.isRetryAlways = true;
			enterBluetoothManager();
			
			mDialog.entryLEDManager();
			mManage = true;
			
			Tools.rightToLeft(mBluetoothManager, mContext);
			mHomeFlipper.addView(mBluetoothManager);
			mHomeFlipper.showNext();
		}
    };
    /**
     * Reverses the entry steps. showPrevious runs before removeView so the flipper is already
     * showing the earlier child when the manager view is detached. The retry flag is cleared last.
     */
    protected View.OnClickListener mExitClicker = new View.OnClickListener(){
		public void onClick(View v) {
			
			mManage = false;
			
			mDialog.leaveLEDManager();
			Tools.leftToRight(mBluetoothManager, mContext);
			
			mHomeFlipper.showPrevious();
			mHomeFlipper.removeView(mBluetoothManager);
			AbsMethodNew.isRetryAlways = false;
		}
    }; 
    
	protected View mBluetoothSignIn; 
	protected EditText mDevName;
	protected EditText mPassword;
	protected TextView mSignInTile;
    protected Button mSignInBack;
    protected Button mSignInSave;
    
    /**
     * Fills the sign-in form from the row's loggin_name and password keys, and the title also
     * shows the name. Only Select rows (the Latest device while connected) get editable fields and
     * a visible Save button; every other row opens read-only. The form is then pushed onto the
     * flipper the same way the manager screen is.
     */
    protected BltMgrListAdapter.OnItemSettingsListener mItemSetting = new BltMgrListAdapter.OnItemSettingsListener(){
		public void OnSetting(int position, final HashMap<String, Object> info) {
			String name = (String)info.get("loggin_name");
			mDevName.setText(name);
			mSignInTile.setText(name);
			
			String pw = (String)info.get("password");
			mPassword.setText(pw);
			
			BltMgrListAdapter.ListItemState state = (BltMgrListAdapter.ListItemState)info.get("state");
			switch(state){
			case Select:
                //to enable the text boxes to be modified
                mDevName.setEnabled(true);
                mPassword.setEnabled(true);
                mSignInSave.setVisibility(View.VISIBLE);
			    break;
			default:
                mDevName.setEnabled(false);
                mPassword.setEnabled(false);
                mSignInSave.setVisibility(View.INVISIBLE);
                break;
			}
			
			Tools.rightToLeft(mBluetoothSignIn, mContext);
			mHomeFlipper.addView(mBluetoothSignIn);
			mHomeFlipper.showNext();
		}
    };
    
    /**
     * Sends the typed name and password on the UI thread. The form closes only when
     * OnModifyAccountSucceeded calls mBackClicker; on failure it stays open.
     */
    protected View.OnClickListener mSignInSaveClicker = new View.OnClickListener(){
    	public void onClick(View v) {
    		String loggin_name = mDevName.getText().toString(); 
    		String password = mPassword.getText().toString(); 
    		
    		mCmdMessenger.modifyDeviceAccount(loggin_name, password);
		}    	
    };
    
    /**
     * Pops the sign-in view with the same order as the exit handler: show the previous child
     * first, then remove this one.
     */
    protected View.OnClickListener mBackClicker = new View.OnClickListener(){
		public void onClick(View v) {
			Tools.CloseMethod(mContext, mDevName);
			
			Tools.leftToRight(mBluetoothSignIn, mContext);
			mHomeFlipper.showPrevious();
			mHomeFlipper.removeView(mBluetoothSignIn);
		}
    };
    
    /**
     * Public so the owner can register it with UIMessenger. Callbacks with empty bodies are
     * ignored by this screen.
     */
    public UIMessenger.OnBluetoothListener mBluetoothListener = new UIMessenger.OnBluetoothListener() {			
		@Override
		public void OnStartDiscovery() {
		}

		@Override
		public void OnDiscoveryFinished() {
			// Rebuilds the list from stored records only, so rows that were merged in from
			// discovery disappear from view. mListContent itself is left unchanged.
			setupListView(queryLED());
		}

		@Override
		public void OnDiscoveryFailed() {
		}

		@Override
		public void OnDeviceFound(ArrayList<HashMap<String, Object>> devices) {
			Log.i(TAG, "OnDeviceFound ");
			
			// Merges the found devices with a fresh provider query, keeps the result, and shows
			// it. The loop after this only logs each row's name and address.
			mListContent = mergeLED(devices, queryLED());
	        setupListView(mListContent);
	        Log.e(TAG, "OnDeviceFound mListContent.size()="+mListContent.size());
	        for(HashMap<String, Object> info : mListContent){
	        	String loggin_name = (String)info.get("loggin_name");
	        	String address = (String)info.get("address");
	        	String state = ((BltMgrListAdapter.ListItemState)info.get("state")).toString();
	        	String type = info.get("type").toString();
	        	if(loggin_name != null){
	        		Log.e(TAG, "OnDeviceFound SignInName=" + loggin_name );
	        	}
	        	if(address != null){
	        		Log.e(TAG, "OnDeviceFound Address=" + address );
	        	}
	        }
		}

		@Override
		public void OnConnectedDevice(BluetoothDeviceState state, String address) {
            Log.e(TAG,"OnConnectedDevice : mListItem == null ? "+(mListItem == null));
			// Connection events that arrive before any row was clicked are ignored.
			if(mListItem == null){
				return;
			}
			
			String devname = (String)mListItem.get("loggin_name"); 
            Log.e(TAG,"OnConnectedDevice : devname = "+devname);
			// Recorded and UsedByAnother both open sign-in, prefilled with the row's name.
			// NewDevice opens sign-up. Any other state opens no dialog.
			switch(state){
			case Recorded:
				mDialog.switchToSignIn(devname);
				break;
			case NewDevice:
				mDialog.switchToSignup();
				break;
			case UsedByAnother:
				mDialog.switchToSignIn(devname);
				break;
			default:
				break;
			}
			
		}

		@Override
		public void OnConnectDeviceException() {
			mBluetoothList.setEnabled(true);
		}

		@Override
		public void OnSignInSucceeded(String devName) {
			mBluetoothList.setEnabled(true);
			setupListView(queryLED());
		}

		@Override
		public void OnSignInFailed(UIMessenger.SignInFailed reason) {
		}
		
		@Override
		public void OnFoundLatestDevice(String addr){
			setupListView(queryLED());
		}
		
		@Override
		public void OnDeviceUnlocked() {
		}

		@Override
		public void OnDeviceLocked() {
		}

		@Override
		public void OnModifyAccountSucceeded(String devName) {
			// Reuses the back handler to close the sign-in form after a successful save. The
			// handler ignores the view passed to it.
			mBackClicker.onClick(mDevName);
		}

		@Override
		public void OnModifyAccountFailed() {
		}

		@Override
		public void OnDeviceInterrupt() {
		}

		@Override
		public void OnSNSucceeded() {
		}

		@Override
		public void OnSNFailed() {
		}

		@Override
		public void OnExportProgress(int progress, int max) {
		}

		@Override
		public void OnExportSucceeded() {
		}

		@Override
		public void OnExportInterrupt() {
		}

		@Override
		public void OnImportProgress(int progress, int max) {
		}

		@Override
		public void OnImportSucceeded() {
		}

		@Override
		public void OnImportInterrupt() {
		}

		@Override
		public void OnSendBegin() {
		}

		@Override
		public void OnSendEnd() {
		}
		
	};

	/**
	 * Wires every view and listener once, fetching each layout's view through
	 * AssistantProvider.getView. The home flipper comes from the activity_home layout, and the
	 * entry row comes from activity_more.
	 */
	public BluetoothManager(Context context, CmdMessenger messenger, BluetoothSignInDialog dialog){
		mDialog = dialog;
		mCmdMessenger = messenger; 
		mContext = context; 
		
		mResolver = mContext.getContentResolver();
		mListContent = new ArrayList<HashMap<String, Object>>();
		
		mHomeFlipper = (ViewFlipper)((View)AssistantProvider.getView(R.layout.activity_home)).findViewById(R.id.homeFlipper); 
		
		View view = (View)AssistantProvider.getView(R.layout.activity_more); 
		
		mBluetoothManagerEntry = (RelativeLayout)view.findViewById(R.id.bluetooth_manager_entry); 
		TextView tView = (TextView)view.findViewById(R.id.bluetooth_manager_icon_textview);
		ImageView iView = (ImageView)view.findViewById(R.id.hardware_ImageView);
		Tools.changeBackground(mBluetoothManagerEntry, iView, Tools.ChangeBackgroundType.START.toString(), mContext, tView, null);
		mBluetoothManagerEntry.setOnClickListener(mEntryClicker);
		
		mBluetoothManager = (View)AssistantProvider.getView(R.layout.bluetooth_manager); 
		mScanningIcon = (ProgressBar)mBluetoothManager.findViewById(R.id.blt_loading_process); 
	    mBluetoothSwitcher = (ToggleButton)mBluetoothManager.findViewById(R.id.blt_manager_switcher); 
	    // The start or close message goes out on a worker thread, while the UI is updated right
	    // away from the checked state. Turning the switch off hides the spinner and shows every
	    // stored record as Disable.
	    mBluetoothSwitcher.setOnClickListener(new View.OnClickListener(){
	    	public void onClick(View v) {
	    		final ToggleButton btn = (ToggleButton)v;
	    		// Captured as a final local so the worker thread uses the checked state from the
	    		// moment of the click.
	    		final boolean bChecked = btn.isChecked();
	    		new Thread(new Runnable(){
	    			public void run(){
	    				if (bChecked) {
	    					mCmdMessenger.sendMessage(CarrierID.StartBLWithout);
	    				} else {
	    					mCmdMessenger.sendMessage(CarrierID.CloseBLT);
	    				}
	    			}
	    		}).start();
	    		if (btn.isChecked()) {
	    			mScanningIcon.setVisibility(View.VISIBLE);
	    		} else {
	    			mScanningIcon.setVisibility(View.GONE);
	    			setupListView(disableLEDList());
	    		}
			}
	    }); 
	    mBluetoothExit = (Button)mBluetoothManager.findViewById(R.id.bluetooth_manager_back); 
	    mBluetoothExit.setOnClickListener(mExitClicker);
	    mBluetoothList = (ListView)mBluetoothManager.findViewById(R.id.bluetooth_manager_list); 
	    mBluetoothList.setOnItemClickListener(mListItemClicker);
	    
	    mBluetoothSignIn = (View)AssistantProvider.getView(R.layout.bluetooth_manager_signin); 
	    mDevName = (EditText)mBluetoothSignIn.findViewById(R.id.blt_mgr_signin_devname); 
	    mPassword = (EditText)mBluetoothSignIn.findViewById(R.id.blt_mgr_signin_pw); 
	    mSignInTile = (TextView)mBluetoothSignIn.findViewById(R.id.blt_mgr_signin_title); 
	    mSignInBack = (Button)mBluetoothSignIn.findViewById(R.id.blt_mgr_signin_back); 
	    mSignInBack.setOnClickListener(mBackClicker);
	    mSignInSave = (Button)mBluetoothSignIn.findViewById(R.id.blt_mgr_signin_save); 
	    mSignInSave.setOnClickListener(mSignInSaveClicker);
	}

	/**
	 * Unlike the switch handler, this sends StartBLWithout on the calling thread. It then forces
	 * the switch to checked so the switch matches the scan that was just started.
	 */
	private void enterBluetoothManager(){
		mCmdMessenger.sendMessage(CarrierID.StartBLWithout);
		mBluetoothSwitcher.setChecked(true);
		mScanningIcon.setVisibility(View.VISIBLE);
        setupListView(queryLED());
	}
	/**
	 * Builds a new adapter on every call, binding the loggin_name key to the caption view and
	 * attaching the settings listener again each time.
	 */
	private void setupListView(ArrayList<HashMap<String, Object>> devices){
		BltMgrListAdapter adapter = new BltMgrListAdapter(mContext, devices, R.layout.bluetooth_manager_list_item, 
                new String[]{"loggin_name"}, new int[]{R.id.blt_mgr_el_caption}); 
        adapter.setOnItemSettingsListener(mItemSetting, mContext);
        mBluetoothList.setAdapter(adapter);
	}
	/**
	 * Reads a string column by name; the column must be present in the cursor.
	 */
	protected String getColumnValue(Cursor cursor, String key){
		int index = cursor.getColumnIndex(key);
		return cursor.getString(index);
	}
	/**
	 * Returns a boxed Integer so that callers can call toString on it directly.
	 */
	protected Integer getColumnIntValue(Cursor cursor, String key){
		int index = cursor.getColumnIndex(key);
		return cursor.getInt(index);
	}
	/**
	 * Linear search returning the index of the first row whose address equals the given one, or -1
	 * if there is none. For example, rows with addresses A and B give contrainKey(B) = 1.
	 */
	protected int contrainKey(String address){
		for(int i=0; i<mListContent.size(); i++){
			Map<String, Object> item = mListContent.get(i); 
			if (item.get("address").equals(address)){
				return i;
			}
		}
		return -1;
	}
    /**
     * Walks the provider rows from last to first, so provider rows r1, r2, r3 become list r3, r2,
     * r1. A row gets Select only if its stored state is Latest and HomeActivity reports a
     * connection; a null state or any other state gets Disable. The integer type column is stored
     * as a string.
     */
    protected ArrayList<HashMap<String, Object>> queryLED(){
        Cursor cursor = mResolver.query(TableDevice.URI, null, null, null, null); 
        // On an empty cursor moveToLast returns false. The count check then returns the empty list
        // before the do-while could read a row.
        cursor.moveToLast();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
        if(cursor.getCount() == 0){
            cursor.close();
            return list;
        }
        do{
            HashMap<String, Object> item = new HashMap<String, Object>();
            String loggin_name = getColumnValue(cursor, "loggin_name");
            String password = getColumnValue(cursor, "password");
            String address = getColumnValue(cursor, "address");
            String state = getColumnValue(cursor, "state");
            String type = getColumnIntValue(cursor, "type").toString();
            if(state != null){
				if (BluetoothDeviceState.valueOf(state) == BluetoothDeviceState.Latest) {
					if (HomeActivity.getInstance().isConnected()) {
						item.put("state", BltMgrListAdapter.ListItemState.Select);
					} else {
						item.put("state", BltMgrListAdapter.ListItemState.Disable);
					}
				} else {
					item.put("state", BltMgrListAdapter.ListItemState.Disable);
				}
            }else{
            	item.put("state", BltMgrListAdapter.ListItemState.Disable);
            }
            item.put("loggin_name", loggin_name);
            item.put("password", password);
            item.put("address", address);
            item.put("type", type);
            list.add(item);
        }while(cursor.moveToPrevious());
        cursor.close();
        return list;
    }
    /**
     * Same reverse walk as queryLED, but it never reads the state column and marks every row
     * Disable. The switch handler uses it when Bluetooth is turned off.
     */
    protected ArrayList<HashMap<String, Object>> disableLEDList(){
        Cursor cursor = mResolver.query(TableDevice.URI, null, null, null, null); 
        cursor.moveToLast();
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>(); 
        if(cursor.getCount() == 0){
            cursor.close();
            return list;
        }
        do{
            HashMap<String, Object> item = new HashMap<String, Object>();
            String loggin_name = getColumnValue(cursor, "loggin_name");
            String password = getColumnValue(cursor, "password");
            String address = getColumnValue(cursor, "address");
            String type = getColumnIntValue(cursor, "type").toString();
            item.put("state", BltMgrListAdapter.ListItemState.Disable);
            item.put("loggin_name", loggin_name);
            item.put("password", password);
            item.put("address", address);
            item.put("type", type);
            list.add(item);
        }while(cursor.moveToPrevious());
        cursor.close();
        return list;
    }
    
    /**
     * Discovered rows come first, in their given order, copied into new maps. The Latest device
     * while connected becomes Select; every other discovered row becomes Enable, so a click can
     * connect it. After that, each recorded row whose address is not among the discovered ones is
     * appended as the same map, keeping its Disable or Select state. For example, discovered [A
     * Latest, B] and recorded [B, C] while disconnected give [A Enable, B Enable, C as recorded].
     */
    protected ArrayList<HashMap<String, Object>> mergeLED(ArrayList<HashMap<String, Object>> discovered, ArrayList<HashMap<String, Object>> recorded){
		Log.i(TAG, "mergeLED ");
    	ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    	for(HashMap<String, Object> cur : discovered){
    		HashMap<String, Object> item = new HashMap<String, Object>(); 
        	String loggin_name = (String)cur.get("loggin_name");
        	String password = (String)cur.get("password");
        	String address = (String)cur.get("address");
        	// In discovered rows, state is the name of a BluetoothDeviceState as a String. In
        	// recorded rows it is already a ListItemState.
        	String state = (String)cur.get("state");
        	String type = cur.get("type").toString();
            item.put("loggin_name", loggin_name);
            item.put("password", password);
            item.put("address", address);
            item.put("type", type);
            Log.i(TAG, "mergeLED State = " + state );
			if (BluetoothDeviceState.valueOf(state) == BluetoothDeviceState.Latest) {
				if (HomeActivity.getInstance().isConnected()) {
					item.put("state", BltMgrListAdapter.ListItemState.Select);
				} else {
					item.put("state", BltMgrListAdapter.ListItemState.Enable);
				}
			} else {
				item.put("state", BltMgrListAdapter.ListItemState.Enable);
			}
            list.add(item);
    	}
    	if(recorded != null){
        for(HashMap<String, Object> info : recorded){
        	String address = (String)info.get("address");
        	Log.i(TAG, "record address = " + address );
        	boolean bContrain = false;
        	// Scans every discovered row without stopping early; one matching address is enough to
        	// skip the recorded row.
        	for(HashMap<String, Object> item : discovered){
        		String addr = (String)item.get("address");
        		if(address.equals(addr)){
        			bContrain = true;
        		}
        	}
        	if(!bContrain)
        	    list.add(info);
        }
    	}
        return list;
    }

}
