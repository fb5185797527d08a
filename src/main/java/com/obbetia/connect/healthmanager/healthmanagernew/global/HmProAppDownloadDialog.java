/*
 * Shows a non-cancelable dialog in one of two modes, chosen by an int compared against
 * DialogBehaviour values. The download mode shows extra info views and opens the app's store page.
 * Any other value gives the move-data mode, which hides those views and passes the button press to
 * the listener. Every exit path goes through HmProDialogListener callbacks, each given this
 * dialog, so the listener decides when to dismiss it. The file also defines a KeyListener that
 * reports a backspace in an empty EditText to a BackSpaceListener.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

public class HmProAppDownloadDialog extends Dialog {

    private HMTextView
            hmpro_app_downloader_close = null,
            hmpro_app_downloader_title = null,
            hmpro_app_downloader_info1 = null,
            hmpro_app_downloader_info2 = null,
            hmpro_app_downloader_info3 = null;

    private ImageView iv_note = null;

    private HMButton btn_hmpro_app_download = null;

    private Context context = null;

    public interface TransitionCallback {
        void onOpenCreateAccountScreen();

        void onOpenTransferDataScreen();
    }

    /**
     * Must be non-null: both click handlers and redirectToHmProPlayStore call it without a null
     * check.
     */
    private HmProDialogListener listner = null;

    /**
     * Starts true and is only read through getIsHmProDialogRequiredToShow; nothing in this class
     * assigns it again.
     */
    private boolean isHmProDialogRequiredToShow = true;

    public interface HmProDialogListener {
        void onCancel(Dialog dialog);

        void onMoveDataClicked(Dialog dialog);

        void onInternetUnavailable();
    }

    /**
     * The constructor takes the int value, not the enum, so callers pass e.g.
     * DownloadHmProApp.value (0); any int other than 0, such as 1 or 7, gets the move-data layout.
     */
    public enum DialogBehaviour {
        DownloadHmProApp(0),
        MoveData(1);

        public int value;

        DialogBehaviour(int value) {
            this.value = value;
        }
    }

    public HmProAppDownloadDialog(final int dialogBehaviour, Context context,
                                  HmProDialogListener listener) {
        super(context, R.style.CustomDialogUnknown);

        this.context = context;

        // Must run before the findViewById calls below, which search only the inflated content
        // view.
        setContentView(R.layout.dialog_hmpro_app_download);
        listner = listener;

        hmpro_app_downloader_close = (HMTextView) findViewById(R.id.hmpro_app_downloader_close);
        hmpro_app_downloader_title = (HMTextView) findViewById(R.id.hmpro_app_downloader_title);
        hmpro_app_downloader_info1 = (HMTextView) findViewById(R.id.hmpro_app_downloader_info1);
        hmpro_app_downloader_info2 = (HMTextView) findViewById(R.id.hmpro_app_downloader_info2);
        hmpro_app_downloader_info3 = (HMTextView) findViewById(R.id.hmpro_app_downloader_info3);

        iv_note = (ImageView) findViewById(R.id.iv_note);

        btn_hmpro_app_download = (HMButton) findViewById(R.id.btn_hmpro_app_download);

        if (dialogBehaviour == (DialogBehaviour.DownloadHmProApp.value)) {
            hmpro_app_downloader_info2.setVisibility(View.VISIBLE);
            hmpro_app_downloader_info3.setVisibility(View.VISIBLE);
            iv_note.setVisibility(View.VISIBLE);

            hmpro_app_downloader_title.setText(R.string.hmpropopup_lbl_title);
            hmpro_app_downloader_info1.setText(R.string.hmpropopup_lbl_downloadinfo);
            hmpro_app_downloader_info2.setText(R.string.hmpropopup_successlbl_info2);
            btn_hmpro_app_download.setText(R.string.hmpropopup_btn_download);

        } else {
            // GONE rather than INVISIBLE frees their space, so the wrap_content window shrinks to
            // the remaining views.
            hmpro_app_downloader_info2.setVisibility(View.GONE);
            hmpro_app_downloader_info3.setVisibility(View.GONE);
            iv_note.setVisibility(View.GONE);

            hmpro_app_downloader_title.setText(R.string.hmpro_movedata_popuptitle);
            hmpro_app_downloader_info1.setText(R.string.hmpro_movedata_popupinfo);
            btn_hmpro_app_download.setText(R.string.hmpro_movedata_popupbtn);
        }

        // Back presses and outside touches no longer dismiss the dialog; only the listener
        // callbacks lead to closing it.
        setCancelable(false);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the screen behind the dialog to half strength.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);

        hmpro_app_downloader_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only notifies the listener; the dialog stays open unless the listener dismisses
                // it.
                listner.onCancel(HmProAppDownloadDialog.this);
            }
        });

        btn_hmpro_app_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same captured dialogBehaviour as the layout branch, so the button
                // action always matches the texts shown.
                if (dialogBehaviour == (DialogBehaviour.DownloadHmProApp.value))
                    redirectToHmProPlayStore();
                else
                    listner.onMoveDataClicked(HmProAppDownloadDialog.this);
            }
        });

    }

    // redirect to hmpro playstore app download page module
    private void redirectToHmProPlayStore() {
        // Requires either mobile data or Wi-Fi; with neither, no intent is started.
        if (Utilities.haveMobileDataConnection(context) || Utilities.haveWifi(context)) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.obbetia.healthmanager")));
                // Reached only if the market-scheme intent started, after which the listener can
                // close the dialog.
                listner.onCancel(HmProAppDownloadDialog.this);
            } catch (ActivityNotFoundException anfe) {
                // The market scheme has no handler when no store app is installed, so the same
                // details page is opened as a web URL instead.
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.obbetia.healthmanager")));
                listner.onCancel(HmProAppDownloadDialog.this);
            }
        } else {
            // The dialog stays open here, so the user can retry after the listener reports the
            // missing connection.
            listner.onInternetUnavailable();
        }
    }

    //function to check whether it is required to show hmpro dialog or not
    public boolean getIsHmProDialogRequiredToShow() {
        return isHmProDialogRequiredToShow;
    }

    /*For backspace click event*/
    public interface BackSpaceListener {
        void onBackSpace(View view);
    }

    /**
     * Consumes only a DEL key-down on an empty field, and only when a BackSpaceListener is set;
     * otherwise it returns false so the EditText handles the key normally. The cast means it must
     * be attached only to EditText views.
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
