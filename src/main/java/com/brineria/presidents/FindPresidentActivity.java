/*
 * Runs a timed four-choice quiz about presidents. onCreate reads a category code and a question
 * count from the launching intent and opens the database, then startQuiz loads that many president
 * ids into answers. For each index, getQuestion loads the correct president and the rows from
 * getThreeWrongAnswers, shuffles them into choiceArrayList and shows them in four frames.
 * frameClickListener compares the tapped slot's id with answers[currentQues]. A correct pick moves
 * on after a 500 ms delay, and after the last question the ScoreUtil results go to ScoreActivity.
 * The database opened in onCreate is closed in onDestroy and again just before the quiz finishes.
 */
package com.brineria.presidents;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.presidents.database.PresidentsDatabase;
import com.brineria.presidents.obj.PresidentObj;
import com.brineria.presidents.util.FontUtil;
import com.brineria.presidents.util.ScoreUtil;
import com.brineria.presidents.util.Trace;

import java.util.ArrayList;
import java.util.Collections;

public class FindPresidentActivity extends Activity {
	private static final String TAG = "FindPresidentActivity.java";
	private static final int SCORE_ACTIVITY = 1;
	private static final int GAME_CD = 1;

	private Context context;
	private PresidentsDatabase mDbHelper;

	/**
	 * Holds the id of the correct president for each question, indexed by currentQues. onCreate
	 * sizes it to numCd before getAnswerSet fills it.
	 */
	private int[] answers;
	private int currentQues = 0;
	/**
	 * 'N' shows the name as the question and hides the names under the portraits, 'T' shows the
	 * term, and any other code shows the name.
	 */
	private char catCd;
	private int numCd;
	/**
	 * Counts questions whose first tap was wrong. firstTry limits it to one per question.
	 */
	private int numIncorrect = 0;
	private int scoreRaw = 0;
	private int scoreCalc;
	/**
	 * Stays true until the first wrong tap on the current question. resetFrames sets it back for
	 * the next one.
	 */
	boolean firstTry = true;

	//quiz timer
	private long startTime;
	private long endTime;

	/**
	 * Slot i in the layout shows choiceArrayList.get(i), and the click handler reads the same
	 * index, so the list order must not change between displayChoices and the taps.
	 */
	private ArrayList<PresidentObj> choiceArrayList;
	/**
	 * Posts the delayed step to the next question. onDestroy clears its queue so a pending step
	 * cannot run after teardown.
	 */
	private Handler mHandler = new Handler();

	FrameLayout choice1Frame;
	FrameLayout choice2Frame;
	FrameLayout choice3Frame;
	FrameLayout choice4Frame;
	ImageView choice1Image;
	ImageView choice2Image;
	ImageView choice3Image;
	ImageView choice4Image;
	TextView choice1Text;
	TextView choice2Text;
	TextView choice3Text;
	TextView choice4Text;
	ImageView choice1Overlay;
	ImageView choice2Overlay;
	ImageView choice3Overlay;
	ImageView choice4Overlay;
	TextView presidentQuestionText;
	TextView currentQuesNumText;
	TextView numOfQuesText;
	TextView quesTitleText;
	TextView separatorText;

