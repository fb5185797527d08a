/*
 * Stores the user's diary comments in the UserComments table and mirrors each change into
 * SynchronizationQueue for later upload. Writes (insert, update and soft delete) change the
 * comment row first and then call manageCommentHistory. That method re-reads the row by CommentID,
 * turns it into JSON through CommonDataHelper and queues it, so the queued copy reflects the
 * stored state. The reads serve the diary: the distinct comment days of a user, all comments of
 * one day newest first, a single comment by id, and the highest CommentID. Deletion is soft:
 * IsDeleted is set to 1, and the diary queries treat a NULL or 0 IsDeleted as live.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles comment related all data base operations
 */
public class UserCommentDataHelper {

    private static final String TAG = "GlucoseDataHelper";
    private final Logger log = LoggerFactory.getLogger(GlucoseDataHelper.class);
    /**
     * Held only to pass to CommonDataHelper.getJSONString when queue entries are built.
     */
    private Context context;

    public UserCommentDataHelper(Context context) {
        this.context = context;
    }

    /**
     * This method is used to insert record in UserComments table
     *
     * @param insertParam
     * @return newRowId
     */
    public int insertCommentRecord(ContentValues insertParam) {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance().openDatabase();
        // SQLiteDatabase.insert returns -1 on failure, so the rowID > 0 check below queues history
        // only after a successful insert. The returned row id is then used as the CommentID to
        // look the row up again.
        int rowID = (int) sqlitedb.insert("UserComments", null, insertParam);
        // The database is closed before manageCommentHistory, which opens and closes it again on
        // its own.
        DatabaseManager.getInstance().closeDatabase();
        if (rowID > 0) {
            manageCommentHistory(rowID);
        }
        return rowID;
    }

    /**
     * This method is used to manage history into sync table
     *
     * @param recordID
     */
    public void manageCommentHistory(int recordID) {
        // Queues with Resync 0; the two-argument form lets a caller set another Resync value.
        manageCommentHistory(recordID, 0);
    }

