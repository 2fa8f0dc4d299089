package braverix.reaxium_access_control.framework.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import braverix.reaxium_access_control.model.SecurityObject;
import braverix.reaxium_access_control.model.User;
import braverix.reaxium_access_control.framework.util.GGUtil;

/** The user look-ups the login makes on the users the synchronization stores in reaxium_users. */
@RunWith(RobolectricTestRunner.class)
public class ReaxiumUsersDAOTest {

    private SQLiteDatabase database;
    private ReaxiumUsersDAO dao;

    @Before
    public void setUp() {
        database = ReaxiumDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        dao = ReaxiumUsersDAO.getInstance(RuntimeEnvironment.getApplication());
        database.insert("reaxium_users", null, row(7201L, "driver7", "pass7", "DOC7201", "3005170001", 4));
        database.insert("reaxium_users", null, row(7202L, "teacher7", "pass8", "DOC7202", null, 7));
        // A person enrolled by the voting module: no user id, not a user of the device.
        database.insert("reaxium_users", null, row(null, null, null, "DOC7203", null, 0));
    }

    @After
    public void tearDown() {
        database.delete("reaxium_users", "user_document_id LIKE 'DOC72%'", null);
    }

    /** The login name and password must both match the same user. */
    @Test
    public void userByLoginNameAndPassword() {
        User driver = dao.getUserByUserAndPassword("driver7", "pass7");
        assertEquals(Long.valueOf(7201L), driver.getUserId());
        assertEquals(4, driver.getUserType().getUserTypeId().intValue());
        assertEquals(2L, driver.getBusiness().getBusinessId());
        assertEquals("Dave", driver.getFirstName());

        assertNull(dao.getUserByUserAndPassword("driver7", "pass8"));
        assertNull(dao.getUserByUserAndPassword("teacher7", "pass7"));
    }

    /** The card is looked up by its id in reversed decimal form, as the NFC login reads it. */
    @Test
    public void userByRfidCode() {
        assertEquals(Long.valueOf(7201L), GGUtil.getTheUserFromTheSecurityObject(card(3005170001L), dao).getUserId());
        assertNull(GGUtil.getTheUserFromTheSecurityObject(card(3005170002L), dao));
    }

    /** The document id finds the user of the device, never a person enrolled only for voting. */
    @Test
    public void userByDocumentId() {
        assertEquals(Long.valueOf(7202L), GGUtil.getTheUserFromTheSecurityObject(document("DOC7202"), dao).getUserId());
        assertNull(GGUtil.getTheUserFromTheSecurityObject(document("DOC7203"), dao));
        assertNull(GGUtil.getTheUserFromTheSecurityObject(document("DOC7299"), dao));
    }

    private static SecurityObject card(long cardId) {
        SecurityObject securityObject = new SecurityObject();
        securityObject.setAccessType(3);
        securityObject.setCardId(cardId);
        return securityObject;
    }

    private static SecurityObject document(String documentId) {
        SecurityObject securityObject = new SecurityObject();
        securityObject.setAccessType(4);
        securityObject.setDocumentId(documentId);
        return securityObject;
    }

    private static ContentValues row(Long id, String login, String password, String document, String rfid, int type) {
        ContentValues row = new ContentValues();
        row.put("user_id", id);
        row.put("user_name", "Dave");
        row.put("user_last_name", "Driver");
        row.put("user_login_name", login);
        row.put("user_login_name_password", password);
        row.put("user_document_id", document);
        row.put("user_rfid_code", rfid);
        row.put("user_type_id", type);
        row.put("user_type", type == 0 ? ReaxiumUsersDAO.VOTING_USER_TYPE : "Type " + type);
        row.put("user_business_id", 2);
        return row;
    }
}