	public FindPresidentActivity() {
		choiceArrayList = new ArrayList<PresidentObj>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		context = this;
		
		setContentView(R.layout.layout_find_presidents);

		mDbHelper = new PresidentsDatabase(this);
		mDbHelper.open();

		choice1Frame = (FrameLayout) findViewById(R.id.choice_1_frame);
		choice2Frame = (FrameLayout) findViewById(R.id.choice_2_frame);
		choice3Frame = (FrameLayout) findViewById(R.id.choice_3_frame);
		choice4Frame = (FrameLayout) findViewById(R.id.choice_4_frame);
	    choice1Image = (ImageView) findViewById(R.id.choice_1_image);
	    choice2Image = (ImageView) findViewById(R.id.choice_2_image);
	    choice3Image = (ImageView) findViewById(R.id.choice_3_image);
	    choice4Image = (ImageView) findViewById(R.id.choice_4_image);
	    choice1Text = (TextView) findViewById(R.id.choice_1_president_name_text);
	    choice2Text = (TextView) findViewById(R.id.choice_2_president_name_text);
	    choice3Text = (TextView) findViewById(R.id.choice_3_president_name_text);
	    choice4Text = (TextView) findViewById(R.id.choice_4_president_name_text);
	    choice1Overlay = (ImageView) findViewById(R.id.choice_1_overlay);
	    choice2Overlay = (ImageView) findViewById(R.id.choice_2_overlay);
	    choice3Overlay = (ImageView) findViewById(R.id.choice_3_overlay);
	    choice4Overlay = (ImageView) findViewById(R.id.choice_4_overlay);
	    presidentQuestionText = (TextView) findViewById(R.id.president_question_text);
	    currentQuesNumText = (TextView) findViewById(R.id.current_ques_num_text);
	    numOfQuesText = (TextView) findViewById(R.id.num_of_ques_text);
	    quesTitleText = (TextView) findViewById(R.id.ques_title_text);
	    separatorText = (TextView) findViewById(R.id.ques_separator_text);
	    
		choice1Frame.setOnClickListener(frameClickListener);
	    choice2Frame.setOnClickListener(frameClickListener);
	    choice3Frame.setOnClickListener(frameClickListener);
	    choice4Frame.setOnClickListener(frameClickListener);    
	    
	    setTheme();

		Bundle params = getIntent().getExtras();
		if(params != null) {
			catCd = params.getChar("CAT_CODE");
			numCd = params.getInt("NUM_CODE");
		}
		
		Trace.d(TAG, "catCd: " + catCd);
		Trace.d(TAG, "numCd: " + numCd);

		// With names hidden, the player has to match the name in the question against the
		// portraits alone.
		if(catCd == 'N') {
			choiceTextVisible(false);
		} else {
			choiceTextVisible(true);
		}
		
		numOfQuesText.setText(numCd + "");
		// Allocated before startQuiz because getAnswerSet writes into this array by index.
		answers = new int[numCd];

		// The clock starts before the first question loads and stops when the last correct
		// answer's delayed step runs. ScoreUtil receives both timestamps.
		startTime = System.currentTimeMillis();
		
		startQuiz();
	}
	
	@Override
	public void onResume() {
		super.onResume();                   		
	}

	@Override
	public void onDestroy() {
		// Drops any pending question step, so it cannot query the database after the close on the
		// next line.
		mHandler.removeCallbacksAndMessages(null);
		mDbHelper.close();
		super.onDestroy();
	}
	
	/* ******************************************************** 
	* Handle back key 
	* ********************************************************/

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by a confirmation dialog. Only "Yes" finishes the quiz.
		boolean handled = false;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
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
				AlertDialog alert;
				alert = builder.create();
				// Without this, tapping outside the dialog or pressing back again would dismiss it
				// silently.
				alert.setCancelable(false);
				alert.setTitle("Are you sure you want to exit?");
				alert.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/* ******************************************************** 
	* Handle logic 
	* ********************************************************/
	
	private void startQuiz() {
		// The order matters: getAnswerSet must fill answers before getQuestion reads
		// answers[currentQues], and resetFrames clears overlays and firstTry first.
		resetFrames();
		getAnswerSet();
		getQuestion(currentQues);
	}

