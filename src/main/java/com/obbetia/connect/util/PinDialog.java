/*
 * Collects a four-digit PIN in a non-cancelable dialog with a fully dimmed background, using four
 * numeric password fields of one character each. TextListener moves focus forward as each digit is
 * typed. On the fourth digit it joins the fields into firstPin, or into secondPin on the
 * confirmation pass, clears them and calls onOkClicked, which reports to PinDialogListener.
 * KeyListener moves focus back when delete is pressed in an empty field. Confirmation mode applies
 * only when isConfirmationNeeded is true and isResume is false: the first entry is stored, the
 * label asks for the PIN again, and the second entry is compared with the first.
 */
package com.obbetia.connect.util;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;

public class PinDialog extends Dialog {

	/**
	 * Becomes false after the first confirmation-mode entry and is never set back, so every later
	 * full entry becomes secondPin and is compared with the original firstPin.
	 */
	private boolean isFirstTime = true;
	private boolean isResume = false;
	/**
	 * Joined contents of the four fields; it can be shorter than four digits if a field was left
	 * empty before the fourth was filled.
	 */
	private String firstPin = "";
	private String secondPin = "";
	private EditText pinFirst = null;
	private EditText pinSecond = null;
	private EditText pinThird = null;
	private EditText pinFourth = null;
	private Button btnCancel = null;
	private TextView tvPasscode = null;
	private PinDialogListener listner = null;
	private boolean isConfirmationNeeded = false;

	public PinDialog(Context context, final PinDialogListener listner,
			boolean isResume, boolean isConfirmationNeeded) {
		super(context, R.style.CustomDialog);
		this.isResume = isResume;
		this.isConfirmationNeeded = isConfirmationNeeded;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.code_lock_dialog);
		this.listner = listner;
		btnCancel = (Button) findViewById(R.id.btnCancel);
		tvPasscode = (TextView) findViewById(R.id.tvPasscode);
		tvPasscode.setText(R.string.SecurityPIN_Lbl_Title);
		// One LengthFilter array is shared by all four fields, limiting each field to a single
		// character.
		InputFilter[] FilterArry = new InputFilter[1];
		FilterArry[0] = new InputFilter.LengthFilter(1);

		
		pinFirst = (EditText) findViewById(R.id.etPinFirst);
		pinFirst.setSingleLine(true);
		pinFirst.setFilters(FilterArry);
		pinFirst.setTextSize(30.0f);
		pinFirst.setGravity(Gravity.CENTER);
		pinFirst.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinFirst.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pinFirst.addTextChangedListener(new TextListener(pinFirst));
		// The first field gets no backspace listener, so delete in an empty first field is not
		// consumed.
		KeyListener listener = new KeyListener();
		pinFirst.setOnKeyListener(listener);

		pinSecond = (EditText) findViewById(R.id.etPinSecond);
		pinSecond.setSingleLine(true);
		pinSecond.setFilters(FilterArry);
		pinSecond.setTextSize(30.0f);
		pinSecond.setGravity(Gravity.CENTER);
		pinSecond.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinSecond
				.setTransformationMethod(PasswordTransformationMethod.getInstance());
		pinSecond.addTextChangedListener(new TextListener(pinSecond));
		KeyListener listenerSecond = new KeyListener();
		listenerSecond.setBackSpaceListener(new BackSpaceListener() {
			public void onBackSpace(View v) {
				pinFirst.requestFocus();

			}
		});
		pinSecond.setOnKeyListener(listenerSecond);

		pinThird = (EditText) findViewById(R.id.etPinThird);
		pinThird.setSingleLine(true);
		pinThird.setFilters(FilterArry);
		pinThird.setTextSize(30.0f);
		pinThird.setGravity(Gravity.CENTER);
		pinThird.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinThird.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		pinThird.addTextChangedListener(new TextListener(pinThird));
		KeyListener listenerThird = new KeyListener();
		listenerThird.setBackSpaceListener(new BackSpaceListener() {
			public void onBackSpace(View v) {
				pinSecond.requestFocus();

			}
		});
		pinThird.setOnKeyListener(listenerThird);

		pinFourth = (EditText) findViewById(R.id.etPinFourth);
		pinFourth.setSingleLine(true);
		pinFourth.setFilters(FilterArry);
		pinFourth.setTextSize(30.0f);
		pinFourth.setGravity(Gravity.CENTER);
		pinFourth.setInputType(InputType.TYPE_CLASS_NUMBER);
		pinFourth.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		pinFourth.addTextChangedListener(new TextListener(pinFourth));
		KeyListener listenerFourth = new KeyListener();
		listenerFourth.setBackSpaceListener(new BackSpaceListener() {
			public void onBackSpace(View v) {
				pinThird.requestFocus();

			}
		});
		pinFourth.setOnKeyListener(listenerFourth);
		setCancelable(false);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1.0 darkens everything behind the dialog completely.
		lp.dimAmount = 1.0f;
		getWindow().setAttributes(lp);

