/*
 * Runs one sitting of a multiple-choice test for the test service. It loads the question data
 * saved in preferences, shuffles the questions, shows them one at a time in the bound views,
 * records each chosen option and saves the results at the end. bindViews must be called before any
 * navigation, because showQuestion, saveAnswer and restoreSelection use those views. The
 * selections and answers lists run parallel to the shuffled question order, and navigation wraps
 * at both ends.
 */
package com.welmero.software.cbtaccolade;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionManager {

    CBTService service;
    Context context;
    TextView headerView;
    TextView questionView;
    RadioButton optionA, optionB, optionC, optionD;
    TextView titleView;
    RadioGroup optionGroup;
    ImageView imageView;
    /**
     * Starts at -1 so that the first nextQuestion call lands on index 0.
     */
    int currentIndex = -1;
    JSONObject currentQuestion;
    JSONArray questions;
    int questionCount = 0;
    /**
     * True until the first nextQuestion call, which skips saving because no question has been
     * shown yet.
     */
    Boolean firstQuestion = true;
    ArrayList<String> selections, answers;
    AppConfig config;
    /**
     * Raw JSON from the jsonStr preference; it is never reordered and is saved as it is under
     * jsonData on submit.
     */
    String jsonText = "";

    QuestionManager(Context context, CBTService service) {
        this.service = service;
        this.context = context;
        config = new AppConfig(context);
        jsonText = config.getPreference("jsonStr");
        // Text with no opening brace, which includes an unset preference, is reported as bad data
        // without being parsed.
        if (jsonText.indexOf("{") != -1) {
            try {
                JSONObject jsonObj = new JSONObject(jsonText);
                // data without a Biodata section is rejected
                jsonObj.getJSONArray("Biodata");
                // The questions are shuffled in place here, once for each manager.
                JSONArray questions = jsonObj.getJSONArray("Questions");
                config.shuffleArray(questions);
                this.questions = questions;
                this.questionCount = questions.length();
                answers = new ArrayList<>();
                selections = new ArrayList<>();
                // Each list gets one empty slot per question, so later set(index, ...) calls stay
                // in range.
                for (int i = 0; i < questionCount; i++) {
                    answers.add(i, "");
                    selections.add(i, "");
                }
            } catch (JSONException ex) {
                service.showEndState("Err: Bad CBT Data. Contact Administrator");
                service.setLabel(service.submitButton, "Close");
            }
        } else {
            service.showEndState("Err: Bad CBT Data. Contact Administrator");
            service.setLabel(service.submitButton, "Close");
        }
    }

    private static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    public void bindViews(TextView headerView, TextView questionView, RadioButton optionA,
                          RadioButton optionB, RadioButton optionC, RadioButton optionD,
                          TextView titleView, RadioGroup optionGroup, ImageView imageView) {
        this.headerView = headerView;
        this.questionView = questionView;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
        this.optionGroup = optionGroup;
        this.titleView = titleView;
        this.imageView = imageView;
    }

    private void setPlainText(TextView textView, String text) {
        textView.setText(text);
    }

    private void setSpannedText(TextView textView, Spanned text) {
        textView.setText(text);
    }

    /**
     * Stores the checked letter and the question's Answer field at the same index; when nothing is
     * checked, both slots keep their earlier values, so a choice can be changed but not cleared.
     */
    private void saveAnswer(int index) {
        String selection = "";
        try {
            if (optionA.isChecked()) {
                selection = "A";
            } else if (optionB.isChecked()) {
                selection = "B";
            } else if (optionC.isChecked()) {
                selection = "C";
            } else if (optionD.isChecked()) {
                selection = "D";
            }
        } catch (Exception ignore) {
        }
        if (selection != "") {
            try {
                answers.set(index, currentQuestion.getString("Answer"));
                selections.set(index, selection);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Clears the group first so that a check from the previous question does not carry over, then
     * checks the stored letter again if there is one.
     */
    private void restoreSelection(int index) {
        optionGroup.clearCheck();
        try {
            String selection = selections.get(index);
            if (selection != "") {
                RadioButton optionChecked = null;
                if (selection == "A") {
                    optionChecked = optionA;
                } else if (selection == "B") {
                    optionChecked = optionB;
                } else if (selection == "C") {
                    optionChecked = optionC;
                } else if (selection == "D") {
                    optionChecked = optionD;
                } else {
                    return;
                }
                optionChecked.setChecked(true);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * For index 2 of 10 questions, the header reads "QUESTION 3 of 10:"; on the last question,
     * Submit is shown in place of Next.
     */
    private void showQuestion() {
        setPlainText(headerView, "QUESTION " + (currentIndex + 1) + " of " + questionCount + ":");
        try {
            currentQuestion = questions.getJSONObject(currentIndex);
        } catch (JSONException ignore) { }
        try {
            setSpannedText(questionView, fromHtml(currentQuestion.getString("Questions")));
            setSpannedText(optionA, fromHtml(currentQuestion.getString("OptionA")));
            setSpannedText(optionB, fromHtml(currentQuestion.getString("OptionB")));
            setSpannedText(optionC, fromHtml(currentQuestion.getString("OptionC")));
            setSpannedText(optionD, fromHtml(currentQuestion.getString("OptionD")));
            if (config.hasDownloadedFile(currentQuestion.getString("Image"))) {
                imageView.setImageBitmap(config.loadBitmap(config.getAppDirectory() + "/"
                        + currentQuestion.getString("Image")));
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
            if (currentIndex == (questionCount - 1)) {
                service.submitButton.setVisibility(View.VISIBLE);
                service.nextButton.setVisibility(View.GONE);
            } else {
                service.submitButton.setVisibility(View.GONE);
                service.nextButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException ignore) { }
        restoreSelection(currentIndex);
    }

    /**
     * Saves the current choice and then moves forward, wrapping from the last index to 0, so with
     * 5 questions index 4 goes to 0.
     */
    public void nextQuestion() {
        if (!firstQuestion) {
            saveAnswer(currentIndex);
        } else {
            firstQuestion = false;
        }
        if (currentIndex == (questionCount - 1)) {
            currentIndex = 0;
        } else {
            currentIndex += 1;
        }
        showQuestion();
    }

    public void previousQuestion() {
        saveAnswer(currentIndex);
        // Wraps the other way: with 5 questions, index 0 goes to 4.
        currentIndex = (currentIndex > 0) ? (currentIndex - 1) : (questionCount - 1);
        showQuestion();
    }

    public void onNextClicked() {
        nextQuestion();
    }

    /**
     * The current choice is saved first because submitTest reads nothing from the views.
     */
    public void onTimeUp() {
        saveAnswer(currentIndex);
        service.isPaused = true;
        submitTest();
    }

    /**
     * Results are stored as comma-joined lists in the shuffled order, so choices of A, none and C
     * become "A,,C"; the service then takes over through onSubmitClicked.
     */
    public void submitTest() {
        service.showEndState("END_TEST");
        imageView.setVisibility(View.GONE);
        String options = TextUtils.join(",", selections);
        String _answers = TextUtils.join(",", answers);
        config.savePreference("jsonData", jsonText);
        config.savePreference("Options", options);
        config.savePreference("Answers", _answers);
        service.onSubmitClicked();
    }
}
