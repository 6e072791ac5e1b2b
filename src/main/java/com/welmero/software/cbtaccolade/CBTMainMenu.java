/*
 * Reads the state that sign-in saved in AppConfig preferences, shows the student's details and
 * runs the attendance check and the question download through Ion. Click listeners and Ion
 * callbacks are each given this activity so they can call back into these methods and fields.
 * hasSubmittedScore turns a stored Score into a notice and a true result, and the dialog field
 * holds whichever alert was built last.
 */
package com.welmero.software.cbtaccolade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.ion.Ion;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Student's menu: shows who signed in, downloads the questions after the attendance check, starts
 * the test overlay and logs out.
 */
public class CBTMainMenu extends Activity {

    AppConfig storage;
    Vibrator vibrator;
    ImageView imageView;
    TextView detailsView;
    /**
     * Reassigned by hasSubmittedScore and by onBackPressed, so it refers to the most recently
     * built alert.
     */
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_main_menu);

        storage = new AppConfig(getApplicationContext());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        storage.applyBackground((FrameLayout) findViewById(R.id.imgSplash));

        imageView = (ImageView) findViewById(R.id.image);
        detailsView = (TextView) findViewById(R.id.details);
        TextView biodataView = (TextView) findViewById(R.id.biodata);
        try {
            // The first entry of Biodata in the stored sign-in reply describes the student; if
            // jsonStr is empty or lacks these keys, the JSONException is swallowed and the label
            // keeps its layout text.
            JSONObject student = new JSONObject(storage.getPreference("jsonStr")).getJSONArray("Biodata").getJSONObject(0);
            biodataView.setText(student.getString("Names") + "\n" + student.getString("RegNumber") + "\n"
                    + storage.getPreference("SubjCode") + " " + storage.getPreference("Category"));
        } catch (JSONException ignore) {
        }

        findViewById(R.id.btnDownload).setOnClickListener(new DownloadClickListener(this));
        findViewById(R.id.btnStart).setOnClickListener(new StartQuizClickListener(this));
        findViewById(R.id.btnExit).setOnClickListener(new ExitClickListener(this));
        biodataView.setOnClickListener(new VibrateClickListener(this));
        ImageClickListener imageListener = new ImageClickListener(this, storage.getAppDirectory() + storage.getPreference("ImgName"));
        imageView.setOnClickListener(imageListener);
        // Calling the listener once by hand runs its click action at start-up, before any tap.
        imageListener.onClick(imageView);
    }

    /**
     * A student whose answers the server already holds may neither download nor start again.
     */
    final boolean hasSubmittedScore() {
        // An empty Score, which sign-in stores when its reply has none, means no submission; any
        // other text is shown word for word in the notice.
        if (storage.getPreference("Score").isEmpty()) {
            return false;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle("CBT Mobile")
                .setIcon(R.drawable.update)
                .setMessage("Your answers have been submitted already. " + storage.getPreference("Score"))
                .setPositiveButton("Ok", new NoOpDialogListener(this))
                .create();
        dialog.show();
        return true;
    }

    final void checkAttendance() {
        // The user cannot cancel this dialog; it goes to AttendanceCheckCallback together with
        // this activity.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Checking attendance...");
        progressDialog.show();
        detailsView.setText(" Connecting to server...");

        // The three identifiers are the values that CBTLogin.handleResponse saved.
        Ion.with(this).load(storage.processorUrl)
                .setBodyParameter("reqID", "CHECK_ATTENDANCE")
                .setBodyParameter("RegNumber", storage.getPreference("RegNumber"))
                .setBodyParameter("SubjCode", storage.getPreference("SubjCode"))
                .setBodyParameter("Category", storage.getPreference("Category"))
                .asString()
                .setCallback(new AttendanceCheckCallback(this, progressDialog));
    }

    final void downloadQuestions() {
        detailsView.setText(" Downloading...");
        // For a stored QuestionsFile of COM111.zip, the request goes to the server URL plus
        // /CBTmobile/data/COM111.zip and the body is written to COM111.zip inside the app
        // directory.
        String fileName = storage.getPreference("QuestionsFile");
        Ion.with(this).load(storage.getServerUrl() + "/CBTmobile/data/" + fileName)
                .write(new File(storage.getAppDirectory() + "/" + fileName))
                .setCallback(new DownloadFileCallback(this));
    }

    final void showAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this, storage.adAppId);
        interstitialAd.setAdUnitId(storage.interstitialAdUnitId);
        interstitialAd.loadAd();
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen at once; Yes is handled by LogoutClickListener and No by
        // DismissDialogListener.
        dialog = new AlertDialog.Builder(this)
                .setTitle("CBT Mobile")
                .setIcon(R.drawable.update)
                .setMessage("Do you want to log out?")
                .setPositiveButton("Yes", new LogoutClickListener(this))
                .setNegativeButton("No", new DismissDialogListener(this))
                .create();
        dialog.show();
    }
}
