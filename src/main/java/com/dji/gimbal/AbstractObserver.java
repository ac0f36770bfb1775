/*
 * Base class for table-backed screen controllers. The constructor creates a number picker, stores
 * it in the static mNumberPicker and adds it to the shared static mPickerList. Init must run after
 * AssistantProvider has cached the activity_home view, because it looks up the home flipper there.
 * createTable seeds each new table with one row.
 */
package com.dji.gimbal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.ViewFlipper;

import assistant.core.CmdMessenger;
import assistant.core.CoreDispatcher;
import assistant.core.TableCreator;

import com.android.skypedialibrary.SkypediaNumberPicker;

import java.util.ArrayList;

public abstract class AbstractObserver extends TableCreator {

	public static SkypediaNumberPicker mNumberPicker;
	protected static CmdMessenger mCmdMessenger;
	/**
	 * Static and only ever appended to, so it holds every picker built by any subclass instance,
	 * and hidePicker walks all of them.
	 */
	protected static ArrayList<SkypediaNumberPicker> mPickerList = new ArrayList<SkypediaNumberPicker>();
	ViewFlipper mHomeFlipper;

	public AbstractObserver(Context context, String tableName) {
		super(context, tableName);
		mNumberPicker = new SkypediaNumberPicker(context);
		mPickerList.add(mNumberPicker);
	}

	@Override
	public void Init() {
		mCmdMessenger = CoreDispatcher.createMessenger(mContext);
		mHomeFlipper = (ViewFlipper) ((View)AssistantProvider.getView(R.layout.activity_home)).findViewById(R.id.homeFlipper);
	}
	
	protected void setupNumberPicker(View v, int scrollResId, int holderResId, SkypediaNumberPicker.OnAcceptListener listener) {
		ScrollView scroll = (ScrollView) v.findViewById(scrollResId);
		RelativeLayout holder = (RelativeLayout) v.findViewById(holderResId);
		// Uses the static field, so this configures whichever picker the latest constructor
		// created, not necessarily the one from this instance.
		mNumberPicker.setup(scroll, holder);
		mNumberPicker.setOnAcceptListener(listener);

		mNumberPicker.setOnShowListener(new SkypediaNumberPicker.OnShowListener() {
			@Override
			public void OnShown() {
				hidePicker();
			}
		});
	}

	protected static void hidePicker() {
		for (SkypediaNumberPicker picker : mPickerList) {
			picker.Hide();
		}
	}
	
	protected void startAlter(View v){
		Animation shake = AnimationUtils.loadAnimation(mContext.getApplicationContext(), R.anim.alter_shake);
		v.startAnimation(shake);
	}
	
	@Override
	public void createTable(SQLiteDatabase db) {
		super.createTable(db);
		// Empty values with "id" as the null-column hack insert one row whose only value is a NULL
		// id.
		db.insert(mTableName, "id", null);
		Log.d("my-app", mTableName + ":create table");
	}

}
