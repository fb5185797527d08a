/*
 * Lets the user pick medications from their stored list. Medications are read from the Medication
 * table, shown under one section header, and marked with checkboxes. Launch extras choose which
 * rows start checked: either a serialized list matched by id, or a semicolon-separated name string
 * matched by exact name. Tapping a row flips its checked flag. Save returns the checked
 * medications under "MEDICATION_DATA" with RESULT_OK. SeparatedListAdapter lays out the header and
 * the rows as one flat list, and MedicationAdapter renders each row.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MedicationInfoList extends BaseActivity {
	/**
	 * Shared with MedicationAdapter. Checked flags are set on these objects, and Save reads them
	 * back from here.
	 */
	private ArrayList<Medication> medicationData = null;
	private ArrayList<String> sectionList = null;

	private MedicationAdapter medicationAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;

	private String medicationName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medication_info_screen);

		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		ListView lstMedication = (ListView) this.findViewById(R.id.medication_list_listview);

		// Must run before the adapter is built, since it fills medicationData.
		prepareSectionList();

		medicationAdapter = new MedicationAdapter(getApplicationContext(),R.layout.medicationinfo_list_item, medicationData);
		separatedListAdapter = new SeparatedListAdapter(this);

		// sectionList holds a single title, so the list has one header followed by every
		// medication.
		for (String section : sectionList) {
			separatedListAdapter.addSection(section, medicationAdapter);
		}

		lstMedication.setAdapter(separatedListAdapter);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		// An orientation extra of 1 locks portrait and 2 locks sensor landscape. Any other value,
		// including 0 when the extra is absent, leaves the orientation as it is.
		int orientation = extras.getInt("orientation");
		if (orientation == 1) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (orientation == 2) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		// Update mode checks each stored medication whose id appears in the passed list, stopping
		// the inner scan at the first match.
		if (extras.getBoolean("isUpdateRecord")) {
			ArrayList<Medication> tempData = (ArrayList<Medication>) extras.getSerializable("MEDICATION_DATA");
			for (Medication medication : medicationData) {
				for (Medication tempMedication : tempData) {
					if (medication.getMedicationId() == tempMedication.getMedicationId()) {
						medication.setChecked(true);
						break;
					}
				}
			}
			medicationAdapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();
		} else {
			medicationName = extras.getString("MedicationName");
			checkAddMedicationExistance();
			medicationAdapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();
		}

		lstMedication.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {

				Log.d("MedicationInfoList", "Position : " + position);
				
				// Position 0 is the section header, so the item index is one less. For example,
				// tapping position 3 toggles medication 2. This holds because there is only one
				// section.
				Medication medication = medicationAdapter.getItem(position-1);
				medication.setChecked(!medication.isChecked());
				medicationAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Save returns the checked medications to the caller.

		switch (item.getItemId()) {
		case R.id.action_save: {

			// Collects the checked medications in list order.
			ArrayList<Medication> tempData = new ArrayList<>();

			for (Medication medication : medicationData) {
				if (medication.isChecked()) {
					tempData.add(medication);
				}

			}

			Intent intent = new Intent();
			intent.putExtra("MEDICATION_DATA", tempData);
			this.setResult(RESULT_OK, intent);
			finish();
			return true;
		}

		default: {
			return super.onOptionsItemSelected(item);
		}
		}
	}

	/**
	 * Flattens titled sections into one list: each section is one header row followed by that
	 * section's items.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public final Map<String, MedicationAdapter> sections = new LinkedHashMap<String, MedicationAdapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, MedicationAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public List<Object> getItem(int position) {
			List<Object> objectToReturn = new ArrayList<>();

			int sectionCount = 0;
			for (Object section : this.sections.keySet()) {
				MedicationAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					return objectToReturn;
				}

				if (position < size) {
					objectToReturn.add(sectionCount);
					objectToReturn.add(adapter.getItem(position - 1));
					return objectToReturn;
				}

				position -= size;
				sectionCount++;
			}
			return null;
		}

		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (MedicationAdapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// assume that headers count as one, then total all sections
			int total = 1;
			for (MedicationAdapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				MedicationAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					return TYPE_SECTION_HEADER;
				}

				if (position < size) {
					return type + adapter.getItemViewType(position - 1);
				}
				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		@Override
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionCount = 0;
			for (Object section : this.sections.keySet()) {
				MedicationAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					return headers.getView(sectionCount, convertView, parent);
				}
				if (position < size) {
					return adapter.getView(sectionCount, position - 1, convertView, parent);
				}

				// otherwise jump into next section
				position -= size;
				sectionCount++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private void prepareSectionList() {

		sectionList = new ArrayList<>();
		sectionList.add(getResources().getString(R.string.title_Medication));
		medicationData = getMedicationData();
	}

	/**
	 * Reads id and name for the current Constants.USER_ID where IsDeleted is 0, and starts every
	 * medication unchecked. An empty result gives an empty list.
	 */
	private ArrayList<Medication> getMedicationData() {
		ArrayList<Medication> data = new ArrayList<Medication>();

		// Access the Database
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		// ACCESS THE MEDICATION TABLE FOR THE LIST OF AVAILABLE Medication
		String[] columns = { "MedicationId", "MedicationName" };
		Cursor cursor = myDb.query("Medication", columns, "UserId=? AND IsDeleted=?", new String[] { Constants.USER_ID + "", "0" }, null, null, null);

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				Medication medication = new Medication();

				medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
				medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
				medication.setChecked(false);

				data.add(medication);
				cursor.moveToNext();
			}
		}
		
		DatabaseManager.getInstance().closeDatabase();
		cursor.close();

		return data;
	}

	/**
	 * Splits the passed names on ';' and checks every medication whose name equals a piece
	 * exactly. For example, "Aspirin;Insulin" checks both rows. An empty string checks nothing.
	 */
	private void checkAddMedicationExistance() {
		Log.i("Status", "Inside AddcheckUserExistance");
		// This is the same list object as medicationData, so checks set here show up in both
		// adapters.
		List<Medication> arlst = medicationAdapter.data;
		
		if (!medicationName.equals("")) {
			String[] splt = medicationName.split(";");
			for (int j = 0; j < splt.length; j++) {
				for (int i = 0; i < arlst.size(); i++) {
					Medication m = arlst.get(i);

					if (m.getMedicationName().equals(splt[j])) {
						Log.i("UserId", "" + splt[j]);
						m.setChecked(true);
					} 
				}
			}
		}
	}



	private class MedicationAdapter extends ArrayAdapter<Medication> {
		private List<Medication> data;
		private LayoutInflater inflater;

		public MedicationAdapter(Context context, int textViewResourceId, List<Medication> objects) {
			super(context, textViewResourceId, objects);
			data = objects;
			// Uses the activity's getSystemService rather than the context passed to the
			// constructor.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The section argument is not used. Views are looked up on every call, and the checkbox
		 * simply mirrors the item's checked flag.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent) {
			Medication item = data.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.medicationinfo_list_item, null);
			}

			TextView lblMedicationName = (TextView) convertView.findViewById(R.id.medication_name_tv);
			CheckBox chkMedication = (CheckBox) convertView.findViewById(R.id.medication_select_chk);
			lblMedicationName.setText(item.getMedicationName());
			chkMedication.setChecked(item.isChecked());
			return convertView;
		}
	}

	@Override
	public void finish() {

		// Sets the shared IS_NEW_TASK flag on every finish, whether the user saved or backed out.
		super.finish();
		Constants.IS_NEW_TASK = true;

	}

}
