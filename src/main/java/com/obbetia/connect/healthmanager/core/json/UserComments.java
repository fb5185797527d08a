/*
 * Holds one user comment record: ids, date and time strings, the comment text, source fields and a
 * deleted flag, each with a getter and setter.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.io.Serializable;

/**
 * Implements Serializable without a declared serialVersionUID, so Java computes one from the class
 * shape; adding or removing a field changes it, and streams written before the change fail to read
 * back.
 */
public class UserComments implements Serializable{
	/**
	 * Fields are package-private, so code in this package can read and write them without the
	 * accessors.
	 */
	int UserId;
	int CommentId;
	String Date;
	String Time;
	String Comment;
	String CreatedDate;
	String GlobalTime;
	String UpdatedDate;
	String DeletedDate;
	String Source;
	String UpdatedSource;
	boolean IsDeleted;
	public int getUserId() {
		return UserId;
	}
	public void setUserId(int userId) {
		this.UserId = userId;
	}
	public int getCommentId() {
		return CommentId;
	}
	public void setCommentId(int commentId) {
		this.CommentId = commentId;
	}
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		this.Date = date;
	}
	public String getTime() {
		return Time;
	}
	public void setTime(String time) {
		this.Time = time;
	}
	public String getComment() {
		return Comment;
	}
	public void setComment(String comment) {
		this.Comment = comment;
	}
	public String getCreatedDate() {
		return CreatedDate;
	}
	public void setCreatedDate(String createdDate) {
		this.CreatedDate = createdDate;
	}
	public String getGlobalTime() {
		return GlobalTime;
	}
	public void setGlobalTime(String globalTime) {
		this.GlobalTime = globalTime;
	}
	public String getUpdatedDate() {
		return UpdatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		this.UpdatedDate = updatedDate;
	}
	public String getDeletedDate() {
		return DeletedDate;
	}
	public void setDeletedDate(String deletedDate) {
		this.DeletedDate = deletedDate;
	}
	public String getSource() {
		return Source;
	}
	public void setSource(String source) {
		this.Source = source;
	}
	public String getUpdatedSource() {
		return UpdatedSource;
	}
	public void setUpdatedSource(String updatedSource) {
		this.UpdatedSource = updatedSource;
	}
	/**
	 * Named getIsDeleted rather than isDeleted, unlike the deleted-flag accessors of the other
	 * classes here, so callers must use this exact name.
	 */
	public boolean getIsDeleted() {
		return IsDeleted;
	}
	public void setIsDeleted(boolean isDeleted) {
		this.IsDeleted = isDeleted;
	}
	
	
}
