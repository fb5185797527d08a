/*
 * Forwards the three TextWatcher events of one EditText to a TextWatcherInterface and adds that
 * EditText as the first argument. watchEditText registers the watcher on the field, and
 * setCallback sets the receiver. Both return this, so they can be chained in either order. Events
 * that arrive while no callback is set are dropped.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Text watcher that hands each change on together with the field it was made in, so one callback
 * can serve several fields.
 */
public class HMTextWatcher implements TextWatcher {

    public interface TextWatcherInterface {
        void beforeTextChanged(EditText editText, CharSequence text, int start, int count, int after);

        void onTextChanged(EditText editText, CharSequence text, int start, int before, int count);

        void afterTextChanged(EditText editText, Editable editable);
    }

    /**
     * The field reported with every event; it stays null until watchEditText runs.
     */
    private EditText editText;
    private TextWatcherInterface callback;

    /**
     * From here on the field's listener list holds this watcher, so events start flowing at once,
     * even before a callback is set.
     */
    public HMTextWatcher watchEditText(EditText editText) {
        this.editText = editText;
        editText.addTextChangedListener(this);
        return this;
    }

    public HMTextWatcher setCallback(TextWatcherInterface callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // With no callback every event does nothing, so the watcher can be attached before its
        // receiver exists.
        if (callback != null) {
            callback.beforeTextChanged(editText, s, start, count, after);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (callback != null) {
            callback.onTextChanged(editText, s, start, before, count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (callback != null) {
            callback.afterTextChanged(editText, s);
        }
    }
}
