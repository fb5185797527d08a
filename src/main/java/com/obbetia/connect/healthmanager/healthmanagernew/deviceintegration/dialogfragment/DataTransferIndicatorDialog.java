/*
 * Shows a progress message while data is transferred, reusing the scale search dialog's layout.
 * The text is the DataTransfer_ProgreesMesage string unless setMessage supplied one. setMessage
 * works before the views exist by storing the text for postInitViews, and afterwards by writing it
 * straight into the view.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class DataTransferIndicatorDialog extends HMDialogFragment {

	/**
	 * Null means the default resource string is shown.
	 */
	private String txtMsg;
	private HMTextView dialogMessageTxt;

	/* This method instantiates the Custom Alert from outside of Fragment */
	public static DataTransferIndicatorDialog getInstance() {

		DataTransferIndicatorDialog dialog = new DataTransferIndicatorDialog();
		dialog.setStyle(STYLE_NO_TITLE, 0);

		return dialog;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {

		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		return inflater.inflate(R.layout.frg_searchingfor_scaledialog, container, false);
	}

	@Override
	public void onViewCreated(final View arg0, final Bundle arg1) {

		super.onViewCreated(arg0, arg1);
	}

	@Override
	public void addListeners() {

	}

	@Override
	public void initVariables() {

	}

	@Override
	public void initViews(View view) {
		dialogMessageTxt = (HMTextView) view.findViewById(R.id.txt_message);
	}

	@Override
	public void loadData() {

	}

	@Override
	public void postInitViews() {
		// Example: with no setMessage call the resource string appears; after
		// setMessage("Sending") it shows "Sending".
		dialogMessageTxt.setText(txtMsg == null ? getString(R.string.DataTransfer_ProgreesMesage) : txtMsg);
	}

	/* Set message text of the dialog. */
	public void setMessage(String txtMsg) {

		this.txtMsg = txtMsg;
		// Before initViews the view is null, so the text is only stored; a null argument clears
		// the stored text but leaves the shown text unchanged.
		if (dialogMessageTxt != null && this.txtMsg != null) {
			dialogMessageTxt.setText(this.txtMsg);
		}

	}

}
