/*
 * Robolectric tests that sign in as an administrator and drive CBTAdmin through its setup modes
 * against CbtServer, checking toasts, which forms appear and what the server kept, at times by
 * signing in again as a student. Each test picks a mode and form values through the helpers,
 * clicks a button and waits for the outcome with await, because Ion replies arrive asynchronously.
 * Saved values are checked by looking them up a second time, so each test relies on the server
 * keeping state between its requests.
 */
package com.welmero.software.cbtaccolade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;

import com.koushikdutta.ion.Ion;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubserver.CbtServer;

public class AdminJobsTest extends AppTest {

    CBTAdmin admin;

    @Before
    public void signInAdmin() throws Exception {
        admin = (CBTAdmin) signIn(true, "ADM01", "admin123");
    }

    void mode(String mode) {
        // The label must be one of setupModes, since indexOf returns -1 otherwise; idling the main
        // looper lets the spinner's selection callback run before the test goes on.
        admin.setupModeSpinner.setSelection(Arrays.asList(admin.setupModes).indexOf(mode));
        ShadowLooper.idleMainLooper();
    }

    void choose(String mode, String subjCode, int category) {
        mode(mode);
        admin.subjCodeEdit.setText(subjCode);
        // Category is a spinner position, not a label: 0 and 1 pick the first and second entries.
        admin.categorySpinner.setSelection(category);
        ShadowLooper.idleMainLooper();
    }

    void lookup(String mode, String subjCode, int category) {
        choose(mode, subjCode, category);
        admin.lookupButton.performClick();
    }

    void awaitToast(String text) throws InterruptedException {
        // The whole toast text is compared, so the expected text must match the server's wording
        // exactly.
        await(() -> text.equals(toast()));
    }

    @Test
    public void settingsLoadAndSave() throws Exception {
        lookup("Settings", "", 0);
        // The expected starting state is session 2025/2026, login locked and no update flagged;
        // the session text appearing shows the settings reply has been applied.
        await(() -> admin.sessionEdit.getText().toString().equals("2025/2026"));
        assertTrue(admin.lockLoginCheck.isChecked());
        assertFalse(admin.updateAvailableCheck.isChecked());
        admin.lockLoginCheck.setChecked(false);
        admin.updateAvailableCheck.setChecked(true);
        admin.sessionEdit.setText("2026/2027");
        admin.semesterSpinner.setSelection(1);
        admin.findViewById(R.id.btnSettings).performClick();
        awaitToast("Settings are saved successfully");

        // A second lookup reads the values back from the server rather than from the form, showing
        // that the save reached it.
        lookup("Settings", "", 0);
        await(() -> admin.settingsLayout.isShown());
        assertEquals("2026/2027", admin.sessionEdit.getText().toString());
        assertFalse(admin.lockLoginCheck.isChecked());
        assertTrue(admin.updateAvailableCheck.isChecked());
        assertEquals(1, admin.semesterSpinner.getSelectedItemPosition());
    }

    @Test
    public void scheduleLoadsSavesAndHidesOthers() throws Exception {
        lookup("Create Schedule", "", 1);
        // The empty course code is rejected before any request is sent, so the toast can be read
        // at once without waiting.
        assertEquals("Semester Course Code cannot be empty!!!", toast());
        lookup("Create Schedule", "COM 121", 1);
        await(() -> admin.examDateEdit.getText().toString().equals("0000-00-00"));
        admin.subjNameEdit.setText("Data Structures");
        admin.durationEdit.setText("20");
        admin.findViewById(R.id.btnSchedule).performClick();
        awaitToast("Schedules are save successfully");
        lookup("Create Schedule", "COM 121", 1);
        await(() -> admin.scheduleLayout.isShown() && admin.subjNameEdit.getText().toString().equals("Data Structures"));
        assertEquals("20", admin.durationEdit.getText().toString());

        // ELE 111 in the first category is held by another user, so the schedule form must stay
        // hidden.
        lookup("Create Schedule", "ELE 111", 0);
        awaitToast("Examination Schedule in-use by another user.");
        assertEquals(View.GONE, admin.scheduleLayout.getVisibility());
    }

    @Test
    public void attendanceListsTicksAndSaves() throws Exception {
        choose("Manage Attendance", "", 0);
        admin.findViewById(R.id.btnAttendance).performClick();
        assertEquals("Semester Course Code cannot be empty!!!", toast());
        lookup("Manage Attendance", "COM 111", 0);
        await(() -> admin.studentsList.getCount() == 3);
        // Students at positions 0 and 2 come back ticked; the checked positions print as a sparse
        // array in this form.
        assertEquals("{0=true, 2=true}", admin.studentsList.getCheckedItemPositions().toString());
        admin.findViewById(R.id.fb_UnCheckAll).performClick();
        assertEquals(0, admin.studentsList.getCheckedItemCount());
        admin.findViewById(R.id.fb_CheckAll).performClick();
        // Check-all reports its count in a toast; unticking row 0 afterwards leaves 2 of 3 to
        // save.
        assertEquals("A total of 3 Item(s) are Selected", toast());
        admin.studentsList.setItemChecked(0, false);
        admin.findViewById(R.id.btnAttendance).performClick();
        awaitToast("Attendance list is saved successfully");

        lookup("Manage Attendance", "COM 111", 0);
        await(() -> admin.attendanceLayout.isShown());
        assertEquals(2, admin.studentsList.getCheckedItemCount());
        assertFalse(admin.studentsList.isItemChecked(0));
    }

