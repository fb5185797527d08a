/*
 * Shows a scale-not-found notice with one OK control that dismisses the dialog and then notifies
 * an optional callback. The static isShowing flag is shared by every instance: onViewCreated sets
 * it and onDismiss clears it, so other code can ask whether such a dialog is up without holding a
 * reference to it. The callback is kept only in a field set by getInstance.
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

public class ScaleNotFoundDialog extends HMDialogFragment {
    /**
     * One value for all instances; whichever onViewCreated or onDismiss ran last decides it.
     */
    public static boolean isShowing = false;
    private final String TAG = "ScaleNotFoundDialog";

    public interface ScaleNotFoundDialogInterface {

        void onOkClicked();
    }

    /* View objects */
    private HMTextView btn_scalenotfound_ok;

    /**
     * Null when built through the public constructor; OK then only dismisses.
     */
    private ScaleNotFoundDialogInterface scaleNotFoundDialogInterface;

    /* The default public constructor */
    public ScaleNotFoundDialog() {

    }

    /* This method instantiates the ScaleNotFoundDialog from outside */
    public static ScaleNotFoundDialog getInstance(ScaleNotFoundDialogInterface scaleNotFoundDialogInterface) {

        ScaleNotFoundDialog dialog = new ScaleNotFoundDialog();
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.scaleNotFoundDialogInterface = scaleNotFoundDialogInterface;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.frg_scalenotfound, container, false);

    }

    @Override
    public void onViewCreated(View arg0, Bundle arg1) {

        super.onViewCreated(arg0, arg1);
        // Set once the view exists rather than when show() is called, so the flag stays false
        // until the view is created.
        isShowing = true;
    }

    @Override
    public void addListeners() {

        btn_scalenotfound_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                /* Dismiss this dialog */
                dismiss();
                // The callback runs after dismiss() has been requested.
                if (scaleNotFoundDialogInterface != null) {
                    scaleNotFoundDialogInterface.onOkClicked();
                }
            }
        });

    }

    @Override
    public void initVariables() {

        // do nothing here
    }

    @Override
    public void initViews(View view) {

        btn_scalenotfound_ok = (HMTextView) view.findViewById(R.id.btn_scalenotfound_ok);

    }

    @Override
    public void loadData() {

        // do nothing here
    }

    @Override
    public void postInitViews() {

        // do nothing here
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        // Exceptions from the framework's dismiss handling are logged under TAG instead of being
        // thrown, so the flag below is still cleared.
        try {
            super.onDismiss(dialog);
        } catch (Exception e) {
            App.error(TAG, "onDismiss", e);
        }
        isShowing = false;
    }

}
