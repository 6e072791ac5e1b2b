/*
 * Shows a read-only walkthrough of a question set passed as JSON in the launching intent's
 * Questions extra. Each question's text, its four options and the correct answer are shown
 * together, with an optional image from the app directory. onCreate parses and shuffles the list,
 * wires the next and back buttons to listener objects, and calls start to show the first question.
 * nextQuestion and previousQuestion move currentIndex in a loop and then call showQuestion, which
 * fills every view from the current JSON object.
 */
package com.welmero.software.cbtaccolade;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CBTTutorial extends Activity {

    TextView questionView, answerView, qidView, opView;
    RadioButton optionA, optionB, optionC, optionD;

    RadioGroup optionGroup;
    JSONArray questions;
    JSONObject currentQuestion;
    /**
     * currentIndex starts at -1 so that the first nextQuestion call lands on index 0.
     * questionCount stays 0 when the extra holds no parsable list.
     */
    int currentIndex = -1, questionCount = 0;

    /**
     * On API 24 and above this uses the overload that takes a flag, because the single-argument
     * form is deprecated there. The legacy flag keeps the older parsing behaviour.
     */
    private static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    private void showText(TextView view, Spanned spann){
        view.setText(spann);
    }

    private void showPlainText(TextView view, String str){
        view.setText(str);
    }

    private void showQuestion(){
        showPlainText(qidView, "QUESTION "+(currentIndex+1)+" of "+questionCount+":");
        try {
            // A failed lookup is ignored, which leaves the previous currentQuestion in place for
            // the fields below.
            currentQuestion = questions.getJSONObject(currentIndex);
        } catch (JSONException ignored) { }

        try {
            // Every field is parsed as HTML, so markup in questions and options is rendered. A
            // missing key jumps to the outer catch, which skips the remaining views and leaves
            // them showing their earlier content.
            showText(questionView, fromHtml(currentQuestion.getString("Questions")));
            showText(optionA, fromHtml(currentQuestion.getString("OptionA")));
            showText(optionB, fromHtml(currentQuestion.getString("OptionB")));
            showText(optionC, fromHtml(currentQuestion.getString("OptionC")));
            showText(optionD, fromHtml(currentQuestion.getString("OptionD")));
            showText(answerView, fromHtml("Correct Answer: " + currentQuestion.getString("Answer")));

            // If the image named by the question is not on disk yet, the questions archive named
            // in preferences is extracted again before the second check.
            if(!storage.hasDownloadedFile(currentQuestion.getString("Image"))) {
                try {
                    storage.unzipFile(storage.getPreference("QuestionsFile"));
                } catch(Exception e) {
                    Toast.makeText(CBTTutorial.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            // The second check decides what the image view shows. When the file is still absent
            // the view is hidden, so the previous question's picture is not left on screen.
            if(storage.hasDownloadedFile(currentQuestion.getString("Image"))){
                imageView.setImageBitmap(storage.loadBitmap(storage.getAppDirectory() + "/" +
                        currentQuestion.getString("Image")));
                imageView.setVisibility(View.VISIBLE);
            } else{
                imageView.setVisibility(View.GONE);
            }
        } catch (JSONException e) { }
    }

    public void nextQuestion(){
        // Moves forward in a loop. With questionCount 5, index 4 wraps to 0, the starting -1
        // becomes 0, and any other index goes up by one.
        currentIndex = (currentIndex == (questionCount - 1)) ? 0 : currentIndex + 1;
        showQuestion();
    }

    public void previousQuestion(){
        // Moves backward in a loop. With questionCount 5, index 0 (or the starting -1) becomes 5 -
        // 1 = 4, and index 3 becomes 2.
        currentIndex = ((currentIndex <= 0) ? questionCount : currentIndex) - 1;
        showQuestion();
    }

    Button prevButton, nextButton;
    ImageView imageView;
    ArrayList<String> answers, flags;
    AppConfig storage;
    Vibrator vibrator;
    Boolean active = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cbt_tutorial);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        storage = new AppConfig(this.getApplicationContext());
        storage.applyBackground((FrameLayout) findViewById(R.id.imgSplash));

        prevButton = (Button) findViewById(R.id.btnPrev);
        nextButton = (Button) findViewById(R.id.btnNext);
        questionView = (TextView) findViewById(R.id.question);
        answerView = (TextView) findViewById(R.id.answer);
        optionA = (RadioButton) findViewById(R.id.optA);
        optionB = (RadioButton) findViewById(R.id.optB);
        optionC = (RadioButton) findViewById(R.id.optC);
        optionD = (RadioButton) findViewById(R.id.optD);
        qidView = (TextView) findViewById(R.id.qid);
        opView = (TextView) findViewById(R.id.op);
        optionGroup = (RadioGroup) findViewById(R.id.rgp);
        imageView = (ImageView) findViewById(R.id.image);

        String jsQuestions = getIntent().getStringExtra("Questions");

        // The text is parsed only when it contains an opening brace. Otherwise questions stays
        // null and questionCount stays 0.
        if(jsQuestions.indexOf("{") != -1){
            try {
                JSONObject subjObj = new JSONObject(jsQuestions);
                JSONArray qs = subjObj.getJSONArray("Questions");
                // The list is shuffled before it is stored, so navigation follows the shuffled
                // order rather than the order in the extra.
                storage.shuffleArray(qs);
                questions = qs;
                questionCount = questions.length();
                answers = new ArrayList<>();
                flags = new ArrayList<>();
                // answers and flags get one empty string per question, so their indexes line up
                // with the questions.
                for (int i = 0; i < questionCount; i++){
                    answers.add(i, "");
                    flags.add(i, "");
                }
            } catch (JSONException e) { }
        }

        nextButton.setOnClickListener(new TutorialNextListener(this));
        prevButton.setOnClickListener(new TutorialBackListener(this));

        start();
    }

    public void start() {
        nextQuestion();
    }
}
