/*
 * Checks the path from the launcher to a game. The test resolves the launcher activity from the
 * manifest through the package manager rather than naming MainActivity, and casts the result.
 * After choosing term and 10, it clicks each game button and checks the started intent's class and
 * extras. It then builds that game from the same intent and reads its count label.
 */
package com.brineria.presidents;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its manifest's launcher activity, as Android does, and opens each game. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	@SuppressWarnings("unchecked")
	public void eachButtonStartsItsGameWithTheChosenCategoryAndCount() throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
		// The cast throws ClassCastException if the manifest's launcher activity is not
		// MainActivity.
		MainActivity main = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		main.categoryTermRadio.performClick();
		main.number10Radio.performClick();
		Button[] buttons = {main.findPresidentButton, main.namePresidentButton, main.flashcardsButton};
		Class<?>[] games = {FindPresidentActivity.class, NamePresidentActivity.class, FlashcardSlideActivity.class};
		// The quizzes show the count in num_of_ques_text and the flashcards in num_of_cards_text;
		// the three arrays line up by index.
		int[] countViews = {R.id.num_of_ques_text, R.id.num_of_ques_text, R.id.num_of_cards_text};
		for(int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			// getNextStartedActivity removes the intent it returns, so each pass sees only its own
			// click's intent.
			Intent started = shadowOf(main).getNextStartedActivity();
			assertEquals(games[i].getName(), started.getComponent().getClassName());
			assertEquals('T', started.getCharExtra("CAT_CODE", ' '));
			assertEquals(10, started.getIntExtra("NUM_CODE", 0));

			Activity game = Robolectric.buildActivity((Class<Activity>) games[i], started).setup().get();
			assertEquals("10", ((TextView) game.findViewById(countViews[i])).getText().toString());
		}
	}
}
