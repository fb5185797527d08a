/*
 * Callback that HMEditTextBackEvent calls when the Back key is released, passing the field and its
 * text at that moment.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

public interface HMEditTextImeBackListener
{
	public abstract void onImeBack(HMEditTextBackEvent ctrl, String text);
}
