/*
 * Declares the reaxium_contacts table, one row per contact holding identity, name, contact, login,
 * business, department and credential fields, plus the SQL to create and drop it. The column
 * constants in ReaxiumContacts appear in SQL_CREATE_CONTACT_TABLE in the order they are declared.
 * Adding a column means adding both a constant and a matching clause there.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

public final class ReaxiumContactsContract {

    /* Inner class that defines the table contents */
    public static abstract class ReaxiumContacts implements BaseColumns {
        public static final String TABLE_NAME = "reaxium_contacts";
        /**
         * Stored as INTEGER but separate from _ID: _ID is the local row key, and user_id is a
         * value written by callers.
         */
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_USER_ACCESS_TYPE = "user_access_type";
        /**
         * Integer companion of the text user_access_type column.
         */
        public static final String COLUMN_NAME_USER_ACCESS_TYPE_ID = "user_access_type_id";
        public static final String COLUMN_NAME_USER_NAME = "user_name";
        public static final String COLUMN_NAME_USER_SECOND_NAME = "user_second_name";
        public static final String COLUMN_NAME_USER_LAST_NAME = "user_last_name";
        public static final String COLUMN_NAME_USER_SECOND_LAST_NAME = "user_second_last_name";
        /**
         * The constant ends in NICK_NAME, but the stored column is nickname.
         */
        public static final String COLUMN_NAME_USER_NICK_NAME = "nickname";
        /**
         * Declared TEXT, unlike user_id, so values are kept as written strings.
         */
        public static final String COLUMN_NAME_USER_DOCUMENT_ID = "user_document_id";
        public static final String COLUMN_NAME_USER_EMAIL = "user_email";
        public static final String COLUMN_NAME_USER_PHONE_NAME = "user_phone_name";
        public static final String COLUMN_NAME_USER_PHONE_NUMBER = "user_phone_number";
        public static final String COLUMN_NAME_USER_STATUS = "user_status";
        public static final String COLUMN_NAME_USER_TYPE = "user_type";
        public static final String COLUMN_NAME_USER_TYPE_ID = "user_type_id";
        /**
         * Birth date is TEXT, so any comparison or ordering on it is by string.
         */
        public static final String COLUMN_NAME_USER_BIRTH_DATE = "user_birth_date";
        /**
         * Photo content is held as TEXT, and nothing here fixes its format.
         */
        public static final String COLUMN_NAME_USER_PHOTO = "user_photo";
        public static final String COLUMN_NAME_USER_LOGIN_NAME = "user_login_name";
        /**
         * The stored column name is user_login_name_password, not the constant's shorter form, so
         * raw SQL must use that string.
         */
        public static final String COLUMN_NAME_USER_LOGIN_PASSWORD = "user_login_name_password";
        public static final String COLUMN_NAME_USER_BUSINESS_NAME = "user_business_name";
        /**
         * One of five INTEGER data columns, with user_id, user_access_type_id, user_type_id and
         * user_department_id. Every other data column is TEXT.
         */
        public static final String COLUMN_NAME_USER_BUSINESS_ID = "user_business_id";
        public static final String COLUMN_NAME_USER_BIOMETRIC_CODE = "user_biometric_code";
        /**
         * The fingerprint, biometric code and RFID code columns are all TEXT.
         */
        public static final String COLUMN_NAME_USER_FINGERPRINT = "user_fingerprint";
        public static final String COLUMN_NAME_USER_DOCUMENT_CODE = "user_document_code";
        public static final String COLUMN_NAME_USER_DEPARTMENT_ID = "user_department_id";
        public static final String COLUMN_NAME_USER_DEPARTMENT_NAME = "user_department_name";
        /**
         * Declared TEXT in the DDL even though user_department_id beside it is INTEGER.
         */
        public static final String COLUMN_NAME_USER_DEPARTMENT_TYPE_ID = "user_department_type_id";
        public static final String COLUMN_NAME_USER_RFID_CODE = "user_rfid_code";
    }

    /**
     * Type strings start with a space so they can be appended directly after a column name.
     */
    private static final String INTEGER_TYPE = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Builds 29 columns: _ID as INTEGER PRIMARY KEY, then the 28 constants above in declaration
     * order. Without IF NOT EXISTS, running it on an existing table fails.
     */
    public static final String SQL_CREATE_CONTACT_TABLE =
            "CREATE TABLE " + ReaxiumContacts.TABLE_NAME + " (" +
                    ReaxiumContacts._ID + INTEGER_TYPE + " PRIMARY KEY" + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_ACCESS_TYPE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_ACCESS_TYPE_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_SECOND_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_LAST_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_SECOND_LAST_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_NICK_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_DOCUMENT_ID + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_EMAIL + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_PHONE_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_PHONE_NUMBER + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_STATUS + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_TYPE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_TYPE_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_BIRTH_DATE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_PHOTO + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_LOGIN_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_LOGIN_PASSWORD + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_BUSINESS_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_BUSINESS_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_BIOMETRIC_CODE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_FINGERPRINT + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_DOCUMENT_CODE + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_DEPARTMENT_ID + INTEGER_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_DEPARTMENT_NAME + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_DEPARTMENT_TYPE_ID + TEXT_TYPE + COMMA_SEP +
                    ReaxiumContacts.COLUMN_NAME_USER_RFID_CODE + TEXT_TYPE +
                    " )" ;

    /**
     * Removes the table with all its rows, and IF EXISTS keeps it from failing when the table is
     * absent.
     */
    public static final String SQL_DELETE_CONTACTS_TABLE =
            "DROP TABLE IF EXISTS " + ReaxiumContacts.TABLE_NAME;

}
