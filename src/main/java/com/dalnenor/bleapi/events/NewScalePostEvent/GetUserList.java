package com.dalnenor.bleapi.events.NewScalePostEvent;

import java.util.ArrayList;

public class GetUserList {

    /**
     * Both flags start as false, but the constructor always overwrites them.
     */
    public boolean isUserExitOnScale=false,isAppUser=false;
    public ArrayList<byte[]> userArrayList;
    /**
     * Constructor
     *
     * @param userExit     has user value
     * @param userArrayList user array list
     */
    public GetUserList(boolean userExit,ArrayList<byte[]> userArrayList,boolean isAppUser) {
        this.userArrayList = userArrayList;
        this.isUserExitOnScale = userExit;
        this.isAppUser = isAppUser;
    }

    /**
     * Get method for user array list
     *
     * @return userArrayList
     */
    public ArrayList<byte[]> getUserArrayList() {
        return userArrayList;
    }

    /**
     * Check is user available on scale or not
     *
     * @return
     */
    public boolean isUserExitOnScale() {
        return isUserExitOnScale;
    }

    /**
     * Set method for user array list
     *
     * @param userArrayList
     */
    public void setUserArrayList(ArrayList<byte[]> userArrayList) {
        this.userArrayList = userArrayList;
    }

    /**
     * Set method for user exit on scale
     *
     * @param userExistOnScale
     */
    public void setUserExitOnScale(boolean userExistOnScale) {
        this.isUserExitOnScale = userExistOnScale;
    }

    public boolean isAppUser() {
        return isAppUser;
    }
}
