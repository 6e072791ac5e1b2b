/*
 * Drives an administrator screen for computer-based tests: spinners pick course, programme, mode,
 * level, category and an action, and the action decides which form sections show and which request
 * is posted. onCreate loads the course and programme catalogue from a cached JSON preference,
 * fills the spinners and attaches listener objects built with this activity. sendLookupRequest,
 * saveAttendance, saveSchedule and saveSettings each set requestType, build a parameter map and
 * hand it to sendRequest, which posts it to the processor URL. handleServerResponse branches on
 * requestType and the chosen action to fill forms, tick attendance, download a questions file,
 * build a PDF score sheet or fetch an Excel one. Uploading questions goes through a file picker
 * whose result, under request code 1, comes back in onActivityResult.
 */
package com.welmero.software.cbtaccolade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * requestType, filePath and currentJson are shared by all methods and are overwritten by each
 * request or parse step, so at any moment they hold values from the most recent operation only.
 */
public class CBTAdmin extends Activity {

    /**
     * Supplies the server and upload URLs, the app directory and stored preferences such as
     * RegNumber, Semester, Session and jsonStr; it is created in onCreate, so it is null before
     * then.
     */
    private AppConfig session;
    Spinner courseSpinner, programmeSpinner, modeSpinner, levelSpinner, categorySpinner, setupModeSpinner, semesterSpinner;
    TextView pinText, detailsText, categoryLabel;
    Button lookupButton;
    CheckBox lockLoginCheck, allowRegistrationCheck, loadAttendanceCheck, updateAvailableCheck, excelReportCheck;
    LinearLayout settingsLayout, scheduleLayout, attendanceLayout, extraHighLayout, extraLowLayout;

    EditText progListEdit, subjCodeEdit, subjNameEdit, noQuestionsEdit, overallScoreEdit, examDateEdit, beginTimeEdit, endTimeEdit;
    EditText durationEdit, qFilenameEdit, sessionEdit;

    /**
     * Parallel arrays: index i of a names array matches index i of its codes array, and a spinner
     * position is used directly as that index to pick the code to send.
     */
    String[] courseNames, courseCodes, programmeNames, programmeCodes, studentNames;
    String[] modes = {"FT", "PT", "DPT"};
    String[] levels = {"I", "II", "III"};
    String[] semesters = {"First", "Second"};
    /**
     * These labels are compared as exact strings in updateFormVisibility, sendLookupRequest and
     * handleServerResponse, so renaming one here means changing every comparison as well.
     */
    String[] setupModes = {"Settings", "Create Schedule", "Manage Attendance", "Upload Questions", "Review Questions", "Generate Score Sheet", "Assign new PINs", "Cancel Test Results"};
    /**
     * The selected label is sent verbatim as the Category parameter for lookups, uploads,
     * attendance and schedules.
     */
    String[] categories = {"1st Test", "2nd Test", "Exam"};
    String[] testCategories = {"1st Test", "2nd Test", "1st Test & 2nd Test", "Exam"};

    /**
     * requestType picks the top-level branch in handleServerResponse; filePath holds the local
     * target of the last questions file or score sheet, with its extension once one has been
     * added.
     */
    String requestType, filePath;
    /**
     * Scratch reference to the JSON row being read; every parsing loop reuses it, so afterwards it
     * holds only the last row touched.
     */
    JSONObject currentJson;
    /**
     * Reused holder: onCreate assigns it to each spinner in turn and the attendance lookup
     * replaces it with the student list adapter, whose items the attendance matching then reads.
     */
    ArrayAdapter<String> listAdapter;
    ListView studentsList;
    FloatingActionMenu optionsMenu;
    Vibrator vibrator;

