/*
 * Walks a range of summary indices from a past value up to a present value, and collects reset
 * date/time entries plus a row-over flag set by the caller. The pointer starts at Past,
 * GetSelectSummary advances it, and AllSent reports when it has reached present. With past 2 and
 * present 5, AllSent starts false; three calls return 3, 4 and 5, and AllSent is then true. If
 * Past is already at or above present, AllSent is true before any call.
 */
package com.solviria.ulity;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * It just used to separate the summary data loaded from the watch.
 */
public class SummaryDataSeperator {
    private final static Logger log = LoggerFactory.getLogger(SummaryDataSeperator.class);
    private int Pointer, PresentSummary, PastSummary;
    private ArrayList<HashMap<String, Object>> Data_Date_Time;
    private boolean RowOver = false;

    public SummaryDataSeperator(int present, int Past) {
        Log.d("DebugMessage", "Pointer :" + Past + "  " + present);
        PresentSummary = present;
        PastSummary = Past;
        Pointer = Past;
        Data_Date_Time = new ArrayList<HashMap<String, Object>>();
        RowOver = false;
    }

    /**
     * Each call appends a new map under three fixed keys, with no check for an existing entry, so
     * repeated dates are kept as separate entries in call order.
     */
    public void SaveDateTime(String Date, String Time, int pointer) {
        HashMap<String, Object> DateTime = new HashMap<String, Object>();
        DateTime.put("Data_Reset_Date", Date);
        DateTime.put("Data_Reset_Time", Time);
        DateTime.put("Data_Reset_Minute_Pointer", pointer);
        Data_Date_Time.add(DateTime);
    }

    public boolean AllSent() {
        if (Pointer >= PresentSummary) {
            return true;
        }
        return false;
    }

    public int GetPastNumber() {
        return PastSummary;
    }

    public int GetPresentNumber() {
        return PresentSummary;
    }

    /**
     * Increments before returning, so the first call yields Past + 1 and never Past itself.
     */
    public int GetSelectSummary() {
        Pointer++;
        return Pointer;
    }

    public ArrayList<HashMap<String, Object>> getDataTime() {
        return Data_Date_Time;
    }

    public boolean getRowOver() {
        return RowOver;
    }

    public void setRowOver(boolean Over) {
        RowOver = Over;
    }
}