    @Test
    public void longPressResetsResultAndUnlocksAccount() throws Exception {
        lookup("Manage Attendance", "COM 111", 0);
        await(() -> admin.studentsList.getCount() == 3);
        // Calling the listener directly with a null view works because it uses only the position;
        // row 2 gets Reset Result (positive) and row 0 Unlock Account (negative).
        admin.studentsList.getOnItemLongClickListener().onItemLongClick(admin.studentsList, null, 2, 2);
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Reset request granted successfully");
        admin.studentsList.getOnItemLongClickListener().onItemLongClick(admin.studentsList, null, 0, 0);
        press(DialogInterface.BUTTON_NEGATIVE);
        awaitToast("Student's Account is unlocked successfully");

        // After the reset the student signs in with an empty Score; a second sign-in with the same
        // credentials is then refused as locked.
        CBTMainMenu menu = (CBTMainMenu) signIn(false, "COMND003", "3456");
        assertEquals("", menu.storage.getPreference("Score"));
        CBTLogin locked = submitSignIn(false, "COMND003", "3456");
        await(() -> locked.statusView.getText().toString().contains("account is locked"));
    }

    @Test
    public void uploadPostsThePickedSheet() throws Exception {
        // Builds a two-question sheet in the .xls format in memory, header row first.
        Workbook workbook = new HSSFWorkbook();
        Sheet sheet = workbook.createSheet();
        String[][] cells = {{"Questions", "OptionA", "OptionB", "OptionC", "OptionD", "Answer", "Image"},
                {"RAM is memory that is?", "Volatile", "Permanent", "Optical", "Magnetic", "A", ""},
                {"1 byte is?", "4 bits", "8 bits", "16 bits", "2 bits", "B", ""}};
        for (int r = 0; r < cells.length; r++) {
            Row row = sheet.createRow(r);
            for (int c = 0; c < cells[r].length; c++) {
                row.createCell(c).setCellValue(cells[r][c]);
            }
        }
        ByteArrayOutputStream sheetBytes = new ByteArrayOutputStream();
        workbook.write(sheetBytes);
        Uri picked = Uri.parse("content://picker/questions.xls");

        // The stream is registered again on each pass because an upload reads it to the end; only
        // the toast of the COM 111 upload is awaited.
        for (String subjCode : new String[]{"ELE 999", "COM 111"}) {
            shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(sheetBytes.toByteArray()));
            lookup("Upload Questions", subjCode, 0);
            // getNextStartedActivity returns the picker intent the lookup launched, and
            // receiveResult answers it with the content URI as if that file had been chosen.
            shadowOf(admin).receiveResult(shadowOf(admin).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        }
        awaitToast("2 question(s) uploaded successfully.");
        lookup("Review Questions", "COM 111", 0);
        CBTTutorial tutorial = (CBTTutorial) next();
        // Two questions means the review serves the sheet just uploaded.
        assertEquals("QUESTION 1 of 2:", tutorial.qidView.getText().toString());
    }

    @Test
    public void reviewDownloadsImagesAndTutorialPages() throws Exception {
        lookup("Review Questions", "COM 111", 0);
        CBTTutorial tutorial = (CBTTutorial) next();
        await(() -> admin.detailsText.getText().toString().endsWith("KB data downloaded and extracted."));
        assertEquals("QUESTION 1 of 3:", tutorial.qidView.getText().toString());
        // Previous on the first question wraps to the last, and two Next presses from there wrap
        // through 1 to 2.
        tutorial.prevButton.performClick();
        assertEquals("QUESTION 3 of 3:", tutorial.qidView.getText().toString());
        tutorial.nextButton.performClick();
        tutorial.nextButton.performClick();
        assertEquals("QUESTION 2 of 3:", tutorial.qidView.getText().toString());
        for (int i = 0; i < 3; i++) {
            String answer = tutorial.currentQuestion.getString("Answer");
            assertEquals("Correct Answer: " + answer, tutorial.answerView.getText().toString());
            boolean diagram = tutorial.questionView.getText().toString().contains("diagram");
            // A question whose text mentions a diagram must show a bitmap; the others must have a
            // drawable with none.
            assertEquals(diagram, ((BitmapDrawable) tutorial.imageView.getDrawable()).getBitmap() != null);
            tutorial.nextButton.performClick();
        }
    }

