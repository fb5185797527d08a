package com.obbetia.connect.healthmanager.core.json;

/**
 * JSON parser for Product OverView 
 *        
 */
public class ProductOverview 
{
    /**
     * Strings stay null until set. CreatedBy and UpdatedBy are Strings here.
     */
    String CreatedBy, CreatedDate, Culture,DeletedDate, ImageName, ProductCategoryName,
            UpdatedBy, UpdatedDate;
    
    /**
     * Reads as false until set.
     */
    boolean IsDeleted;
    
    /**
     * Unset ints read as 0. Sequence has no range check in this class.
     */
    int ProductOverviewId, ProductOverviewValue,Revision, Sequence;

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return CreatedBy;
    }

    /**
     * @return the createdDate
     */
    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * @return the culture
     */
    public String getCulture() {
        return Culture;
    }

    /**
     * @return the deletedDate
     */
    public String getDeletedDate() {
        return DeletedDate;
    }

    /**
     * @return the imageName
     */
    public String getImageName() {
        return ImageName;
    }

    /**
     * @return the productCategoryName
     */
    public String getProductCategoryName() {
        return ProductCategoryName;
    }

    /**
     * @return the productOverviewId
     */
    public int getProductOverviewId() {
        return ProductOverviewId;
    }

    /**
     * @return the productOverviewValue
     */
    public int getProductOverviewValue() {
        return ProductOverviewValue;
    }

    /**
     * @return the revision
     */
    public int getRevision() {
        return Revision;
    }

    /**
     * @return the sequence
     */
    public int getSequence() {
        return Sequence;
    }

    /**
     * @return the updatedBy
     */
    public String getUpdatedBy() {
        return UpdatedBy;
    }

    /**
     * @return the updatedDate
     */
    public String getUpdatedDate() {
        return UpdatedDate;
    }

    /**
     * @return the isDeleted
     */
    public boolean isIsDeleted() {
        // Boolean getter with the is prefix placed in front of a field that already starts with
        // Is, which is why the name repeats.
        return IsDeleted;
    }

    /**
     * @param CreatedBy the CreatedBy to set
     */
    public void setCreatedBy(String CreatedBy) {
        // Each setter parameter shadows its field, so this. is needed. Dropping it makes the
        // assignment write the parameter to itself and leaves the field unchanged.
        this.CreatedBy = CreatedBy;
    }

    /**
     * @param CreatedDate the CreatedDate to set
     */
    public void setCreatedDate(String CreatedDate) {
        this.CreatedDate = CreatedDate;
    }

    /**
     * @param Culture the Culture to set
     */
    public void setCulture(String Culture) {
        this.Culture = Culture;
    }

    /**
     * @param DeletedDate the DeletedDate to set
     */
    public void setDeletedDate(String DeletedDate) {
        this.DeletedDate = DeletedDate;
    }

    /**
     * @param ImageName the ImageName to set
     */
    public void setImageName(String ImageName) {
        this.ImageName = ImageName;
    }

    /**
     * @param IsDeleted the IsDeleted to set
     */
    public void setIsDeleted(boolean IsDeleted) {
        this.IsDeleted = IsDeleted;
    }

    /**
     * @param ProductCategoryName the ProductCategoryName to set
     */
    public void setProductCategoryName(String ProductCategoryName) {
        this.ProductCategoryName = ProductCategoryName;
    }

    /**
     * @param ProductOverviewId the ProductOverviewId to set
     */
    public void setProductOverviewId(int ProductOverviewId) {
        this.ProductOverviewId = ProductOverviewId;
    }

    /**
     * @param ProductOverviewValue the ProductOverviewValue to set
     */
    public void setProductOverviewValue(int ProductOverviewValue) {
        this.ProductOverviewValue = ProductOverviewValue;
    }

    /**
     * @param Revision the Revision to set
     */
    public void setRevision(int Revision) {
        this.Revision = Revision;
    }

    /**
     * @param Sequence the Sequence to set
     */
    public void setSequence(int Sequence) {
        this.Sequence = Sequence;
    }

    /**
     * @param UpdatedBy the UpdatedBy to set
     */
    public void setUpdatedBy(String UpdatedBy) {
        this.UpdatedBy = UpdatedBy;
    }

    /**
     * @param UpdatedDate the UpdatedDate to set
     */
    public void setUpdatedDate(String UpdatedDate) {
        this.UpdatedDate = UpdatedDate;
    }
}
