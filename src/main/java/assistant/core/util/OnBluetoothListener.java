/*
 * Callback interface with one no-argument method, onSignInSucceeded.
 */
package assistant.core.util;

public interface OnBluetoothListener {
	
	public void onSignInSucceeded();
	
}
