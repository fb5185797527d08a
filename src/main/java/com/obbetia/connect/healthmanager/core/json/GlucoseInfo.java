/*
 * Holds one read-only information entry with a type, a culture and a text body, plus creation,
 * update and deletion audit data. Fields are package-private with only getters, so their values
 * come from code in this package or from reflection-based mapping.
 */
package com.obbetia.connect.healthmanager.core.json;

public class GlucoseInfo {
    String CreatedBy;
    String CreatedDate;
    String Culture;
    String DeletedBy;
    String DeletedDate;
    int Id;
    String Info;
    /**
     * IsDeleted is a boolean here, unlike the String field of the same name in
     * GetValidateUserDetails.
     */
    boolean IsDeleted;
    int Revision;
    String Type;
    String UpdatedBy;
    String UpdatedDate;

    public String getCreatedBy() {
        return this.CreatedBy;
    }

    public String getCreatedDate() {
        return this.CreatedDate;
    }

    public String getCulture() {
        return this.Culture;
    }

    public String getDeletedBy() {
        return this.DeletedBy;
    }

    public String getDeletedDate() {
        return this.DeletedDate;
    }

    public int getId() {
        return this.Id;
    }

    public String getInfo() {
        return this.Info;
    }

    public boolean getIsDeleted() {
        return this.IsDeleted;
    }

    public int getRevision() {
        return this.Revision;
    }

    public String getType() {
        return this.Type;
    }

    public String getUpdatedBy() {
        return this.UpdatedBy;
    }

    public String getUpdatedDate() {
        return this.UpdatedDate;
    }
}
