/*
 * Names the reaxium_users table and its columns once, for the DAO's query and write calls. Several
 * raw SQL strings in ReaxiumUsersDAO spell names such as user_name or user_document_id as literal
 * text, so renaming a column here does not reach those strings.
 */
package braverix.reaxium_access_control.framework.database;

import android.provider.BaseColumns;

/**
 * Column names of reaxium_users, the users with access to the device. ReaxiumDbHelper creates the
 * table; user_id is the server's user id, _ID the local row id.
 */
public final class ReaxiumUsersContract {

    /**
     * Private, so this holder of constants is never instantiated.
     */
    private ReaxiumUsersContract() {
    }

    /**
     * Implementing BaseColumns brings in the platform's _ID ("_id") and _COUNT names, so _ID needs
     * no declaration here.
     */
    public static abstract class ReaxiumUsers implements BaseColumns {
        public static final String TABLE_NAME = "reaxium_users";
        public static final String COLUMN_NAME_USER_ID = "user_id";
        public static final String COLUMN_NAME_USER_ACCESS_TYPE = "user_access_type";
        public static final String COLUMN_NAME_USER_ACCESS_TYPE_ID = "user_access_type_id";
        public static final String COLUMN_NAME_USER_NAME = "user_name";
        public static final String COLUMN_NAME_USER_SECOND_NAME = "user_second_name";
        public static final String COLUMN_NAME_USER_LAST_NAME = "user_last_name";
        public static final String COLUMN_NAME_USER_SECOND_LAST_NAME = "user_second_last_name";
        public static final String COLUMN_NAME_USER_NICK_NAME = "nickname";
        public static final String COLUMN_NAME_USER_DOCUMENT_ID = "user_document_id";
        public static final String COLUMN_NAME_USER_STATUS = "user_status";
        public static final String COLUMN_NAME_USER_TYPE = "user_type";
        public static final String COLUMN_NAME_USER_TYPE_ID = "user_type_id";
        public static final String COLUMN_NAME_USER_BIRTH_DATE = "user_birth_date";
        public static final String COLUMN_NAME_USER_PHOTO = "user_photo";
        public static final String COLUMN_NAME_USER_LOGIN_NAME = "user_login_name";
        /**
         * The constant's name and the stored column name differ: the column is
         * user_login_name_password, and getUserByUserAndPassword filters on it.
         */
        public static final String COLUMN_NAME_USER_LOGIN_PASSWORD = "user_login_name_password";
        public static final String COLUMN_NAME_USER_BUSINESS_NAME = "user_business_name";
        public static final String COLUMN_NAME_USER_BUSINESS_ID = "user_business_id";
        /**
         * Fingerprint template of the user, Base64.
         */
        public static final String COLUMN_NAME_USER_BIOMETRIC_CODE = "user_biometric_code";
        /**
         * Voting enrolments store a JSON text here with their fingerprints and enrolment date,
         * written and read through the DAO's VotingFingerprints.
         */
        public static final String COLUMN_NAME_USER_FINGERPRINT = "user_fingerprint";
        public static final String COLUMN_NAME_USER_DOCUMENT_CODE = "user_document_code";
        public static final String COLUMN_NAME_USER_DEPARTMENT_ID = "user_department_id";
        public static final String COLUMN_NAME_USER_DEPARTMENT_NAME = "user_department_name";
        public static final String COLUMN_NAME_USER_DEPARTMENT_TYPE_ID = "user_department_type_id";
        /**
         * Looked up exactly by getUserByRfidCode and listed, without duplicates or empty values,
         * by getAllRFIDonderControl.
         */
        public static final String COLUMN_NAME_USER_RFID_CODE = "user_rfid_code";
    }

}
