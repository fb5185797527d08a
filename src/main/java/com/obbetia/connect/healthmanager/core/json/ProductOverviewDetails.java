/*
 * Holds one product overview record as plain mutable state: each field has a matching getter and
 * setter, with no validation, parsing or derived values. Dates, culture and image names stay as
 * raw strings, so any date parsing or image path building must happen in the code that reads them.
 */
package com.obbetia.connect.healthmanager.core.json;

/**
 * POJO class for the  json of Product overview.
 */
public class ProductOverviewDetails {
    /**
     * Fields keep their capitalized spelling and are package-private, so code in this package can
     * read or write them directly without going through the accessors.
     */
    String BigImageName;
    String CreatedBy;
    String CreatedDate;
    String Culture;
    String DeletedDate;
    String DetailDescription;
    /**
     * Numeric fields start at 0 and flags at false, so a record whose value was never set cannot
     * be told apart from one that was set to zero or false.
     */
    int Id;
    boolean IsActive;
    boolean IsDeleted;
    String ProductName;
    int ProductOverviewValue;
    int Revision;
    int Sequence;
    String ShortDescription;
    String SmallImageName;
    String UpdatedBy;
    String UpdatedDate;

    /**
     * String getters return null for any field that was never set, so callers must check before
     * using the value.
     */
    public String getBigImageName() {
        return BigImageName;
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

    public String getDeletedDate() {
        return DeletedDate;
    }

    public String getDetailDescription() {
        return DetailDescription;
    }

    public int getId() {
        return Id;
    }

    public String getProductName() {
        return ProductName;
    }

    public int getProductOverviewValue() {
        return ProductOverviewValue;
    }

    public int getRevision() {
        return Revision;
    }

    public int getSequence() {
        return Sequence;
    }

    public String getShortDescription() {
        return ShortDescription;
    }

    public String getSmallImageName() {
        return SmallImageName;
    }

    public String getUpdatedBy() {
        return UpdatedBy;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    /**
     * The getter takes the field name whole after the is prefix, giving isIsActive rather than
     * isActive; renaming the field or the getter changes this public method name.
     */
    public boolean isIsActive() {
        return IsActive;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    /**
     * Setters store the given reference as is; null is accepted and later returned unchanged by
     * the matching getter.
     */
    public void setBigImageName(String bigImageName) {
        BigImageName = bigImageName;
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

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setDetailDescription(String detailDescription) {
        DetailDescription = detailDescription;
    }

    public void setId(int id) {
        Id = id;
    }

    public void setIsActive(boolean isActive) {
        IsActive = isActive;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setProductOverviewValue(int productOverviewValue) {
        ProductOverviewValue = productOverviewValue;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    public void setSequence(int sequence) {
        Sequence = sequence;
    }

    public void setShortDescription(String shortDescription) {
        ShortDescription = shortDescription;
    }

    public void setSmallImageName(String smallImageName) {
        SmallImageName = smallImageName;
    }

    public void setUpdatedBy(String updatedBy) {
        UpdatedBy = updatedBy;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }
}
