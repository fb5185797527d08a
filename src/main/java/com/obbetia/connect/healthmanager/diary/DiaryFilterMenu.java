/*
 * Lets the user choose which measurement categories the diary shows and whether HbA1c mode is on,
 * storing the choice as Gson JSON under the "Filters" key of the default shared preferences.
 * onCreate loads the saved Filters, builds seven category rows from it and binds them through
 * UserAdapter. Row taps toggle a row and record its state in the static previous* fields. Tapping
 * the HbA1c row first copies the rows into filters, then either snapshots them into previous* and
 * turns HbA1c on, or restores filters from previous* and turns it off, rebuilding the rows in both
 * cases. Save maps rows back to filters by label, persists them and closes the screen.
 */
package com.obbetia.connect.healthmanager.diary;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Filters;
import com.obbetia.connect.util.BaseActivity;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DiaryFilterMenu extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
       /**
        * Replaced, not cleared, by every prepareCategoryList() call; an adapter keeps the list it
        * was built with, so each replacement is followed by a new UserAdapter.
        */
       ArrayList<CategoryData> category_list =new ArrayList<CategoryData>();
      private CheckBox filter_check_hb;
      private Button Diary_button_save;
       UserAdapter userAdapter =null;
      private ListView category_listview =null;
	  private View rlhba1c;	   
	  /**
	   * Working copy of the saved settings: rows are rebuilt from it and row states are copied
	   * into it, but it reaches preferences only on save.
	   */
	  Filters filters;
	    /**
	     * Static, so these outlive this activity instance and are shared for the life of the
	     * process. They hold the category selection as it stood when HbA1c was turned on, are kept
	     * current by row taps, and are copied back into filters when HbA1c is turned off.
	     */
	    public static boolean previousActivity,previousScale, previousBloodPressure, previousGlucose, previousMedication, previousPulseOxi, previousSleep;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_filter_menu);
		 Drawable bg = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(bg);
		getActionBar().setTitle("");
	    getActionBar().setDisplayShowHomeEnabled(false);

		
		category_listview =	(ListView )findViewById(R.id.diary_category_list);
		Diary_button_save =	(Button )findViewById(R.id.Diary_button_save);
		rlhba1c =	findViewById(R.id.rlhba1c);
		filter_check_hb  =(CheckBox )(findViewById(R.id.filter_check_hb));
		rlhba1c.setOnClickListener(this);
		Diary_button_save.setOnClickListener(this);
		rlhba1c.setOnClickListener(this);
		
		// filters must be loaded before prepareCategoryList(), which reads every category flag
		// from it.
		filters =getFilterPref(); 
		prepareCategoryList();
		// Set before the adapter is attached, because getView() reads this checkbox to choose the
		// glucose row's layout.
		filter_check_hb.setChecked(filters.ishBA1c());
		category_listview.setItemsCanFocus(false);
		category_listview.setOnItemClickListener(this);
		userAdapter =new UserAdapter(getApplicationContext(), R.layout.diary_filter_category_listitem,
			    R.id.category_name, category_list);	
		category_listview.setAdapter(userAdapter);
	}
	/**
	 * Builds a new seven-row list in fixed order: scale, blood pressure, glucose, activity, sleep,
	 * pulse oximeter, medication. Each row is named by its localized label and ticked from the
	 * matching flag in filters. applyRowsToFilters() reads rows by index, so it depends on this
	 * order.
	 */
	public void  prepareCategoryList(){
		CategoryData category_data =new CategoryData();
		category_list =new ArrayList<CategoryData>();
		 category_data =new CategoryData();
		 category_data.setCategory_name(getString(R.string.DeviceSelection_Lbl_scale));
         category_data.setSelected(filters.isScale());
         category_list.add(category_data);
         category_data =new CategoryData();
        category_data.setCategory_name(getString(R.string.DeviceSelection_Lbl_BP));
         category_data.setSelected(filters.isBloodPressure());
         category_list.add(category_data);
         category_data =new CategoryData();
         category_data.setCategory_name(getString(R.string.DeviceSelection_Lbl_glucose));
         category_data.setSelected(filters.isGlucose());
         category_list.add(category_data);
         category_data =new CategoryData();
         category_data.setCategory_name(getString(R.string.DeviceSelection_Lbl_AS));
         category_data.setSelected(filters.isActivity());
         category_list.add(category_data);
         category_data =new CategoryData();
         category_data.setCategory_name(getString(R.string.TargetSettings_lbl_Sleep));
         category_data.setSelected(filters.isSleep());
         category_list.add(category_data);
         category_data =new CategoryData();
         category_data.setCategory_name(getString(R.string.DeviceSelection_Lbl_PO60));
         category_data.setSelected(filters.isPulseOxi());
         category_list.add(category_data);  
         category_data =new CategoryData();
         category_data.setCategory_name(getString(R.string.title_Medication));
         category_data.setSelected(filters.isMedication());
         category_list.add(category_data);  
         
		}
	/**
	 * Copies the HbA1c flag from the checkbox into the given Filters, so the stored value follows
	 * the checkbox. It then serializes the whole object with Gson and commits it synchronously
	 * under "Filters".
	 */
	public void setFilterPref(Filters filter){
		
		filter.hBA1c =filter_check_hb.isChecked();
        
		Gson gson =new Gson();
		String stringFilter =gson.toJson(filter);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		sp.edit().putString("Filters", stringFilter).commit();

	}
	/**
	 * When the key is absent, the fallback is a fresh Filters with HbA1c off, serialized and
	 * parsed back. The caller therefore gets a Filters object either way, carrying the default
	 * category flags of Filters.
	 */
	public   Filters getFilterPref(){
		
		
		Gson gson =new Gson();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Filters filter =new Filters();
		filter.sethBA1c(false);
		String stringFilter =sp.getString("Filters", gson.toJson(filter));
		return gson.fromJson(stringFilter, Filters.class);
	}

	/**
	 * One diary category row: its label and whether it is ticked. The label is also the key that
	 * onItemClick() and the save branch match, case-insensitively, against the same string
	 * resources.
	 */
	public class CategoryData{
		String category_name;
		boolean isSelected ;
		public String getCategory_name() {
			return category_name;
		}
		public void setCategory_name(String category_name) {
			this.category_name = category_name;
		}
		public boolean isSelected() {
			return isSelected;
		}
		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
		
		
	}
	
	/**
	 * Binds CategoryData rows to views and keeps its own reference to the list passed at
	 * construction.
	 */
	private class UserAdapter  extends ArrayAdapter<CategoryData>{
		 private List<CategoryData> data;
	        private LayoutInflater inflater;
           
			public UserAdapter(Context context, int resource, int textViewResourceId,
					List<CategoryData> objects) {
				super(context, resource, textViewResourceId, objects);
		
				data = objects;
                inflater = LayoutInflater.from(context);
			}
			
		 @Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 CategoryData item = data.get(position);
	
			// A layout is chosen only when a view is inflated; a recycled view keeps the layout it
			// was first inflated with. While the HbA1c checkbox is ticked, a newly inflated
			// glucose row uses cat_orange. Both layouts must contain category_name and
			// filter_check.
			if (convertView == null) {
				if(item.getCategory_name().equalsIgnoreCase(getString(R.string.DeviceSelection_Lbl_glucose))&& filter_check_hb.isChecked()){
					 convertView = inflater.inflate(R.layout.cat_orange, parent, false);
				}else{
			          convertView = inflater.inflate(R.layout.diary_filter_category_listitem, parent, false);
				}				
			}
			// Text and tick are set on every call because a recycled view may have shown another
			// row.
			TextView lblMedicationName= (TextView) convertView.findViewById(R.id.category_name);
			CheckBox chkMedication = (CheckBox) convertView.findViewById(R.id.filter_check);
			lblMedicationName.setText(item.getCategory_name());
			chkMedication.setChecked(item.isSelected());
			return convertView;
		}
	
	
	}

	@Override
	public void onClick(View v) {
		if (v.getId() ==R.id.rlhba1c) {
			// Copied first, so row taps made since the last rebuild survive when the rows are
			// regenerated from filters below.
			applyRowsToFilters();
			// Example: scale and glucose ticked, HbA1c off. A tap snapshots both as true into
			// previous* and turns HbA1c on. If the scale row is then unticked, previousScale
			// becomes false, and a second tap restores scale off and glucose on, with HbA1c off.
			if(filter_check_hb.isChecked()){
				filter_check_hb.setChecked(false);
			     filters.setActivity(previousActivity);
			     filters.setBloodPressure(previousBloodPressure);
			     filters.setScale(previousScale);
			     filters.setSleep(previousSleep);
			     filters.setPulseOxi(previousPulseOxi);
			     filters.setGlucose(previousGlucose);
			     filters.setMedication(previousMedication);
			     // If no category is restored, HbA1c is cleared in filters as well; on save,
			     // setFilterPref() still takes the flag from the checkbox.
			     if(!filters.isActivity()&& !filters.isBloodPressure() && !filters.isGlucose()&& !filters.isMedication()&& !filters.isPulseOxi()&& !filters.isScale()&& !filters.isSleep()){
			    filters.sethBA1c(false);
			     }
			}else{
				// Snapshot taken before turning HbA1c on, so that turning it off can restore this
				// selection.
				setPreviousFilters();
				filter_check_hb.setChecked(true);
				filters.sethBA1c(true);
			}
			
			// Rows are rebuilt from filters, and a new adapter is
			// needed because the list object was replaced.
			prepareCategoryList();
    	  userAdapter =new UserAdapter(getApplicationContext(), R.layout.diary_filter_category_listitem,
			    R.id.category_name, category_list);	
    	  category_listview.setAdapter(userAdapter);
			
		}else if (v.getId() ==R.id.Diary_button_save) {
			// Same object as filters, so the assignments below change the working copy.
			Filters filter =filters;
			String scale=getString(R.string.DeviceSelection_Lbl_scale);
			String bloodPressure=getString(R.string.DeviceSelection_Lbl_BP);
			String glucose=getString(R.string.DeviceSelection_Lbl_glucose);
			String pulseOxi=getString(R.string.DeviceSelection_Lbl_PO60);
			String activity=getString(R.string.DeviceSelection_Lbl_AS);
			String sleep=getString(R.string.TargetSettings_lbl_Sleep);
			String medication =getString(R.string.title_Medication); 
			// Rows are matched by label, not position; a row whose label equals none of the seven
			// strings leaves filter unchanged.
			for (CategoryData cat : category_list) {
              	  if (cat.getCategory_name().equalsIgnoreCase(scale)) {
                         filter.setScale(cat.isSelected());

                     } else if (cat.getCategory_name().equalsIgnoreCase(bloodPressure)) {
                         filter.setBloodPressure(cat.isSelected());

                     } else if (cat.getCategory_name().equalsIgnoreCase(glucose)) {
                         filter.setGlucose(cat.isSelected());

                     } else if (cat.getCategory_name().equalsIgnoreCase(pulseOxi)) {
                         filter.setPulseOxi(cat.isSelected());

                     } else if (cat.getCategory_name().equalsIgnoreCase(activity)) {
                         filter.setActivity(cat.isSelected());

                     } else if (cat.getCategory_name().equalsIgnoreCase(sleep)) {
                         filter.setSleep(cat.isSelected());

                     } else if (cat.getCategory_name().equalsIgnoreCase(medication)) {
                         filter.setMedication(cat.isSelected());

                     }
              	  }
                
            	// Written before finish(); commit() has completed by the time the screen closes.
            	setFilterPref(filter);
            	finish(); 

			
		}
	}

	/**
	 * Snapshots all seven category flags of filters into the static previous* fields; the HbA1c
	 * flag is not included.
	 */
	private void setPreviousFilters() {
		previousActivity=filters.isActivity();
		previousBloodPressure=filters.isBloodPressure();
		previousGlucose=filters.isGlucose();
		previousPulseOxi=filters.isPulseOxi();
		previousScale=filters.isScale();
		previousSleep=filters.isSleep();
		previousMedication=filters.isMedication();
		
	}

	/**
	 * Copies the row states into filters, using the fixed order of prepareCategoryList().
	 */
	private void applyRowsToFilters() {
		// Needs at least seven rows; prepareCategoryList() builds exactly seven.
		filters.setScale(category_list.get(0).isSelected());
		filters.setBloodPressure(category_list.get(1).isSelected());
		filters.setGlucose(category_list.get(2).isSelected());
		filters.setActivity(category_list.get(3).isSelected());
		filters.setSleep(category_list.get(4).isSelected());
		filters.setPulseOxi(category_list.get(5).isSelected());
		filters.setMedication(category_list.get(6).isSelected());
	}

	/**
	 * Toggles the tapped row and records its new state in the matching previous* field, so a later
	 * HbA1c turn-off restores it.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		String scale = getString(R.string.DeviceSelection_Lbl_scale);
		String bloodPressure = getString(R.string.DeviceSelection_Lbl_BP);
		String glucose = getString(R.string.DeviceSelection_Lbl_glucose);
		String pulseOxi = getString(R.string.DeviceSelection_Lbl_PO60);
		String activity = getString(R.string.DeviceSelection_Lbl_AS);
		String sleep = getString(R.string.TargetSettings_lbl_Sleep);
		String medication = getString(R.string.title_Medication);
		// Comes from the current adapter, which holds the same list object as category_list.
		CategoryData cat= userAdapter.getItem(position);
		 if(cat.isSelected()){
			cat.setSelected(false);
		}else {
			cat.setSelected(true); 
		}
         if (cat.getCategory_name().equalsIgnoreCase(glucose)) {
        	 	// Unticking glucose while HbA1c is on, and while filters still has glucose, turns
        	 	// HbA1c off. filters takes the previous* values and the rows are rebuilt from
        	 	// them, so the glucose row ends up showing previousGlucose. filters.isGlucose()
        	 	// reads the working copy, which row taps alone do not change.
        	 	if (!cat.isSelected) {
                      if (filters.isGlucose()&& filter_check_hb.isChecked()) {
                            filter_check_hb.setChecked(false);

                         
            		     filters.setActivity(previousActivity);
            		     filters.setBloodPressure(previousBloodPressure);
            		     filters.setScale(previousScale);
            		     filters.setSleep(previousSleep);
            		     filters.setPulseOxi(previousPulseOxi);
            		     filters.setGlucose(previousGlucose);
            		     filters.setMedication(previousMedication);
            		     prepareCategoryList();
            	    	  userAdapter =new UserAdapter(getApplicationContext(), R.layout.diary_filter_category_listitem,
            			    R.id.category_name, category_list);	
            	    	  category_listview.setAdapter(userAdapter);
                     }
              }else{
            	// Only a glucose tick is recorded here; an untick leaves previousGlucose as it
            	// was.
            	previousGlucose=  cat.isSelected;
            }
                      

             } else if (cat.getCategory_name().equalsIgnoreCase(scale)) {
            	
            	 previousScale=  cat.isSelected;
             } else if (cat.getCategory_name().equalsIgnoreCase(bloodPressure)) {
            	 previousBloodPressure=  cat.isSelected;

             } else if (cat.getCategory_name().equalsIgnoreCase(pulseOxi)) {
            	 previousPulseOxi=  cat.isSelected;
             } else if (cat.getCategory_name().equalsIgnoreCase(activity)) {
            	 previousActivity=  cat.isSelected;
             } else if (cat.getCategory_name().equalsIgnoreCase(sleep)) {
            	 previousSleep=  cat.isSelected;
             } else if (cat.getCategory_name().equalsIgnoreCase(medication)) {
            	 previousMedication=  cat.isSelected;
             }
      // Redraws the rows, including the toggled tick; after a rebuild, userAdapter is already the
      // new adapter.
      userAdapter.notifyDataSetChanged();
	}
	
}
