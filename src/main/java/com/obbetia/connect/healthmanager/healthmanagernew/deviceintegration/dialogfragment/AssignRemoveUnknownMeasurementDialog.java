/*
 * Shows a dialog pinned to the bottom of a full-screen window for a measurement, headed by a
 * date-time and a weight string, with assign, delete and cancel choices. getInstance stores the
 * callback and both header strings on the new instance. initViews binds the views, postInitViews
 * writes the headers, and addListeners sends all three taps to onClick, which closes the dialog
 * and passes assign or delete on to the callback. These values live only in instance fields, so an
 * instance built through the no-arg constructor has null headers and no callback.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class AssignRemoveUnknownMeasurementDialog extends HMDialogFragment implements
        View.OnClickListener {

    /* View objects */
    private HMTextView tv_datetime_header, tv_scalevalue_header;
    private HMTextView tv_assign, tv_delete;
    private HMButton btnCancel;

    /* Dialog button interface */
    public interface AssignRemoveUnkownMeasurementDialogInterface {

        void onDeleteClicked();

        void onAssignClicked();
    }

    private String headerDateTimeValue;
    private String headerWeightValue;

    /**
     * Receives the user's choice; when null, onClick only closes the dialog.
     */
    private AssignRemoveUnkownMeasurementDialogInterface assignRemoveUnkownMeasurementDialogInterface;

    /*
     * Creates the dialog with its button callback and the header values
     */
    public static AssignRemoveUnknownMeasurementDialog getInstance(AssignRemoveUnkownMeasurementDialogInterface assignRemoveUnkownMeasurementDialogInterface, String headerDateTimeValue, String headerWeightValue) {

        AssignRemoveUnknownMeasurementDialog dialog = new AssignRemoveUnknownMeasurementDialog();
        // Provisional style only; onCreateDialog replaces it before the Dialog is built.
        dialog.setStyle(STYLE_NO_TITLE, 0);
        dialog.assignRemoveUnkownMeasurementDialogInterface = assignRemoveUnkownMeasurementDialogInterface;

        dialog.headerDateTimeValue = headerDateTimeValue;
        dialog.headerWeightValue = headerWeightValue;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Must come before super.onCreateDialog, because DialogFragment builds the Dialog with the
        // theme set here; this swaps the no-title style for a frameless one using
        // CustomDialogUnknown.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialogUnknown);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_layout_assignremove_unknownmeasurement,
                container, false);
    }

    @Override
    public void onViewCreated(View arg0, Bundle arg1) {
        super.onViewCreated(arg0, arg1);

        /* Get window and set its parameters */
        final Window window = getDialog().getWindow();
        // Anchors the window to the bottom and stretches it to the full screen width and height,
        // overriding the size the theme would give.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void postInitViews() {

        // Depends on initViews having bound these views first; before that these fields are null.
        tv_datetime_header.setText(headerDateTimeValue);
        tv_scalevalue_header.setText(headerWeightValue);

    }

    @Override
    public void addListeners() {

        // One listener, this fragment, serves all three views, and onClick tells them apart by
        // view id.
        tv_assign.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

    }

    @Override
    public void initVariables() {

        // do nothing here
    }

    @Override
    public void initViews(View view) {

    	/* TextViews and cancel button */
        tv_datetime_header = (HMTextView) view.findViewById(R.id.tv_datetime_header);
        tv_scalevalue_header = (HMTextView) view.findViewById(R.id.tv_scalevalue_header);

        tv_assign = (HMTextView) view.findViewById(R.id.tv_assign);
        tv_delete = (HMTextView) view.findViewById(R.id.tv_delete);
        btnCancel = (HMButton) view.findViewById(R.id.btnCancel);

    }

    @Override
    public void loadData() {

        // do nothing here
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Assign closes the dialog before notifying, so the callback runs after closing has
            // been requested.
            case R.id.tv_assign:

                closeDialog();
                if (assignRemoveUnkownMeasurementDialogInterface != null) {
                    assignRemoveUnkownMeasurementDialogInterface.onAssignClicked();
                }

                break;

            // Delete notifies first and closes afterwards, the reverse of the assign order.
            case R.id.tv_delete:

                if (assignRemoveUnkownMeasurementDialogInterface != null) {
                    assignRemoveUnkownMeasurementDialogInterface.onDeleteClicked();
                }
                closeDialog();
                break;

            case R.id.btnCancel:

                closeDialog();
                break;

            // Clicks from any other view id are ignored.
            default:
                break;
        }

    }
}
