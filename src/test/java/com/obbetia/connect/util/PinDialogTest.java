package com.obbetia.connect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    /** Delete in an empty box of the old code lock goes back one box; in a filled box the box deletes its digit. */
    @Test
    public void deleteInEmptyBoxMovesBackOneBox() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PinDialog dialog = new PinDialog(activity, new PinDialog.PinDialogListener() {
            public void onOk(Dialog d, String pin) { }
            public void onCancel(Dialog d) { }
        }, false, false);
        dialog.show();
        EditText first = dialog.findViewById(R.id.etPinFirst);
        EditText third = dialog.findViewById(R.id.etPinThird);
        KeyEvent delete = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

        third.setText("");
        third.requestFocus();
        assertTrue(third.dispatchKeyEvent(delete));
        assertEquals(R.id.etPinSecond, dialog.getCurrentFocus().getId());

        first.setText("5");
        first.requestFocus();
        first.dispatchKeyEvent(delete);
        assertEquals("", first.getText().toString());
        assertFalse(dialog.findViewById(R.id.etPinSecond).hasFocus());
    }
}
