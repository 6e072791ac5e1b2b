/*
 * Collects the sign-in fields, posts them with Ion to the processor URL and, on a JSON reply,
 * copies chosen fields into AppConfig preferences before opening the next screen. attemptLogin
 * builds the request and hands it to LoginResultCallback with its progress dialog, and
 * handleResponse turns the reply into stored state. The role field is shared by both halves: it
 * names the request and picks the screen that follows.
 */
package com.welmero.software.cbtaccolade;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in screen for students (Matric. No and PIN) and administrators (User ID and Password); a
 * long press on LOGIN switches between the two.
 */
public class CBTLogin extends Activity {

    AppConfig config;
    Vibrator vibrator;
    TextView statusView, roleLabel;
    EditText idView, passwordView;
    CheckBox demoCheckBox;
    /**
     * Only the exact value ADMIN leads to CBTAdmin; this default and any other value go to the
     * main menu, and the value also prefixes the request name, so STUDENT is sent as
     * STUDENT_LOGIN.
     */
    String role = "STUDENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView adds content, or the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_login);

        config = new AppConfig(getApplicationContext());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        config.applyBackground((FrameLayout) findViewById(R.id.imgSplash));

        statusView = (TextView) findViewById(R.id.status);
        roleLabel = (TextView) findViewById(R.id.txtRole);
        idView = (EditText) findViewById(R.id.UserID);
        passwordView = (EditText) findViewById(R.id.Password);
        demoCheckBox = (CheckBox) findViewById(R.id.chkDemo);
        Button loginButton = (Button) findViewById(R.id.btnLogin);

        passwordView.addTextChangedListener(new LoginTextWatcher(this));
        loginButton.setOnClickListener(new LoginClickListener(this));
        loginButton.setOnLongClickListener(new LoginLongClickListener(this));
    }

    /**
     * Posts the credentials as STUDENT_LOGIN or ADMIN_LOGIN; the demo box, shown only while the
     * PIN is blank, asks for the practice course, which needs no PIN.
     */
    final void attemptLogin() {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Signing in...");
        progressDialog.show();

        Map<String, List<String>> params = new HashMap<>();
        params.put("reqID", Arrays.asList(role + "_LOGIN"));
        // The ID is trimmed of surrounding spaces, but the password is sent exactly as typed.
        params.put("UserID", Arrays.asList(idView.getText().toString().trim()));
        params.put("Password", Arrays.asList(passwordView.getText().toString()));
        // isShown is false when the box or any ancestor is hidden, so a ticked but hidden box
        // still sends an empty course code.
        params.put("SubjCode", Arrays.asList(demoCheckBox.isShown() && demoCheckBox.isChecked() ? config.examCode : ""));

        Ion.with(this).load(config.processorUrl)
                .progressDialog(progressDialog)
                .setBodyParameters(params)
                .asString()
                .setCallback(new LoginResultCallback(this, progressDialog));
    }

    /**
     * Stores what the later screens read and opens the admin panel or the main menu; any reply
     * that is not JSON is the server's refusal.
     */
    final void handleResponse(String json) {
        if (!json.startsWith("{")) {
            statusView.setText(" " + json);
            return;
        }
        try {
            JSONObject reply = new JSONObject(json);
            // The whole reply is kept under jsonStr, where the main menu later reads its Biodata
            // array.
            config.savePreference("jsonStr", json);
            String[] keys = {"RegNumber", "Semester", "Session", "SubjCode", "Category", "QuestionsFile",
                    "ImgName", "EnableAdMob", "Duration", "Score"};
            for (String key : keys) {
                // optString gives an empty string for an absent key, so a reply without Score
                // stores an empty Score, which the main menu reads as no submission yet.
                config.savePreference(key, reply.optString(key));
            }
        } catch (JSONException ex) {
            statusView.setText(" Invalid reply from the server. Please retry!");
            return;
        }
        startActivity(new Intent(this, role.equals("ADMIN") ? CBTAdmin.class : CBTMainMenu.class));
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        // Finishing takes the sign-in screen off the back stack, so Back from the next screen does
        // not return here.
        finish();
    }
}
