/*
 * Lets the user choose the BF800 scale's weight unit from three rows, the kg, lb and st strings
 * with codes 1, 2 and 4, under one header. onCreate sets the scale's transfer mode, reads the
 * stored unit into currentUnit and builds the rows from it. It then wraps their ListAdapter in a
 * SeparatedListAdapter, which puts a header row before each section. Tapping a row moves the check
 * mark and updates currentUnit. Nothing is sent until the back press, which writes a changed unit
 * to the scale and the saved configuration, while a disconnect event closes the screens without
 * sending.
 */
package com.obbetia.connect.healthmanager.bf800;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.settings.SettingsInfoScreen;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BF800ImperialUnitSelectionList shows the weight units in a sectioned list.
 * This activity show the list of unit selection.
 * This activity show following content.
 *       	1) List of Imperial Unit.
 *       	2) Check selected Unit.
 * 
 * @see     BaseActivity
 */
public class Bf800ImperialUnitSelectionList extends BaseActivity
{
	private static final String TAG = Bf800ImperialUnitSelectionList.class.getSimpleName();
	private Logger log = null;
	private BleApi mBleApi = null;
	
	//SUB CLASS REFERENCE
    private ListAdapter imperialUnitListAdapter = null;
    private SeparatedListAdapter separatedListAdapter = null;
    
    // OTHER OBJECT REFERENCE
    private ArrayList<String> sectionList = null;
    private ArrayList<ImperialUnit> imperialUnitList = null;
    private ListView unitSelectionListView = null;
    private ImageView btnUnitInfo = null;
    /**
     * The chosen unit code, which starts as the stored device unit. It stays 0 if getInstance
     * throws before the read, and then no row starts checked.
     */
    private int currentUnit;
    private DeviceDataHelper deviceDataHelper = null;
    
	/**
	 * This is called when the activity is first created.
	 * 
	 * @param savedInstanceState the saved instance state 
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.activity_bf800_imperial_unit_selection_listview);
    	log = LoggerFactory.getLogger(Bf800ImperialUnitSelectionList.class);   
    	deviceDataHelper = new DeviceDataHelper(this);
    	
    	
    	try {
    		mBleApi = BleApi.getInstance(this.getApplicationContext());
    		// Both this call and the unit read run only when getInstance succeeds.
    		mBleApi.setScaleDataTransferMode(1);
    		// This must be assigned before prepareSectionList, because the initial check marks are
    		// taken from it.
    		currentUnit = Constants.BF800DeviceConfiguration.getDeviceUnit();
    	} catch (BleNotEnableException e) {
			log.error("Ble feature is not enabled : "+e.getMessage());
			e.printStackTrace();
		} catch (BleNotSupportedException e) {
			log.error("Ble feature is not supported : "+e.getMessage());
			e.printStackTrace();
		}	
    	
        // CREATING SECTION LIST 
        prepareSectionList();
        
        //LIST ADAPTER
        imperialUnitListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, imperialUnitList);
        
        //SEPARATED LIST ADAPTER
        separatedListAdapter = new SeparatedListAdapter(this);
        
        // There is only one section, so one header and three unit rows give four list positions.
        for(String listKey:sectionList)
        	separatedListAdapter.addSection(listKey, imperialUnitListAdapter);
        
        //LIST VIEW REFERENCE
        unitSelectionListView = (ListView) findViewById(R.id.list);
        unitSelectionListView.setAdapter(separatedListAdapter);
        
        //#SET LISTVIEW LISTENER
        unitSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) 
			{
				// Position 0 is the section header, so units start at 1
				for(int x=1; x<=imperialUnitList.size(); x++) 
				{
					// Rows sit at positions 1 to 3 after the header. Tapping position 2 checks the
					// lb item at index 1, sets currentUnit to 2 and clears the other two.
					if(position == x) 
					{
						(imperialUnitList.get(x-1)).setChecked(true);
						currentUnit = (imperialUnitList.get(x-1)).getUnit();
					}
					else (imperialUnitList.get(x-1)).setChecked(false);
				}
				imperialUnitListAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged(); 
				// position-1 maps the list position back to the unit index; the header is disabled
				// through isEnabled, so position 0 is not expected here.
				Log.i(TAG, (imperialUnitList.get(position-1)).getUnitName());
			}
		});
        
        
        //BUTTON REFERENCE
        btnUnitInfo = (ImageView) findViewById(R.id.btnUnitInfo);
        btnUnitInfo.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent unitInfoIntent = new Intent(Bf800ImperialUnitSelectionList.this, SettingsInfoScreen.class);
				unitInfoIntent.putExtra("currentCheckpoint", 10);
				startActivity(unitInfoIntent);
			}
		});
    }
    
    /**
     * #UTILS METHOD.
     * This method prepare the section list for list view.
     */
	private void prepareSectionList() 
	{
		sectionList = new ArrayList<String>();
    	sectionList.add(getResources().getString(R.string.BF800ImpirialUnit_lblImppirialUnit));
    	
    	imperialUnitList = getImperialUnitData();
	}

