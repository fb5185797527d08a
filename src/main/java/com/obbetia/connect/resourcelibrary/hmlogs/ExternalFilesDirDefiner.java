/*
 * A logback property definer that returns the app's external files directory path, found through
 * logback-android's AndroidContextUtil, so the configuration can place its log files there.
 */
package com.obbetia.connect.resourcelibrary.hmlogs;

import ch.qos.logback.core.PropertyDefinerBase;
import ch.qos.logback.core.android.AndroidContextUtil;

/**
 * The app's external files folder (Context.getExternalFilesDir(null)) for assets/logback.xml: the log
 * files are written there, where the feedback mail zips them.
 */
public class ExternalFilesDirDefiner extends PropertyDefinerBase {

    @Override
    public String getPropertyValue() {
        // Computed again each time the property is asked for; nothing is cached here.
        return new AndroidContextUtil().getExternalFilesDirectoryPath();
    }
}
