/*
 * Robolectric tests that launch each game with the extras the launcher sends, built by gameIntent,
 * and play it through. The quiz tests find the right answer on the screen itself, tap through tap,
 * advance the main looper past the next-question delay, and check the score intent with
 * assertScoreScreen. The back-key test runs every game through its exit dialog and destroy. It
 * then reads private database fields by reflection to check that they are closed. The tests use
 * package-visible view fields of the games directly.
 */
package com.brineria.presidents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.presidents.database.PresidentsDatabase;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Each game opened with the extras that the launcher gives, and played through. */
@RunWith(RobolectricTestRunner.class)
public class GamesTest {

	/**
	 * Same keys and types as MainActivity's listener, so each game receives launcher-like input.
	 */
	static Intent gameIntent(Class<? extends Activity> game, char catCd, int numCd) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), game);
		Bundle params = new Bundle();
		params.putChar("CAT_CODE", catCd);
		params.putInt("NUM_CODE", numCd);
		return i.putExtras(params);
	}

	/** A tap reaches a view only while it is clickable, as a touch does. */
	private static void tap(View v) {
		if(v.isClickable()) v.performClick();
	}

	private static void waitForNextQuestion() {
		// Runs main-looper tasks posted up to 500 ms ahead; the games' delay before the next
		// question or the score screen must fit inside this.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void assertScoreScreen(Activity game, int gameCd, char catCd, int rawScore) {
		Intent score = shadowOf(game).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(gameCd, score.getIntExtra("GAME_CD", 0));
		assertEquals(catCd, score.getCharExtra("CAT_CD", ' '));
		assertEquals(rawScore, score.getIntExtra("RAW_SCORE", -1));
		// The calculated score depends on elapsed time, as ScoreUtilTest shows, so only its sign
		// is checked here.
		assertTrue(score.getIntExtra("CALC_SCORE", -1) >= 0);
		assertTrue(game.isFinishing());
	}

	private static int overlayOf(ImageView overlay) {
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Gives the resource id the overlay's drawable came from, for comparison with the
		// overlay_correct and overlay_wrong ids.
		return shadowOf(overlay.getDrawable()).getCreatedFromResId();
	}

	private static boolean databaseOpen(Object owner) {
		// Field names are read by string; renaming mDbHelper or mPresidentDb breaks this at run
		// time, not at compile time.
		PresidentsDatabase db = ReflectionHelpers.getField(owner, "mDbHelper");
		return ((SQLiteDatabase) ReflectionHelpers.getField(db, "mPresidentDb")).isOpen();
	}

	@Test
	public void findThePresidentCountsOneMissAQuestionAndSendsTheScores() {
		FindPresidentActivity game = Robolectric.buildActivity(FindPresidentActivity.class,
				gameIntent(FindPresidentActivity.class, 'N', 2)).setup().get();
		assertEquals("2", game.numOfQuesText.getText().toString());

		for(int q = 1; q <= 2; q++) {
			assertEquals("" + q, game.currentQuesNumText.getText().toString());
			FrameLayout[] frames = {game.choice1Frame, game.choice2Frame, game.choice3Frame, game.choice4Frame};
			TextView[] names = {game.choice1Text, game.choice2Text, game.choice3Text, game.choice4Text};
			ImageView[] overlays = {game.choice1Overlay, game.choice2Overlay, game.choice3Overlay, game.choice4Overlay};
			int right = -1;
			for(int i = 0; i < 4; i++) {
				// The names are hidden, so the player chooses by portrait; the test still reads
				// the hidden text to find the right choice.
				assertEquals(View.INVISIBLE, names[i].getVisibility());
				assertNotNull(((ImageView) frames[i].getChildAt(0)).getDrawable());
				// If no name matches, right stays -1, and tapping frames[right] then throws
				// ArrayIndexOutOfBoundsException.
				if(names[i].getText().toString().equals(game.presidentQuestionText.getText().toString())) right = i;
			}
			if(q == 1) {
				// every wrong choice tapped, one of them twice: still one miss
				for(int i = 0; i < 4; i++) {
					if(i == right) continue;
					tap(frames[i]);
					tap(frames[i]);
					assertEquals(R.drawable.overlay_wrong, overlayOf(overlays[i]));
				}
			}
			tap(frames[right]);
			assertEquals(R.drawable.overlay_correct, overlayOf(overlays[right]));
			waitForNextQuestion();
		}
		// Game code 1 for this game; 50 is one miss in two questions, the truncated percent
		// correct.
		assertScoreScreen(game, 1, 'N', 50);
	}

	@Test
	public void nameThePresidentByTermMarksChoicesAndSendsTheScores() {
		// Maps each name to its term from every president row (getAnswerSet(0)); column 1 is the
		// name and column 3 the term.
		Map<String, String> termOfName = new HashMap<String, String>();
		PresidentsDatabase db = new PresidentsDatabase(RuntimeEnvironment.getApplication()).open();
		Cursor c = db.getAnswerSet(0);
		while(c.moveToNext()) termOfName.put(c.getString(1), c.getString(3));
		c.close();
		db.close();

		NamePresidentActivity game = Robolectric.buildActivity(NamePresidentActivity.class,
				gameIntent(NamePresidentActivity.class, 'T', 1)).setup().get();
		assertEquals(View.VISIBLE, game.presidentImageNameText.getVisibility());
		assertNotNull(game.presidentImage.getDrawable());
		String rightTerm = termOfName.get(game.presidentImageNameText.getText().toString());

		View[] rows = {game.choice1Layout, game.choice2Layout, game.choice3Layout, game.choice4Layout};
		TextView[] choices = {game.presidentNameChoice1, game.presidentNameChoice2, game.presidentNameChoice3, game.presidentNameChoice4};
		int right = -1;
		for(int i = 0; i < 4; i++) {
			assertTrue(termOfName.containsValue(choices[i].getText().toString()));
			if(choices[i].getText().toString().equals(rightTerm)) right = i;
		}
		// Picks any index other than the right one; for example, right = 3 gives 0.
		int wrong = (right + 1) % 4;
		tap(rows[wrong]);
		// Opaque red marks a wrong choice; opaque green marks the right one below.
		assertEquals(0xFFFF0000, choices[wrong].getCurrentTextColor());
		tap(rows[right]);
		assertEquals(0xFF00FF00, choices[right].getCurrentTextColor());
		waitForNextQuestion();
		// Game code 2; one question answered after one miss gives a raw score of 0.
		assertScoreScreen(game, 2, 'T', 0);
	}

	@Test
	public void flashcardsRevealOnTapFollowThePageAndEndFromTheMenu() {
		FlashcardSlideActivity game = Robolectric.buildActivity(FlashcardSlideActivity.class,
				gameIntent(FlashcardSlideActivity.class, 'N', 3)).setup().get();
		// Lets the pager's fragment transactions and listeners run before the labels are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", game.numOfCardsText.getText().toString());
		// The card number is preceded by a non-breaking space.
		assertEquals("\u00a01", game.currentCardNumText.getText().toString());

		ViewPager pager = (ViewPager) game.findViewById(R.id.pager);
		View card = pager.getChildAt(0);
		View info = card.findViewById(R.id.flashcard_president_info_layout);
		assertEquals(View.INVISIBLE, info.getVisibility());
		tap(card.findViewById(R.id.flashcard_animal_image));
		assertEquals(View.VISIBLE, info.getVisibility());
		String name = ((TextView) card.findViewById(R.id.flashcard_president_name)).getText().toString();
		assertFalse(((TextView) card.findViewById(R.id.flashcard_president_term)).getText().toString().isEmpty());
		Spanned link = (Spanned) ((TextView) card.findViewById(R.id.flashcard_president_url_title)).getText();
		URLSpan[] urls = link.getSpans(0, link.length(), URLSpan.class);
		// The link is built from the name with spaces turned into underscores; for example,
		// "George Washington" gives .../George_Washington.
		assertEquals("https://en.wikipedia.org/wiki/" + name.replace(' ', '_'), urls[0].getURL());

		pager.setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("\u00a03", game.currentCardNumText.getText().toString());

		MenuItem endGame = shadowOf(game).getOptionsMenu().findItem(1);
		assertEquals("End Game", endGame.getTitle().toString());
		game.onOptionsItemSelected(endGame);
		assertTrue(game.isFinishing());
	}

	@Test
	public void backAsksBeforeLeavingEachGameAndLeavingClosesItsDatabase() {
		Class<?>[] games = {FindPresidentActivity.class, NamePresidentActivity.class, FlashcardSlideActivity.class};
		for(Class<?> gameClass : games) {
			@SuppressWarnings("unchecked")
			ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) gameClass,
					gameIntent((Class<Activity>) gameClass, 'N', 5)).setup();
			Activity game = controller.get();

			// Only a key-down is sent, so the dialog must open on the press itself.
			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Are you sure you want to exit?", shadowOf(dialog).getTitle().toString());
			// Negative means stay; the game must not be finishing afterwards.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(game.isFinishing());

			game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(gameClass.getSimpleName(), game.isFinishing());

			// The fragments are listed before destroy, while the manager still holds them.
			List<Fragment> cards = game.getFragmentManager().getFragments();
			controller.destroy();
			assertFalse(gameClass.getSimpleName(), databaseOpen(game));
			// Each fragment left in the manager must have its own mDbHelper field, or getField
			// throws.
			for(Fragment card : cards) assertFalse(databaseOpen(card));
		}
	}
}
