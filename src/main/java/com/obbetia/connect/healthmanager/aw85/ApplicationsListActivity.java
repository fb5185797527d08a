/*
 * Builds a multiple-choice list of launchable applications and keeps it in step with the list of
 * package names kept in the current user's AW85 settings. onCreate gets that list through
 * getApplications, queries the launcher activities, and checks each row whose package is already
 * listed. Each tap then edits the same list object in place, so this screen itself stores nothing.
 */
package com.obbetia.connect.healthmanager.aw85;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Default Applications" list of NotificationSettingsDetails (unread messages): the installed
 * applications, checked when their notifications are forwarded to the AW85. A tap adds or removes the
 * package in the unread-message applications; NotificationSettingsDetails saves the settings on Back.
 */
public class ApplicationsListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Null when the settings or their unread-message entry are missing; then every row starts
		// unchecked and taps are not recorded anywhere.
		final ArrayList<String> applications = getApplications();
		// packages and labels are parallel lists, so index i in either one matches row i of the
		// adapter.
		final ArrayList<String> packages = new ArrayList<String>();
		ArrayList<String> labels = new ArrayList<String>();
		PackageManager packageManager = getPackageManager();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> apps = packageManager.queryIntentActivities(launcher, 0);
		for (ResolveInfo app : apps) {
			// An application with several launcher activities appears once; the first activity's
			// label is kept and later ones for the same package are skipped.
			if (!packages.contains(app.activityInfo.packageName)) {
				packages.add(app.activityInfo.packageName);
				labels.add(app.loadLabel(packageManager).toString());
			}
		}

		ListView listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, labels));
		// Row i is checked when its package is already selected; the positions match because the
		// adapter was built from labels in the same order.
		for (int i = 0; i < packages.size(); i++) {
			listView.setItemChecked(i, applications != null && applications.contains(packages.get(i)));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (applications == null) {
					return;
				}
				// The ListView has already toggled the row's check state when this runs. Removing
				// first and adding back only when the row is now checked means a tap never adds a
				// second copy: tapping a checked row leaves only the removal.
				applications.remove(packages.get(position));
				if (((ListView) parent).isItemChecked(position)) {
					applications.add(packages.get(position));
				}
			}
		});
		setContentView(listView);
	}

	/** The unread-message applications of the current user's AW85 settings, created when missing. */
	private ArrayList<String> getApplications() {
		// Returns null rather than creating the settings objects, so only a missing applications
		// list is filled in.
		if (Constants.currentUserAsDeviceSettingsForAW85 == null
				|| Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages() == null) {
			return null;
		}
		ASUnreadMessageEmail unreadMessages = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages();
		if (unreadMessages.getApplications() == null) {
			// The empty list is stored into the settings, so taps edit a list that stays there.
			unreadMessages.setApplications(new ArrayList<String>());
		}
		return unreadMessages.getApplications();
	}
}
