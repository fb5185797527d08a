/*
 * Holds static references to open activities, one slot per screen, so that code elsewhere can
 * finish those screens later. Each slot has a setter, and most have a close method; some also have
 * a reset method. A setter overwrites the slot without touching the activity that was there. A
 * close method calls finish on the held activity and then clears the slot. A reset method clears
 * the slot without finishing anything. The slots are shared across the whole process, and a close
 * only has an effect after a matching setter has stored a non-null activity.
 */
package com.obbetia.connect.healthmanager.Application;

import android.app.Activity;

/***
 * Keeps references to open activities so that they can be closed or reset from elsewhere.
 */
public class ApplicationMgmt {

    /**
     * Static slots keep their activity referenced until a close or reset method clears them or a
     * setter replaces them.
     */
    private static Activity overview = null;

    private static Activity productOverviewCategoryList = null;
    private static Activity productOverviewDetail = null;
    private static Activity productOverviewList = null;

    private static Activity tabbedActivity = null;
    private static Activity deviceInfoScreen = null;

    // BF800 Device Screens
    private static Activity bf800PairingScaleSelection = null;
    private static Activity bf800SelectedScaleSettings = null;
    private static Activity bf800UserSettings = null;
    private static Activity bf800UserAllocation = null;
    private static Activity bf800UserManagement = null;

    // AS80 Device Screens
    private static Activity as80ActivitySettings = null;

    // AW85 Device Screens
    private static Activity aw85PairingActivity = null;
    private static Activity aw85ActivitySettings = null;
    private static Activity aw85ActivityNotificationSettings = null;
    private static Activity aw85RemoveDeviceActivity = null;

    /**
     * Finishes the activity before clearing the slot, so a second call finds null and does
     * nothing.
     */
    public static void closeOverview(){
        if(null != overview) {
            overview.finish();
            overview = null;
        }
    }

    /**
     * Only drops the reference; the activity is not finished and keeps its own lifecycle, and a
     * later closeOverview does nothing until setOverview is called again.
     */
    public static void resetOverview(){
        if(null != overview) {
            overview = null;
        }
    }
    
    /**
     * Replaces any earlier reference without finishing it; passing null empties the slot just as
     * resetOverview does.
     */
    public static void setOverview(Activity overviewActivity){
        overview = overviewActivity;
    }
    
    public static void setProductOverviewCategoryList(Activity activity){
        productOverviewCategoryList = activity;
    }

    public static void setProductOverviewDetail(Activity activity){
        productOverviewDetail = activity;
    }

    /**
     * Same pattern as closeOverview: finish first, then null, so repeated calls after the first
     * are no-ops.
     */
    public static void closeProductOverviewCategoryList(){
        if(null != productOverviewCategoryList) {
            productOverviewCategoryList.finish();
            productOverviewCategoryList = null;
        }
    }

    public static void closeProductOverviewDetail(){
        if(null != productOverviewDetail) {
            productOverviewDetail.finish();
            productOverviewDetail = null;
        }
    }
    
    public static void setProductOverviewList(Activity activity){
        productOverviewList = activity;
    }

    public static void closeProductOverviewList(){
        if(null != productOverviewList) {
            productOverviewList.finish();
            productOverviewList = null;
        }
    }

    /**
     * Clears the slot without calling finish, so closeProductOverviewDetail afterwards has nothing
     * to close.
     */
    public static void resetProductOverviewDetail(){
        if(null != productOverviewDetail){
            productOverviewDetail = null;
        }
    }

    public static void resetProductOverviewCategoryList(){
        if(null != productOverviewCategoryList){
            productOverviewCategoryList = null;
        }
    }

    public static void resetProductOverviewList(){
        if(null != productOverviewList){
            productOverviewList = null;
        }
    }

    /**
     * The tabbed, device info and device-specific slots below have setters and close methods but
     * no reset methods, so each is cleared only by its close method or by passing null to its
     * setter.
     */
    public static void setTabbedActivity(Activity activity){
        tabbedActivity = activity;
    }

