/*
 * Holds one Info text with its culture, revision, deletion flag and created, updated and deleted
 * audit fields, exposing only getters. No method here assigns the package-private fields. They
 * keep Java defaults (0, false, null) unless code in the same package or reflection-based
 * deserialization fills them.
 */
package com.obbetia.connect.healthmanager.core.json;

public class BPInfo {

    int Id;
    String Info;
    String Culture;
    int Revision;
    boolean IsDeleted;
    String CreatedDate;
    String CreatedBy;
    String UpdatedDate;
    String UpdatedBy;
    String DeletedDate;
    String DeletedBy;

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

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public int getRevision() {
        return Revision;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

}
