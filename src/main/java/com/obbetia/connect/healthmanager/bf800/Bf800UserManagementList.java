/*
 * Shows a one-section menu of scale user-management options and opens the matching screen when a
 * row is tapped. onCreate gets the shared BLE API, builds one header title and two rows, and wraps
 * the row adapter in a sectioned adapter that maps flat list positions to headers or rows. The
 * "From" extra from the launching intent is passed on unchanged to whichever screen is opened.
 * Between onResume and onPause the activity receives BLE notifications, and a disconnect event
 * calls ApplicationMgmt.closebf800SelectedScaleSettings and finishes this screen.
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
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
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

public class Bf800UserManagementList extends BaseActivity {
  private BleApi mBleApi = null;
  private List<String> sectionList = new ArrayList<String>();
  private List<ListItem> userManagementListItem = new ArrayList<ListItem>();

  private ListAdapter userManagementListAdapter = null;
  private SeparatedListAdapter separatedListAdapter = null;
  private ListView userManagementListView = null;
  /**
   * Stays 0 when the intent carries no extras, and is copied into both outgoing intents.
   */
  private int from = 0;
  private String TAG = Bf800UserManagementList.class.getSimpleName();
  private Logger log = LoggerFactory.getLogger(Bf800UserManagementList.class);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_bf800_user_management_listview);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      from = extras.getInt("From");
    }

    // Both BLE exceptions are logged and swallowed. If getInstance throws, mBleApi stays null, so
    // onResume and onPause skip registration and disconnect events never reach this screen, though
    // the menu still works.
    try {
      mBleApi = BleApi.getInstance(getApplicationContext());
      mBleApi.setScaleDataTransferMode(1);
    } catch (BleNotEnableException e) {
      log.error("Ble feature is not enabled : " + e.getMessage());
      e.printStackTrace();
    } catch (BleNotSupportedException e) {
      log.error("Ble feature is not supported : " + e.getMessage());
      e.printStackTrace();
    }

    // Must run before the adapters are built: it fills sectionList and the row list that
    // ListAdapter keeps by reference.
    prepereItemList();
    userManagementListAdapter = new ListAdapter(this, R.layout.list_item_new, userManagementListItem);
    separatedListAdapter = new SeparatedListAdapter(this);
    // Every section gets the same ListAdapter. With the single header here, flat position 0 is the
    // header and positions 1 and 2 are the two rows.
    for (String section : sectionList) {
      separatedListAdapter.addSection(section, userManagementListAdapter);
    }
    userManagementListView = (ListView) findViewById(R.id.list);
    userManagementListView.setAdapter(separatedListAdapter);
    userManagementListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // For a row this is [section number, ListItem]. For example, position 2 gives [0, the
        // user-mapping item].
        List<Object> item = separatedListAdapter.getItem(position);
        // Section headers yield an empty list
        if (item.size() > 0) {
          int section = (Integer) item.get(0);
          ListItem itemContent = (ListItem) item.get(1);
          Log.d(TAG, "Section: " + section + ", Position: " + position + ", Text: " + itemContent.text);
          startSelectedActivity(itemContent.text);
        }
      }
    });
    ApplicationMgmt.setBf800UserManagement(this);
  }

  /**
   * Picks the target by comparing the tapped text with the same string resources used to build the
   * rows. Text matching neither opens nothing. Both targets get mode 0 and the forwarded From
   * value.
   */
  private void startSelectedActivity(String itemContent) {
    if (getResources().getString(R.string.ScaleUserManagement_UserPrefrenece).equals(itemContent)) {
      Intent userSettings = new Intent(this, Bf800UserSettings.class);
      userSettings.putExtra("mode", 0);
      userSettings.putExtra("From", from);
      startActivity(userSettings);
    } else if (getResources().getString(R.string.ScaleUserManagement_UserMapping).equals(itemContent)) {
      Intent userAllocation = new Intent(this, Bf800UserAllocation.class);
      userAllocation.putExtra("mode", 0);
      userAllocation.putExtra("From", from);
      startActivity(userAllocation);
    }
  }

  private void prepereItemList() {
    sectionList = new ArrayList<String>();
    sectionList.clear();
    sectionList.add(getResources().getString(R.string.ScaleUserManagement_Header));
    getUserManagementList();
  }

  /**
   * Clearing first means repeated calls still leave exactly two rows, preferences then mapping, in
   * that order.
   */
  private void getUserManagementList() {
    userManagementListItem.clear();
    ListItem item = new ListItem();
    item.text = getResources().getString(R.string.ScaleUserManagement_UserPrefrenece);
    userManagementListItem.add(item);

    ListItem item1 = new ListItem();
    item1.text = getResources().getString(R.string.ScaleUserManagement_UserMapping);
    userManagementListItem.add(item1);
  }

  /**
   * Registering here and unregistering in onPause limits notifications to the time the activity is
   * in the foreground.
   */
  @Override
  protected void onResume() {
    super.onResume();
    if (mBleApi != null) {
      mBleApi.registerForNotifications(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (mBleApi != null) {
      mBleApi.unRegisterForNotifications(this);
    }
  }

  /**
   * IS_NEW_TASK is set on every finish, including the one triggered by a disconnect.
   */
  @Override
  public void finish() {
    super.finish();
    Constants.IS_NEW_TASK = true;
  }

  /**
   * Otto delivers on the posting thread, so the work is moved to the UI thread before finishing
   * the activity.
   */
  @Subscribe
  public void onDeviceDisconnected(Bf800DeviceDisconnected event) {
    runOnUiThread(new Runnable() {

      @Override
      public void run() {
        ApplicationMgmt.closebf800SelectedScaleSettings();
        finish();
      }
    });
  }

  private class ListItem {
    public String text;
  }

  private class ViewHolder {
    public TextView txtListItem;
  }

  private class ListAdapter extends ArrayAdapter<ListItem> {

    private List<ListItem> data;
    private LayoutInflater inflater;

    public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
      super(context, textViewResourceId, objects);
      data = objects;
      inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * An overload rather than an override of ArrayAdapter.getView; only SeparatedListAdapter calls
     * it. The section argument is unused, and a new row is inflated on every call.
     */
    public View getView(int section, int position, View convertView, ViewGroup parent) {
      ListItem item = data.get(position);

      ViewHolder holder = new ViewHolder();
      convertView = inflater.inflate(R.layout.list_item_new, null);
      holder.txtListItem = (TextView) convertView.findViewById(R.id.txtItemTextNew);
      convertView.setTag(holder);
      holder.txtListItem.setText(item.text);

      return convertView;
    }
  }

  /**
   * Each section takes getCount()+1 flat positions: its header, then its rows. The LinkedHashMap
   * keeps sections in the order they were added, which all position walks rely on.
   */
  private class SeparatedListAdapter extends BaseAdapter {

    public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public SeparatedListAdapter(Context context) {
      headers = new ArrayAdapter<String>(context, R.layout.list_header);
    }

    public void addSection(String section, ListAdapter adapter) {
      headers.add(section);
      sections.put(section, adapter);
    }

    @Override
    public List<Object> getItem(int position) {
      List<Object> objectToReturn = new ArrayList<>();
      int sectionNo = 0;

      for (Object section : sections.keySet()) {
        ListAdapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;

        if (position == 0) {
          return objectToReturn;
        }
        if (position < size) {
          objectToReturn.add(sectionNo);
          objectToReturn.add(adapter.getItem(position - 1));
          return objectToReturn;
        }
        position -= size;
        sectionNo++;
      }
      return null;
    }

    @Override
    public int getCount() {
      int total = 0;
      for (ListAdapter adapter : sections.values()) {
        total += adapter.getCount() + 1;
      }
      return total;
    }

    @Override
    public int getViewTypeCount() {
      // One type for headers plus each section's row types. A plain ArrayAdapter reports 1, so the
      // total here is 2.
      int total = 1;
      for (ListAdapter adapter : sections.values()) {
        total += adapter.getViewTypeCount();
      }
      return total;
    }

    @Override
    public int getItemViewType(int position) {
      // Headers are type 0, and row types are shifted by 1 plus the type counts of earlier
      // sections. Position 1 gives 1 + 0 = 1, and positions past the end give -1.
      int type = 1;
      for (Object section : sections.keySet()) {
        ListAdapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;
        if (position == 0)
          return TYPE_SECTION_HEADER;
        if (position < size)
          return type + adapter.getItemViewType(position - 1);
        position -= size;
        type += adapter.getViewTypeCount();
      }
      return -1;
    }

    @Override
    public boolean isEnabled(int position) {
      // Disabled header rows take no clicks, so onItemClick only sees rows.
      return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      int sectionnum = 0;

      for (Object section : sections.keySet()) {
        ListAdapter adapter = sections.get(section);
        int size = adapter.getCount() + 1;

        if (position == 0) {
          // The header view is taken from the headers adapter at the section's index, because
          // headers were added in the same order as sections.
          return headers.getView(sectionnum, convertView, parent);
        }
        if (position < size) {
          return adapter.getView(sectionnum, position - 1, convertView, parent);
        }
        position -= size;
        sectionnum++;
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      // The id is simply the flat position, headers included.
      return position;
    }
  }
}
