/*
 * Runs the crisis sync jobs and the controller's reunification sync against a stub server,
 * starting from rows written straight into the device database. Setup starts the server, prepares
 * the device and saves a device ID of 101. The first test uploads one check-in and one release
 * through the two job services, run one after the other. The second shows that a release saved
 * while an upload is still running is left out of that upload.
 */
package braverix.reaxium_access_control.modules.crixis_module.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.job.JobService;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowJobService;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.framework.database.CrisisReunificationDAO;
import braverix.reaxium_access_control.framework.database.ReaxiumDbHelper;
import braverix.reaxium_access_control.framework.util.SharedPreferenceUtil;
import braverix.reaxium_access_control.modules.crixis_module.controller.CrisisPersonIdentificationController;
import braverix.reaxium_access_control.modules.crixis_module.model.CrisisReunification;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CrisisIdentificationSyncDataJobServiceTest {

    /**
     * Marker written to exported_at for rows that have not been uploaded yet; both helpers below
     * use it.
     */
    private static final String NOT_EXPORTED = "0000-00-00 00:00:00";

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        app = Host.prepareDevice();
        SharedPreferenceUtil.getInstance(app).save("DEVICE_ID", 101L);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A crisis check-in and a release kept on the device go to the crisis service and are then exported. */
    @Test
    public void crisisJobsUploadTheIdentificationsAndReunifications() {
        // Both crisis tables are emptied first, so only the rows inserted here can be uploaded or
        // reported out of sync.
        SQLiteDatabase db = ReaxiumDbHelper.getInstance(app).getWritableDatabase();
        db.delete("crisis_identification", null, null);
        db.delete("crisis_reunification", null, null);
        // crisis_id is added outside the row helper, so the check-in carries crisis 71 just like
        // the release.
        ContentValues identification = row("crisis-48", 2001);
        identification.put("crisis_id", 71);
        db.insert("crisis_identification", null, identification);
        new CrisisReunificationDAO(app).saveCrisisReunification(release("crisis-48", 2001L));

        // the release goes up first, so the server cannot take its crisis from the check-in
        run(Robolectric.buildService(CrisisReunificationSyncDataJobService.class).create().get());
        run(Robolectric.buildService(CrisisIdentificationSyncDataJobService.class).create().get());

        // Each stored payload must carry crisis 71, taken from its own row; the release also
        // carries contact 3001.
        JsonObject identified = Host.stored(server, "identifications").get(0).getAsJsonObject();
        assertEquals(2001, identified.get("person_id").getAsInt());
        assertEquals(71, identified.get("crisis_id").getAsInt());
        JsonObject reunified = Host.stored(server, "reunifications").get(0).getAsJsonObject();
        assertEquals(3001, reunified.get("contact_id").getAsInt());
        assertEquals(71, reunified.get("crisis_id").getAsInt());
        CrisisPersonIdentificationController crisis = new CrisisPersonIdentificationController(app);
        // Both processes report in sync only if every row was marked exported after its upload.
        assertTrue(!crisis.isIdentificationProcessOutOfSync() && !crisis.isReunificationProcessOutOfSync());
    }

    /** A release stored while a batch is on its way is not in that batch, so it stays out of sync. */
    @Test
    public void releaseStoredDuringTheUploadStaysOutOfSync() {
        ReaxiumDbHelper.getInstance(app).getWritableDatabase().delete("crisis_reunification", null, null);
        CrisisReunificationDAO reunifications = new CrisisReunificationDAO(app);
        reunifications.saveCrisisReunification(release("crisis-48", 2001L));
        // A one-element array, because the callback lambda cannot assign to a local variable that
        // is not effectively final.
        boolean[] answered = {false};
        new CrisisPersonIdentificationController(app).syncReunificationProcesses(response -> answered[0] = true);
        // Saved right after the sync starts and before its callback runs, so it is missing from
        // the batch already sent.
        reunifications.saveCrisisReunification(release("crisis-49", 2002L));
        Host.waitFor(() -> answered[0], 10);

        // Exactly one release reached the server, and the single row still out of sync is the
        // later one, crisis-49.
        assertEquals(1, Host.stored(server, "reunifications").size());
        assertEquals(1, reunifications.getReunificationOutOfSync().size());
        assertEquals("crisis-49", reunifications.getReunificationOutOfSync().get(0).getTraceId());
    }

    /** A release of the person, saved the way the release screen saves it. */
    private static CrisisReunification release(String traceId, long personId) {
        // Fixed administrator, contact 3001 and destination 1; crisis 71 is set separately because
        // setCrisisId is not chained here.
        CrisisReunification reunification = new CrisisReunification().setTraceId(traceId).setPersonId(personId)
                .setAdministratorId(1101L).setContactId(3001L).setCrisisDestinationId(1)
                .setTrafficDate("2026-12-16 09:00:00").setExportedAt(NOT_EXPORTED);
        reunification.setCrisisId(71);
        return reunification;
    }

    /**
     * Builds a raw crisis_identification row with the columns that table takes; crisis_id is left
     * for the caller.
     */
    private static ContentValues row(String traceId, long personId) {
        ContentValues values = new ContentValues();
        values.put("trace_id", traceId);
        values.put("person_id", personId);
        values.put("administrator_id", 1101);
        values.put("administrator_name", "Teacher");
        values.put("crisis_destination_id", 1);
        values.put("traffic_date", "2026-12-16 09:00:00");
        values.put("latitude", "25.76");
        values.put("longitude", "-80.19");
        values.put("exported_at", NOT_EXPORTED);
        return values;
    }

    /**
     * onStartJob gets a null JobParameters, then the test polls the shadow until the service
     * reports the job as finished.
     */
    private static void run(JobService service) {
        service.onStartJob(null);
        ShadowJobService job = Shadows.shadowOf(service);
        Host.waitFor(job::getIsJobFinished, 20);
    }
}
