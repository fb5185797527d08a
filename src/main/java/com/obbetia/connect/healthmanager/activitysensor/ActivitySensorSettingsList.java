/*
 * Shows the two AS80 settings pages, "Activity Settings" and "Sleep Settings", under one section
 * header and opens the matching page when a row is tapped. It uses the same flattening adapter as
 * the device list: the header takes position 0, so the items sit at positions 1 and 2.
 * startSelectedActivity relies on those fixed positions, so the order of items built in
 * getAsSettingsList is tied to which screen each row opens.
 */
package com.obbetia.connect.healthmanager.activitysensor;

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
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.util.BaseActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivitySensorSettingsList extends BaseActivity
{
	private List<String> mSectionList = new ArrayList<String>();
	private List<ListItem> mAsSettingsListItem = new ArrayList<ListItem>();
	private ListAdapter mAsSettingsListAdapter = null;
	private SeparatedListAdapter mSeparatedListAdapter = null;
	private ListView mAsSettingsListView = null;

    private int from = 0;
	private String TAG = ActivitySensorSettingsList.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sensor_settings_listview);
		// The section and item lists must be filled before the adapters are built from them.
		prepereItemList();
		
		mAsSettingsListAdapter = new ListAdapter(ActivitySensorSettingsList.this,	R.layout.list_item_new, mAsSettingsListItem);
		mSeparatedListAdapter = new SeparatedListAdapter(ActivitySensorSettingsList.this);
		
		for (String section : mSectionList) 
		{
			mSeparatedListAdapter.addSection(section, mAsSettingsListAdapter);
		}
		
		mAsSettingsListView = (ListView) findViewById(R.id.list);
		mAsSettingsListView.setAdapter(mSeparatedListAdapter);
		mAsSettingsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long duration)
			{
				Log.d(TAG, "Position: " + position);
				startSelectedActivity(position);
			}
		});
	}
	
	/**
	 * position is the flat list position, with the header at 0: 1 is "Activity Settings" and 2 is
	 * "Sleep Settings". Any other position starts nothing.
	 */
	private void startSelectedActivity(int position)
	{
		if (position == 1)
		{
			Intent intent = new Intent(ActivitySensorSettingsList.this, AS80ActivitySettings.class);
			startActivity(intent);
		} else if (position == 2)
		{
			Intent intent = new Intent(ActivitySensorSettingsList.this, AS80SleepSettings.class);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Replaces the section list with the single title, then fills the items.
	 */
	private void prepereItemList()
	{
		mSectionList = new ArrayList<String>();
		mSectionList.clear();
		mSectionList.add("Activity Sensor Settings");
		getAsSettingsList();
	}
	
	/**
	 * The order of these adds fixes the positions that startSelectedActivity maps to screens, so
	 * reordering them requires changing both places.
	 */
	private void getAsSettingsList()
	{
		mAsSettingsListItem.clear();
		
	    ListItem item = new ListItem();
	    item.text = "Activity Settings";
	    mAsSettingsListItem.add(item);
	    
	    ListItem item1 = new ListItem();
	    item1.text = "Sleep Settings";
	    mAsSettingsListItem.add(item1);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
	}
	@Override
	public void finish()
	{
		super.finish();
	}
	
	private class ListItem
	{
		public String text;
	}
	
	private class ViewHolder
	{
		public TextView txtListItem;
	}
	
	/**
	 * Maps flat positions in the same way as the device list's adapter. With one section of two
	 * items, getCount is 3: 0 is the header, 1 and 2 are items 0 and 1.
	 */
	private class SeparatedListAdapter extends BaseAdapter
	{
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;

		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context)
		{
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter separatedListAdapter)
		{
			headers.add(section);
			sections.put(section, separatedListAdapter);
		}

		/**
		 * Returns [section number, item] for a row, an empty list for a header, and null past the
		 * end.
		 */
		public List<Object> getItem(int position)
		{
			List<Object> objectToReturn = new ArrayList<Object>();
			
			int sectionNo = 0;
			for (Object section : sections.keySet())
			{
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
				{
					return objectToReturn;
				}
				if (position < size)
				{
					objectToReturn.add(sectionNo);
					objectToReturn.add(separatedListAdapter.getItem(position - 1));
					
					return objectToReturn;
				}

				// otherwise jump into next section
				position -= size;
				sectionNo++;
			}
			return null;

		}

		public int getCount()
		{

			// total together all sections, plus one for each section header
			int total = 0;
			for (ListAdapter separatedListAdapter : sections.values())
				total += separatedListAdapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount()
		{

			// assume that headers count for one, then total all section
			// Adapters and count for them too
			int total = 1;
			for (ListAdapter separatedListAdapter : sections.values())
				total += separatedListAdapter.getViewTypeCount();

			return total;
		}

		/**
		 * Type 0 is reserved for headers; row types start at 1 plus the types of earlier sections,
		 * and -1 is returned past the end.
		 */
		@Override
		public int getItemViewType(int position)
		{
			int type = 1;
			for (Object section : sections.keySet())
			{
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type
							+ separatedListAdapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += separatedListAdapter.getViewTypeCount();
			}
			return -1;

		}

		/**
		 * Disabling headers keeps header taps from reaching startSelectedActivity.
		 */
		public boolean isEnabled(int position)
		{
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			int sectionnum = 0;
			for (Object section : this.sections.keySet())
			{
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return separatedListAdapter.getView(sectionnum, position - 1, convertView, parent);

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

	}
	
	/**
	 * Supplies the four-argument getView that SeparatedListAdapter calls, instead of overriding
	 * ArrayAdapter's own getView.
	 */
	private class ListAdapter extends ArrayAdapter<ListItem>
	{
		private List<ListItem> data;
		private LayoutInflater inflater;
		
		public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects)
		{
			super(context, textViewResourceId, objects);
			this.data = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public View getView(int section, int position, View convertView,
			ViewGroup parent)
		{
			ListItem listData = data.get(position);
			// Every call inflates a new row and ignores convertView, so the ViewHolder tag set
			// here is never read back.
			ViewHolder holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.list_item_new, null);
			holder.txtListItem = (TextView)convertView.findViewById(R.id.txtItemTextNew);
			
			convertView.setTag(holder);

			holder.txtListItem.setText(listData.text);

			return convertView;
		}
	}

}
