/*
 * Builds ScoreActivity with the extras a game sends, types a name, presses Save and reads the
 * screen's text fields. Screens created within one test method share the database, so one screen's
 * saves show up in the next screen's list. Menu items 1 and 2 are checked through a separate
 * PresidentsDatabase helper, which the test closes at the end.
 */
package com.brineria.presidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;

import com.brineria.presidents.database.PresidentsDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

	/**
	 * Keys match ScoreActivity's onCreate; setup() runs onCreate, so the scores and list are drawn
	 * before this returns.
	 */
	private static ScoreActivity scoreScreen(int gameCd, char catCd, int rawScore, int calcScore) {
		Bundle params = new Bundle();
		params.putInt("GAME_CD", gameCd);
		params.putChar("CAT_CD", catCd);
		params.putInt("RAW_SCORE", rawScore);
		params.putInt("CALC_SCORE", calcScore);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ScoreActivity.class).putExtras(params);
		return Robolectric.buildActivity(ScoreActivity.class, i).setup().get();
	}

	private static ScoreActivity save(ScoreActivity screen, String name) {
		screen.nameEdit.setText(name);
		screen.saveButton.performClick();
		return screen;
	}

	@Test
	public void savedScoresAreListedHighestFirstAndAnEmptyNameSavesNothing() {
		ScoreActivity first = scoreScreen(1, 'N', 80, 500);
		assertEquals("Correct: 80%", first.rawScoreText.getText().toString());
		assertEquals("Points: 500", first.calcScoreText.getText().toString());

		save(first, "  ");
		assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
		// The blank name saved nothing, so the list is still empty.
		assertEquals("", first.highScoresText.getText().toString());

		save(first, "Ann");
		assertEquals("1. Ann - 500", first.highScoresText.getText().toString());
		// After one save, Save stays disabled.
		assertFalse(first.saveButton.isEnabled());

		ScoreActivity second = save(scoreScreen(1, 'N', 100, 900), "Bob");
		// The new screen lists both rows by points, 900 above 500.
		assertEquals("1. Bob - 900\n2. Ann - 500", second.highScoresText.getText().toString());
	}

	@Test
	public void menuClearsThisGameAndCategoryThenAllScores() {
		// A 'T' row for the same game, which clearing item 1 on an 'N' screen must leave in place.
		save(scoreScreen(1, 'T', 60, 300), "Term player");
		ScoreActivity screen = save(scoreScreen(1, 'N', 80, 500), "Ann");

		// Item 1 clears only game 1 with category 'N', so this screen's list empties while the 'T'
		// row remains.
		screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(1));
		assertEquals("", screen.highScoresText.getText().toString());
		PresidentsDatabase db = new PresidentsDatabase(screen).open();
		Cursor other = db.getTop5Scores(1, 'T');
		assertEquals(1, other.getCount());
		other.close();

		// Item 2 clears every game and category, so the 'T' row goes as well.
		screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(2));
		other = db.getTop5Scores(1, 'T');
		assertEquals(0, other.getCount());
		other.close();
		db.close();
	}
}