    @Test
    public void reviewDownloadsOnlyIntoTheAppFolder() throws Exception {
        choose("Review Questions", "COM 111", 0);
        // Setting requestType by hand makes handleServerResponse treat the hand-made JSON as a
        // parameters lookup.
        admin.requestType = "LOOKUP_PARAMETERS";
        for (String name : new String[]{"../COM111.zip", "COM111.zip"}) {
            // Both names open the tutorial, but the count below allows only one request for a path
            // ending in COM111.zip to reach the server.
            admin.handleServerResponse("{\"Questions\":[{\"Filename\":\"" + name + "\"}]}");
            assertTrue(next() instanceof CBTTutorial);
        }
        AppConfig storage = new AppConfig(app);
        await(() -> storage.hasDownloadedFile("COM111.zip"));
        assertEquals(1, CbtServer.requests.stream().filter(path -> path.endsWith("COM111.zip")).count());
    }

    @Test
    public void scoreSheetIsWrittenAsPdfWithTotals() throws Exception {
        lookup("Generate Score Sheet", "COM 111", 0);
        // The results prompt shows that the score lookup has replied; its positive button produces
        // the PDF.
        await(() -> "Do you want to display CBT Results?".equals(String.valueOf(shadowOf(dialog()).getMessage())));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertEquals("content", view.getData().getScheme());

        File pdf = new File(admin.filePath);
        assertEquals("COM 111-COM-ND-I-FT-F.pdf", pdf.getName());
        // Whitespace is stripped from the extracted text, so the checks do not depend on the PDF's
        // spacing.
        String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).replaceAll("\\s", "");
        assertTrue(text.contains("FIRSTSEMESTER2025/2026SESSIONNDIFT"));
        assertTrue(text.contains("002COMND002BOLAADE004040"));
        assertTrue(text.contains("003COMND003CHIDIOBI1812030"));
    }

    @Test
    public void scoreSheetIsDownloadedAsExcel() throws Exception {
        choose("Generate Score Sheet", "COM 111", 0);
        admin.excelReportCheck.setChecked(true);
        admin.lookupButton.performClick();
        Intent[] chooser = new Intent[1];
        // The one-element array lets the lambda store the intent it found, since a lambda can only
        // capture effectively final locals.
        await(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent view = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/vnd.ms-excel", view.getType());
        Sheet sheet = WorkbookFactory.create(new File(admin.filePath)).getSheetAt(0);
        assertEquals("18/30", sheet.getRow(3).getCell(2).getStringCellValue());

        // The server answers with the results, then is gone before the sheet is fetched.
        admin.lookupButton.performClick();
        // Waits at most 300 rounds of 50 ms for the first request to finish, so the server stops
        // between the results reply and the sheet fetch.
        for (int i = 0; i < 300 && Ion.getDefault(app).getPendingRequestCount(admin) > 0; i++) {
            Thread.sleep(50);
        }
        CbtServer.stop();
        awaitToast("Unable to download requested file");
    }

    /** Each form is used with the fields it shows: the class here, the course code earlier. */
    @Test
    public void assignPinsGivesTheClassItsNewestTest() throws Exception {
        // ELE 121 in the second category is scheduled for the ND and HND classes before PINs are
        // assigned.
        lookup("Create Schedule", "ELE 121", 1);
        await(() -> admin.scheduleLayout.isShown());
        admin.progListEdit.setText("ND, HND");
        admin.findViewById(R.id.btnSchedule).performClick();
        awaitToast("Schedules are save successfully");
        mode("Assign new PINs");
        admin.courseSpinner.setSelection(1);
        admin.pinText.setText("7777");
        admin.lookupButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        awaitToast("Examination PIN(s) has been assigned successfully.");

        // Both students of the class sign in with 7777 and get the newest test, ELE 121 2nd Test,
        // while a student outside it is refused.
        for (String student : new String[]{"ELEND001", "ELEND002"}) {
            CBTMainMenu menu = (CBTMainMenu) signIn(false, student, "7777");
            assertEquals("ELE 121 2nd Test", menu.storage.getPreference("SubjCode") + " " + menu.storage.getPreference("Category"));
        }
        CBTLogin other = submitSignIn(false, "COMND001", "7777");
        await(() -> other.statusView.getText().toString().contains("Invalid Matric. No or PIN!"));
    }

    @Test
    public void cancelResultsClearsTheCourseForEveryClass() throws Exception {
        // Cancelling ELE 111 and then finding no results at the second course position shows that
        // the cancellation reached more than the first class.
        lookup("Cancel Test Results", "ELE 111", 0);
        awaitToast("Test Result has been cancelled successfully.");
        mode("Generate Score Sheet");
        admin.courseSpinner.setSelection(1);
        admin.lookupButton.performClick();
        awaitToast("Cannot locate your Results for these parameters.");
    }
}