    public static void closeTabbedActivity(){
        if(null != tabbedActivity) {
            tabbedActivity.finish();
            tabbedActivity = null;
        }
    }

    public static void setDeviceInfoScreenActivity(Activity activity){
        deviceInfoScreen = activity;
    }

    public static void closeDeviceInfoScreenActivity(){
        if(null != deviceInfoScreen) {
            deviceInfoScreen.finish();
            deviceInfoScreen = null;
        }
    }

    /**
     * Paired with closeBf800PairingSelectionActivity, which finishes whatever this stored.
     */
    public static void setBf800PairingSelcetionActivity(Activity pairingScreen) {
        bf800PairingScaleSelection = pairingScreen;
    }

    public static void closeBf800PairingSelectionActivity(){
        if(null != bf800PairingScaleSelection) {
            bf800PairingScaleSelection.finish();
            bf800PairingScaleSelection = null;
        }
    }

    public static void setBf800SelectedScaleSettings(Activity settingsScreen) {
        bf800SelectedScaleSettings = settingsScreen;
    }

    /**
     * Works the same way as the other close methods even though its name starts in lowercase.
     */
    public static void closebf800SelectedScaleSettings(){
        if(null != bf800SelectedScaleSettings) {
            bf800SelectedScaleSettings.finish();
            bf800SelectedScaleSettings = null;
        }
    }

    public static void setBf800UserSettings(Activity userSettings) {
        bf800UserSettings = userSettings;
    }

    public static void closeBf800UserSettings(){
        if(null != bf800UserSettings) {
            bf800UserSettings.finish();
            bf800UserSettings = null;
        }
    }

    public static void setBf800UserAllocation(Activity userAllocation) {
        bf800UserAllocation = userAllocation;
    }

    public static void closeBf800UserAllocation(){
        if(null != bf800UserAllocation) {
            bf800UserAllocation.finish();
            bf800UserAllocation = null;
        }
    }

    public static void setBf800UserManagement(Activity userManagement) {
        bf800UserManagement = userManagement;
    }

    public static void closeBf800UserManagement(){
        if(null != bf800UserManagement) {
            bf800UserManagement.finish();
            bf800UserManagement = null;
        }
    }

    public static void setAS80ActivitySettings(Activity activitySettings) {
        as80ActivitySettings = activitySettings;
    }

    public static void closeAS80ActivitySettings(){
        if(null != as80ActivitySettings) {
            as80ActivitySettings.finish();
            as80ActivitySettings = null;
        }
    }

    public static void setAW85PairingActivity(Activity pairingActivity) {
        aw85PairingActivity = pairingActivity;
    }

    public static void closeAW85PairingActivity(){
        if(null != aw85PairingActivity) {
            aw85PairingActivity.finish();
            aw85PairingActivity = null;
        }
    }

    public static void setAW85ActivitySettings(Activity settingsActivity) {
        aw85ActivitySettings = settingsActivity;
    }

    public static void closeAW85ActivitySettings(){
        if(null != aw85ActivitySettings) {
            aw85ActivitySettings.finish();
            aw85ActivitySettings = null;
        }
    }

    public static void setAW85ActivityNotificationSettings(Activity notificationActivity) {
        aw85ActivityNotificationSettings = notificationActivity;
    }

    public static void closeAW85ActivityNotificationSettings(){
        if(null != aw85ActivityNotificationSettings) {
            aw85ActivityNotificationSettings.finish();
            aw85ActivityNotificationSettings = null;
        }
    }

    /**
     * The parameter has the same name as the field, so the assignment qualifies the field with the
     * class name; without it the parameter would be assigned to itself.
     */
    public static void setAW85RemoveDeviceActivity(Activity aw85RemoveDeviceActivity) {
        ApplicationMgmt.aw85RemoveDeviceActivity = aw85RemoveDeviceActivity;
    }

    /**
     * No parameter shadows the field here, so the plain name refers to the static slot.
     */
    public static void closeAW85RemoveDeviceActivity(){
        if(null != aw85RemoveDeviceActivity) {
            aw85RemoveDeviceActivity.finish();
            aw85RemoveDeviceActivity = null;
        }
    }
}
