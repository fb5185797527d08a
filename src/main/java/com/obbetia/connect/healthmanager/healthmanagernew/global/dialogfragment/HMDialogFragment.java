/*
 * Base for dialog fragments that runs a fixed setup order once the dialog's view exists and keeps
 * one static flag saying whether such a dialog is showing. The flag is shared by every subclass,
 * so it reflects a dialog of any kind.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces.HMViewBindingInterface;

public abstract class HMDialogFragment extends DialogFragment implements HMViewBindingInterface {

    private static final String TAG = "HMDialogFragment";
    public static boolean isOpen;
    protected String tagName;

    public HMDialogFragment() {
    }

    public HMDialogFragment(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isOpen = true;
        // Hooks run in a fixed order: variables first, then views, listeners, and data loading
        // last.
        initVariables();
        initViews(view);
        postInitViews();
        addListeners();
        loadData();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        isOpen = false;
        try {
            super.onDismiss(dialog);
        } catch (Exception e) {
            // A failing dismiss is logged under the subclass tag, or TAG when none was given,
            // instead of propagating.
            App.error(TextUtils.isEmpty(tagName) ? TAG : tagName, "", e);
        }
    }

    @Override
    public void initViews() {
    }

    public void closeDialog() {
        isOpen = false;
        dismiss();
    }
}
