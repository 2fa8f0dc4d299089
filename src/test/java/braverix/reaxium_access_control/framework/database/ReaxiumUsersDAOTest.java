package braverix.reaxium_access_control.framework.database;

import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The user look-ups the login makes on the users the synchronization stores in reaxium_users. */
@RunWith(RobolectricTestRunner.class)
public class ReaxiumUsersDAOTest {

    /** The document id never finds a person enrolled only for voting (no user id, not a user of the device). */
    @Test
    public void documentIdSkipsAVotingEnrolment() {
        ContentValues row = new ContentValues();
        row.put("user_document_id", "DOC7203");
        row.put("user_type", ReaxiumUsersDAO.VOTING_USER_TYPE);
        ReaxiumDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("reaxium_users", null, row);
        assertNull(ReaxiumUsersDAO.getInstance(RuntimeEnvironment.getApplication()).getUserByDocumentId("DOC7203"));
    }
}
