/*
 * Walks the admin user-security screen from card read to photo upload. After login and Host.sync,
 * cards are tapped through AdminDevice.tap. An unknown card must leave the info text as
 * card-without-user and keep the pager on its first tab, while a known student's card fills the
 * user fields and unlocks the photo tab. The photo path is driven through ShadowActivity: the
 * picker result and then the crop result are fed back, each with a PNG written by ImageIO. The
 * test polls for the upload toast before reading the users held by the server.
 */
package braverix.reaxium_access_control.modules.admin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.soundcloud.android.crop.Crop;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import braverix.reaxium_access_control.Host;
import braverix.reaxium_access_control.R;
import braverix.reaxium_access_control.modules.admin.AdminDevice;
import braverix.reaxium_access_control.modules.admin.activity.AdminActivity;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserSecurityFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Capture a card for a user, take and upload a photo: a card the device does not know selects nobody and
     * the photo tab is refused; the card of a synchronised student selects the student, and a picked and cropped
     * picture is uploaded to the server as the student's photo.
     */
    @Test
    public void cardSelectsTheUserWhosePhotoIsUploaded() throws Exception {
        AdminActivity admin = AdminDevice.home();
        // Synchronising first puts the student whose card is tapped later onto the device, so that
        // card can select a user.
        Host.sync(admin);
        assertTrue(AdminDevice.choose(admin, R.id.action_menu_user_security) instanceof UserSecurityFragment);
        ViewPager tabs = admin.findViewById(R.id.user_security_pager);

        AdminDevice.tap(admin, 3005119999L);
        assertEquals(admin.getString(R.string.card_without_user), ((TextView) admin.findViewById(R.id.info_text)).getText().toString());
        // Asking for tab 1 with no user selected must be refused with a toast, leaving the pager
        // on tab 0.
        tabs.setCurrentItem(1);
        assertEquals(admin.getString(R.string.read_the_user_card_first), ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabs.getCurrentItem());

        AdminDevice.tap(admin, 3005112001L);
        assertEquals("STU2001", ((TextView) admin.findViewById(R.id.user_document_id)).getText().toString());
        tabs.setCurrentItem(1);
        // The photo tab's button exists only once that page is created, so the test polls for it
        // rather than reading it at once.
        Host.waitFor(() -> admin.findViewById(R.id.capturePictureButton) != null, 5);
        admin.findViewById(R.id.capturePictureButton).performClick();

        ShadowActivity screen = shadowOf(admin);
        File picture = new File(admin.getCacheDir(), "picked.png");
        // The picked picture is 640 by 480, while the cropped file written below is 480 by 480.
        ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
        // The next activity started for a result is the picker. Answering it with the picture's
        // file URI makes the screen start the crop step.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The output path is taken from the crop intent itself, so the cropped file is written
        // where the screen will read it.
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(480, 480, BufferedImage.TYPE_INT_RGB), "png", new File(cropped.getPath()));
        // Returning the same output URI in the result completes the crop step, after which the
        // screen uploads the picture.
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));

        String uploaded = admin.getString(R.string.picture_successfully_uploaded);
        // The toast is polled for because the upload finishes after the crop result has been
        // handed back.
        Host.waitFor(() -> uploaded.equals(ShadowToast.getTextOfLatestToast()), 15);
        // The server's users store is read as raw text, and the assertion below looks for the
        // photo path under the student's user id 2001.
        String users = new String(new URL(server.url() + "/__standin__/store/users").openStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(users.contains("/user_images/2001.jpg"));
    }
}
