/*
 * Runs a multiple-choice quiz: each question shows a president's picture and four options, given
 * as names or as terms depending on the category code. onCreate reads the category and question
 * count from the launching intent and opens the database. startQuiz then loads the answer ids and
 * builds the first question. Every tap on an option goes to layoutClickListener, which colours the
 * option green or red. A right answer locks all options, advances currentQues and, after half a
 * second, either builds the next question or works out the score and starts ScoreActivity. The
 * fields answers, currentQues, choiceArrayList and firstTry carry state between these steps.
 */
package com.brineria.presidents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.presidents.database.PresidentsDatabase;
import com.brineria.presidents.obj.PresidentObj;
import com.brineria.presidents.util.FontUtil;
import com.brineria.presidents.util.ScoreUtil;
import com.brineria.presidents.util.Trace;

import java.util.ArrayList;
import java.util.Collections;

public class NamePresidentActivity  extends Activity {
	private static final String TAG = "NamePresidentsActivity.java";
	
	/**
	 * Request code used when launching the score screen.
	 */
	private static final int SCORE_ACTIVITY = 1;
	/**
	 * Sent to the score screen as the GAME_CD extra so it can tell which game produced the score.
	 */
	private static final int GAME_CD = 2;
	
	private Context context;
	/**
	 * President ids in question order, one per question, filled by getAnswerSet; the length is
	 * numCd.
	 */
	private int[] answers;
	/**
	 * Index into answers. It moves forward only on a correct tap, so it also counts the questions
	 * answered so far.
	 */
	private int currentQues = 0;
	/**
	 * Counts questions that had at least one wrong tap; firstTry keeps it to one per question.
	 */
	private int numIncorrect = 0;
	/**
	 * Stays true until the first wrong tap on the current question; resetLayouts sets it back for
	 * the next question.
	 */
	boolean firstTry = true;
	
	private PresidentsDatabase mDbHelper;
	/**
	 * Category code from the intent. 'T' makes options show terms; other codes show names, and 'N'
	 * also hides the name under the picture. It is also passed to getThreeWrongAnswers.
	 */
	private char catCd;
	private int numCd;
	
	private long startTime;
	private long endTime;
	private int scoreCalc;
	
	private int scoreRaw = 0;
	
	/**
	 * The four options of the current question after shuffling; index 0 to 3 belongs to choice
	 * layouts 1 to 4.
	 */
	private ArrayList<PresidentObj> choiceArrayList = new ArrayList<PresidentObj>();
	/**
	 * Created with the activity, so delayed runnables run on the main thread, where touching views
	 * is allowed.
	 */
	private Handler mHandler = new Handler();
	
	ImageView presidentImage;
	TextView presidentImageNameText;
	LinearLayout choice1Layout;
	LinearLayout choice2Layout;
	LinearLayout choice3Layout;
	LinearLayout choice4Layout;

	TextView presidentNameChoice1;
	TextView presidentNameChoice2;
	TextView presidentNameChoice3;
	TextView presidentNameChoice4;
	
	TextView presidentNameChoiceA;
	TextView presidentNameChoiceB;
	TextView presidentNameChoiceC;
	TextView presidentNameChoiceD;
	
	TextView currentQuesNumText;
	TextView numOfQuesText;
	TextView quesTitleText;
	TextView separatorText;
	
	private View.OnClickListener layoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Trace.d(TAG, "layoutClickListener.onClick");
			boolean isCorrect = false;
			// Opaque ARGB colours: full green for a right option, full red for a wrong one.
			int correctAnswer = 0xFF00FF00;
			int wrongAnswer = 0xFFFF0000;
			
