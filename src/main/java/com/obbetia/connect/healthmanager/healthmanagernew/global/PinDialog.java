/*
 * Collects a four-digit PIN through four one-character numeric boxes, moving focus forward as each
 * box fills and back on backspace in an empty box. When the fourth box gets a digit, TextListener
 * joins the box contents into firstPin, and in confirmation mode into secondPin. It then clears
 * the boxes and calls onOkClicked, which reports the result through PinDialogListener.onOk. In
 * set-up mode (isResume false, isConfirmationNeeded true), the first entry is stored and the label
 * asks for re-entry. The second entry is compared with it, and a mismatch is reported as an empty
 * string. The PIN strings and isFirstTime are dialog fields shared by all four TextListener
 * instances.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global;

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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;

public class PinDialog extends Dialog {

    /**
     * Together with isConfirmationNeeded, this selects the mode: only !isResume &&
     * isConfirmationNeeded asks for the PIN twice.
     */
    private boolean isResume;
    private boolean isConfirmationNeeded;
    /**
     * Set false after the first entry in set-up mode and not set back anywhere in this class, so
     * every later entry is treated as the confirming one.
     */
    private boolean isFirstTime = true;

    /**
     * Both start empty; onOkClicked returns without any callback while firstPin is empty.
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

    public interface PinDialogListener {
        void onOk(Dialog dialog, String alertMessage);

        void onCancel(Dialog dialog);
    }

    public PinDialog(Context context, PinDialogListener listener, final boolean isResume,
                     final boolean isConfirmationNeeded) {

        super(context, R.style.CustomDialog);

        this.isResume = isResume;
        this.isConfirmationNeeded = isConfirmationNeeded;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.code_lock_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        listner = listener;

        btnCancel = (Button) findViewById(R.id.btnCancel);
        tvPasscode = (TextView) findViewById(R.id.tvPasscode);
        tvPasscode.setText(R.string.SecurityPIN_Lbl_Title);

        // One shared filter array; LengthFilter(1) caps each box at a single character, so a digit
        // typed into a full box is rejected.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(1);

        pinFirst = (EditText) findViewById(R.id.etPinFirst);
        pinFirst.setSingleLine(true);
        pinFirst.setFilters(fArray);
        pinFirst.setTextSize(30);
        pinFirst.setGravity(Gravity.CENTER);
        pinFirst.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Masks each entered digit as a password dot.
        pinFirst.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinFirst.addTextChangedListener(new PinDialog.TextListener(pinFirst));
        // No BackSpaceListener is set for the first box, so a backspace there returns false and
        // gets default handling.
        KeyListener fKey = new KeyListener();
        pinFirst.setOnKeyListener(fKey);

        pinSecond = (EditText) findViewById(R.id.etPinSecond);
        pinSecond.setSingleLine(true);
        pinSecond.setFilters(fArray);
        pinSecond.setTextSize(30);
        pinSecond.setGravity(Gravity.CENTER);
        pinSecond.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinSecond.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinSecond.addTextChangedListener(new PinDialog.TextListener(pinSecond));
        KeyListener sKey = new KeyListener();
        // A backspace in the empty second box moves focus back to the first; the third and fourth
        // boxes step back the same way.
        sKey.setBackSpaceListener(new PinDialog.BackSpaceListener() {

            @Override
            public void onBackSpace(View v) {
                pinFirst.requestFocus();
            }
        });
        pinSecond.setOnKeyListener(sKey);

        pinThird = (EditText) findViewById(R.id.etPinThird);
        pinThird.setSingleLine(true);
        pinThird.setFilters(fArray);
        pinThird.setTextSize(30);
        pinThird.setGravity(Gravity.CENTER);
        pinThird.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinThird.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinThird.addTextChangedListener(new PinDialog.TextListener(pinThird));
        KeyListener tKey = new KeyListener();
        tKey.setBackSpaceListener(new PinDialog.BackSpaceListener() {

            @Override
            public void onBackSpace(View v) {
                pinSecond.requestFocus();
            }
        });
        pinThird.setOnKeyListener(tKey);

        pinFourth = (EditText) findViewById(R.id.etPinFourth);
        pinFourth.setSingleLine(true);
        pinFourth.setFilters(fArray);
        pinFourth.setTextSize(30);
        pinFourth.setGravity(Gravity.CENTER);
        pinFourth.setInputType(InputType.TYPE_CLASS_NUMBER);
        pinFourth.setTransformationMethod(PasswordTransformationMethod.getInstance());
        pinFourth.addTextChangedListener(new PinDialog.TextListener(pinFourth));
        KeyListener foKey = new KeyListener();
        foKey.setBackSpaceListener(new PinDialog.BackSpaceListener() {

            @Override
            public void onBackSpace(View v) {
                pinThird.requestFocus();
            }
        });
        pinFourth.setOnKeyListener(foKey);

        // Only the Cancel button or a completed entry leads out of the dialog; back presses and
        // outside touches do not dismiss it.
        setCancelable(false);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fully dims the content behind the PIN prompt.
        lp.dimAmount = 1.0f;
        getWindow().setAttributes(lp);

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the two PIN strings are reset here; the boxes and label are left as they
                // are.
                firstPin = "";
                secondPin = "";
                listner.onCancel(PinDialog.this);
            }
        });
    }

    /**
     * In single-entry mode, secondPin stays "", so after entering 1234 the comparison fails and
     * the final else passes "1234". In set-up mode, 1234 then 1234 returns "1234", while 1234 then
     * 1243 returns "".
     */
    private void onOkClicked() {

        if (firstPin.equals("")) {
            return;
        } else if (firstPin.equals(secondPin)) {
            listner.onOk(this, firstPin);
        } else {
            if (!isResume && isConfirmationNeeded) {
                listner.onOk(this, "");
            } else {
                listner.onOk(this, firstPin);
            }
        }
    }


    /**
     * One instance is attached to each box; textBox identifies which box fired, which decides
     * where focus goes next.
     */
    public class TextListener implements TextWatcher {

        private EditText textBox;

        public TextListener(EditText textView) {
            this.textBox = textView;
        }

        /**
         * The PIN is the concatenation of whatever the boxes hold, so it can be shorter than four
         * digits if an earlier box was left empty.
         */
        public void setFirstPinValue(boolean isNeedToClearFields) {

            firstPin = pinFirst.getText().toString();
            firstPin += pinSecond.getText().toString();
            firstPin += pinThird.getText().toString();
            firstPin += pinFourth.getText().toString();

            if (isNeedToClearFields) {
                pinFirst.setText("");
                pinSecond.setText("");
                pinThird.setText("");
                pinFourth.setText("");
            }
        }

        /**
         * Builds the confirming entry the same way, from the boxes' current text, before they are
         * cleared.
         */
        public void setSecondPinValue() {

            secondPin = pinFirst.getText().toString();
            secondPin += pinSecond.getText().toString();
            secondPin += pinThird.getText().toString();
            secondPin += pinFourth.getText().toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Clearing boxes with setText("") fires this callback with empty text, and this early
            // return stops those calls from moving focus or completing an entry.
            if (s.toString().length() == 0) {
                return;
            }

            // Each filled box hands focus to the next; only a digit in the fourth box completes an
            // entry.
            if (textBox == pinFirst) {
                pinSecond.requestFocus();
            } else if (textBox == pinSecond) {
                pinThird.requestFocus();
            } else if (textBox == pinThird) {
                pinFourth.requestFocus();
            } else if (textBox == pinFourth) {
                if (!isResume && isConfirmationNeeded) {
                    // First pass of set-up mode: store the entry, clear the boxes, and prompt for
                    // the same PIN again without reporting anything yet.
                    if (isFirstTime && !isResume) {
                        setFirstPinValue(true);
                        isFirstTime = !isFirstTime;
                        pinFirst.requestFocus();
                        tvPasscode.setText(R.string.SecurityPIN_Lbl_ReenterPIN);
                    } else {
                        // Second pass: the boxes must be read before they are cleared just below,
                        // or secondPin would be empty.
                        setSecondPinValue();
                        pinFirst.setText("");
                        pinSecond.setText("");
                        pinThird.setText("");
                        pinFourth.setText("");
                        pinFirst.requestFocus();
                        onOkClicked();
                    }
                } else {
                    // Single-entry mode: read without clearing, then clear, refocus and report
                    // right away.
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

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }

    /*For backspace click event*/
    public interface BackSpaceListener {
        void onBackSpace(View view);
    }

    /**
     * Same behaviour as the backspace key listener in the download dialog: it handles only a DEL
     * key-down in an empty EditText that has a BackSpaceListener, and returns true only in that
     * case.
     */
    public class KeyListener implements View.OnKeyListener {

        private BackSpaceListener backSpaceListener = null;

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            EditText edittext = (EditText) v;
            String str = edittext.getText().toString();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (str.length() == 0) {
                        if (backSpaceListener != null) {
                            backSpaceListener.onBackSpace(v);
                            return true;
                        }
                    }
                }
            }
            return false;
        }

        public void setBackSpaceListener(BackSpaceListener listener) {
            this.backSpaceListener = listener;
        }
    }
}
