/*
 * Holds one lookup detail entry filed under a master id. It carries display, print and value
 * texts, a description, a culture, a sequence number and a default flag, plus revision and audit
 * fields. Only getters exist for the instance fields.
 */
package com.obbetia.connect.healthmanager.core.json;

public class LookupDetails {
    boolean IsDefault;
    boolean IsDeleted;
    int LookupDetailsId;
    int LookupMasterId;
    int Revision;
    /**
     * No ordering by Sequence is applied here; any sorting by it is left to whoever reads the
     * entries.
     */
    int Sequence;
    String CreatedBy;
    String CreatedDate;
    String Culture;
    String DeletedBy;
    String DeletedDate;
    String Description;
    String DisplayText;
    String PrintText;
    String UpdatedBy;
    String UpdatedDate;
    String Value;

    /**
     * These hold this class's simple name and the exact names of its DisplayText and Value fields,
     * so renaming the class or either field would put these strings out of step.
     */
    public static String LOOK_UP_DETAILS_CLASSNAME="LookupDetails";
    public static String DISPLAY_TEXT="DisplayText";
    public static String  VALUE="Value";

    public boolean getIsDefault() {
        return IsDefault;
    }

    public String getCreatedBy() {
        return CreatedBy;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getCulture() {
        return Culture;
    }

    public String getDeletedBy() {
        return DeletedBy;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public String getDescription() {
        return Description;
    }

    public String getDisplayText() {
        return DisplayText;
    }

    public String getPrintText() {
        return PrintText;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getValue() {
        return Value;
    }

    public int getLookupDetailsId() {
        return LookupDetailsId;
    }

    public int getLookupMasterId() {
        return LookupMasterId;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public int getRevision() {
        return Revision;
    }

    public int getSequence() {
        return Sequence;
    }

}
