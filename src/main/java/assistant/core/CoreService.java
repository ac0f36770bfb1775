package assistant.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The core service ("assistant.core.service"): it holds the CoreDispatcher, which takes the
 * CmdMessenger broadcasts of the pages and drives the device link and the cloud account.
 */
public class CoreService extends Service {
	protected static final String TAG = "CoreService";
	protected CoreDispatcher mDispatcher;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		mDispatcher = new CoreDispatcher(this);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
		mDispatcher.unregister();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
