/*
 * Shows a waiting message while a scale is searched for and reports dismissal to an optional
 * callback. The factories differ. The callback variant sets the no-title style and leaves the
 * message null, so the default search string appears. The String variant sets no style and shows
 * the given text, and the no-arg variant passes an empty string. A static isShowing flag shared by
 * all instances is true from view creation until onDismiss.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class SearchingForScaleDialog extends HMDialogFragment {
	private final static String TAG = "SearchingForScaleDialog";
	/**
	 * Shared by every instance, like the flag in the not-found dialog.
	 */
	public static boolean isShowing = false;
	public interface SearchingForScaleDialogInterface {
		void onDismiss(DialogInterface dialogInterface);
	}

	/* Object variables */
	private String txtMsg;
	private SearchingForScaleDialogInterface interfaceOnDismiss;
	/* View objects */
	private HMTextView tvMessage;

	/* This method instantiates the Custom Alert from outside of Fragment */
	public static SearchingForScaleDialog getInstance(SearchingForScaleDialogInterface i) {
		SearchingForScaleDialog dialog = new SearchingForScaleDialog();
		dialog.setStyle(STYLE_NO_TITLE, 0);
		dialog.interfaceOnDismiss = i;
		return dialog;
	}

	/**
	 * No setStyle call here, so this instance keeps DialogFragment's default style.
	 */
	public static SearchingForScaleDialog getInstance(String msg) {

		SearchingForScaleDialog dialog = new SearchingForScaleDialog();
		dialog.interfaceOnDismiss = null;
		dialog.txtMsg = msg;
		return dialog;
	}

	/*This method instantiates the Custom Alert from outside of Fragment */
	public static SearchingForScaleDialog getInstance() {

		// An empty string is not null, so postInitViews writes blank text instead of the default
		// message.
		return getInstance("");
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
							 final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_searchingfor_scaledialog, container, false);
	}

	@Override
	public void onViewCreated(final View arg0, final Bundle arg1) {

		super.onViewCreated(arg0, arg1);
		isShowing = true;
	}

	@Override
	public void initVariables() {

	}

	@Override
	public void initViews(View view) {
		tvMessage = (HMTextView) view.findViewById(R.id.txt_message);
	}

	@Override
	public void addListeners() {

	}

	@Override
	public void postInitViews() {
		// Example: getInstance(callback) leaves txtMsg null and shows
		// DeviceIntegration_SearchingForScale; getInstance("Wait") shows "Wait".
		tvMessage.setText(txtMsg == null ? getResources().getString(R.string.DeviceIntegration_SearchingForScale) : txtMsg);
	}

	@Override
	public void loadData() {

	}

	/* Set message text of the dialog. */
	public void setMessage(String txtMsg) {
		this.txtMsg = txtMsg;
		// Before initViews the text is only stored; a null argument leaves the shown text
		// unchanged.
		if (tvMessage != null && this.txtMsg != null) {
			tvMessage.setText(this.txtMsg);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		try {
			// The callback runs before super.onDismiss; if it throws, super.onDismiss is skipped
			// and the exception is logged, yet isShowing is still cleared.
			if (interfaceOnDismiss != null) {
				interfaceOnDismiss.onDismiss(dialogInterface);
			}
			super.onDismiss(dialogInterface);
		} catch (Exception e) {
			App.error(TAG, "onDismiss", e);
		}
		isShowing = false;
	}

	/**
	 * Replaces any callback set by getInstance; null stops the notification.
	 */
	public void setInterfaceOnDismiss(SearchingForScaleDialogInterface interfaceOnDismiss) {
		this.interfaceOnDismiss = interfaceOnDismiss;
	}
}
