/*
 * Carries one legal text record: its Info body, a Type and a Culture, a revision number, and
 * created, updated and deleted audit fields. It has getters only, so its package-private fields
 * are filled by code that writes them directly.
 */
package com.obbetia.connect.healthmanager.core.json;

public class LegalInformation {

    boolean IsDeleted;
    int Id;
    int Revision;
    String CreatedBy;
    String CreatedDate;
    String Culture;
    String DeletedBy;
    String DeletedDate;
    String GlobalTime;
    String Info;
    String Type;
    String UpdatedBy;
    String UpdatedDate;

    /**
     * Named isIsDeleted because the field itself is called IsDeleted; it returns false when the
     * field was never set.
     */
    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public int getId() {
        return Id;
    }

    public int getRevision() {
        return Revision;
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

    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getInfo() {
        return Info;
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