	/**
	 * Copies the id column of each row returned by getAnswerSet(numCd) into answers, keeping the
	 * cursor's row order.
	 */
	private void getAnswerSet() {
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
	
	/**
	 * The correct president is added first, so getThreeWrongAnswers can receive it as
	 * choiceArrayList.get(0). The wrong ones follow, and the shuffle comes last. displayChoices
	 * reads indexes 0 to 3, so the list needs four entries.
	 */
	private void getQuestion(int i) {
		Trace.d(TAG, "getQuestion(" + i + ")");

		// Clearing is required because the list is reused for each question, and index 0 must be
		// this question's answer.
		choiceArrayList.clear();
		
		Cursor c = mDbHelper.getPresident(answers[i]);
		if (c.moveToFirst()) {
	        int id = c.getInt(PresidentsDatabase.PRESIDENT_KEY_ID_COLUMN);
	    	String name = c.getString(PresidentsDatabase.PRESIDENT_KEY_NAME_COLUMN);
	    	String filename = c.getString(PresidentsDatabase.PRESIDENT_KEY_FILENAME_COLUMN);
	    	String term = c.getString(PresidentsDatabase.PRESIDENT_KEY_TERM_COLUMN);
	        PresidentObj president = new PresidentObj(id, name, filename, term);
	        displayPresidentQuestionText(president);
	        choiceArrayList.add(president);
		}
		c.close();

        // get(0) is the correct president only because the list was just cleared and that row was
        // the first one added.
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

		//randomize choices
		Collections.shuffle(choiceArrayList);
		// The shuffle runs before display, so the correct answer lands in a random slot. The click
		// handler finds it by id, not by position.
		displayChoices();

		//increase question counter
		currentQuesNumText.setText((currentQues+1) + "");//setText requires a string
	}

	private void displayPresidentQuestionText(PresidentObj s) {
		switch(catCd) {
			case 'N': presidentQuestionText.setText(s.getName()); break;
			case 'T': presidentQuestionText.setText(s.getTerm()); break;
			default: presidentQuestionText.setText(s.getName()); break;
		}
	}
	
	/**
	 * Maps the shuffled list onto the frames in order: element 0 goes to frame 1 and element 3 to
	 * frame 4.
	 */
	private void displayChoices() {
		choice1Image.setImageResource(choiceArrayList.get(0).getResourceId(this));
	    choice2Image.setImageResource(choiceArrayList.get(1).getResourceId(this));
	    choice3Image.setImageResource(choiceArrayList.get(2).getResourceId(this));
	    choice4Image.setImageResource(choiceArrayList.get(3).getResourceId(this));
	    choice1Text.setText(choiceArrayList.get(0).getName());
	    choice2Text.setText(choiceArrayList.get(1).getName());
	    choice3Text.setText(choiceArrayList.get(2).getName());
	    choice4Text.setText(choiceArrayList.get(3).getName());
	}
	
	/**
	 * INVISIBLE rather than GONE keeps each text's layout space, so the frames do not shift when
	 * names are hidden.
	 */
	private void choiceTextVisible(boolean b) {
		if(b) {
			choice1Text.setVisibility(TextView.VISIBLE);
			choice2Text.setVisibility(TextView.VISIBLE);
			choice3Text.setVisibility(TextView.VISIBLE);
			choice4Text.setVisibility(TextView.VISIBLE);
		} else {
			choice1Text.setVisibility(TextView.INVISIBLE);
			choice2Text.setVisibility(TextView.INVISIBLE);
			choice3Text.setVisibility(TextView.INVISIBLE);
			choice4Text.setVisibility(TextView.INVISIBLE);
		}
	}
	
	/**
	 * Applies the shared font and color to the header and question texts. The choice name texts
	 * keep their layout styling.
	 */
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		
		presidentQuestionText.setTypeface(tf);
		currentQuesNumText.setTypeface(tf);
		numOfQuesText.setTypeface(tf);
		quesTitleText.setTypeface(tf);
		separatorText.setTypeface(tf);
		
		int color = FontUtil.getTextColor();
		presidentQuestionText.setTextColor(color);
		currentQuesNumText.setTextColor(color);
		numOfQuesText.setTextColor(color);
		quesTitleText.setTextColor(color);
		separatorText.setTextColor(color);
	}
	
