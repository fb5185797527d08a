package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AppConfig;
import com.obbetia.connect.healthmanager.core.json.BPInfo;
import com.obbetia.connect.healthmanager.core.json.GlucoseInfo;
import com.obbetia.connect.healthmanager.core.json.LegalInformation;
import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
import com.obbetia.connect.healthmanager.core.json.ScaleInfo;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Database helpers that write synchronized product, device, legal and
 * configuration records, and update the sync history table.
 */
public class SynchronizationDataHelper {

    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);
    private static final String TAG;

    /**
     * These are the table names for the per-record lookup and write. The LegalInformation and
     * AppConfig tables are named inline instead.
     */
    private String sync_BPInfo = "BPInfo";
    private String sync_ProductOverview = "ProductOverview";
    private String sync_ProductOverviewDetails = "ProductOverviewDetails";
    private String sync_ScaleInfo = "ScaleInfo";
    private String sync_GlucoseInfo = "GlucoseInfo";
    private String sync_SyncHistory = "SyncHistory";


    /**
     * To insert the Product Overview Json objects to DB
     *
     * @param productOverviews Json objects received from the sync
     */
    public void insertProductOverview(ArrayList<ProductOverview> productOverviews) {
        // The database is opened once for the whole list and closed in finally, whether the loop
        // finishes or fails.
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();

        // The try wraps the whole loop, so the first exception ends the run. That includes a null
        // list failing at size(). Records already written stay in the table and later records are
        // skipped. No transaction is opened here, so each update and insert applies on its own.
        try {
            for (int i = 0; i < productOverviews.size(); i++) {
                ProductOverview productOverview = productOverviews.get(i);
                ContentValues values = new ContentValues();
                values.put("ProductOverviewValue", productOverview.getProductOverviewValue());
                values.put("ProductCategoryName", productOverview.getProductCategoryName());
                values.put("ImageName", productOverview.getImageName());
                values.put("Culture", productOverview.getCulture());
                values.put("CreatedDate", productOverview.getCreatedDate());
                values.put("UpdatedDate", productOverview.getUpdatedDate());
                values.put("Revision", productOverview.getRevision());
                values.put("DeletedDate", productOverview.getDeletedDate());
                values.put("IsDeleted", productOverview.isIsDeleted());
                values.put("CreatedBy", productOverview.getCreatedBy());
                values.put("UpdatedBy", productOverview.getUpdatedBy());
                values.put("Sequence", productOverview.getSequence());

                Cursor provdCur = sqliteDatabase.query(sync_ProductOverview, null, "ProductOverviewId" + "=" + productOverview.getProductOverviewId(), null, null, null, null);

                // An existing row is always updated, even when the incoming record is flagged
                // deleted, so the deletion flag and date reach the local copy. A deleted record
                // with no local row is never inserted.
                if (provdCur.getCount() > 0 && provdCur.moveToFirst() ) {
                    sqliteDatabase.update(sync_ProductOverview, values, "ProductOverviewId" + "=" + productOverview.getProductOverviewId(), null);
                } else if (!productOverview.isIsDeleted()) {
                    // The key column is added only on the insert path, so an update leaves
                    // ProductOverviewId as it is and only matches rows by it.
                    values.put("ProductOverviewId", productOverview.getProductOverviewId());
                    sqliteDatabase.insert(sync_ProductOverview, null, values);
                }
                provdCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertProductOverview : " + e);
            log.error(TAG + ":insertProductOverview" + e.getMessage());
        } finally {
            // closeDatabase pairs with the openDatabase call at the top of the method. It is
            // skipped when the handle is null or no longer open. An empty list still opens and
            // closes the database once.
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * To insert the Product OverviewDetails json objects to DB
     *
     * @param productOverviewDetails Json objects received from the sync
     */
    public void insertProductOverviewDetails(ArrayList<ProductOverviewDetails> productOverviewDetails) {

        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < productOverviewDetails.size(); i++) {

                ProductOverviewDetails productOverviewDetail = productOverviewDetails.get(i);
                ContentValues values = new ContentValues();
                values.put("ProductOverviewValue", productOverviewDetail.getProductOverviewValue());
                values.put("ProductName", productOverviewDetail.getProductName());
                values.put("ShortDescription", productOverviewDetail.getShortDescription());
                values.put("DetailDescription", productOverviewDetail.getDetailDescription());
                values.put("Culture", productOverviewDetail.getCulture());
                values.put("IsActive", productOverviewDetail.isIsActive());
                values.put("SmallImageName", productOverviewDetail.getSmallImageName());
                values.put("BigImageName", productOverviewDetail.getBigImageName());
                values.put("CreatedDate", productOverviewDetail.getCreatedDate());
                values.put("UpdatedDate", productOverviewDetail.getUpdatedDate());
                values.put("Revision", productOverviewDetail.getRevision());
                values.put("DeletedDate", productOverviewDetail.getDeletedDate());
                values.put("IsDeleted", productOverviewDetail.isIsDeleted());
                values.put("CreatedBy", productOverviewDetail.getCreatedBy());
                values.put("UpdatedBy", productOverviewDetail.getUpdatedBy());
                values.put("Sequence", productOverviewDetail.getSequence());

                // Each record costs one lookup query before its write, so a list of n records runs
                // n queries plus n writes.
                Cursor provdCur = sqliteDatabase.query(sync_ProductOverviewDetails, null, "Id" + "=" + productOverviewDetail.getId(), null, null, null, null);
                // Unlike the overview table, Id is put on both paths. On update it rewrites Id
                // with the same value the row was matched by.
                if (provdCur.getCount() > 0 && provdCur.moveToFirst()) {
                    values.put("Id", productOverviewDetail.getId());
                    sqliteDatabase.update(sync_ProductOverviewDetails, values, "Id" + "=" + productOverviewDetail.getId(), null);
                } else if (!productOverviewDetail.isIsDeleted()) {
                    values.put("Id", productOverviewDetail.getId());
                    sqliteDatabase.insert(sync_ProductOverviewDetails, null, values);
                }
                provdCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertProductOverviewDetails : " + e);
            log.error(TAG + ":insertProductOverviewDetails" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }



    /**
     * To insert the BPInfo Json objects to DB
     *
     * @param bpInfoList Json objects received from the sync
     */
    public void insertBPInfo(ArrayList<BPInfo> bpInfoList) {

        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < bpInfoList.size(); i++) {
                BPInfo bpInfo = bpInfoList.get(i);
                ContentValues values = new ContentValues();
                values.put("Id", bpInfo.getId());
                values.put("Info", bpInfo.getInfo());
                values.put("Culture", bpInfo.getCulture());
                values.put("CreatedDate", bpInfo.getCreatedDate());
                values.put("UpdatedDate", bpInfo.getUpdatedDate());
                values.put("Revision", bpInfo.getRevision());
                values.put("DeletedDate", bpInfo.getDeletedDate());
                values.put("IsDeleted", bpInfo.getIsDeleted());
                values.put("CreatedBy", bpInfo.getCreatedBy());
                values.put("UpdatedBy", bpInfo.getUpdatedBy());
                values.put("DeletedBy", bpInfo.getDeletedBy());


                String selectQuery = "select * from BPInfo where Id=" + bpInfo.getId();
                Cursor bpInfoCursor = sqliteDatabase.rawQuery(selectQuery, null);
                // Only the row count is checked, and the row's contents are never read. Id is
                // already in values, so an insert keeps the server's id and an update rewrites Id
                // with the same value.
                if (bpInfoCursor.getCount() > 0) {
                    sqliteDatabase.update(sync_BPInfo, values, "Id" + "=" + bpInfo.getId(), null);
                } else if (!bpInfo.getIsDeleted()) {
                    sqliteDatabase.insert(sync_BPInfo, null, values);
                }
                bpInfoCursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertBPInfo : " + e);
            log.error(TAG + ":insertBPInfo" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }




    /**
     * To insert the GlucoseInfo Json objects to DB
     *
     * @param glucoseInfos Json objects received from the sync
     */
    public void insertGlucoseInfo(ArrayList<GlucoseInfo> glucoseInfos) {
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < glucoseInfos.size(); i++) {
                GlucoseInfo glucoseInfo = glucoseInfos.get(i);
                ContentValues values = new ContentValues();
                values.put("Id", glucoseInfo.getId());
                values.put("Info", glucoseInfo.getInfo());
                values.put("Culture", glucoseInfo.getCulture());
                values.put("Type", glucoseInfo.getType());
                values.put("CreatedDate", glucoseInfo.getCreatedDate());
                values.put("UpdatedDate", glucoseInfo.getUpdatedDate());
                values.put("Revision", glucoseInfo.getRevision());
                values.put("DeletedDate", glucoseInfo.getDeletedDate());
                values.put("IsDeleted", glucoseInfo.getIsDeleted());
                values.put("CreatedBy", glucoseInfo.getCreatedBy());
                values.put("UpdatedBy", glucoseInfo.getUpdatedBy());
                values.put("DeletedBy", glucoseInfo.getDeletedBy());

                String selectQuery = "select * from GlucoseInfo where Id=" + glucoseInfo.getId();
                Cursor glucoseCur = sqliteDatabase.rawQuery(selectQuery, null);
                // This follows the same upsert rule as insertBPInfo: update when a row with this
                // Id exists, insert only when the record is not deleted.
                if (glucoseCur.getCount() > 0) {
                    sqliteDatabase.update(sync_GlucoseInfo, values, "Id" + "=" + glucoseInfo.getId(), null);
                } else if (!glucoseInfo.getIsDeleted()) {
                    sqliteDatabase.insert(sync_GlucoseInfo, null, values);
                }
                glucoseCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseInfo : " + e);
            log.error(TAG + ":insertGlucoseInfo" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }





    /**
     * To insert the ScaleInfo json objects to DB
     *
     * @param scaleInfos Json objects received from the sync
     */
    public void insertScaleInfo(ArrayList<ScaleInfo> scaleInfos) {
        SQLiteDatabase sqliteDatabase = DatabaseManager.getInstance().openDatabase();

        try {
            for (int i = 0; i < scaleInfos.size(); i++) {
                ScaleInfo scaleInfo = scaleInfos.get(i);
                ContentValues values = new ContentValues();
                values.put("Id", scaleInfo.getId());
                values.put("Info", scaleInfo.getInfo());
                values.put("Culture", scaleInfo.getCulture());
                values.put("Type", scaleInfo.getType());
                values.put("CreatedDate", scaleInfo.getCreatedDate());
                values.put("UpdatedDate", scaleInfo.getUpdatedDate());
                values.put("Revision", scaleInfo.getRevision());
                values.put("DeletedDate", scaleInfo.getDeletedDate());
                values.put("IsDeleted", scaleInfo.getIsDeleted());
                values.put("CreatedBy", scaleInfo.getCreatedBy());
                values.put("UpdatedBy", scaleInfo.getUpdatedBy());
                values.put("DeletedBy", scaleInfo.getDeletedBy());

                String selectQuery = "select * from ScaleInfo where Id=" + scaleInfo.getId();
                Cursor glucoseCur = sqliteDatabase.rawQuery(selectQuery, null);
                // This uses the same upsert rule as insertBPInfo, keyed on Id in the ScaleInfo
                // table.
                if (glucoseCur.getCount() > 0) {
                    sqliteDatabase.update(sync_ScaleInfo, values, "Id" + "=" + scaleInfo.getId(), null);
                } else if (!scaleInfo.getIsDeleted()) {
                    sqliteDatabase.insert(sync_ScaleInfo, null, values);
                }
                glucoseCur.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertScaleInfo : " + e);
            log.error(TAG + ":insertScaleInfo" + e.getMessage());
        } finally {
            if (sqliteDatabase != null && sqliteDatabase.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * To insert the Legal Info json objects to DB
     *
     * @param legalInformations Json objects received from the sync
     */
    public void insertLegalInformationList(ArrayList<LegalInformation> legalInformations) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < legalInformations.size(); i++) {
                LegalInformation legalInfo = legalInformations.get(i);

                ContentValues values = new ContentValues();
                values.put("Id", legalInfo.getId());
                values.put("Info", legalInfo.getInfo());
                values.put("Culture", legalInfo.getCulture());
                values.put("Type", legalInfo.getType());
                values.put("CreatedDate", legalInfo.getCreatedDate());
                values.put("CreatedBy", legalInfo.getCreatedBy());
                values.put("UpdatedDate", legalInfo.getUpdatedDate());
                values.put("UpdatedBy", legalInfo.getUpdatedBy());
                values.put("DeletedDate", legalInfo.getDeletedDate());
                values.put("DeletedBy", legalInfo.getDeletedBy());
                values.put("IsDeleted", legalInfo.isIsDeleted());
                values.put("Revision", legalInfo.getRevision());
                // GlobalTime is written only for legal information; the other tables here have no
                // such column in their values.
                values.put("GlobalTime", legalInfo.getGlobalTime());
                String selectQuery = "select * from LegalInformation where Id=" + legalInfo.getId();
                Cursor legalInfoCursor = db.rawQuery(selectQuery, null);
                // An existing row is updated regardless of the deletion flag, so a server-side
                // deletion reaches the local row. A deleted record that was never stored is not
                // added.
                if (legalInfoCursor.getCount() > 0) {
                    db.update("LegalInformation", values, "Id" + "=" + legalInfo.getId(), null);
                } else if (!legalInfo.isIsDeleted()) {
                    db.insert("LegalInformation", null, values);
                }
                legalInfoCursor.close();
            }

        } catch (Exception e) {
            Log.e(TAG, "insertLegalInformationList : " + e);
            log.error(TAG + ":insertLegalInformationList" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }



    /**
     * To insert the AppConfig Json objects to DB
     *
     * @param appConfigs Json objects received from the sync
     */
    public void insertAppConfigSettings(ArrayList<AppConfig> appConfigs) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            for (int i = 0; i < appConfigs.size(); i++) {
                AppConfig appConfig = appConfigs.get(i);
                // The values include AppConfigID, so an insert keeps the server's id and an update
                // rewrites it with the value it matched.
                ContentValues values = getAppConfigContentValues(appConfig);
                String selectQuery = "select * from AppConfig where AppConfigID=" + appConfig.getAppConfigID();
                Cursor cursor = db.rawQuery(selectQuery, null);
                if (cursor.getCount() > 0) {
                    db.update("AppConfig", values, "AppConfigID" + "=" + appConfig.getAppConfigID(), null);
                } else if (!appConfig.isIsDeleted()) {
                    db.insert("AppConfig", null, values);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "insertAppConfigSettings : " + e);
            log.error(TAG + ":insertAppConfigSettings" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * This builds the column values for one AppConfig row, key included. The same object serves
     * both the update and the insert path.
     */
    private ContentValues getAppConfigContentValues(AppConfig appConfig) {
        ContentValues values = new ContentValues();
        values.put("AppConfigID", appConfig.getAppConfigID());
        values.put("Type", appConfig.getType());
        values.put("Key", appConfig.getKey());
        values.put("Value", appConfig.getValue());
        values.put("IsDeleted", appConfig.isIsDeleted());
        return values;
    }




    /**
     * To update the SyncHistory when synchronization is going to end.
     * @param syncContentValues ContentValues object to update in to the DB
     * @param syncHistoryId history id of the row to update
     */
    public void updateSyncHistory(ContentValues syncContentValues, int syncHistoryId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // The end time is UTC with millisecond precision and no zone suffix, so readers of
            // EndTime must treat it as UTC.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            String endDate = dateFormat.format(new Date());
            // EndTime is added to the caller's ContentValues, so the caller's object still carries
            // it after this method returns.
            syncContentValues.put("EndTime", endDate);
            // If no row has this id, the update changes nothing and no error is raised.
            db.update(sync_SyncHistory, syncContentValues, "SyncHistoryId" + "=" + String.valueOf(syncHistoryId), null);
        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistory : " + e);
            log.error(TAG + ":updateSyncHistory" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * Update synchronization failed status.
     * @param syncHistoryId synchronization history id
     */
    public void updateSyncHistoryUnsuccess(int syncHistoryId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            // This uses the same pattern and zone as updateSyncHistory, so EndTime has one format
            // whether the sync ended normally or failed.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            String endDate = dateFormat.format(new Date());

            ContentValues values = new ContentValues();
            values.put("EndTime", endDate);
            // status 4 marks a failed synchronization
            values.put("Status", 4);
            // Only EndTime and Status change here. Other columns of the history row keep their
            // earlier values.
            db.update("SyncHistory", values, "SyncHistoryId" + "=" + String.valueOf(syncHistoryId), null);
        } catch (Exception e) {
            Log.e(TAG, "updateSyncHistoryUnsuccess : " + e);
            log.error(TAG + ":updateSyncHistoryUnsuccess" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

}
