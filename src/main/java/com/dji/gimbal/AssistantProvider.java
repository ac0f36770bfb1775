/*
 * Content provider that opens gimbal.db, then inflates every app layout on a background thread
 * into the static viewMap, keyed by layout id. Only after that does it ask the helper to set up
 * observers. insert, query and update take their table from the "table" query parameter and quote
 * it before use. A successful update broadcasts the new values to the TableCreator registered for
 * that table, while an update on "disconnect" broadcasts a disconnect to every registered creator.
 * Other classes read cached views through getView and check mLayoutLoaded.
 */
package com.dji.gimbal;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.TableCreator;

import com.dji.gimbal.cmd.CmdTable;
import com.dji.gimbal.util.AssistantSQLiteHelper;

public class AssistantProvider extends ContentProvider {

	public static boolean mLayoutLoaded;
	public static String VIEWKEY_BLUETOOTH_SIGNIN = "bluetooth_signin";
	/**
	 * Maps a layout resource id to its inflated root View; the loader thread writes it and getView
	 * reads it.
	 */
	public static SparseArray<Object> viewMap = new SparseArray<Object>();
	
	protected CmdMessenger mCmdMessenger;
	protected static LayoutInflater mInflater;
	private AssistantSQLiteHelper mHelper = null;
	
	public AssistantProvider() {
		Log.d("AssistantProvider", "AssistantProvider()");
	}

	@Override
	public boolean onCreate() {
		mCmdMessenger = CoreDispatcher.createMessenger(getContext());
		// The parameter table is loaded before the observers read their ranges from it.
		CmdTable.init(getContext());
		mHelper = new AssistantSQLiteHelper(getContext(), "gimbal.db", 2);
        // Opening the writable database here makes the helper create or upgrade gimbal.db before
        // any request arrives.
        mHelper.getWritableDatabase();
        // Must be set before the loader thread starts, because putView inflates with it.
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Runnable runnable = new UILoader(getContext());
		// onCreate returns without waiting, so getView can return null until the loader sets
		// mLayoutLoaded.
		new Thread(runnable).start();
        return true;
	}
	
	protected class UILoader implements Runnable {
		public UILoader(Context context) {}
		@Override
		public void run() {
			Log.i("AssistantProvider", "########### LayoutInflater BEGIN ###########");
			// Gives this thread a Looper so that views which create a Handler while inflating do
			// not throw; the loop itself is never run.
			Looper.prepare();
			//inflate bluetooth layouts
			putView(R.layout.bluetooth_scanning);
			putView(R.layout.bluetooth_list_dialog);
			putView(R.layout.bluetooth_scanning_failed);
			putView(R.layout.bluetooth_newly);
			putView(R.layout.bluetooth_signup);
			putView(R.layout.bluetooth_loggedin);
			putView(R.layout.bluetooth_signin);
			putView(R.layout.bluetooth_manager);
			putView(R.layout.bluetooth_manager_signin);
			//inflate home layouts
			putView(R.layout.activity_home);
			putView(R.layout.activity_root);
			putView(R.layout.activity_gimbal);
			putView(R.layout.activity_gimbal_motor);
			putView(R.layout.activity_gimbal_endpoint);
			putView(R.layout.activity_gimbal_manual);
			putView(R.layout.activity_gimbal_follow);
			putView(R.layout.activity_gimbal_channels);
			putView(R.layout.activity_control);
			putView(R.layout.activity_control_expo);
			putView(R.layout.activity_control_smoothing);
			putView(R.layout.activity_control_settings);
			putView(R.layout.activity_control_window);
			putView(R.layout.activity_viewer);
			putView(R.layout.activity_more);
			putView(R.layout.activity_more_import_export);
			putView(R.layout.activity_help);
			putView(R.layout.activity_more_about);
			putView(R.layout.activity_more_about_disclaimer);
			putView(R.layout.activity_more_faq);
			putView(R.layout.activity_more_accounts);
			putView(R.layout.activity_more_accounts_register);
			putView(R.layout.activity_more_information);
			putView(R.layout.activity_more_error);
			putView(R.layout.activity_more_feedbook);
			putView(R.layout.bluetooth_tips_dialog);
			//setup observers
			mHelper.setupObserver();
			mLayoutLoaded = true;
			Log.i("AssistantProvider", "########### LayoutInflater END ###########");
		}
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getReadableDatabase();	
		db.insert(quoteTable(uri.getQueryParameter("table")), "id", values);
		return null;
	}

	private static String quoteTable(String table) {
		if (table == null) {
			return null;
		}
		// Doubles embedded quotes and wraps the name in quotes, so a"b becomes "a""b" and the
		// whole value is read as a single identifier.
		return "\"" + table.replace("\"", "\"\"") + "\"";
	}
	
	
		@Override
		public Cursor query(Uri uri, String[] projection, String selection,
				String[] selectionArgs, String sortOrder) {
			SQLiteDatabase db = mHelper.getReadableDatabase();
			return db.query(quoteTable(uri.getQueryParameter("table")), projection, selection, selectionArgs, null, null, sortOrder);
		}
	
	/*
	 * the "disconnect" table broadcasts a disconnect to every registered table,
	 * any other table is updated and its receivers notified on change
	 * */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		// The "table" parameter is required here, since its value is compared directly.
		String table = uri.getQueryParameter("table");
		
		//if disconnected
		if (table.equals("disconnect")) {
			for (TableCreator creator : mHelper.mCreatorMap.values()) {
				// The action is the creator's receiver name plus "disconnect", and the category is
				// its disconnect code; the database is not touched and 0 is returned.
				Intent intent = new Intent(creator.mReceiverName + table);
				intent.addCategory(creator.mDisconnectedCode);
				getContext().sendBroadcast(intent);
			}
			return 0;
		}
		
		int rows = db.update(quoteTable(table), values, selection, selectionArgs);
		// Receivers hear nothing when the selection matched no row.
		if (rows > 0)
			notifyChange(table, values);
		return rows;
	}
	
	
	/*
	 * notify each component that (values) updated, only when affect one or more rows
	 * 
	 * */
	protected void notifyChange(String table, ContentValues values) {
		// Tables with no registered creator are updated without any broadcast; otherwise the
		// intent carries the ContentValues under the creator's key name.
		if (mHelper.mCreatorMap.containsKey(table)) {
			TableCreator creator = mHelper.mCreatorMap.get(table);
			Intent intent = new Intent(creator.mReceiverName + table);
			intent.putExtra(creator.mKeyName, values);
			getContext().sendBroadcast(intent);
		}
	}

	
	public static void putView(int resId) {
		try {
			// With a null parent, layout_ attributes on each root are not applied; on failure the
			// layout is left out of viewMap and mLayoutLoaded is cleared.
			View v = mInflater.inflate(resId, null);
			viewMap.put(resId, v);
		} catch (Exception e) {
			e.printStackTrace();
			mLayoutLoaded = false;
		}
	}
	
	public static Object getView(int key) {
		return viewMap.get(key);
	}
	
	public static void cleanView() {
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}


}
