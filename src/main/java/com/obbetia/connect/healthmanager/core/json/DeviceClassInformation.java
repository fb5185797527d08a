/*
 * Plain data holder for one device class record: an id, type, info text, culture, revision, a
 * soft-delete flag and who/when audit strings for creation, update and deletion. Every field has a
 * matching getter and setter that just read or assign it, with no checks or defaults, so unset
 * strings read as null and numbers as 0.
 */
package com.obbetia.connect.healthmanager.core.json;

public class DeviceClassInformation {
    /**
     * All date and user fields are kept as raw strings; nothing here parses or validates them.
     */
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

    /**
     * The boolean accessor puts "is" in front of the field name IsDeleted as it stands, giving
     * isIsDeleted.
     */
    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public void setCreatedBy(String createdBy) {
        CreatedBy = createdBy;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setCulture(String culture) {
        Culture = culture;
    }

    public void setDeletedBy(String deletedBy) {
        DeletedBy = deletedBy;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setInfo(String info) {
        Info = info;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setUpdatedBy(String updatedBy) {
        UpdatedBy = updatedBy;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }
}
