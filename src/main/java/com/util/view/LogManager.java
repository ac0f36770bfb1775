package com.util.view;

import android.util.Log;

public class LogManager {
	
	public boolean isLog = true;
	
	/**
	 * Only the five lowercase level names log; any other name logs nothing, and null throws.
	 */
	public void Log(String tag, String methodName, String errorType){
		if(isLog){
			if(errorType.equals("verbose")){
				Log.v(tag,methodName);
			}
			else if(errorType.equals("debug")){
				Log.d(tag, methodName);
			}
			else if(errorType.equals("info")){
				Log.i(tag, methodName);
			}
			else if(errorType.equals("warn")){
				Log.w(tag, methodName);
			}
			else if(errorType.equals("error")){
				Log.e(tag, methodName);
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
