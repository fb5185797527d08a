/*
 * Shows the terms dialog in a plain platform Activity, with a callback that records whether
 * HMDialogFragment.isOpen is still set when it runs. The test clicks the terms link and checks the
 * view intent it starts. It then clicks sign-up and checks that the dialog closed and cleared the
 * flag before the callback ran.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sign-up terms dialog, opened from its own layout: links open their pages, sign-up closes and hands on. */
@RunWith(RobolectricTestRunner.class)
public class AccountDetailTermsConditionDialogFragmentTest {

    @Test
    public void termsOpenTheirPageAndSignUpClosesBeforeHandingOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One-element arrays let the lambda store results. Starting at true means the later
        // assertFalse passes only if the callback actually read false.
        final boolean[] dialogOpenAtSignUp = {true};
        final boolean[] signedUp = {false};
        AccountDetailTermsConditionDialogFragment dialog = AccountDetailTermsConditionDialogFragment.getInstance(() -> {
            dialogOpenAtSignUp[0] = HMDialogFragment.isOpen;
            signedUp[0] = true;
        });
        dialog.show(activity.getFragmentManager(), "terms");
        // Runs the show transaction now rather than later, so the dialog's buttons exist before
        // they are clicked.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(HMDialogFragment.isOpen);

        dialog.btnTermsConditions.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(activity.getString(R.string.AccountDetail_lbl_TermsOfUseURL), page.getDataString());

        dialog.btnSignUp.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(signedUp[0]);
        assertFalse(dialogOpenAtSignUp[0]);
        assertFalse(dialog.isAdded());
    }
}
