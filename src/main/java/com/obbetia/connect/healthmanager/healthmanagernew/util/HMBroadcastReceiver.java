/*
 * Abstract BroadcastReceiver with an isRegister flag that callers set and read to track whether it
 * is registered.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.BroadcastReceiver;

public abstract class HMBroadcastReceiver extends BroadcastReceiver {

	private boolean isRegister;
	public boolean isRegister() {
		return isRegister;
	}
	public void setRegister(boolean isRegister) {
		this.isRegister = isRegister;
	}

}