	/*
	Marks the chosen frame with a correct or wrong overlay
	*/
	private View.OnClickListener frameClickListener = new View.OnClickListener() {
		// Finds the tapped frame by view id, shows a correct or wrong overlay on it and makes that
		// frame unclickable, so a wrong choice cannot be tapped twice.
		public void onClick(View v) {
			Trace.d(TAG, "frameClickListener.onClick");
			boolean correctChoice = false;
			int correctId = R.drawable.overlay_correct;
			int wrongId = R.drawable.overlay_wrong;
			
			if(choice1Frame.getId() == v.getId()) {
				// Example: if answers[2] is 16 and the shuffle put id 16 at index 2, only a tap on
				// frame 3 counts as correct for the third question.
				if(answers[currentQues] == choiceArrayList.get(0).getId()) {
					choice1Overlay.setImageResource(correctId);
					correctChoice = true;
				} else {
					choice1Overlay.setImageResource(wrongId);
				}
				choice1Overlay.setVisibility(TextView.VISIBLE);
				choice1Frame.setClickable(false);
			} else if(choice2Frame.getId() == v.getId()) {
				if(answers[currentQues] == choiceArrayList.get(1).getId()) {
					choice2Overlay.setImageResource(correctId);
					correctChoice = true;
				} else {
					choice2Overlay.setImageResource(wrongId);
				}
				choice2Overlay.setVisibility(TextView.VISIBLE);
				choice2Frame.setClickable(false);
			} else if(choice3Frame.getId() == v.getId()) {
				if(answers[currentQues] == choiceArrayList.get(2).getId()) {
					choice3Overlay.setImageResource(correctId);
					correctChoice = true;
				} else {
					choice3Overlay.setImageResource(wrongId);
				}
				choice3Overlay.setVisibility(TextView.VISIBLE);
				choice3Frame.setClickable(false);
			} else if(choice4Frame.getId() == v.getId()) {
				if(answers[currentQues] == choiceArrayList.get(3).getId()) {
					choice4Overlay.setImageResource(correctId);
					correctChoice = true;
				} else {
					choice4Overlay.setImageResource(wrongId);
				}
				choice4Overlay.setVisibility(TextView.VISIBLE);
				choice4Frame.setClickable(false);
			} else {
				Trace.d(TAG, "id mismatch");
			}
			
			// Every frame is disabled so no taps register during the 500 ms delay. currentQues is
			// advanced now, so the delayed runnable already sees the next index.
			if(correctChoice) {
				choice1Frame.setClickable(false);
				choice2Frame.setClickable(false);
				choice3Frame.setClickable(false);
				choice4Frame.setClickable(false);
				currentQues++;

				//proceed to final screen after all are answered
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// Example: with numCd 10, the tenth correct pick makes currentQues 10,
						// which fails this test and leads to the score screen.
						if(currentQues < answers.length) {
							resetFrames();
							getQuestion(currentQues);
						} else {
							endTime = System.currentTimeMillis();
							
							// The calculated score uses the elapsed time and the miss count. The
							// raw score uses only the question count and the misses.
							scoreCalc = ScoreUtil.CalulateScore(startTime, endTime, numCd, numIncorrect);
							scoreRaw = ScoreUtil.RawScore(numCd, numIncorrect);
							
							Trace.d(TAG, "Calcuated Score: " + scoreCalc);
							Trace.d(TAG, "Raw Score: " + scoreRaw);
							
							// The database is closed right before the activity finishes; onDestroy
							// closes it on every other exit.
							mDbHelper.close();
				    		Intent i = new Intent(context, ScoreActivity.class);
				    		//send game parameters
				        	Bundle params = new Bundle();
				        	// ScoreActivity reads the game code, category and both scores under
				        	// these keys.
				        	params.putInt("GAME_CD", GAME_CD);
				        	params.putChar("CAT_CD", catCd);
				        	params.putInt("RAW_SCORE", scoreRaw);
				        	params.putInt("CALC_SCORE", scoreCalc);
				        	i.putExtras(params);
				    		startActivityForResult(i, SCORE_ACTIVITY);
				    		finish();
						}
					}
				}, 500);
			} else {
				// Only the first wrong tap per question counts. For example, wrong, wrong, then
				// right adds 1 to numIncorrect.
				if(firstTry) {
					firstTry = false;
					numIncorrect++;
				}
			}
		}
	};

	/**
	 * Runs before each question: it hides all four overlays, makes every frame clickable again and
	 * re-arms firstTry.
	 */
	private void resetFrames() {
		choice1Overlay.setVisibility(TextView.INVISIBLE);
		choice1Frame.setClickable(true);
		choice2Overlay.setVisibility(TextView.INVISIBLE);
		choice2Frame.setClickable(true);
		choice3Overlay.setVisibility(TextView.INVISIBLE);
		choice3Frame.setClickable(true);
		choice4Overlay.setVisibility(TextView.INVISIBLE);
		choice4Frame.setClickable(true);
		firstTry = true;
	}
}
