/*
 * Holds one lookup master row: id, name, description, value format, revision and audit fields. It
 * has getters only; none of the package-private fields has a setter.
 */
package com.obbetia.connect.healthmanager.core.json;

public class LookUpMaster {
    /**
     * LookupDetails declares a field with the same name and type.
     */
    int LookupMasterId;
    int Revision;
    String CreatedBy;
    String CreatedDate;
    boolean IsDeleted;
    String DeletedBy;
    String DeletedDate;
    String Description;
    String Name;
    String UpdatedBy;
    String UpdatedDate;
    /**
     * ValueFormat is kept as raw text; nothing here parses or applies it.
     */
    String ValueFormat;

    public String getCreatedBy() {
        return CreatedBy;
    }

    public String getCreatedDate() {
        return CreatedDate;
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

    public String getName() {
        return Name;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getValueFormat() {
        return ValueFormat;
    }

    public boolean getIsDeleted() {
        return IsDeleted;
    }

    public int getLookupMasterId() {
        return LookupMasterId;
    }

    public int getRevision() {
        return Revision;
    }
}
