/*
 * Builds a title-less screen in code, with two stacked buttons and no layout resource, and sends
 * the user on to login or registration. onCreate creates both buttons and registers the activity
 * itself as their click listener. onClick picks the target by comparing the clicked view with the
 * login button, so any other view leads to registration, and finishes this activity after starting
 * the next one.
 */
package com.obbetia.connect.healthmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.login.LogInScreen;
import com.obbetia.connect.healthmanager.registration.EmailInfoScreen;

/**
 * The old welcome screen: shown by SplashScreen when no user is active and after a log out or a
 * user deletion. The user logs in (LogInScreen) or registers (EmailInfoScreen, then NameInfoScreen ...).
 */
public class WelcomeScreen extends Activity implements View.OnClickListener {

	private Button btnLogin;
	private Button btnRegister;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects a window feature request once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		btnLogin = new Button(this);
		btnLogin.setText(R.string.Common_btn_Login);
		btnLogin.setOnClickListener(this);
		btnRegister = new Button(this);
		btnRegister.setText(R.string.Common_btn_Register);
		btnRegister.setOnClickListener(this);
		layout.addView(btnLogin);
		layout.addView(btnRegister);
		setContentView(layout);
	}

	@Override
	public void onClick(View v) {
		// The next screen comes back here itself (Back/previous), so this one closes.
		Intent intent = new Intent(this, v == btnLogin ? LogInScreen.class : EmailInfoScreen.class);
		startActivity(intent);
		finish();
	}
}
