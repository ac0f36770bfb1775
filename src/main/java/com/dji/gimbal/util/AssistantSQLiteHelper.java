/*
 * Opens the app's SQLite database and collects two sets of helpers: table creators, keyed by table
 * name, and gimbal observers, kept in a list. The constructor only builds these objects.
 * setupObserver must be called separately to run each creator's Init and then each observer's
 * init. When the database is first made, onCreate has every creator build its table and then adds
 * a firmware-status table itself. onUpgrade only asks the creators to create their tables again.
 */
package com.dji.gimbal.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import assistant.core.TableCreator;
import assistant.core.TableDevice;
import assistant.core.TableUser;
import assistant.wkm.commands.FWStatusCommand;

import com.dji.gimbal.CommonObserver;
import com.dji.gimbal.observer.ChannelsObserver;
import com.dji.gimbal.observer.CommonGimbalObserver;
import com.dji.gimbal.observer.EndpointObserver;
import com.dji.gimbal.observer.ExpoObserver;
import com.dji.gimbal.observer.FollowObserver;
import com.dji.gimbal.observer.GimbalObserver;
import com.dji.gimbal.observer.ManualFollowObserver;
import com.dji.gimbal.observer.MoreAutoSleepObserver;
import com.dji.gimbal.observer.MoreBalanceTestObserver;
import com.dji.gimbal.observer.MoreBriefcaseModeObserver;
import com.dji.gimbal.observer.MoreCalibrateCenterObserver;
import com.dji.gimbal.observer.MoreCalibrateSystemObserver;
import com.dji.gimbal.observer.MoreCameraBsaseInvertObserver;
import com.dji.gimbal.observer.MoreDeviceActivationObserver;
import com.dji.gimbal.observer.MoreFastFollowObserver;
import com.dji.gimbal.observer.MoreInformationObserver;
import com.dji.gimbal.observer.MoreMotorKillObserver;
import com.dji.gimbal.observer.MoreRecieverKillObserver;
import com.dji.gimbal.observer.MoreRollKillObserver;
import com.dji.gimbal.observer.MoreSilentEnableObserver;
import com.dji.gimbal.observer.MotorObserver;
import com.dji.gimbal.observer.SettingsObserver;
import com.dji.gimbal.observer.SmoothingObserver;
import com.dji.gimbal.observer.ViewerObserver;
import com.dji.gimbal.observer.WindowObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssistantSQLiteHelper extends SQLiteOpenHelper{
	
	/**
	 * Keyed by each creator's mTableName, so a second creator with the same name replaces the
	 * first. Being a HashMap, its iteration order in setupObserver, onCreate and onUpgrade is not
	 * the order of the appendCreator calls.
	 */
	public HashMap<String, TableCreator > mCreatorMap;
	/**
	 * Keeps append order, so setupObserver initializes observers in the order the constructor adds
	 * them.
	 */
	public List<GimbalObserver> observerList;
	/**
	 * No cursor factory is passed, so the default cursor is used. Creators and observers are only
	 * constructed here; nothing is initialized until setupObserver runs.
	 */
	public AssistantSQLiteHelper(Context context, String name, int version) {
		super(context, name, null, version);
		mCreatorMap = new HashMap<String, TableCreator>();
		observerList = new ArrayList<GimbalObserver>();
		appendCreator(new TableUser(context));
		appendCreator(new TableDevice(context));
		appendCreator(new CommonObserver(context));		
		// If any observer constructor throws, every observer after it is skipped. The trace is
		// printed and the helper is still built, with only the observers appended so far.
		try {
			appendObserver(new MotorObserver(context));
			appendObserver(new EndpointObserver(context));
			appendObserver(new FollowObserver(context));
			appendObserver(new ChannelsObserver(context));
			appendObserver(new WindowObserver(context));
			appendObserver(new ExpoObserver(context));
			appendObserver(new SmoothingObserver(context));
			appendObserver(new SettingsObserver(context));
			appendObserver(new ViewerObserver(context));
			
			appendObserver(new MoreBriefcaseModeObserver(context));
			appendObserver(new MoreMotorKillObserver(context));
			appendObserver(new MoreCalibrateCenterObserver(context));
			appendObserver(new MoreCalibrateSystemObserver(context));
			appendObserver(new MoreInformationObserver(context));
			appendObserver(new MoreRollKillObserver(context));
			appendObserver(new MoreRecieverKillObserver(context));
			appendObserver(new MoreSilentEnableObserver(context));
			
			
			appendObserver(new CommonGimbalObserver(context));
			appendObserver(new ManualFollowObserver(context));
			appendObserver(new MoreAutoSleepObserver(context));
			appendObserver(new MoreCameraBsaseInvertObserver(context));
			appendObserver(new MoreFastFollowObserver(context));
			appendObserver(new MoreBalanceTestObserver(context));
			appendObserver(new MoreDeviceActivationObserver(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void appendCreator(TableCreator creator)
	{
		// Uses the creator's own table name as the key, which is also the name createTable is
		// expected to build.
		mCreatorMap.put(creator.mTableName, creator);
	}
	public void appendObserver(GimbalObserver observer)
	{
		observerList.add(observer);
	}
	/**
	 * All creators are initialized before any observer, so an observer's init runs after every
	 * table creator's Init.
	 */
	public void setupObserver()
	{
		for (TableCreator creator : mCreatorMap.values()) {
			creator.Init();
		}
		for (GimbalObserver observer : observerList) {
			observer.init();
		}
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
		for (TableCreator creator : mCreatorMap.values()) {
			creator.createTable(db);
		}
		// FWStatusCommand stores the gimbal's lock status here; no creator makes this table.
		db.execSQL("create table " + FWStatusCommand.sTableName + "(id integer primary key autoincrement," + FWStatusCommand.KEY_FWStatus + ")");
		Log.d("Assistant", "SQLiteDatabase: onCreate");
	}
	
	@Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
       for (TableCreator creator : mCreatorMap.values()) {
			creator.createTable(db);
		}
    }
}
