/*
 * Walks the student's screens against the stub server: the splash, sign-in, the main menu's photo,
 * the questions download, the start check and exit. The splash checks the network and then the
 * server before it opens sign-in. Sign-in accepts or refuses a matric number and PIN. The menu
 * only downloads the questions archive after the server's attendance check and clears it again on
 * exit. Each test starts from AppTest's fresh boot. download() is shared with TestOverlayTest,
 * which needs the archive in place before a test can start.
 */
package com.welmero.software.cbtaccolade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowSettings;

import stubserver.CbtServer;
import stubserver.PhoneStart;

public class StudentJobsTest extends AppTest {

    @Test
    public void splashOpensSignIn() throws Exception {
        CBTLogin login = launch();
        assertTrue(new File(login.config.getAppDirectory()).isDirectory());
    }

    @Test
    public void splashWithoutNetworkOffersExit() throws Exception {
        // With no active network, the splash shows a snackbar whose action finishes the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        CBTSplash splash = (CBTSplash) PhoneStart.open(launcher);
        assertTrue(splash.snackbar.isShown());
        splash.snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashWithoutServerOffersRetry() throws Exception {
        // The server is down at launch, so the splash's check fails and a dialog appears.
        // Restarting the server before the positive button is pressed lets the retry reach
        // sign-in.
        CbtServer.stop();
        CBTSplash splash = (CBTSplash) PhoneStart.open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        await(() -> dialog() != null && dialog().isShowing());
        CbtServer.start();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(next() instanceof CBTLogin);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void studentSignsInOrIsRefused() throws Exception {
        // PIN 9999 is wrong for COMND001. The refusal shows up in the status view, and no new
        // screen opens.
        CBTLogin login = submitSignIn(false, "COMND001", "9999");
        await(() -> login.statusView.getText().toString().contains("Invalid Matric. No or PIN!"));

        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND001", "1234");
        // Both values come from the sign-in reply and are kept in the menu's stored preferences.
        assertEquals("COMND001", menu.storage.getPreference("RegNumber"));
        assertEquals("COM111.zip", menu.storage.getPreference("QuestionsFile"));
        assertTrue(((TextView) menu.findViewById(R.id.biodata)).getText().toString().startsWith("Ada Eze"));
    }

    @Test
    public void adminSignsIn() throws Exception {
        // signIn(true, ...) long-presses LOGIN first, which switches the screen to administrator
        // sign-in.
        CBTAdmin admin = (CBTAdmin) signIn(true, "adm01", "admin123");
        assertEquals("Computer Science", admin.courseSpinner.getSelectedItem());

        CBTLogin login = launch();
        login.findViewById(R.id.btnLogin).performLongClick();
        // This administrator reply lacks Courses and Programmes. The admin screen it opens
        // finishes at once and toasts a configuration error.
        login.handleResponse("{\"RegNumber\":\"ADM01\",\"Biodata\":[]}");
        assertTrue(next().isFinishing());
        assertEquals("Application configuration error. Please contact the Administrator.", toast());
    }

    @Test
    public void menuLoadsThePhotoFromTheRegistrationServer() throws Exception {
        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND001", "1234");
        // The photo arrives asynchronously. The menu saves it in the app directory as
        // <RegNumber>.png.
        await(() -> menu.imageView.getDrawable() != null);
        assertTrue(new File(menu.storage.getAppDirectory() + "/COMND001.png").length() > 0);
    }

    @Test
    public void downloadChecksAttendanceFirst() throws Exception {
        // The test expects COMND002 to be refused at the attendance check, with a toast and no
        // archive saved.
        CBTMainMenu absent = (CBTMainMenu) signIn(false, "COMND002", "2345");
        absent.findViewById(R.id.btnDownload).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> String.valueOf(toast()).startsWith("Cannot locate your information on the Attendance sheet"));
        assertFalse(absent.storage.hasDownloadedFile("COM111.zip"));

        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND001", "1234");
        download(menu);
        assertTrue(menu.storage.hasDownloadedFile("COM111.zip"));

        CBTLogin login = launch();
        login.idView.setText("ELEND001");
        // With the demo box ticked, the id alone signs in, without a PIN. The reply sets the
        // practice course XXX 101, and its archive name is expected as COMNDI_XXX101.zip.
        login.demoCheckBox.setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        CBTMainMenu practice = (CBTMainMenu) next();
        assertEquals("XXX 101", practice.storage.getPreference("SubjCode"));
        download(practice);
        assertTrue(practice.storage.hasDownloadedFile("COMNDI_XXX101.zip"));
    }

    @Test
    public void downloadAsksForTheOverlayPermissionFirst() throws Exception {
        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND001", "1234");
        // With the overlay permission denied, confirming the download opens the system screen that
        // grants it.
        ShadowSettings.setCanDrawOverlays(false);
        menu.findViewById(R.id.btnDownload).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void submittedStudentCannotStartAgain() throws Exception {
        // COMND003 already has a result. Start therefore shows it in a dialog ending with the
        // score, and no test service is started.
        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND003", "3456");
        menu.findViewById(R.id.btnStart).performClick();
        assertTrue(shadowOf(dialog()).getMessage().toString().endsWith("Score: 18/30"));
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void exitClearsFilesAndLogsOut() throws Exception {
        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND001", "1234");
        download(menu);
        menu.findViewById(R.id.btnExit).performClick();
        // Exit deletes the downloaded archive before the dialog is answered. Its negative button
        // keeps the menu open, while Back followed by the positive button returns to sign-in.
        assertFalse(menu.storage.hasDownloadedFile("COM111.zip"));
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(menu.isFinishing());
        menu.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(next() instanceof CBTLogin);
        assertTrue(menu.isFinishing());
    }

    /**
     * Presses Download, confirms the dialog, and waits until the details line reports the
     * extraction. Callers rely on the archive being in place when this returns.
     */
    static void download(CBTMainMenu menu) throws Exception {
        menu.findViewById(R.id.btnDownload).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> menu.detailsView.getText().toString().endsWith("KB data downloaded and extracted."));
    }
}
