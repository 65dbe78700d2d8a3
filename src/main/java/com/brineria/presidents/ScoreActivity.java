/*
 * Shows a finished quiz's scores, saves them and lists the best of the same game and category.
 * onCreate opens the database helper, reads the game code, category and both scores from the
 * extras, shows the scores and draws the list. onDestroy closes the same helper, so every handler
 * runs between those two calls. The save listener inserts one row and then locks the name field
 * and button. The menu items delete rows. Every path ends in showHighScores, which queries again
 * and redraws the list.
 */
package com.brineria.presidents;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.presidents.database.PresidentsDatabase;
import com.brineria.presidents.util.FontUtil;
import com.brineria.presidents.util.Trace;

/**
 * Shows the scores that a quiz sends, saves them once under the player's name and lists the top 5
 * of that game and category.
 */
public class ScoreActivity extends Activity {
	private static final String TAG = "ScoreActivity.java";
	/**
	 * Menu item ids; ScoreActivityTest finds the items by these numbers, 1 and 2.
	 */
	private static final int MENU_CLEAR_HIGH_SCORES = 1;
	private static final int MENU_CLEAR_ALL_SCORES = 2;

	/**
	 * Opened in onCreate and closed in onDestroy; the listeners and the menu use it only in
	 * between.
	 */
	private PresidentsDatabase mDbHelper;
	private int gameCd;
	private char catCd;
	private int scoreRaw;
	private int scoreCalc;

	TextView rawScoreText;
	TextView calcScoreText;
	EditText nameEdit;
	Button saveButton;
	TextView highScoresTitleText;
	TextView highScoresText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_score);

		mDbHelper = new PresidentsDatabase(this);
		// Must be open before showHighScores queries it at the end of onCreate.
		mDbHelper.open();

		rawScoreText = (TextView) findViewById(R.id.raw_score_text);
		calcScoreText = (TextView) findViewById(R.id.calc_score_text);
		nameEdit = (EditText) findViewById(R.id.name_edit);
		saveButton = (Button) findViewById(R.id.save_button);
		highScoresTitleText = (TextView) findViewById(R.id.high_scores_title_text);
		highScoresText = (TextView) findViewById(R.id.high_scores_text);

		saveButton.setOnClickListener(saveClickListener);

		setTheme();

		Bundle params = getIntent().getExtras();
		if(params != null) {
			gameCd = params.getInt("GAME_CD");
			catCd = params.getChar("CAT_CD");
			scoreRaw = params.getInt("RAW_SCORE");
			scoreCalc = params.getInt("CALC_SCORE");
		}

		Trace.d(TAG, "gameCd: " + gameCd + " catCd: " + catCd);

		// For example, a raw score of 80 shows as "Correct: 80%" and a calculated score of 500 as
		// "Points: 500", as ScoreActivityTest checks.
		rawScoreText.setText(getString(R.string.score_raw, scoreRaw));
		calcScoreText.setText(getString(R.string.score_calc, scoreCalc));

		showHighScores();
	}

	@Override
	public void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_CLEAR_HIGH_SCORES, 1, R.string.menu_clear_high_scores);
		menu.add(0, MENU_CLEAR_ALL_SCORES, 2, R.string.menu_clear_all_scores);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		boolean handled = false;
		// An id outside both cases leaves handled false, but the list is still redrawn below.
		switch(item.getItemId()) {
			case MENU_CLEAR_HIGH_SCORES: {
				// Deletes only this game's and category's rows; the second item removes every
				// game's rows.
				mDbHelper.deleteHighScores(gameCd, catCd);
				handled = true;
				break;
			}
			case MENU_CLEAR_ALL_SCORES: {
				mDbHelper.deleteAllScores();
				handled = true;
				break;
			}
		}
		showHighScores();
		return handled;
	}

	/*
	Saves the calculated score as points and the raw score under the entered name, once
	*/
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Trimming makes a name of only spaces count as empty; "  " shows the toast and saves
			// nothing.
			String name = nameEdit.getText().toString().trim();
			if(name.length() == 0) {
				Toast.makeText(getApplicationContext(), R.string.score_name_required, Toast.LENGTH_SHORT).show();
				return;
			}
			long rowId = mDbHelper.insertScore(gameCd, catCd, name, scoreCalc, scoreRaw);
			Trace.d(TAG, "insertScore: " + rowId);
			// Disabling both controls stops the same score from being inserted twice from this
			// screen.
			saveButton.setEnabled(false);
			nameEdit.setEnabled(false);
			showHighScores();
		}
	};

	private void showHighScores() {
		StringBuilder lines = new StringBuilder();
		// Per the tests, rows come highest points first and at most five; the cursor is closed
		// after the loop.
		Cursor c = mDbHelper.getTop5Scores(gameCd, catCd);
		int rank = 1;
		while(c.moveToNext()) {
			String name = c.getString(PresidentsDatabase.SCORE_KEY_NAME_COLUMN);
			int points = c.getInt(PresidentsDatabase.SCORE_KEY_POINTS_COLUMN);
			// The post-increment gives the first row rank 1, so a single row reads "1. Ann - 500".
			lines.append(getString(R.string.score_line, rank++, name, points)).append('\n');
		}
		c.close();
		// trim drops the final newline; with no rows the text is empty.
		highScoresText.setText(lines.toString().trim());
	}

	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		TextView[] texts = {rawScoreText, calcScoreText, highScoresTitleText, highScoresText};

		int color = FontUtil.getTextColor();
		for(TextView text : texts) {
			text.setTypeface(tf);
			text.setTextColor(color);
		}
		// The name field and Save keep the theme's colours, which grey them out once the score is saved.
		nameEdit.setTypeface(tf);
		saveButton.setTypeface(tf);
	}
}
