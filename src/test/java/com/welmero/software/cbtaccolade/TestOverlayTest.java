/*
 * Drives the exam overlay that CBTService shows once Start is pressed. The tests cover paging
 * between questions, the countdown, submitting answers to the stub server and the timer runnables.
 * startTest() signs in COMND001, downloads the archive and returns the service created from the
 * start intent. The expected texts show the test has three questions, a ten-minute countdown and
 * an overall score of 30. lostNetworkDuringTheTestIsNotified also picks up the second service that
 * Start launches.
 */
package com.welmero.software.cbtaccolade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.RadioButton;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import stubserver.CbtServer;

public class TestOverlayTest extends AppTest {

    /**
     * Goes the full way a student goes, so each overlay test begins on question 1 with a fresh
     * countdown.
     */
    CBTService startTest() throws Exception {
        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND001", "1234");
        StudentJobsTest.download(menu);
        menu.findViewById(R.id.btnStart).performClick();
        return nextService(CBTService.class);
    }

    static String header(CBTService service) {
        return service.renderer.headerView.getText().toString();
    }

    /** Ticks the radio button of the current question's right answer. */
    static void answerRightly(CBTService service) throws JSONException {
        // Answer holds a letter. Its position in "ABCD" is the child index in optionGroup, so A
        // ticks child 0 and D ticks child 3.
        int option = "ABCD".indexOf(service.renderer.currentQuestion.getString("Answer"));
        ((RadioButton) service.optionGroup.getChildAt(option)).setChecked(true);
    }

    @Test
    public void overlayPagesKeepsAnswersAndCountsDown() throws Exception {
        CBTService service = startTest();
        assertEquals("QUESTION 1 of 3:", header(service));
        // Prev on the first question wraps to the last one. On the last question Next is hidden
        // and Submit is shown.
        service.prevButton.performClick();
        assertEquals("QUESTION 3 of 3:", header(service));
        assertEquals(View.GONE, service.nextButton.getVisibility());
        assertEquals(View.VISIBLE, service.submitButton.getVisibility());
        service.prevButton.performClick();
        service.renderer.optionC.setChecked(true);
        service.nextButton.performClick();
        service.prevButton.performClick();
        // Option C, ticked on question 2, is still ticked after moving forward and back.
        assertTrue(service.renderer.optionC.isChecked());
        for (int i = 0; i < 3; i++) {
            boolean diagram = service.questionView.getText().toString().contains("diagram");
            // A question shows a bitmap exactly when its text mentions a diagram.
            assertEquals(diagram, ((BitmapDrawable) service.renderer.imageView.getDrawable()).getBitmap() != null);
            service.prevButton.performClick();
        }

        // One second into the 10:00 countdown it reads 09:59. Eight minutes later it reads 02:xx
        // in red.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("09:59", service.timeCounterView.getText().toString());
        ShadowLooper.idleMainLooper(8, TimeUnit.MINUTES);
        assertTrue(service.timeCounterView.getText().toString().startsWith("02:"));
        assertEquals(Color.RED, service.timeCounterView.getCurrentTextColor());
    }

    @Test
    public void submissionAsksSendsAndOffersResubmit() throws Exception {
        CBTService service = startTest();
        for (int i = 0; i < 3; i++) {
            answerRightly(service);
            service.prevButton.performClick();
        }
        // With the server down, the submission fails and the button turns into Re-Submit.
        // Declining the confirmation first leaves the overlay on the same question.
        CbtServer.stop();
        service.submitButton.performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("QUESTION 1 of 3:", header(service));
        service.prevButton.performClick();
        service.submitButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> service.submitButton.getText().toString().equals("Re-Submit"));

        CbtServer.start();
        service.submitButton.performClick();
        // Three right answers out of three, scaled to the overall score of 30, give 30/30. After
        // that the button closes the overlay.
        await(() -> service.questionView.getText().toString().equals("Score: 30/30"));
        assertEquals("Close", service.submitButton.getText().toString());

        // The administrator's score sheet for COM 111 shows row 001 for COMND001 with the name
        // upper-cased. It lists 30, then 0 for each test not taken, then the total 30.
        CBTAdmin admin = (CBTAdmin) signIn(true, "ADM01", "admin123");
        admin.setupModeSpinner.setSelection(Arrays.asList(admin.setupModes).indexOf("Generate Score Sheet"));
        ShadowLooper.idleMainLooper();
        admin.subjCodeEdit.setText("COM 111");
        admin.lookupButton.performClick();
        await(() -> admin.filePath != null && new File(admin.filePath).length() > 0);
        String sheet = new PdfTextExtractor(new PdfReader(admin.filePath)).getTextFromPage(1).replaceAll("\\s", "");
        assertTrue(sheet.contains("001COMND001ADAEZE300030"));
    }

    @Test
    public void dataWithoutQuestionsEndsTheTestAndCloses() throws Exception {
        CBTLogin login = launch();
        // A student reply with no Questions makes the service show the bad-data message. Submit
        // then stops the service.
        login.handleResponse("{\"RegNumber\":\"COMND001\",\"Duration\":\"10\",\"Biodata\":[]}");
        next().findViewById(R.id.btnStart).performClick();
        CBTService service = nextService(CBTService.class);
        assertEquals("Err: Bad CBT Data. Contact Administrator", service.questionView.getText().toString());
        service.submitButton.performClick();
        assertEquals(CBTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void timeUpSubmitsByItself() throws Exception {
        CBTService service = startTest();
        // 700 one-second steps are more than the 600 seconds of the duration. The loop stops as
        // soon as the service pauses, and with nothing answered the score is 0/30.
        for (int second = 0; second < 700 && !service.isPaused; second++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertEquals("00:00", service.timeCounterView.getText().toString());
        await(() -> service.questionView.getText().toString().equals("Score: 0/30"));
    }

    @Test
    public void countdownRollsOverTurnsRedAndResumes() throws Exception {
        CBTService service = startTest();
        // Pending callbacks are dropped so that only the hand-run ticks move the counter.
        service.handler.removeCallbacksAndMessages(null);
        TimerTickRunnable tick = new TimerTickRunnable(new TimerStartRunnable(service));
        service.durationMinutes = 3;
        service.counter = 1;
        // With durationMinutes 3 and counter 1, the first tick shows 03:00 in the normal colour.
        // The second tick rolls over to 02:59 and turns red.
        tick.run();
        assertEquals("03:00", service.timeCounterView.getText().toString());
        assertTrue(service.timeCounterView.getCurrentTextColor() != Color.RED);
        tick.run();
        assertEquals("02:59", service.timeCounterView.getText().toString());
        assertEquals(Color.RED, service.timeCounterView.getCurrentTextColor());

        service.onDestroy();
        // A service built without an intent after onDestroy continues from 02:59 and reads 02:58 a
        // second later. The remaining time therefore outlives the destroyed service.
        CBTService resumed = Robolectric.buildService(CBTService.class).create().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("02:58", resumed.timeCounterView.getText().toString());
        resumed.durationMinutes = 0;
        resumed.counter = 2;
        // At 0 minutes with counter 2, the tick shows 00:00 and pauses the service.
        new TimerTickRunnable(new TimerStartRunnable(resumed)).run();
        assertEquals("00:00", resumed.timeCounterView.getText().toString());
        assertTrue(resumed.isPaused);
    }

    @Test
    public void lostNetworkDuringTheTestIsNotified() throws Exception {
        startTest();
        // CBTServiceII is the second service started with the test. A connectivity broadcast with
        // no network makes it post one notification within ten seconds.
        CBTServiceII check = nextService(CBTServiceII.class);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        assertNotNull(check.handler);
    }
}