    public void manageCommentHistory(int recordID, int resync) {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance()
                .openDatabase();

        // The whole row is selected, so the JSON snapshot carries every column of the comment.
        String selectquery = "Select * from " + "UserComments"
                + " Where " + "CommentID" + "=" + recordID;

        Cursor cursor = sqlitedb.rawQuery(selectquery, null);

        ContentValues insertParam = new ContentValues();
        // The cursor is handed over unread, and the conversion consumes it. The queue entry's
        // UserId is the app-wide Constants.USER_ID, not the UserId stored in the comment row.
        String jsonData = CommonDataHelper.getJSONString(context, cursor);
        insertParam.put("UserId", Constants.USER_ID);
        insertParam.put("TableName", "UserComments");
        insertParam.put("RecordData", jsonData);
        insertParam.put("Resync", resync);
        // The queue row is inserted without checking the JSON, so a CommentID with no matching row
        // still produces an entry holding whatever the conversion returns for an empty cursor.
        sqlitedb.insert("SynchronizationQueue", null, insertParam);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * This method is used to get the distinct record dates of comments of a user from UserComments table
     *
     * @param userId
     * @return commentDatesList
     */
    public ArrayList<String> getCommentDatesForDiary(int userId) {
        // Returns one day string for each distinct day on which the user has a live comment. There
        // is no ORDER BY, so the order is not fixed. It returns an empty list when there are none.
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance().openDatabase();

        // strftime reduces each Date value to its day, and DISTINCT collapses several comments on
        // the same day into one entry. ifnull maps a NULL IsDeleted to 0, so rows whose flag was
        // never set still count as live.
        String selectquery = "SELECT DISTINCT strftime('%Y-%m-%d'," + "Date" + ")"
                + " FROM " + "UserComments" +
                " where " + "UserId" +
                " = " + "'" + userId + "' and " + "ifnull(" +
                "IsDeleted" + "," + 0 + ") =" +
                " " + 0;
        Cursor cursorSetting = sqlitedb.rawQuery(selectquery, null);

        ArrayList<String> commentDatesList = new ArrayList<String>();
        if ((cursorSetting != null) && (cursorSetting.moveToFirst())) {
            do {
                // strftime yields NULL for a Date it cannot parse, and such rows are skipped
                // rather than added as empty strings.
                if (!TextUtils.isEmpty(cursorSetting.getString(0))) {
                    commentDatesList.add(cursorSetting.getString(0));
                }
            } while (cursorSetting.moveToNext());
        }
        cursorSetting.close();
        DatabaseManager.getInstance().closeDatabase();
        return commentDatesList;
    }

    /**
     * This method is used to get all comments for a particular date from UserComments table
     *
     * @param date
     * @param userId
     * @return comments
     */
    public ArrayList<UserComments> selectCommentListByDate(String date, int userId) throws ParseException {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance().openDatabase();

        // date must match Constants.DATE_FORMAT_YYYYMMDD_HHMMSS, otherwise the ParseException
        // reaches the caller. Parsing and then reformatting with DATE_FORMAT_YYYYMMDD keeps only
        // the day part.
        Date dDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(date);

        // LIKE with the day followed by % matches every Date text that begins with that day,
        // whatever time follows. Results are ordered by day descending, then Time descending, then
        // CommentID descending, so two comments with the same time list the higher id first.
        String selectquery = "Select * From " + "UserComments" + " where "
                + "UserId" + " = " + userId + " and "
                + "Date" + " LIKE "
                + "'" + Constants.DATE_FORMAT_YYYYMMDD.format(dDate) + "%" + "' and ifnull(" + "IsDeleted" + ",0) = 0 Order By date("
                + "Date" + ") desc, "
                + "Time" + " desc, "
                + "CommentID" + " desc";


        ArrayList<UserComments> comments = new ArrayList<UserComments>();
        Cursor cursor = sqlitedb.rawQuery(selectquery, null);
        // comments is already an empty list, so a day without comments returns an empty list
        // rather than null.
        if ((cursor != null) && (cursor.getCount() > 0) && (cursor.moveToFirst())) {
            comments = new ArrayList<UserComments>();
            do {
                UserComments userComment = new UserComments();
                userComment.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                userComment.setDate(cursor.getString(cursor.getColumnIndex("Date")));
                userComment.setTime(cursor.getString(cursor.getColumnIndex("Time")));
                userComment.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                userComment.setCommentId(cursor.getInt(cursor.getColumnIndex("CommentID")));
                userComment.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                userComment.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                userComment.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                // Only a stored 1 maps to true; 0 and NULL both give false.
                userComment.setIsDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")) == 1 ? true : false);
                userComment.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                userComment.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                userComment.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));

                comments.add(userComment);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return comments;
    }

    /**
     * This method is used to update comment record by recordID in UserComments table
     *
     * @param recordID
     * @param updateParam
     * @return updateCount
     */
    public int updateCommentRecord(int recordID, ContentValues updateParam) {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance()
                .openDatabase();
        // updateParam is written exactly as given, so the caller must supply audit columns such as
        // UpdatedDate itself. The returned count says how many rows had this CommentID.
        int updateCount = sqlitedb.update(
                "UserComments",
                updateParam,
                "CommentID" + "=" + recordID,
                null);
        if (updateCount > 0) {
            // This runs while this method's own handle is still open. Because it reads the row
            // after the update, the queued snapshot carries the new values.
            manageCommentHistory(recordID);
        }
        DatabaseManager.getInstance().closeDatabase();
        return updateCount;
    }

    /**
     * This method is used to delete selected recordID from UserComments table
     *
     * @param recordId
     */
    public void deleteCommentRecord(int recordId) {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance().openDatabase();
        // Only a live comment is selected, so deleting an id that is missing or already deleted
        // changes nothing and queues nothing.
        Cursor cursor = sqlitedb.query("UserComments",
                new String[]{"CommentID", "Source"},
                "CommentID"
                        + "=? AND ifnull(" + "IsDeleted" + ",0)=0",
                new String[]{String.valueOf(recordId)}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String OD = cursor.getString(cursor.getColumnIndex("Source"));
            Date datetime = new Date();
            // Both timestamps come from the same instant: UpdatedDate in device-local time, and
            // GlobalTime in UTC with milliseconds.
            String deletedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(datetime);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcformatdate = format.format(datetime);

            // The new UpdatedSource keeps the stored Source from "USC" onward and puts the current
            // app version and device id in front of it. The stored Source must contain "USC", or
            // indexOf returns -1 and substring throws StringIndexOutOfBoundsException. A NULL
            // Source throws NullPointerException.
            String updateSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + OD.substring(OD.indexOf("USC"), OD.length());

            ContentValues delparam = new ContentValues();
            delparam.put("IsDeleted", 1);
            delparam.put("UpdatedDate", deletedDate);
            delparam.put("GlobalTime", utcformatdate);
            delparam.put("UpdatedSource", updateSource);
            // The row is kept with IsDeleted set to 1 so the deletion itself can be synced.
            // manageCommentHistory then queues this updated row.
            sqlitedb.update("UserComments", delparam, "CommentID" + "=" + recordId, null);
            manageCommentHistory(recordId);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * This method is used to get comment data by recordID from UserComments table
     *
     * @param commentID
     * @return UserCommentList
     */
    public ArrayList<UserComments> getSelectedCommentData(int commentID) {
        // Returns a list holding at most one comment, or null when the id is not found. IsDeleted
        // is not filtered, so a deleted comment is returned with its flag set.
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance().openDatabase();
        String[] COLUMNS = {
                "Date",
                "Time",
                "Comment",
                "Source",
                "IsDeleted",
                "UpdatedSource"};

        Cursor cursor = sqlitedb.query("UserComments",
                COLUMNS, /* Selected columns */
                "CommentID" + "=?", /* WHERE clause */
                new String[]{"" + commentID}, /* WHERE clause values */
                null, /* GROUP BY clause */
                null, /* HAVING clause */
                "Time" + " DESC"/* ORDER BY clause */);
        ArrayList<UserComments> userCommentList = null;
        // Only the first row of the cursor is read. ORDER BY Time DESC decides which row that is
        // if more than one row shares the id.
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();
            userCommentList = new ArrayList<UserComments>();
            // CommentID, UserId and the created, updated and deleted dates are not copied into
            // this object.
            UserComments comment = new UserComments();
            comment.setDate(cursor.getString(cursor.getColumnIndex(COLUMNS[0])));
            comment.setTime(cursor.getString(cursor.getColumnIndex(COLUMNS[1])));
            comment.setComment(cursor.getString(cursor.getColumnIndex(COLUMNS[2])));
            comment.setIsDeleted(cursor.getInt(cursor.getColumnIndex(COLUMNS[4])) == 1 ? true : false);
            comment.setSource(cursor.getString(cursor.getColumnIndex(COLUMNS[3])));
            comment.setUpdatedSource(cursor.getString(cursor.getColumnIndex(COLUMNS[5])));
            userCommentList.add(comment);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return userCommentList;
    }


    /**
     * This method is used to get Max value of CommentId from UserComments table
     *
     * @return maxVallue
     */
    public int getUserCommentsMaxValue() {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance().openDatabase();
        // max over an empty table yields NULL, which getInt reads as 0. The query covers every
        // user and includes deleted rows.
        String selectquery = "select max(" + "CommentID"
                + ") from " + "UserComments";
        int maxVallue = 0;
        Cursor cursor = sqlitedb.rawQuery(selectquery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            maxVallue = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return maxVallue;
    }

    /**
     * Queues the same JSON snapshot as manageCommentHistory, but does not set the Resync column.
     */
    public void manageHistory(int recordID) {
        SQLiteDatabase sqlitedb = DatabaseManager.getInstance()
                .openDatabase();
        String selectquery = "Select * from " + "UserComments"
                + " Where " + "CommentID" + "=" + recordID;

        Cursor cursor = sqlitedb.rawQuery(selectquery, null);
        ContentValues insertParam = new ContentValues();
        String jsonData = CommonDataHelper.getJSONString(context, cursor);
        insertParam.put("UserId", Constants.USER_ID);
        insertParam.put("TableName",
                "UserComments");
        insertParam.put("RecordData", jsonData);

        sqlitedb.insert("SynchronizationQueue", null, insertParam);
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }
}