			// Finds the tapped slot by view id and compares the question's answer id with the id
			// of the option shown in that slot. Making that slot unclickable stops the same wrong
			// option from being counted again.
			if (choice1Layout.getId() == v.getId()) {
				if (answers[currentQues] == choiceArrayList.get(0).getId()) {
					presidentNameChoiceA.setTextColor(correctAnswer);
					presidentNameChoice1.setTextColor(correctAnswer);
					isCorrect = true;
				} else {
					presidentNameChoiceA.setTextColor(wrongAnswer);
					presidentNameChoice1.setTextColor(wrongAnswer);
				}
				choice1Layout.setClickable(false);
			} else if (choice2Layout.getId() == v.getId()) {
				if (answers[currentQues] == choiceArrayList.get(1).getId()) {
					presidentNameChoiceB.setTextColor(correctAnswer);
					presidentNameChoice2.setTextColor(correctAnswer);
					isCorrect = true;
				} else {
					presidentNameChoiceB.setTextColor(wrongAnswer);
					presidentNameChoice2.setTextColor(wrongAnswer);
				}
				choice2Layout.setClickable(false);
			} else if (choice3Layout.getId() == v.getId()) {
				if (answers[currentQues] == choiceArrayList.get(2).getId()) {
					presidentNameChoiceC.setTextColor(correctAnswer);
					presidentNameChoice3.setTextColor(correctAnswer);
					isCorrect = true;
				} else {
					presidentNameChoiceC.setTextColor(wrongAnswer);
					presidentNameChoice3.setTextColor(wrongAnswer);
				}
				choice3Layout.setClickable(false);
			} else if (choice4Layout.getId() == v.getId()) {
				if (answers[currentQues] == choiceArrayList.get(3).getId()) {
					presidentNameChoiceD.setTextColor(correctAnswer);
					presidentNameChoice4.setTextColor(correctAnswer);
					isCorrect = true;
				} else {
					presidentNameChoiceD.setTextColor(wrongAnswer);
					presidentNameChoice4.setTextColor(wrongAnswer);
				}
				choice4Layout.setClickable(false);
			} else {
				Trace.d(TAG, "id mismatch");
			}
			
