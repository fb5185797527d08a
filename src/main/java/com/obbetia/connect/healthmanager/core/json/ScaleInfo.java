/*
 * Holds one scale-related server record with an id, revision, culture, type, free-text info and
 * audit fields. Only getters are declared, so values can be assigned only by code in this package
 * or by reflection, such as a JSON mapper filling the fields directly.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * Pojo class the holds the value of the server data with respect to scale
 */
public class ScaleInfo {
    String CreatedBy;
    String CreatedDate;
    String Culture;
    String DeletedBy;
    String DeletedDate;
    int Id;
    String Info;
    boolean IsDeleted;
    int Revision;
    String Type;
    String UpdatedBy;
    String UpdatedDate;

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

    public int getId() {
        return Id;
    }

    public String getInfo() {
        return Info;
    }

    /**
     * The getter uses the get prefix for this boolean, so bean-style lookups see a property named
     * isDeleted.
     */
    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public int getRevision() {
        return Revision;
    }

    public String getType() {
        return Type;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }
}
