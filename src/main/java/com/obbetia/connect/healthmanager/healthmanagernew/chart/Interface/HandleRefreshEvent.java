/*
 * Callbacks that report whether a refresh is still running, separately for a GL49 connection, and
 * ask for a toast about a device and its class.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.Interface;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

public interface HandleRefreshEvent {

    public void isRefreshComplete(boolean isRefreshing);
    public void isRefreshCompleteOnGL49Connection(boolean isRefreshing);
    public void UpdateToastEvent(int deviceName, Enumeration.DeviceClassesName mDeviceType);
}
