/*
 * Groups one user's stored profile values in public mutable fields, all filled at once by the
 * constructor.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model;

import java.util.Date;

public class ExistingUser {

    public int gender;
    public int activityLevel;
    public int height;
    public int userIndex;
    public Date dateOfBirth;
    public String initials;


    /**
     * Argument order, with index first and date of birth second, differs from the field order, so
     * positional callers must follow this signature.
     */
    public ExistingUser(int userIndex, Date dateOfBirth, int gender, int activityLevel, int height, String initials) {
        this.userIndex = userIndex;
        this.dateOfBirth = dateOfBirth;
        this.gender = gender;
        this.activityLevel = activityLevel;
        this.height = height;
        this.initials = initials;
    }
}
