/*
 * Holds the table name, column names and create and drop SQL for the table linking inspection
 * items to businesses. The nested class provides the names, and the two statement constants are
 * built by joining those names with the private type and separator fragments.
 */
package braverix.reaxium_access_control.modules.inspection.database;

import android.provider.BaseColumns;

/** This class contains the table relating inspection items to businesses */
public final class InspectionsBusinessRelationshipContract {
    // Empty constructor
    public InspectionsBusinessRelationshipContract() {
    }

    /** Column type fragments used to build the SQL statements */
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Each type fragment starts with a space so it can be appended directly after a column name.
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String COMMA_SEP = ",";

    /**
     * Implementing BaseColumns brings in the _ID name, which becomes the first column of the
     * create statement.
     */
    public abstract static class ReaxiumInspectionsBusinessRelationship implements BaseColumns {
        public static final String TABLE_NAME = "inspections_business_relationship";
        public static final String COLUMN_NAME_INSPECTION_ITEM_ID = "inspection_item_id";
        public static final String COLUMN_NAME_BUSINESS_ID = "business_id";
    }

    /**
     * Produces "CREATE TABLE inspections_business_relationship (_id INTEGER,inspection_item_id
     * INTEGER,business_id TEXT )"; the item id is stored as an integer while the business id is
     * stored as text.
     */
    public static final String SQL_CREATE_INSPECTIONS_BUSINESS_RELATIONSHIP_TABLE =
            "CREATE TABLE " + InspectionsBusinessRelationshipContract.ReaxiumInspectionsBusinessRelationship.TABLE_NAME + " (" +
                    ReaxiumInspectionsBusinessRelationship._ID + INTEGER_TYPE + COMMA_SEP +
                    InspectionsBusinessRelationshipContract.ReaxiumInspectionsBusinessRelationship.COLUMN_NAME_INSPECTION_ITEM_ID + INTEGER_TYPE + COMMA_SEP +
                    InspectionsBusinessRelationshipContract.ReaxiumInspectionsBusinessRelationship.COLUMN_NAME_BUSINESS_ID  + TEXT_TYPE +
                    " )";

    /**
     * IF EXISTS lets this run even when the table was never created.
     */
    public static final String SQL_DELETE_INSPECTIONS_BUSINESS_RELATIONSHIP_TABLE =
            "DROP TABLE IF EXISTS " + InspectionsBusinessRelationshipContract.ReaxiumInspectionsBusinessRelationship.TABLE_NAME;
}
