/*
 * Shows the AW85 operation guide as HTML-formatted text, and its layout depends on the "From" int
 * extra it was started with. Only when From is FROM_PERSONAL_INFO, or absent, does it show a
 * footer whose Next action opens TabbedActivity and closes earlier AW85 screens. While resumed, it
 * listens for connection broadcasts. On a disconnect, it closes a set of AW85 screens that depends
 * on From, then finishes itself. Every finish sets Constants.IS_NEW_TASK.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

public class AW85OperationGuideActivity extends BaseActivity {
    private String TAG = AW85OperationGuideActivity.class.getSimpleName();
    private RelativeLayout layoutFooterOfOperationGuide;
    private TextView tv_next;
	/**
	 * Origin code 0. It is also the default when the intent has no "From" extra.
	 */
	public static final int FROM_PERSONAL_INFO = 0;
    private int from = FROM_PERSONAL_INFO;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aw85_operation_guide);
		
			Drawable background = this.getResources().getDrawable(R.drawable.navigationbar);

		getActionBar().setBackgroundDrawable(background);

		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
        
		layoutFooterOfOperationGuide = (RelativeLayout) findViewById(R.id.layoutFooterOfOperationGuide);
		
		// From stays at its default if there are no extras or no "From" key.
		Bundle b = getIntent().getExtras();
        if (b != null) {
        	if(b.containsKey("From")){
        		from = b.getInt("From");
        	}
        }
        
        
        TextView tv = (TextView) findViewById(R.id.tvSearchForSmartPhone);
        
        String text = getResources().getString(R.string.AW85_operation_guide_text1);
        
        tv.setText(Html.fromHtml(text));
		// The footer is visible only for FROM_PERSONAL_INFO. The 5, 6 and other branches all hide
		// it.
		if(from == FROM_PERSONAL_INFO){
			layoutFooterOfOperationGuide.setVisibility(View.VISIBLE);
		}else if(from == 5){
			layoutFooterOfOperationGuide.setVisibility(View.GONE);
		}else if(from == 6){
			layoutFooterOfOperationGuide.setVisibility(View.GONE);
		}else{
			layoutFooterOfOperationGuide.setVisibility(View.GONE);
		}
		tv_next = (TextView) findViewById(R.id.tv_next);
		tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The footer can only be tapped when it is visible, and this check repeats the
				// FROM_PERSONAL_INFO condition that makes it visible.
				if(from == FROM_PERSONAL_INFO){
					Intent tabbedActivity = new Intent(AW85OperationGuideActivity.this,TabbedActivity.class);
					// TabbedActivity is opened with From = 3. The AW85 settings and device info
					// screens are then closed through ApplicationMgmt before this screen finishes.
					tabbedActivity.putExtra("From", 3);
					startActivity(tabbedActivity);				
					ApplicationMgmt.closeAW85ActivitySettings();
					ApplicationMgmt.closeDeviceInfoScreenActivity();
					finish();
				}
			}
		});
	}
	
    @Override
    protected void onPause() {
        super.onPause();
        BroadcastUnRegister();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BroadcastRegister();
    }

    @Override
    public void finish() {

        super.finish();
            // Runs after super.finish on every path out of this screen, including the Next tap and
            // a disconnect.
            Constants.IS_NEW_TASK = true;

    }
    /*-----------Manage Broadcast Receiver of Services --------------*/
    private void BroadcastRegister() {
        registerReceiver(mGattUpdateReceiver, Utility.makeGattUpdateIntentFilter());
	}

    private void BroadcastUnRegister() {
        unregisterReceiver(mGattUpdateReceiver);
    }

    /** Receive notification for connection states */
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            final String action = intent.getAction();
            Log.d(TAG, "onReceive : " + action);

            if ("com.lat.analog.watch.paired".equals(action)) {


            } else if ("com.lat.analog.current.data".equals(action)) {

            } else if ("com.lat.analog.connection.status".equals(action)) {
                // A missing Connection_Status extra reads as false and is treated as a disconnect.
                boolean status = intent.getBooleanExtra("Connection_Status", false);
                Log.d(TAG, "Connection Status : " + status);

                closeScreenAfterDisconnect(status);


            } else if ("com.lat.analog.watch.connecting".equals(action)) {

            } else if ("com.lat.analog.watch.data.ready".equals(action)) {

            } else if ("com.lat.analog.watch.battery.level".equals(action)) {

            }

        }
    };
    /*-----------Manage Broadcast Receiver of Services --------------*/

    private void closeScreenAfterDisconnect(boolean status){
        if(!status){
        	//close the watch screens after disconnect; coming from personal info opens the home page
        	if(from == FROM_PERSONAL_INFO){
        		Intent tabbedActivity = new Intent(AW85OperationGuideActivity.this,TabbedActivity.class);
				tabbedActivity.putExtra("From", 3);
				startActivity(tabbedActivity);				
				ApplicationMgmt.closeAW85ActivitySettings();
				ApplicationMgmt.closeDeviceInfoScreenActivity();
        	}else{
        		// From any origin other than personal info, four screens are closed: notification
        		// settings, settings, device info and remove device. No new screen is opened.
        		ApplicationMgmt.closeAW85ActivityNotificationSettings();
        		ApplicationMgmt.closeAW85ActivitySettings();
        		ApplicationMgmt.closeDeviceInfoScreenActivity();
        		ApplicationMgmt.closeAW85RemoveDeviceActivity();
        	}
        	// This screen finishes on both branches, but only when status is false.
        	finish();
        }
    }
    
}
