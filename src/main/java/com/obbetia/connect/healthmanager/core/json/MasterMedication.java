/*
 * Holds one medication entry as read-only data: id, name, revision, a deleted flag, and created,
 * updated and deleted date strings, exposed through getters since no setters exist.
 */
package com.obbetia.connect.healthmanager.core.json;

public class MasterMedication {


    int MedicationId;
    int Revision;
    String CreatedDate;
    String DeletedDate;
    boolean IsDeleted;
    String MedicationName;
    String UpdatedDate;

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }
    public String getMedicationName() {
        return MedicationName;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public int getMedicationId() {
        return MedicationId;
    }

    public int getRevision() {
        return Revision;
    }
}
