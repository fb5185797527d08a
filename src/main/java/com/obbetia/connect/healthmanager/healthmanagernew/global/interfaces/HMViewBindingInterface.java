package com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces;

import android.view.View;

/**
 * <b>File Description: </b> This is the root interface for UI activities and fragments
 * in HealthManager class.
 */
public interface HMViewBindingInterface {
    /**
     * Initializes the non view variables of the activity or fragment.
     */
    void initVariables();

    /**
     * Gets reference of all the layout view components.
     * <pre>
     * call this method to initialize the view components in the inflated view file so that we can easily refer it and initialize its
     * corresponding listeners if required.
     * </pre>
     */
    void initViews();

    /**
     * Gets reference of all the layout view components
     * <pre>
     * call this method to initialize the view components in the inflated view file so that we can easily refer it and
     * initialize its corresponding listeners if required.
     * </pre>
     *
     * @param view refers the inflated view by the inflater
     */
    void initViews(View view);

    /**
     * all necessary post initialization stuff needs to be initialized using this method
     */
    void postInitViews();

    /**
     * Adds or sets click listener to corresponding views or buttons
     * <pre>
     * call this method to inject the click listeners to the corresponding view instances.
     * </pre>
     */
    void addListeners();

    /**
     * Loads data in activity or fragment if required
     * <pre>
     * call this method to load intermediate data if required.
     * </pre>
     */
    void loadData();
}