	/**
	 * #UTILS METHOD.
     * This method will trigger when BF800 scale is disconnected.
     */
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected event) 
    {
    	runOnUiThread(new Runnable() 
    	{
			@Override
			public void run() 
			{
				// Closes the user management and selected-scale settings screens, then this one.
				// The unit chosen here is not sent, because only onBackPressed sends it.
				ApplicationMgmt.closeBf800UserManagement();
				ApplicationMgmt.closebf800SelectedScaleSettings();
				finish();
			}
		});		
	}

	/**
     * #UTILS METHOD.
     * This method prepare list of Unit selection.
     * @return ArrayList with Unit data.
     */
    public ArrayList<ImperialUnit> getImperialUnitData() 
    {
    	// An entry is checked when its code equals currentUnit, and with any other value,
    	// including 0, all three start unchecked. The click handler depends on this row order.
    	ArrayList<ImperialUnit> unitData = new ArrayList<ImperialUnit>();
    	ImperialUnit imperialUnit = new ImperialUnit();
    	
    	imperialUnit.setUnitName(getResources().getString(R.string.ImperionUnit_kg));
    	if(currentUnit == 1) 
    		imperialUnit.setChecked(true);
    	else imperialUnit.setChecked(false);
    	imperialUnit.setUnit(1);
    	unitData.add(imperialUnit);
    	
    	imperialUnit = new ImperialUnit();
    	imperialUnit.setUnitName(getResources().getString(R.string.ImperionUnit_lb));
    	if(currentUnit == 2) 
    		imperialUnit.setChecked(true);
    	else imperialUnit.setChecked(false);
    	imperialUnit.setUnit(2);
    	unitData.add(imperialUnit);
    	
    	imperialUnit = new ImperialUnit();
    	imperialUnit.setUnitName(getResources().getString(R.string.ImperionUnit_st));
    	if(currentUnit == 4) 
    		imperialUnit.setChecked(true);
    	else imperialUnit.setChecked(false);
    	imperialUnit.setUnit(4);
    	unitData.add(imperialUnit);
    		
    	return unitData;
    }
    
    /**
     * Class to hold the Unit data.
     */
    private class ImperialUnit
    {
		/**
		 * The code passed to BleApi.setUnit and stored as the device unit.
		 */
		private int unit;
    	private boolean isChecked = false;
    	private String unitName = null;
    	
    	//GETTERS AND SETTERS
    	public String getUnitName() {
			return unitName;
		}
		public void setUnitName(String unitName) {
			this.unitName = unitName;
		}
		public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		public int getUnit() {
			return unit;
		}
		public void setUnit(int unit) {
			this.unit = unit;
		}
    }

    /**
     * Adapter showing the units with a check box.
     */
    private class ListAdapter extends ArrayAdapter<ImperialUnit> 
    {
		/**
		 * This is the same list the activity holds, so check changes made in the click handler
		 * show on the next redraw.
		 */
		private List<ImperialUnit> data = null; 
		private LayoutInflater inflater;
		
		/**
		 * Constructor.
		 * @param context Context
		 * @param textViewResourceId resource id
		 * @param objects List object
		 */
		public ListAdapter(Context context, int textViewResourceId,	List<ImperialUnit> objects) 
		{
			super(context, textViewResourceId, objects);
			data = objects;
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Returns the row view of the unit at the given position within a section.
		 */
		public View getView(int sec, int position, View convertView,ViewGroup parent) 
		{
			// Recycle existingView if passed as parameter.
			ImperialUnit item = data.get(position);
			// This overload is called by SeparatedListAdapter with the position inside the
			// section. The section number it receives is not used.
			View rowView = convertView;
			
			// A recycled view is reused as is. The two row kinds have separate view types, so the
			// recycled view passed in here is a unit row.
			if (rowView == null) 
			{	rowView = inflater.inflate(R.layout.list_item_new_checkbox, null);}
			TextView lblUnitSelection = (TextView) rowView.findViewById(R.id.lblLanguageName);
			CheckBox chkUnitSelection  = (CheckBox) rowView.findViewById(R.id.chkLanguage);
			
			lblUnitSelection.setText(item.getUnitName());
			chkUnitSelection.setChecked(item.isChecked());
			
			return rowView;
		}
	}

    /**
     * The Class SeparatedListAdapter.
     */
	private class SeparatedListAdapter extends BaseAdapter
    {		
		//VARIABLE
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		/**
		 * Header views come from this adapter, indexed by section number in the order the sections
		 * were added.
		 */
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;
		
		/**
		 * Instantiates a new separated list adapter.
		 *
		 * @param context Context
		 */
		public SeparatedListAdapter(Context context) 
		{
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}
		
		/**
		 * Method to add the sections.<br>
		 *  @param section section string
		 * @param adapter ListAdapter object
		 */
		public void addSection(String section, ListAdapter adapter) 
		{
			headers.add(section); 
			// The LinkedHashMap keeps insertion order, so section order matches the header
			// indexes. Adding the same title twice adds a second header but replaces the map
			// entry.
			sections.put(section, adapter);
		}

		/*(non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		public List<Object> getItem(int position) 
		{
			// Returns an empty list for a header, a list of section number and unit for a row, and
			// null past the end. With three units, position 3 is below the section size of 4 and
			// yields section 0 with the st unit. Position 4 drops to 0 after subtracting 4, but
			// the loop then ends and returns null.
			List<Object> objectToReturn = new ArrayList<Object>();
			int sectionNum = 0;
			
			for (Object section : this.sections.keySet()) 
			{
				ListAdapter adapter = sections.get(section);
				
				int size = adapter.getCount() + 1;
				
				if (position == 0) return objectToReturn;
				if (position < size) 
				{
					objectToReturn.add(sectionNum);
					objectToReturn.add(adapter.getItem(position - 1));
					return objectToReturn;
				}
				
				// OTHERWISE JUMP INTO NEXT SECTION
				position -= size;
				sectionNum++;
			}
			
			return null;
		}

		/*(non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		public int getCount() 
		{
			// Each section adds its rows plus one header, so three units give 4.
			int total = 0;
			for (ListAdapter adapter : sections.values()) 
			{total += adapter.getCount() + 1;}
	
			return total;
		}

		/*(non-Javadoc)
		 * @see android.widget.BaseAdapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() 
		{
			// Starts at 1 for the header type, and one ArrayAdapter with a single type makes 2.
			int total = 1;
			for (ListAdapter adapter : sections.values()) 
			{total += adapter.getViewTypeCount();}
			
			return total;
		}

		/*(non-Javadoc)
		 * @see android.widget.BaseAdapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(int position) 
		{
			// Row types are offset by 1 plus the type counts of earlier sections, so any row of
			// the single section gets 1 + 0 = 1. Positions past the end give -1.
			int type = 1;
			
			for (Object section : sections.keySet()) 
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
	
				if (position == 0) return TYPE_SECTION_HEADER;
				if (position < size)	return type	+ adapter.getItemViewType(position - 1);
					
				position -= size;
				type += adapter.getViewTypeCount();
			}
	
			return -1;
		}

		/*(non-Javadoc)
		 * @see android.widget.BaseAdapter#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int position) 
		{return (getItemViewType(position) != TYPE_SECTION_HEADER);}

		/*(non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Walks the sections the same way as getItem: a section's first position draws its
			// header, later positions go to the unit adapter with the offset removed, and
			// positions past the end return null.
			int sectionNum = 0;
			
			for (Object section : this.sections.keySet()) 
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
	
				if (position == 0) return headers.getView(sectionNum, convertView, parent);
				if (position < size) return adapter.getView(sectionNum,	position - 1, convertView,parent);
				
				// OTHERWISE JUMP INTO NEXT SECTION
				position -= size;
				sectionNum++;
			}
			return null;
		}

		/*(non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		public long getItemId(int position) 
		{return position;}
	}
    
    /* (non-Javadoc)
     * @see android.app.Activity#finish()
     */
    public void finish() {
    	// Set after every close, whether by back press or by the disconnect handler.
    	super.finish();
    	Constants.IS_NEW_TASK = true;
	}
    
    @Override
	public void onBackPressed() {
    	// super.onBackPressed calls finish first, so the unit is sent while the activity is
    	// finishing.
    	super.onBackPressed();
    	// Writes only when BleApi exists and the choice differs from the stored unit: stored 1 and
    	// chosen 2 sends 2, while re-choosing 1 sends nothing.
    	if(mBleApi != null && currentUnit != Constants.BF800DeviceConfiguration.getDeviceUnit()) 
    	{
    		mBleApi.setUnit(currentUnit);
			
			//SAVE UNIT TYPE
			Constants.BF800DeviceConfiguration.setDeviceUnit(currentUnit);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
		}
	}
    
    /*(non-Javadoc)
     * @see com.obbetia.connect.util.BaseActivity#onResume()
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// Disconnect events are handled only between onResume and onPause.
    	if(mBleApi != null)
    		mBleApi.registerForNotifications(this);
    }
    
    /*(non-Javadoc)
     * @see com.obbetia.connect.util.BaseActivity#onPause()
     */
    @Override
    protected void onPause() {
    	super.onPause();
    	if(mBleApi != null)
    		mBleApi.unRegisterForNotifications(this);
    }
}
