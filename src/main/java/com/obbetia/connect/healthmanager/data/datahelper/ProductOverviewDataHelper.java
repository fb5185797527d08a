/*
 * Reads the localized product catalogue from SQLite in two levels: a list of categories from
 * ProductOverview, then the items of one category from ProductOverviewDetails. Both methods follow
 * the same pattern. Each opens the shared database through DatabaseManager, runs a filtered query
 * sorted by Sequence, maps each row to a JSON model object, and closes the cursor and the database
 * in a finally block. Rows are matched to the current language by comparing the upper-cased
 * Culture with the upper-cased Constants.LANGUAGE, and soft-deleted rows are skipped. Any
 * exception is logged and swallowed, so callers must treat a null result as nothing available.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @description This class handles all product overview db related operations
 */
public class ProductOverviewDataHelper {

    private static final String TAG = "ProductOverviewDataHelper";
    private static final Logger log = LoggerFactory.getLogger(ProductOverviewDataHelper.class);

    /**
     * This method returns a product category list from the database.
     */

    public ArrayList<ProductOverview> getProductCategoryList() {
        // Returns the categories in Sequence order. It returns null when no row matches, or when
        // an exception occurs before the list is created. The database is opened before the try,
        // so a failure inside openDatabase itself is not caught here.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<ProductOverview> productCategoryData = null;
        // COLUMNS serves both as the projection and as the names passed to getColumnIndex below,
        // so the two uses must stay in step.
        String[] COLUMNS = {
                "ProductCategoryName",
                "ImageName",
                "ProductOverviewValue"
        };
        try {
            // IsDeleted is compared against both "false" and "0", so a row matches whether its
            // flag was stored as text or as a number. UPPER on the column and toUpperCase on the
            // argument make the culture match case-insensitive.
            String WHERE = "UPPER(Culture)=?"
                    + " and ("
                    + "IsDeleted=?"
                    + " or "
                    + "IsDeleted=?)";
            String[] WHEREARGS = new String[]{
                    Constants.LANGUAGE.toUpperCase(), "false",
                    "0"};
            cursor = db.query("ProductOverview", // The table to query
                    COLUMNS, // The columns to return
                    WHERE, // The columns for the WHERE clause
                    WHEREARGS, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    "Sequence", // The sort order
                    null);
            // getCount is checked first, so an empty result leaves the list null instead of
            // returning an empty list.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                productCategoryData = new ArrayList<ProductOverview>();
                while (cursor.moveToNext()) {
                    ProductOverview productOverview = new ProductOverview();
                    productOverview.setProductCategoryName(cursor.getString(cursor.getColumnIndex(COLUMNS[0])));
                    productOverview.setImageName(cursor.getString(cursor.getColumnIndex(COLUMNS[1])));
                    // ProductOverviewValue is read as text and parsed. A non-numeric value throws
                    // NumberFormatException, which the catch block logs. The method then returns
                    // the categories already added before that row, not null.
                    productOverview.setProductOverviewValue(Integer.parseInt(cursor.getString(cursor.getColumnIndex(COLUMNS[2]))));
                    productCategoryData.add(productOverview);
                }
            }
        } catch (Exception exception) {
            log.error(TAG, "getProductCategoryList() : " + exception.getMessage());
        } finally {
            // The finally block runs on success and on failure. It closes the cursor first, then
            // releases the database through the manager, so every openDatabase above is paired
            // with one closeDatabase.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return productCategoryData;
    }

    /**
     * This method returns a list of products for given category value from the database.
     *
     * @param productOverViewCategoryvalue
     */
    public ArrayList<ProductOverviewDetails> getProductOverviewItemList(String productOverViewCategoryvalue) {
        // Returns the active, non-deleted items of one category in the current language, ordered
        // by Sequence. It returns null when nothing matches or when a failure occurs before the
        // list exists.
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        ArrayList<ProductOverviewDetails> productOverviewItemsList = null;
        String[] COLUMNS = {
                "ProductName",
                "ShortDescription",
                "SmallImageName",
                "DetailDescription"
        };
        try {
            // The five placeholders are bound in order: the category value, the culture, "false"
            // and "0" for IsDeleted, and "1" for IsActive. For example, category "3" selects rows
            // where ProductOverviewValue is 3, the culture matches, IsDeleted is false or 0, and
            // IsActive is 1.
            String WHERE = "ProductOverviewValue"
                    + "=?"
                    + " and "
                    + "UPPER(Culture)"
                    + "=?"
                    + " and ("
                    + "IsDeleted"
                    + "=?"
                    + " or "
                    + "IsDeleted"
                    + "=?)"
                    + " and " + "IsActive" + " = ?";
            String[] WHEREARGS = new String[]{
                    productOverViewCategoryvalue,
                    Constants.LANGUAGE.toUpperCase(), "false",
                    String.valueOf(0),
                    String.valueOf(1)};
            cursor = db.query("ProductOverviewDetails", // The table to query
                    COLUMNS, // The columns to return
                    WHERE, // The columns for the WHERE clause
                    WHEREARGS, // The values for the WHERE clause
                    null, // don't group the rows
                    null, // don't filter by row groups
                    "Sequence", // The sort order
                    null);
            // No field is parsed in this mapping, so the partial-list case of
            // getProductCategoryList on a bad number does not arise here.
            if ((cursor != null) && (cursor.getCount() > 0)) {
                productOverviewItemsList = new ArrayList<ProductOverviewDetails>();
                while (cursor.moveToNext()) {
                    ProductOverviewDetails productOverviewDetails = new ProductOverviewDetails();
                    productOverviewDetails.setProductName(cursor.getString(cursor.getColumnIndex(COLUMNS[0])));
                    productOverviewDetails.setShortDescription(cursor.getString(cursor.getColumnIndex(COLUMNS[1])));
                    productOverviewDetails.setSmallImageName(cursor.getString(cursor.getColumnIndex(COLUMNS[2])));
                    productOverviewDetails.setDetailDescription(cursor.getString(cursor.getColumnIndex(COLUMNS[3])));
                    productOverviewItemsList.add(productOverviewDetails);
                }
            }
        } catch (Exception exception) {
            log.error(TAG, "getProductOverviewItemList() : " + exception.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return productOverviewItemsList;
    }
}
