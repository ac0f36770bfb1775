/*
 * Wraps android.util.Log behind a switch and routes by level name "verbose", "debug", "info",
 * "warn" or "error"; any other name, or isLog false, logs nothing.
 */
package com.util.view;

import android.util.Log;

public class LogManager {
	
	public boolean isLog = true;
	
	public void Log(String tag, String message, String level){
		if(isLog){
			if(level.equals("verbose")){
				Log.v(tag,message);
			}
			else if(level.equals("debug")){
				Log.d(tag, message);
			}
			else if(level.equals("info")){
				Log.i(tag, message);
			}
			else if(level.equals("warn")){
				Log.w(tag, message);
			}
			else if(level.equals("error")){
				Log.e(tag, message);
			}
		}
	}

	public boolean isLog() {
		return isLog;
	}

	public void setIsLog(boolean isLog) {
		this.isLog = isLog;
	}
}