		btnCancel.setOnClickListener(new android.view.View.OnClickListener() {

			// Clears the stored PINs but not the fields or isFirstTime; dismissing the dialog is
			// left to the listener.
			public void onClick(View v) {
				firstPin = "";
				secondPin = "";
				listner.onCancel(PinDialog.this);
			}
		});
	}

	
	/**
	 * Empty firstPin means no callback. For example, in plain mode secondPin stays "", so "1234"
	 * goes to the else branch and is reported as "1234"; in confirmation mode "1234" then "1243"
	 * is reported as "", while "1234" twice is reported as "1234".
	 */
	private void onOkClicked(){
		if (!firstPin.equals("")) {
			if (firstPin.equals(secondPin)) {
				listner.onOk(PinDialog.this, firstPin);
			} else {
				if (!isResume && isConfirmationNeeded) {
					listner.onOk(PinDialog.this, "");
				} else {
					listner.onOk(PinDialog.this, firstPin);
				}
			}
		}
	}
	
	public interface PinDialogListener {
		void onOk(Dialog dialog, String pin);

		void onCancel(Dialog dialog);
	}

	public interface BackSpaceListener {
		void onBackSpace(View v);
	}

	/**
	 * Each instance knows which field it watches, and afterTextChanged compares that field by
	 * reference to decide where focus moves next.
	 */
	public class TextListener implements TextWatcher {
		private EditText textBox = null;

		public TextListener(EditText textBox) {
			this.textBox = textBox;
		}

		/**
		 * With isReenter true the fields are cleared; each setText("") fires afterTextChanged with
		 * empty text, which is ignored.
		 */
		public void setFirstPinValue(boolean isReenter) {
			firstPin = pinFirst.getText().toString();
			firstPin += pinSecond.getText().toString();
			firstPin += pinThird.getText().toString();
			firstPin += pinFourth.getText().toString();

			if (isReenter) {
				pinFirst.setText("");
				pinSecond.setText("");
				pinThird.setText("");
				pinFourth.setText("");
			}
		}

		public void setSecondPinValue() {
			secondPin = pinFirst.getText().toString();
			secondPin += pinSecond.getText().toString();
			secondPin += pinThird.getText().toString();
			secondPin += pinFourth.getText().toString();
		}

		public void afterTextChanged(Editable s) {
			String txt = s.toString();

			// Empty text does nothing, so clearing the fields from inside this method does not
			// start another round.
			if (txt.length() != 0) {
				if (textBox == pinFirst) {
					pinSecond.requestFocus();
				} else if (textBox == pinSecond) {
					pinThird.requestFocus();
				} else if (textBox == pinThird) {
					pinFourth.requestFocus();
				} else if (textBox == pinFourth) {
					
					if (!isResume && isConfirmationNeeded) {
						// First entry is stored, then the PIN is asked again
						if (isFirstTime&& !isResume) {
							setFirstPinValue(true);
							// Always turns true into false here, which sends the next entry to the
							// confirmation branch.
							isFirstTime = !(isFirstTime) ? true : false;
							pinFirst.requestFocus();
							tvPasscode.setText(R.string.SecurityPIN_Lbl_ReenterPIN);
						} else {
							// Second pass: the fields are read into secondPin before they are
							// cleared, because clearing would make them empty.
							setSecondPinValue();
							pinFirst.setText("");
							pinSecond.setText("");
							pinThird.setText("");
							pinFourth.setText("");
							pinFirst.requestFocus();
							onOkClicked();
						}
					} else {
						// Plain or resume mode: one entry is enough, and secondPin keeps its
						// earlier value, usually "".
						setFirstPinValue(false);
						pinFirst.setText("");
						pinSecond.setText("");
						pinThird.setText("");
						pinFourth.setText("");
						pinFirst.requestFocus();
						onOkClicked();
					}
				}
			}

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			//do nothing
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			//do nothing
		}

	}

	public class KeyListener implements View.OnKeyListener {
		private BackSpaceListener backSpaceListener = null;

		/**
		 * Only an ACTION_DOWN of KEYCODE_DEL in an empty field that has a backspace listener moves
		 * focus back and is consumed; every other key returns false, so the field handles it
		 * normally.
		 */
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isConsumed = false;
			String text = ((EditText) v).getText().toString();
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (keyCode == KeyEvent.KEYCODE_DEL) {
					if (text.length() == 0) {
						if (backSpaceListener != null) {
							backSpaceListener.onBackSpace(v);
							isConsumed = true;
						}
					} else {
						isConsumed = false;
					}
				}
			}

			return isConsumed;
		}

		public void setBackSpaceListener(BackSpaceListener backSpaceListener) {
			this.backSpaceListener = backSpaceListener;
		}
	}
}
