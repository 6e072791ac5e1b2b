/*
 * Draws the test over other apps as a full-screen window, wires its buttons to listener objects
 * and leaves question display to QuestionManager. onCreate restores the timer from preferences,
 * posts TimerStartRunnable on a main-thread Handler and starts CBTServiceII, and onDestroy undoes
 * each of these. isPaused, set by showEndState, is the shared flag that NextClickListener checks.
 * Submission posts the stored Options, Answers and jsonData, and onResultReceived records a
 * successful score.
 */
package com.welmero.software.cbtaccolade;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.ion.Ion;

/**
 * Runs the timed test in a window drawn over other apps, and sends the answers to the server.
 */
public class CBTService extends Service {

    Boolean isPaused = false;
    Vibrator vibrator;
    QuestionManager renderer;
    Button submitButton, nextButton, prevButton;
    TextView timeCounterView, questionView;
    RadioGroup optionGroup;
    /**
     * Timer position, seeded in onCreate either from Duration or from lastMins and lastSecs.
     */
    int durationMinutes, counter;
    AppConfig storage;
    Handler handler;
    WindowManager windowManager;
    View overlay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        storage = new AppConfig(getApplicationContext());
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        handler = new Handler();

        overlay = LayoutInflater.from(this).inflate(R.layout.cbt_service, null);
        // Android O and later refuse TYPE_PHONE for app windows and need TYPE_APPLICATION_OVERLAY;
        // both need the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Flags 0 leave the window focusable and touchable, so taps and typing reach the overlay
        // rather than the app beneath it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, 0, PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(overlay, params);

        timeCounterView = (TextView) overlay.findViewById(R.id.timer);
        questionView = (TextView) overlay.findViewById(R.id.question);
        optionGroup = (RadioGroup) overlay.findViewById(R.id.rgp);
        submitButton = (Button) overlay.findViewById(R.id.btnSubmit);
        nextButton = (Button) overlay.findViewById(R.id.btnNext);
        prevButton = (Button) overlay.findViewById(R.id.btnPrev);
        prevButton.setOnClickListener(new PreviousClickListener(this));
        nextButton.setOnClickListener(new NextClickListener(this));
        submitButton.setOnClickListener(new SubmitClickListener(this));

        // bindViews runs before titleView is read and before nextQuestion is called.
        renderer = new QuestionManager(this, this);
        renderer.bindViews((TextView) overlay.findViewById(R.id.qid), questionView,
                (RadioButton) overlay.findViewById(R.id.optA), (RadioButton) overlay.findViewById(R.id.optB),
                (RadioButton) overlay.findViewById(R.id.optC), (RadioButton) overlay.findViewById(R.id.optD),
                (TextView) overlay.findViewById(R.id.title), optionGroup, (ImageView) overlay.findViewById(R.id.image));
        setLabel(renderer.titleView, storage.getPreference("SubjCode") + " " + storage.getPreference("Category"));
        if (isPaused) {
            return;
        }
        renderer.nextQuestion();

        // A test that was interrupted resumes from the last time shown.
        if (storage.getPreference("lastMins").isEmpty()) {
            // Duration must hold a whole number; an empty or non-numeric value makes parseInt
            // throw NumberFormatException and onCreate fails.
            durationMinutes = Integer.parseInt(storage.getPreference("Duration"));
            counter = 0;
        } else {
            // For lastMins 12 and lastSecs 30, the timer resumes with durationMinutes 12 and
            // counter 30.
            durationMinutes = Integer.parseInt(storage.getPreference("lastMins"));
            counter = Integer.parseInt(storage.getPreference("lastSecs"));
        }
        handler.post(new TimerStartRunnable(this));
        // The network watcher runs only as long as the test, since onDestroy stops it.
        startService(new Intent(this, CBTServiceII.class));
    }

    @Override
    public void onDestroy() {
        // Passing null removes every pending runnable and message on this Handler, including
        // queued timer ticks, before the window they update is removed.
        handler.removeCallbacksAndMessages(null);
        windowManager.removeView(overlay);
        stopService(new Intent(this, CBTServiceII.class));
        super.onDestroy();
    }

    void setLabel(TextView view, String text) {
        view.setText(text);
    }

    void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Stops the test: the timer stops at its next tick, and only the submit button stays.
     */
    void showEndState(String message) {
        isPaused = true;
        prevButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        optionGroup.setVisibility(View.GONE);
        submitButton.setVisibility(View.VISIBLE);
        // END_TEST gets a fixed text; an empty message leaves the current question text in place.
        if (message.equals("END_TEST")) {
            setLabel(questionView, "Test ended. Sending answers to the server...");
        } else if (!message.isEmpty()) {
            setLabel(questionView, message);
        }
    }

    void onSubmitClicked() {
        setLabel(submitButton, "Submitting...");
        Ion.with(this).load(storage.processorUrl)
                .setBodyParameter("reqID", "SUBMIT_RESULT")
                .setBodyParameter("Options", storage.getPreference("Options"))
                .setBodyParameter("Answers", storage.getPreference("Answers"))
                .setBodyParameter("jsonData", storage.getPreference("jsonData"))
                .asString()
                .setCallback(new ServerResponseHandler(this));
    }

    void onResultReceived(String result) {
        if (result.startsWith("ERR:")) {
            // For ERR:Server busy. the label reads Answers not submitted. Server busy. Please
            // Re-Submit., and the stored answers stay as they were so they can be sent again.
            setLabel(questionView, "Answers not submitted. " + result.substring(4) + " Please Re-Submit.");
            setLabel(submitButton, "Re-Submit");
        } else {
            setLabel(questionView, result);
            setLabel(submitButton, "Close");
            // Any reply without the ERR: prefix counts as success; storing it as Score makes
            // CBTMainMenu.hasSubmittedScore answer true, and clearing lastMins makes the next test
            // start from Duration.
            storage.savePreference("Score", result);
            storage.savePreference("lastMins", "");
            storage.savePreference("lastSecs", "");
        }
    }
}