    /**
     * Opens a system chooser limited to Excel documents; the picked item returns to
     * onActivityResult under request code 1.
     */
    private void chooseFile() {
        Intent intent = new Intent();
        // restricts the picker to Excel files
        intent.setType("application/vnd.ms-excel");
        // allows to select data and return it
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // only files that can be opened as a stream
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // If no activity can be found to start the chooser, the user gets a toast instead of the
        // screen crashing.
        try {
            startActivityForResult(Intent.createChooser(intent, "File to upload"), 1);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Cannot locate file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves both paths canonically, which collapses '..' segments and symbolic links, then
     * tests whether the file's path starts with the directory's; a file name like '../x' therefore
     * resolves outside and returns false.
     */
    private static boolean isInsideDirectory(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            // The trailing separator stops a sibling directory matching by prefix: base
            // '/data/app' becomes '/data/app/', so '/data/app2/q.xls' no longer starts with it
            // while '/data/app/q.xls' still does.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Posts the picked file as multipart form data with the subject code, selected category and
     * the admin's RegNumber to the upload URL; the dialog and the reply go to
     * ServerResponseCallback.
     */
    private void uploadFile(File f) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Uploading...");
        progressDialog.setIndeterminate(true);
        // Non-cancelable, so the user cannot dismiss the dialog while the upload is under way.
        progressDialog.setCancelable(false);
        progressDialog.show();
        detailsText.setText("  Connecting to server...");

        Builders.Any.B networkRequest = Ion.with(this).load(session.uploadUrl);
        // The multipart field names SubjCode, Category, AdminID and uploaded are the ones sent, so
        // any change must match the receiving side; progressDialog links the dialog to transfer
        // progress.
        networkRequest.progressDialog(progressDialog)
                .setMultipartParameter("SubjCode", subjCodeEdit.getText().toString())
                .setMultipartParameter("Category", categorySpinner.getSelectedItem().toString())
                .setMultipartParameter("AdminID", session.getPreference("RegNumber"))
                .setMultipartFile("uploaded", f)
                .asString()
                .setCallback(new ServerResponseCallback(this, progressDialog));
    }

    /**
     * Fetches the Excel score sheet kept under the admin's RegNumber and writes it to filePath, so
     * the caller must set filePath, with its .xlsx extension, before calling.
     */
    private void downloadFile(String filename) {
        // For RegNumber ABC12 the URL ends in /CBTmobile/uploads/ABC12.xlsx under the configured
        // server URL.
        String fileUrl = session.getServerUrl() + "/CBTmobile/uploads/" + session.getPreference("RegNumber") + ".xlsx";

        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Downloading from server...");
        progressDialog.show();

        Builders.Any.B networkRequest = Ion.with(this).load(fileUrl);
        // write streams the response body straight into the file rather than into a string;
        // ExcelFileOpener receives the dialog and the outcome.
        networkRequest.progressDialog(progressDialog)
                .write(new File(filePath)).setCallback(new ExcelFileOpener(this, progressDialog));
    }

    /**
     * Common transport for every lookup and save: posts params as a form body to the processor URL
     * behind a blocking progress dialog; each list in the map carries one value for its key.
     */
    void sendRequest(Map<String, List<String>> params) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Connecting to server...");
        progressDialog.show();
        detailsText.setText("  Connecting to server...");

        Builders.Any.B networkRequest = Ion.with(this).load(session.processorUrl);
        networkRequest.progressDialog(progressDialog)
                .setBodyParameters(params)
                .asString()
                .setCallback(new ServerLoadCallback(this, progressDialog));
    }

    /**
     * Hides every optional section and restores the default button label first, then re-shows only
     * what the chosen action needs, so switching actions never leaves sections from the previous
     * action visible.
     */
    final void updateFormVisibility() {
        String choice = setupModeSpinner.getSelectedItem().toString();
        extraHighLayout.setVisibility(View.GONE);
        extraLowLayout.setVisibility(View.GONE);
        pinText.setVisibility(View.GONE);
        excelReportCheck.setVisibility(View.GONE);
        categoryLabel.setVisibility(View.VISIBLE);
        categorySpinner.setVisibility(View.VISIBLE);
        optionsMenu.setVisibility(View.GONE);
        // Default label; the PIN, score-sheet and cancel branches below replace it.
        lookupButton.setText("LOOKUP PARAMETERS");

        if (choice.equals("Manage Attendance")) {
            extraHighLayout.setVisibility(View.VISIBLE);
            extraLowLayout.setVisibility(View.VISIBLE);
        } else if (choice.equals("Create Schedule")) {
            extraLowLayout.setVisibility(View.VISIBLE);

            if (!choice.equals("Create Schedule")) {
                categoryLabel.setVisibility(View.GONE);
                categorySpinner.setVisibility(View.GONE);
            }
        } else if (choice.equals("Upload Questions") || choice.equals("Review Questions")) {
            extraLowLayout.setVisibility(View.VISIBLE);
        } else if (choice.equals("Cancel Test Results")) {
            extraLowLayout.setVisibility(View.VISIBLE);
            lookupButton.setText("CANCE RESULT");
        } else if (choice.equals("Assign new PINs")) {
            extraHighLayout.setVisibility(View.VISIBLE);
            pinText.setVisibility(View.VISIBLE);
            lookupButton.setText("GENERATE PINS");
        } else if (choice.equals("Generate Score Sheet")) {
            extraHighLayout.setVisibility(View.VISIBLE);
            extraLowLayout.setVisibility(View.VISIBLE);
            // Only the score sheet action offers the Excel option; category is hidden here, yet
            // sendLookupRequest still posts the spinner's current value.
            excelReportCheck.setVisibility(View.VISIBLE);
            categoryLabel.setVisibility(View.GONE);
            categorySpinner.setVisibility(View.GONE);
            lookupButton.setText("SHOW RESULTS");
        }

        // Result sections are hidden on every mode change and reappear only when
        // handleServerResponse processes a lookup reply.
        settingsLayout.setVisibility(View.GONE);
        scheduleLayout.setVisibility(View.GONE);
        attendanceLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the PDF score sheet from the lookup reply str through ResultsReportBuilder, writing
     * to filePath, and offers to open it only when generation reports success; on failure nothing
     * is shown here.
     */
    private void generateScoreSheet(final String str) {
        ResultsReportBuilder pdfBuilder = new ResultsReportBuilder(getBaseContext());
        pdfBuilder.examTitle = "DEPARTMENT OF " + courseSpinner.getSelectedItem().toString().toUpperCase();
        pdfBuilder.examSubject = subjCodeEdit.getText().toString() + " CBT SCORE SHEET";
        // getSelectedItemId equals the position for an ArrayAdapter, so it indexes programmeCodes;
        // Semester 'first', Session 'S1', programme 'ND', level 'II' and mode 'FT' give 'FIRST
        // SEMESTER S1 SESSION ND II FT'.
        pdfBuilder.examSession = session.getPreference("Semester").toUpperCase() + " SEMESTER " + session.getPreference("Session") + " SESSION " + programmeCodes[(int) programmeSpinner.getSelectedItemId()] + " " + levelSpinner.getSelectedItem().toString() + " " + modeSpinner.getSelectedItem().toString();

        if (pdfBuilder.generateResultsPdf(str, filePath)) {
            new AlertDialog.Builder(this)
                    .setTitle("CBT Mobile")
                    .setIcon(R.drawable.update)
                    .setMessage("Do you want to display CBT Results?")
                    .setCancelable(false)
                    .setNegativeButton("No", new AdminNoOpDialogListener(this))
                    .setPositiveButton("Yes", new PdfFileOpener(this))
                    .create().show();
        }
    }

    /**
     * Fills the course and programme arrays from the cached "jsonStr" preference. An empty array
     * leaves its fields null, and a parse error closes the screen with the configuration-error toast.
     */
    private void loadCatalogue() {
        // Both keys are required: getJSONArray throws JSONException when Courses or Programmes is
        // missing, which lands in the catch.
        String str = session.getPreference("jsonStr");

        try {
            JSONObject rootJson = new JSONObject(str);

            JSONArray coursesArray = rootJson.getJSONArray("Courses");
            if (coursesArray.length() > 0) {
                // Both arrays are sized to the JSON array, so index i of names and codes always
                // refers to the same course.
                courseNames = new String[coursesArray.length()];
                courseCodes = new String[coursesArray.length()];

                for (int i = 0; i < coursesArray.length(); i++) {
                    currentJson = coursesArray.getJSONObject(i);

                    courseNames[i] = currentJson.getString("CosName");
                    courseCodes[i] = currentJson.getString("CosCode");
                }
            }

            JSONArray progsArray = rootJson.getJSONArray("Programmes");
            if (progsArray.length() > 0) {
                programmeNames = new String[progsArray.length()];
                programmeCodes = new String[progsArray.length()];

                for (int i = 0; i < progsArray.length(); i++) {
                    currentJson = progsArray.getJSONObject(i);

                    programmeNames[i] = currentJson.getString("ProgName");
                    programmeCodes[i] = currentJson.getString("ProgCode");
                }
            }
        } catch (JSONException jex) {
            Toast.makeText(this, "Application configuration error. Please contact the Administrator.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    // Handles the server reply for the request type last sent
    final void handleServerResponse(String str) {

        String requiredMessage;
        // The action is read when the reply is handled, so it reflects the spinner's selection at
        // that moment.
        String choice = setupModeSpinner.getSelectedItem().toString();
        // Any exception from parsing or indexing below ends in the single configuration-error
        // toast, leaving forms filled as far as they got.
        try {
            if (requestType.equals("LOOKUP_PARAMETERS")) {
                if (choice.equals("Settings")) {
                    settingsLayout.setVisibility(View.VISIBLE);
                    // NOT_OK means no stored settings; the section still shows, with the
                    // checkboxes as sendLookupRequest cleared them.
                    if (!str.equals("NOT_OK")) {
                        JSONObject js = new JSONObject(str);
                        JSONArray jsonArray = js.getJSONArray("Settings");
                        if (jsonArray.length() > 0) {
                            currentJson = jsonArray.getJSONObject(0);
                            // Checkboxes are only set here, never cleared, which is why
                            // sendLookupRequest unchecks them all before a settings lookup.
                            if (currentJson.getString("LockLogin").equals("T")) {
                                lockLoginCheck.setChecked(true);
                            }
                            if (currentJson.getString("AllowRegistration").equals("T")) {
                                allowRegistrationCheck.setChecked(true);
                            }
                            if (currentJson.getString("AttendanceFromRegistration").equals("T")) {
                                loadAttendanceCheck.setChecked(true);
                            }
                            if (currentJson.getString("UpdateAvailable").equals("T")) {
                                updateAvailableCheck.setChecked(true);
                            }
                            sessionEdit.setText(currentJson.getString("Session"));
                            // Any value other than First selects index 1, the Second entry.
                            if (currentJson.getString("Semester").equals("First")) {
                                semesterSpinner.setSelection(0);
                            } else {
                                semesterSpinner.setSelection(1);
                            }
                        }
                    }
                } else if (choice.equals("Create Schedule")) {
                    scheduleLayout.setVisibility(View.VISIBLE);
                    //clear schedule form
                    progListEdit.setText("");
                    subjNameEdit.setText("");
                    noQuestionsEdit.setText("");
                    overallScoreEdit.setText("");
                    // Placeholders show the expected formats, date as yyyy-mm-dd and times as
                    // hh:mm:ss, when no schedule row comes back.
                    examDateEdit.setText("0000-00-00");
                    beginTimeEdit.setText("00:00:00");
                    endTimeEdit.setText("00:00:00");
                    durationEdit.setText("");
                    qFilenameEdit.setText("");
                    //load returned schedule, if any
                    JSONObject rootJson = new JSONObject(str);
                    JSONArray rows = rootJson.getJSONArray("Schedules");
                    // An empty Schedules array leaves the cleared form so a new schedule can be
                    // entered.
                    if (rows.length() <= 0) {
                        return;
                    }
                    // Only the first returned row is used.
                    currentJson = rows.getJSONObject(0);
                    progListEdit.setText(currentJson.getString("Programme"));
                    subjNameEdit.setText(currentJson.getString("SubjName"));
                    noQuestionsEdit.setText(currentJson.getString("NoQuestions"));
                    overallScoreEdit.setText(currentJson.getString("OverallScore"));
                    examDateEdit.setText(currentJson.getString("ExamDate"));
                    beginTimeEdit.setText(currentJson.getString("TimeBegin"));
                    endTimeEdit.setText(currentJson.getString("TimeEnd"));
                    durationEdit.setText(currentJson.getString("Duration"));
                    qFilenameEdit.setText(currentJson.getString("QFilename"));
                    // The stored AdminID must equal the upper-cased RegNumber: RegNumber 'abc12'
                    // matches stored 'ABC12' but not 'abc12'; on a mismatch the filled form is
                    // hidden again.
                    if (!currentJson.getString("AdminID").equals(session.getPreference("RegNumber").toUpperCase())) {
                        scheduleLayout.setVisibility(View.GONE);
                        requiredMessage = "Examination Schedule in-use by another user.";
                        Toast.makeText(this, requiredMessage, Toast.LENGTH_LONG).show();
                    }
                } else if (choice.equals("Manage Attendance")) {
                    // A reply prefixed ERR: means no schedule exists for these parameters.
                    if (!str.startsWith("ERR:")) {
                        attendanceLayout.setVisibility(View.VISIBLE);
                        optionsMenu.setVisibility(View.VISIBLE);
                        JSONObject rootJson = new JSONObject(str);

                        // An empty ClassList leaves the previous studentNames and adapter in
                        // place.
                        JSONArray studentsArray = rootJson.getJSONArray("ClassList");
                        if (studentsArray.length() > 0) {
                            studentNames = new String[studentsArray.length()];
                            for (int i = 0; i < studentsArray.length(); i++) {
                                currentJson = studentsArray.getJSONObject(i);
                                studentNames[i] = currentJson.getString("Names");
                            }

                            // The multiple-choice row layout makes each row checkable;
                            // saveAttendance later reads the checked positions back.
                            listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, studentNames);
                            studentsList.setAdapter(listAdapter);
                        }

                        // Ticks each student already recorded by finding the first row whose text
                        // contains that RegNumber.
                        JSONArray attendanceArray = rootJson.getJSONArray("Attendance");
                        if (attendanceArray.length() > 0) {
                            for (int i = 0; i < attendanceArray.length(); i++) {
                                currentJson = attendanceArray.getJSONObject(i);
                                boolean found = false;

                                for (int j = 0; j < listAdapter.getCount(); j++) {
                                    if (listAdapter.getItem(j).contains(currentJson.getString("RegNumber"))) {
                                        found = true;
                                        studentsList.setItemChecked(j, true);
                                    }
                                    // found stops the inner loop at the first hit: with rows 'AB1
                                    // - Ann' and 'AB10 - Ben', RegNumber AB1 ticks only row 0,
                                    // while AB10 skips row 0 and ticks row 1.
                                    if (found) {
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        requiredMessage = "Cannot locate your Examination Schedule for these parameters.";
                        Toast.makeText(this, requiredMessage, Toast.LENGTH_LONG).show();
                    }
                } else if (choice.equals("Upload Questions")) {//not applicable
                } else if (choice.equals("Review Questions")) {
                    // NOT_FOUND is the no-match reply; anything else is parsed as a Questions
                    // array.
                    if (!str.equals("NOT_FOUND")) {
                        JSONObject rootJson = new JSONObject(str);
                        JSONArray rows = rootJson.getJSONArray("Questions");

                        // Only the first row is used, and its Filename is stored as the
                        // QuestionsFile preference before the download path is built from it.
                        currentJson = rows.getJSONObject(0);
                        session.savePreference("QuestionsFile", currentJson.getString("Filename"));
                        detailsText.setText(" Downloading...");
                        // An empty Filename skips the download, but the tutorial screen still
                        // opens below.
                        if (!currentJson.getString("Filename").isEmpty()) {
                            filePath = session.getAppDirectory() + "/" + session.getPreference("QuestionsFile");
                            String fileUrl = session.getServerUrl() + "/CBTmobile/data/" + session.getPreference("QuestionsFile");

                            File questionsFile = new File(filePath);

                            // The download runs only when the resolved path stays inside the app
                            // directory; otherwise it is skipped without a message and the
                            // tutorial still opens.
                            if (isInsideDirectory(new File(session.getAppDirectory() + "/"), questionsFile)) {
                                Builders.Any.B networkRequest = Ion.with(this).load(fileUrl);

                                // The download is asynchronous, so the tutorial starts at once and
                                // receives the whole reply string rather than the downloaded file.
                                networkRequest.write(questionsFile).setCallback(new DataDownloadCallback(this));
                            }
                        }

                        Intent intent = new Intent(this, CBTTutorial.class);
                        intent.putExtra("Questions", str);
                        startActivity(intent);
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        requiredMessage = "Cannot locate your submitted Questions for these parameters.";
                        Toast.makeText(this, requiredMessage, Toast.LENGTH_LONG).show();
                    }
                } else if (choice.equals("Generate Score Sheet")) {
                    if (!str.equals("NOT_FOUND")) {
                        // Name from subject, course code, programme code, level, mode and the
                        // first letter of Semester: CSC101, COM, ND, I, FT and First give
                        // CSC101-COM-ND-I-FT-F.
                        filePath = subjCodeEdit.getText().toString() + "-" + courseCodes[(int) courseSpinner.getSelectedItemId()] + "-" + programmeCodes[(int) programmeSpinner.getSelectedItemId()] + "-" + levelSpinner.getSelectedItem().toString() + "-" + modeSpinner.getSelectedItem().toString() + "-" + session.getPreference("Semester").charAt(0);
                        filePath = session.getAppDirectory() + "/" + filePath;
                        File delFile = new File(filePath);
                        // Removes any file already at this path before the extension is appended.
                        delFile.delete();

                        // The same checkbox decided whether ToExcel was posted, so the reply goes
                        // either to the Excel download or to the PDF builder.
                        if (excelReportCheck.isChecked()) {
                            filePath += ".xlsx";
                            downloadFile(str);
                        } else {
                            filePath += ".pdf";
                            generateScoreSheet(str);
                        }
                    } else {
                        requiredMessage = "Cannot locate your Results for these parameters.";
                        Toast.makeText(this, requiredMessage, Toast.LENGTH_LONG).show();
                    }
                } else if (choice.equals("Cancel Test Results")) {
                    // Any reply other than NOT_FOUND counts as a successful cancellation.
                    if (!str.equals("NOT_FOUND")) {
                        requiredMessage = "Test Result has been cancelled successfully.";
                    } else {
                        requiredMessage = "Cannot locate schedule for these parameters.";
                    }
                    Toast.makeText(this, requiredMessage, Toast.LENGTH_LONG).show();
                } else if (choice.equals("Assign new PINs")) {
                    // Only a reply starting with NOT_OK counts as failure.
                    if (str.startsWith("NOT_OK")) {
                        requiredMessage = "Cannot assign new Exam PINS Schedule for these parameters.";
                    } else {
                        requiredMessage = "Examination PIN(s) has been assigned successfully.";
                    }
                    Toast.makeText(this, requiredMessage, Toast.LENGTH_LONG).show();
                }
            } else if (requestType.equals("SAVE_SCHEDULE")) {
                requiredMessage = "Schedules are save successfully";
                Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
            } else if (requestType.equals("SAVE_ATTENDANCE")) {
                requiredMessage = "Attendance list is saved successfully";
                Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
            } else if (requestType.equals("SAVE_SETTINGS")) {
                requiredMessage = "Settings are saved successfully";
                Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
            } else if (requestType.equals("RESET_RESULT")) {
                requiredMessage = "Reset request granted successfully";
                Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
            } else if (requestType.equals("UNLOCK_ACCOUNT")) {
                requiredMessage = "Student's Account is unlocked successfully";
                Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            requiredMessage = "Application configuration error. Please contact the Administrator.";
            Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the lookup for the chosen action, with reqID naming the server operation; Upload
     * Questions opens the file picker instead and sends nothing.
     */
    final void sendLookupRequest() {
        String key = "reqID";
        String choice = setupModeSpinner.getSelectedItem().toString();
        // Set before sending so handleServerResponse treats the reply as a lookup.
        requestType = "LOOKUP_PARAMETERS";

        Map<String, List<String>> postDataParams = new HashMap<>();
        // AdminID and Semester accompany every lookup.
        postDataParams.put("AdminID", Arrays.asList(session.getPreference("RegNumber")));
        postDataParams.put("Semester", Arrays.asList(session.getPreference("Semester")));

        if (choice.equals("Settings")) {
            postDataParams.put(key, Arrays.asList("LOAD_SETTINGS"));
        } else if (choice.equals("Upload Questions")) {
            chooseFile();
            return;
        } else if (choice.equals("Assign new PINs")) {
            postDataParams.put(key, Arrays.asList("ASSIGN_EXAMPIN"));
            // The PIN is read from pinText, which updateFormVisibility shows only in this mode.
            postDataParams.put("PIN", Arrays.asList(pinText.getText().toString()));
        } else if (choice.equals("Create Schedule")) {
            postDataParams.put(key, Arrays.asList("LOAD_SCHEDULE"));
        } else if (choice.equals("Generate Score Sheet")) {
            postDataParams.put(key, Arrays.asList("LOAD_CBT_RESULTS"));

            // ToExcel is added only when checked; otherwise the key is absent from the request.
            if (excelReportCheck.isChecked()) {
                postDataParams.put("ToExcel", Arrays.asList("T"));
            }
        } else if (choice.equals("Manage Attendance")) {
            postDataParams.put(key, Arrays.asList("LOAD_ATTENDANCE"));
        } else if (choice.equals("Review Questions")) {
            postDataParams.put(key, Arrays.asList("LOAD_TUTORIAL"));
        } else if (choice.equals("Cancel Test Results")) {
            postDataParams.put(key, Arrays.asList("CANCEL_RESULTS"));
        }

        // Settings lookups carry no class parameters; every other action sends course, programme,
        // mode, level, subject and category.
        if (!choice.equals("Settings")) {
            // Spinner positions index the code arrays directly, so each code array must have an
            // entry for every row of its spinner.
            postDataParams.put("CosCode", Arrays.asList(courseCodes[courseSpinner.getSelectedItemPosition()]));
            postDataParams.put("ProgCode", Arrays.asList(programmeCodes[programmeSpinner.getSelectedItemPosition()]));
            postDataParams.put("Mode", Arrays.asList(modeSpinner.getSelectedItem().toString()));
            postDataParams.put("Level", Arrays.asList(levelSpinner.getSelectedItem().toString()));
            postDataParams.put("SubjCode", Arrays.asList(subjCodeEdit.getText().toString()));
            postDataParams.put("Category", Arrays.asList(categorySpinner.getSelectedItem().toString()));
        } else {
            // Clearing the boxes first matters because the settings reply only ever sets them.
            lockLoginCheck.setChecked(false);
            allowRegistrationCheck.setChecked(false);
            loadAttendanceCheck.setChecked(false);
            updateAvailableCheck.setChecked(false);
        }

        sendRequest(postDataParams);
    }

    /**
     * Posts the ticked students as a quoted, comma-separated list of registration numbers, each
     * taken from its row before the first hyphen, along with the class parameters and AdminID.
     */
    final void saveAttendance() {
        // The sparse array can keep positions that were ticked and then cleared, so valueAt is
        // checked instead of counting the keys.
        SparseBooleanArray checked = studentsList.getCheckedItemPositions();
        ArrayList<String> selectedStudents = new ArrayList<>();

        for (int i = 0; i < checked.size(); i++) {
            int position = checked.keyAt(i);
            if (checked.valueAt(i)) {
                // Row 'AB12 - Ann Obi' yields 'AB12'; a name without a hyphen is sent whole,
                // trimmed.
                selectedStudents.add(studentNames[position].split("-")[0].trim());
            }
        }

        requestType = "SAVE_ATTENDANCE";

        Map<String, List<String>> postDataParams = new HashMap<>();
        postDataParams.put("reqID", Arrays.asList(requestType));
        postDataParams.put("CosCode", Arrays.asList(courseCodes[courseSpinner.getSelectedItemPosition()]));
        postDataParams.put("ProgCode", Arrays.asList(programmeCodes[programmeSpinner.getSelectedItemPosition()]));
        postDataParams.put("Mode", Arrays.asList(modeSpinner.getSelectedItem().toString()));
        postDataParams.put("Level", Arrays.asList(levelSpinner.getSelectedItem().toString()));
        postDataParams.put("SubjCode", Arrays.asList(subjCodeEdit.getText().toString()));
        postDataParams.put("Category", Arrays.asList(categorySpinner.getSelectedItem().toString()));
        // Ticked AB12 and AB13 become 'AB12','AB13'.
        postDataParams.put("TheList", Arrays.asList("'" + TextUtils.join("','", selectedStudents) + "'"));
        postDataParams.put("AdminID", Arrays.asList(session.getPreference("RegNumber")));

        sendRequest(postDataParams);
    }

    /**
     * Posts each schedule field's text as typed, with subject, category and AdminID; programmes
     * travel in ProgList rather than as a ProgCode.
     */
    final void saveSchedule() {
        requestType = "SAVE_SCHEDULE";

        Map<String, List<String>> postDataParams = new HashMap<>();
        postDataParams.put("reqID", Arrays.asList(requestType));
        postDataParams.put("SubjCode", Arrays.asList(subjCodeEdit.getText().toString()));
        postDataParams.put("Category", Arrays.asList(categorySpinner.getSelectedItem().toString()));
        postDataParams.put("ProgList", Arrays.asList(progListEdit.getText().toString()));
        postDataParams.put("SubjName", Arrays.asList(subjNameEdit.getText().toString()));
        postDataParams.put("NoQuestions", Arrays.asList(noQuestionsEdit.getText().toString()));
        postDataParams.put("OverallScore", Arrays.asList(overallScoreEdit.getText().toString()));
        postDataParams.put("ExamDate", Arrays.asList(examDateEdit.getText().toString()));
        postDataParams.put("BeginTime", Arrays.asList(beginTimeEdit.getText().toString()));
        postDataParams.put("EndTime", Arrays.asList(endTimeEdit.getText().toString()));
        postDataParams.put("Duration", Arrays.asList(durationEdit.getText().toString()));
        postDataParams.put("QFilename", Arrays.asList(qFilenameEdit.getText().toString()));
        postDataParams.put("AdminID", Arrays.asList(session.getPreference("RegNumber")));

        sendRequest(postDataParams);
    }

    /**
     * Maps each checkbox to T or F, the same letters the settings lookup reads back, and posts
     * them with the session text and the chosen semester.
     */
    final void saveSettings() {
        String lockLogin = "F";
        String allowRegistration = "F";
        String attendanceFromRegistration = "F";
        String updateAvailable = "F";

        if (lockLoginCheck.isChecked()) {
            lockLogin = "T";
        }
        if (allowRegistrationCheck.isChecked()) {
            allowRegistration = "T";
        }
        if (loadAttendanceCheck.isChecked()) {
            attendanceFromRegistration = "T";
        }
        if (updateAvailableCheck.isChecked()) {
            updateAvailable = "T";
        }
        requestType = "SAVE_SETTINGS";

        Map<String, List<String>> postDataParams = new HashMap<>();

        postDataParams.put("reqID", Arrays.asList(requestType));
        postDataParams.put("LockLogin", Arrays.asList(lockLogin));
        postDataParams.put("AllowRegistration", Arrays.asList(allowRegistration));
        postDataParams.put("AttendanceFromRegistration", Arrays.asList(attendanceFromRegistration));
        postDataParams.put("UpdateAvailable", Arrays.asList(updateAvailable));
        postDataParams.put("Session", Arrays.asList(sessionEdit.getText().toString()));
        postDataParams.put("Semester", Arrays.asList(semesterSpinner.getSelectedItem().toString()));

        sendRequest(postDataParams);
    }

    /**
     * Handles the result of the Excel picker opened by chooseFile; other request codes and
     * cancelled picks are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String requiredMessage;

        if (requestCode == 1 && resultCode == RESULT_OK) {
            try {
                // Any failure turning the returned URI into a File, including a missing Intent,
                // lands in the catch with the advice toast.
                File uploadFile = FileResolver.resolve(this, data.getData());
                // isFile rejects directories and paths that do not exist.
                if (uploadFile.isFile()) {
                    uploadFile(uploadFile);
                } else {
                    requiredMessage = "Cannot locate file";
                    Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex) {
                requiredMessage = "Please pick your file through WPS app or App folder or any other location";
                Toast.makeText(this, requiredMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_admin);

        // session must exist before loadCatalogue and applyBackground read from it.
        session = new AppConfig(getApplicationContext());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        FrameLayout splash = (FrameLayout) findViewById(R.id.imgSplash);
        session.applyBackground(splash);

        optionsMenu = (FloatingActionMenu) findViewById(R.id.fb_menu);
        FloatingActionButton checkAllButton = (FloatingActionButton) findViewById(R.id.fb_CheckAll);
        FloatingActionButton uncheckAllButton = (FloatingActionButton) findViewById(R.id.fb_UnCheckAll);

        detailsText = (TextView) findViewById(R.id.details);
        settingsLayout = (LinearLayout) findViewById(R.id.loSettings);
        scheduleLayout = (LinearLayout) findViewById(R.id.loSchedule);
        attendanceLayout = (LinearLayout) findViewById(R.id.loAttendance);
        extraHighLayout = (LinearLayout) findViewById(R.id.loExtraHigh);
        extraLowLayout = (LinearLayout) findViewById(R.id.loExtraLow);
        lookupButton = (Button) findViewById(R.id.btnLookup);
        progListEdit = (EditText) findViewById(R.id.ProgList);
        subjCodeEdit = (EditText) findViewById(R.id.SubjCode);
        subjNameEdit = (EditText) findViewById(R.id.SubjName);
        noQuestionsEdit = (EditText) findViewById(R.id.NoQuestions);
        overallScoreEdit = (EditText) findViewById(R.id.OverallScore);
        examDateEdit = (EditText) findViewById(R.id.ExamDate);
        beginTimeEdit = (EditText) findViewById(R.id.BeginTime);
        endTimeEdit = (EditText) findViewById(R.id.EndTime);
        durationEdit = (EditText) findViewById(R.id.Duration);
        qFilenameEdit = (EditText) findViewById(R.id.QFilename);
        sessionEdit = (EditText) findViewById(R.id.Session);
        courseSpinner = (Spinner) findViewById(R.id.spinCourse);
        programmeSpinner = (Spinner) findViewById(R.id.spinProgramme);
        modeSpinner = (Spinner) findViewById(R.id.spinMode);
        levelSpinner = (Spinner) findViewById(R.id.spinLevel);
        categorySpinner = (Spinner) findViewById(R.id.spinCategory);
        setupModeSpinner = (Spinner) findViewById(R.id.spinSetupMode);
        semesterSpinner = (Spinner) findViewById(R.id.spinSemester);
        studentsList = (ListView) findViewById(R.id.ListStudents);
        lockLoginCheck = (CheckBox) findViewById(R.id.chkLockLogin);
        allowRegistrationCheck = (CheckBox) findViewById(R.id.chkAllowRegistration);
        updateAvailableCheck = (CheckBox) findViewById(R.id.chkUpdateAvailable);
        loadAttendanceCheck = (CheckBox) findViewById(R.id.chkLoadAttendance);
        excelReportCheck = (CheckBox) findViewById(R.id.chkExcelReport);
        pinText = (TextView) findViewById(R.id.PIN);
        categoryLabel = (TextView) findViewById(R.id.txtCategory);

        detailsText.setText("  Ready...");
        // loadCatalogue calls finish on a bad catalogue; returning here skips building adapters
        // from arrays that were never filled.
        loadCatalogue();
        if (isFinishing()) {
            return;
        }

        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, courseNames);
        courseSpinner.setAdapter(listAdapter);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, programmeNames);
        programmeSpinner.setAdapter(listAdapter);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, modes);
        modeSpinner.setAdapter(listAdapter);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, levels);
        levelSpinner.setAdapter(listAdapter);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, setupModes);
        setupModeSpinner.setAdapter(listAdapter);
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, semesters);
        semesterSpinner.setAdapter(listAdapter);
        // After this line listAdapter holds the categories adapter until an attendance lookup
        // replaces it.
        listAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);
        categorySpinner.setAdapter(listAdapter);

        // Listeners are attached after the adapters are set, and each is given this activity.
        subjCodeEdit.setOnKeyListener(new KeyPressListener(this));
        courseSpinner.setOnItemSelectedListener(new CourseSpinnerListener(this));
        programmeSpinner.setOnItemSelectedListener(new ProgrammeSpinnerListener(this));
        modeSpinner.setOnItemSelectedListener(new ModeSpinnerListener(this));
        levelSpinner.setOnItemSelectedListener(new LevelSpinnerListener(this));
        categorySpinner.setOnItemSelectedListener(new CategorySpinnerListener(this));
        setupModeSpinner.setOnItemSelectedListener(new AdapterSwitchListener(this));
        studentsList.setOnTouchListener(new StudentsTouchListener(this));
        studentsList.setOnItemLongClickListener(new StudentLongClickListener(this));

        checkAllButton.setOnClickListener(new SelectAllListener(this));
        uncheckAllButton.setOnClickListener(new DeselectAllListener(this));
        lookupButton.setOnClickListener(new LookupClickListener(this));

        // The three save buttons are found by id here, since no field keeps them.
        findViewById(R.id.btnSchedule).setOnClickListener(new SaveScheduleListener(this));
        findViewById(R.id.btnAttendance).setOnClickListener(new SaveAttendanceListener(this));
        findViewById(R.id.btnSettings).setOnClickListener(new SaveSettingsListener(this));
    }
}
