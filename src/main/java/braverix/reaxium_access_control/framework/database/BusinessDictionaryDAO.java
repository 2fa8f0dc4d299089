/*
 * Stores business-specific word meanings and looks them up in the dictionary table. One shared
 * instance maps between Dictionary objects and rows: fillADBObject turns an object into insert
 * values, and getTableObjectFromAResultSet turns a cursor row back into an object, both keyed by
 * the contract's column names. fillDictionary replaces the whole table from a list of businesses.
 * getDictionaryByBusinessId and getMeaning then query the table by business id and word.
 */
package braverix.reaxium_access_control.framework.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import braverix.reaxium_access_control.model.BusinessDictionary;
import braverix.reaxium_access_control.model.Dictionary;

import java.util.List;

public class BusinessDictionaryDAO extends ReaxiumDAO<Dictionary> {

    /**
     * The shared instance is created on the first getInstance call, and later calls return it and
     * ignore their context argument.
     */
    private static BusinessDictionaryDAO DAO;
    /**
     * Includes every column that getTableObjectFromAResultSet reads by name, plus _ID.
     */
    private final String[] projection = {
            BusinessDictionaryContract.BusinessDictionaryTable._ID,
            BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_ID,
            BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_ID,
            BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_WORD,
            BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_MEANING};

    protected BusinessDictionaryDAO(Context context) {
        super(context);
    }

    public static BusinessDictionaryDAO getInstance(Context context) {
        if (DAO == null) {
            DAO = new BusinessDictionaryDAO(context);
        }
        return DAO;
    }

    @Override
    protected String[] getProjection() {
        return projection;
    }

    @Override
    protected Dictionary getTableObjectFromAResultSet(Cursor resultSet) {
        // Fields are read by column name, so the projection order does not matter, and _ID is not
        // copied into the object.
        Dictionary objectToReturn = new Dictionary();
        objectToReturn.setBusinessId(resultSet.getInt(resultSet.getColumnIndex(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_ID)));
        objectToReturn.setDictionaryId(resultSet.getLong(resultSet.getColumnIndex(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_ID)));
        objectToReturn.setWord(resultSet.getString(resultSet.getColumnIndex(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_WORD)));
        objectToReturn.setMeaning(resultSet.getString(resultSet.getColumnIndex(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_MEANING)));
        return objectToReturn;
    }

    @Override
    protected ContentValues fillADBObject(Dictionary object) {
        // _ID is left out, so SQLite assigns a new key on each insert.
        ContentValues valuesToInsert = new ContentValues();
        valuesToInsert.put(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_ID, object.getBusinessId());
        valuesToInsert.put(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_ID, object.getDictionaryId());
        valuesToInsert.put(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_WORD, object.getWord());
        valuesToInsert.put(BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_MEANING, object.getMeaning());
        return valuesToInsert;
    }

    @Override
    protected String getTableName() {
        return BusinessDictionaryContract.BusinessDictionaryTable.TABLE_NAME;
    }

    public List<Dictionary> getDictionaryByBusinessId(int businessId) {

        String[] columns = new String[]{BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_ID};
        String[] values = new String[]{businessId + ""};
        return getBySelectedColumns(columns, values, null, null, null);
    }

    public String getMeaning(String word, long businessId) {

        String[] columns = new String[]
                {
                        BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_ID,
                        BusinessDictionaryContract.BusinessDictionaryTable.COLUMN_BUSINESS_DICTIONARY_WORD
                };
        String[] values = new String[]{businessId + "", word};
        // Queries with business id and word as the two selection values; for example, word "gate"
        // with businessId 3 gives the values {"3", "gate"}.
        List<Dictionary> dictionaryList = getBySelectedColumns(columns, values, null, null, null);
        String result;

        // When several rows match, only the first row's meaning is used. When none match, the word
        // itself is returned, so a missing entry falls back to the original text.
        if (!dictionaryList.isEmpty())
            result = dictionaryList.get(0).getMeaning();
        else result = word;

        return result;
    }

    public void fillDictionary(List<BusinessDictionary> businessDictionaryList) {

        // A null or empty list leaves the stored dictionary untouched instead of wiping it.
        if (businessDictionaryList != null && !businessDictionaryList.isEmpty()) {
            // All existing rows are removed first, so the table ends up holding only the entries
            // from this list.
            deleteAllValues();
            for (BusinessDictionary businessDictionary : businessDictionaryList)
                for (Dictionary dictionary : businessDictionary.getDictionary()) {
                    // Each entry takes its parent's business id before insert, overwriting any
                    // business id it already carried.
                    dictionary.setBusinessId(businessDictionary.getBusinessId());
                    insertOne(dictionary);
                }
        }
    }
}