			// On a right answer, all four slots are locked so no tap can slip in during the
			// half-second pause.
			if (isCorrect) {
				choice1Layout.setClickable(false);
				choice2Layout.setClickable(false);
				choice3Layout.setClickable(false);
				choice4Layout.setClickable(false);
				
				// The increment happens before posting, so the runnable sees the next index. For
				// example, after the last of 5 questions currentQues is 5, which is not below 5,
				// so the quiz ends.
				currentQues++;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (currentQues < answers.length) {
							resetLayouts();
							getQuestion(currentQues);
						} else {
							//Done with Quiz
							endTime = System.currentTimeMillis();
							// The score uses the elapsed time, the question count and the number
							// of missed questions; the raw score leaves out time.
							scoreCalc = ScoreUtil.CalulateScore(startTime, endTime, numCd, numIncorrect);
							scoreRaw = ScoreUtil.RawScore(numCd, numIncorrect);
							
							Trace.d(TAG, "Calcuated Score: " + scoreCalc);
							Trace.d(TAG, "Raw Score: " + scoreRaw);
							// Closed here because the activity leaves; onDestroy closes the helper
							// as well.
							mDbHelper.close();
							
							//prepare for sending score to Score Activity
				            Intent intent = new Intent(context, ScoreActivity.class);
				            Bundle params = new Bundle();
				            params.putInt("GAME_CD", GAME_CD);
				            params.putChar("CAT_CD", catCd);
				            params.putInt("RAW_SCORE", scoreRaw);
				            params.putInt("CALC_SCORE", scoreCalc);
				            intent.putExtras(params);
				            
				            startActivityForResult(intent, SCORE_ACTIVITY);
				            // Finishing right after the launch means back from the score screen
				            // does not return to a finished quiz.
				            finish();
						}
					}
				}, 500);
			} else {
				// A wrong tap counts only the first miss of a question. Tapping two wrong options
				// and then the right one adds 1 to numIncorrect, not 2.
				if (firstTry) {
					firstTry = false;
					numIncorrect++;
				}
			}
		}
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		
		setContentView(R.layout.layout_name_president);
		mDbHelper = new PresidentsDatabase(this);
		mDbHelper.open();
		
		choice1Layout = (LinearLayout) findViewById(R.id.president_name_choice_1_layout);
		choice2Layout = (LinearLayout) findViewById(R.id.president_name_choice_2_layout);
		choice3Layout = (LinearLayout) findViewById(R.id.president_name_choice_3_layout);
		choice4Layout = (LinearLayout) findViewById(R.id.president_name_choice_4_layout);
		
		presidentImage = (ImageView) findViewById(R.id.president_image);
		presidentImageNameText = (TextView) findViewById(R.id.president_image_name_text);
		
		presidentNameChoice1 = (TextView) findViewById(R.id.president_name_choice_1);
		presidentNameChoice2 = (TextView) findViewById(R.id.president_name_choice_2);
		presidentNameChoice3 = (TextView) findViewById(R.id.president_name_choice_3);
		presidentNameChoice4 = (TextView) findViewById(R.id.president_name_choice_4);
		
		presidentNameChoiceA = (TextView) findViewById(R.id.president_name_choice_a);
		presidentNameChoiceB = (TextView) findViewById(R.id.president_name_choice_b);
		presidentNameChoiceC = (TextView) findViewById(R.id.president_name_choice_c);
		presidentNameChoiceD = (TextView) findViewById(R.id.president_name_choice_d);
		
		currentQuesNumText = (TextView) findViewById(R.id.current_ques_num_text);
		numOfQuesText = (TextView) findViewById(R.id.num_of_ques_text);
		quesTitleText = (TextView) findViewById(R.id.ques_title_text);
		separatorText = (TextView) findViewById(R.id.ques_separator_text);
		
		choice1Layout.setOnClickListener(layoutClickListener);
		choice2Layout.setOnClickListener(layoutClickListener);
		choice3Layout.setOnClickListener(layoutClickListener);
		choice4Layout.setOnClickListener(layoutClickListener);
		
		setTheme();
		
		// Captured after setTheme, so resetLayouts restores the themed colour and not the layout's
		// original colour.
		defaultTextColor = presidentNameChoice1.getTextColors();
		
		// Without extras, catCd stays the zero char and numCd stays 0, which gives an empty
		// answers array.
		Bundle params = getIntent().getExtras();
        if(params != null) {
        	catCd = params.getChar("CAT_CODE");
        	numCd = params.getInt("NUM_CODE");
        }
        
        Trace.d(TAG, "catCd: " + catCd);
        Trace.d(TAG, "numCd: " + numCd);
        
        // When the options themselves are names, the label under the picture is hidden so it does
        // not show the answer.
        if (catCd == 'N') {
        	choiceTextVisible(false);
        } else {
        	choiceTextVisible(true);
        }
        
        numOfQuesText.setText("" + numCd);
        answers = new int[numCd];
        
        // Timing starts before the answers and the first question are loaded, so loading time
        // counts toward the score.
        startTime = System.currentTimeMillis();
        startQuiz();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Drops any pending delayed runnable so it cannot load a question or start the score
		// screen after the activity is destroyed.
		mHandler.removeCallbacksAndMessages(null);
		mDbHelper.close();
		super.onDestroy();
	}
	
	///////////////////////////////////
	// Overridden Android Activity Methods
	///////////////////////////////////
	/**
	 * Handle Back Button press
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here. The dialog cannot be cancelled, so the player must
		// choose Yes, which finishes, or No, which resumes.
		boolean ret = true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Trace.d(TAG, "<Back Button>");
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Trace.d(TAG, "Exit Game");
					finish();
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					Trace.d(TAG, "Resume");
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.setTitle("Are you sure you want to exit?");
			alert.show();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	///////////////////////////////////
	// Help Methods
	///////////////////////////////////
	private void startQuiz() {
		// getAnswerSet must fill answers before getQuestion reads answers[currentQues].
		resetLayouts();
		getAnswerSet();
		getQuestion(currentQues);
	}
	
	private void getAnswerSet() {
		// Rows are copied into answers in cursor order. If fewer rows than numCd come back, the
		// remaining entries keep the value 0.
		Cursor c = mDbHelper.getAnswerSet(numCd);
		int size = c.getCount();
		if (c.moveToFirst()) {
			for (int i = 0; i < size; i++) {
				int id = c.getInt(PresidentsDatabase.PRESIDENT_KEY_ID_COLUMN);
				answers[i] = id;
				c.moveToNext();
			}
		}
		
		c.close();
	}
	
	// questionIndex is the ith question
	private void getQuestion(int questionIndex) {
		Trace.d(TAG, "getQuestion(" + questionIndex + ")");
		choiceArrayList.clear();
		
		// The correct president is added first, so it sits at index 0 when it is passed to
		// getThreeWrongAnswers.
		Cursor c = mDbHelper.getPresident(answers[questionIndex]);
		if (c.moveToFirst()) {
			int id = c.getInt(PresidentsDatabase.PRESIDENT_KEY_ID_COLUMN);
			String name = c.getString(PresidentsDatabase.PRESIDENT_KEY_NAME_COLUMN);
			String filename = c.getString(PresidentsDatabase.PRESIDENT_KEY_FILENAME_COLUMN);
			String term = c.getString(PresidentsDatabase.PRESIDENT_KEY_TERM_COLUMN);
			
		    PresidentObj president = new PresidentObj(id, name, filename, term);
		    
		    displayPresidentImage(president);
			presidentImage.setImageResource(president.getResourceId(this));
		    
		    choiceArrayList.add(president);
		}
		c.close();
		
		// The three rows from this cursor complete the four options that the setText calls below
		// read at indices 0 to 3.
		c = mDbHelper.getThreeWrongAnswers(choiceArrayList.get(0), catCd);
		if (c.moveToFirst()) {
			do {
				int id = c.getInt(PresidentsDatabase.PRESIDENT_KEY_ID_COLUMN);
				String name = c.getString(PresidentsDatabase.PRESIDENT_KEY_NAME_COLUMN);
				String filename = c.getString(PresidentsDatabase.PRESIDENT_KEY_FILENAME_COLUMN);
				String term = c.getString(PresidentsDatabase.PRESIDENT_KEY_TERM_COLUMN);
				
			    PresidentObj president = new PresidentObj(id, name, filename, term);
			    
			    choiceArrayList.add(president);
			} while (c.moveToNext());
		}
		c.close();
		
		// Shuffling moves the correct option to a random slot. The click listener compares ids,
		// not positions, so it still checks correctly.
		Collections.shuffle(choiceArrayList);
		
		presidentNameChoice1.setText(displayPresidentQuestionText(choiceArrayList.get(0)));
		presidentNameChoice2.setText(displayPresidentQuestionText(choiceArrayList.get(1)));
		presidentNameChoice3.setText(displayPresidentQuestionText(choiceArrayList.get(2)));
		presidentNameChoice4.setText(displayPresidentQuestionText(choiceArrayList.get(3)));
		// Shown 1-based: index 0 appears as question 1.
		currentQuesNumText.setText("" + (currentQues + 1));
	}
	
	private void displayPresidentImage(PresidentObj president) {
		presidentImage.setImageResource(president.getResourceId(this));
		presidentImageNameText.setText(president.getName());
    }
	
	/**
	 * 'T' shows the term; 'N' and any other code show the name.
	 */
	private String displayPresidentQuestionText(PresidentObj president) {
    	String text = null;
    	
    	switch(catCd) {
	    	case 'N':
	    		text = president.getName();
	    		break;
	    		
	    	case 'T':
	    		text = president.getTerm();
	    		break;
	    		
	    	default:
	    		text = president.getName();
    	}
    	return text;
    }
	
	/**
	 * INVISIBLE keeps the label's space in the layout, so hiding it does not shift the other
	 * views.
	 */
	private void choiceTextVisible(boolean isVisible) {
    	if (isVisible) {
    		presidentImageNameText.setVisibility(View.VISIBLE);
    	} else {
    		presidentImageNameText.setVisibility(View.INVISIBLE);
    	}
    }
	
	ColorStateList defaultTextColor;
	/**
	 * Resets a question's state: text colours, clickable slots and firstTry. It runs before every
	 * question.
	 */
	private void resetLayouts() {
		presidentNameChoiceA.setTextColor(defaultTextColor);
		presidentNameChoice1.setTextColor(defaultTextColor);

		presidentNameChoiceB.setTextColor(defaultTextColor);
		presidentNameChoice2.setTextColor(defaultTextColor);

		presidentNameChoiceC.setTextColor(defaultTextColor);
		presidentNameChoice3.setTextColor(defaultTextColor);

		presidentNameChoiceD.setTextColor(defaultTextColor);
		presidentNameChoice4.setTextColor(defaultTextColor);

		choice1Layout.setClickable(true);
		choice2Layout.setClickable(true);
		choice3Layout.setClickable(true);
		choice4Layout.setClickable(true);
		
		firstTry = true;
	}
	
	/**
	 * Applies the shared typeface and text colour to the option labels and the question counter
	 * views.
	 */
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		presidentNameChoice1.setTypeface(tf);
		presidentNameChoice2.setTypeface(tf);
		presidentNameChoice3.setTypeface(tf);
		presidentNameChoice4.setTypeface(tf);
		presidentNameChoiceA.setTypeface(tf);
		presidentNameChoiceB.setTypeface(tf);
		presidentNameChoiceC.setTypeface(tf);
		presidentNameChoiceD.setTypeface(tf);
		currentQuesNumText.setTypeface(tf);
		numOfQuesText.setTypeface(tf);
		quesTitleText.setTypeface(tf);
		separatorText.setTypeface(tf);
		
		int color = FontUtil.getTextColor();
		presidentNameChoice1.setTextColor(color);
		presidentNameChoice2.setTextColor(color);
		presidentNameChoice3.setTextColor(color);
		presidentNameChoice4.setTextColor(color);
		presidentNameChoiceA.setTextColor(color);
		presidentNameChoiceB.setTextColor(color);
		presidentNameChoiceC.setTextColor(color);
		presidentNameChoiceD.setTextColor(color);
		currentQuesNumText.setTextColor(color);
		numOfQuesText.setTextColor(color);
		quesTitleText.setTextColor(color);
		separatorText.setTextColor(color);
	}
}
