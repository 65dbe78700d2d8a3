/*
 * Wires the launcher screen and starts a game. onCreate binds the category and count radio groups
 * and the three game buttons, sends all three buttons to one click listener, then applies the
 * shared font and colour. On a click, the listener picks the game activity from the tapped view's
 * id. It reads the category as 'T' when the term radio is checked and 'N' otherwise, parses the
 * count from the checked count button's label, and starts the game with both values as extras.
 * setTheme must run after the views are found, because it reads those fields.
 */
package com.brineria.presidents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brineria.presidents.util.FontUtil;
import com.brineria.presidents.util.Trace;

/**
 * Launcher screen. The player picks the category (by name 'N' or by term 'T') and how many
 * questions or cards, then starts a game with CAT_CODE and NUM_CODE in its extras.
 */
public class MainActivity extends Activity {
	private static final String TAG = "MainActivity.java";

	/**
	 * Holds the activity so the anonymous listener can build its Intent, since inside the listener
	 * this refers to the listener itself.
	 */
	private Context context;

	/**
	 * MainActivityTest reads and taps these fields directly, so they stay package-visible.
	 */
	RadioGroup categoryGroup;
	RadioGroup numberGroup;
	RadioButton categoryNameRadio;
	RadioButton categoryTermRadio;
	RadioButton number5Radio;
	RadioButton number10Radio;
	RadioButton number20Radio;
	TextView categoryTitleText;
	TextView numberTitleText;
	Button findPresidentButton;
	Button namePresidentButton;
	Button flashcardsButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.layout_main);

		categoryGroup = (RadioGroup) findViewById(R.id.category_group);
		numberGroup = (RadioGroup) findViewById(R.id.number_group);
		categoryNameRadio = (RadioButton) findViewById(R.id.category_name_radio);
		categoryTermRadio = (RadioButton) findViewById(R.id.category_term_radio);
		number5Radio = (RadioButton) findViewById(R.id.number_5_radio);
		number10Radio = (RadioButton) findViewById(R.id.number_10_radio);
		number20Radio = (RadioButton) findViewById(R.id.number_20_radio);
		categoryTitleText = (TextView) findViewById(R.id.category_title_text);
		numberTitleText = (TextView) findViewById(R.id.number_title_text);
		findPresidentButton = (Button) findViewById(R.id.find_president_button);
		namePresidentButton = (Button) findViewById(R.id.name_president_button);
		flashcardsButton = (Button) findViewById(R.id.flashcards_button);

		// One listener serves all three buttons and tells them apart by view id.
		findPresidentButton.setOnClickListener(gameClickListener);
		namePresidentButton.setOnClickListener(gameClickListener);
		flashcardsButton.setOnClickListener(gameClickListener);

		// Runs last because it dereferences the view fields found above; called earlier it would
		// throw a NullPointerException.
		setTheme();
	}

	/*
	Starts the tapped game with the chosen category and count
	*/
	private View.OnClickListener gameClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Class<?> game;
			if(v.getId() == R.id.find_president_button) {
				game = FindPresidentActivity.class;
			} else if(v.getId() == R.id.name_president_button) {
				game = NamePresidentActivity.class;
			} else {
				// Any id that is neither quiz button lands here, so the flashcards button needs no
				// check of its own.
				game = FlashcardSlideActivity.class;
			}

			// Any checked id other than the term radio, including -1 when nothing is checked,
			// gives 'N'.
			char catCd = categoryGroup.getCheckedRadioButtonId() == R.id.category_term_radio ? 'T' : 'N';
			// The count is the text of the checked button: 5, 10 or 20.
			RadioButton numberRadio = (RadioButton) findViewById(numberGroup.getCheckedRadioButtonId());
			// Relies on a count button being checked and its label being a plain integer; for
			// example, the label "10" gives a numCd of 10.
			int numCd = Integer.parseInt(numberRadio.getText().toString());

			Trace.d(TAG, "Start " + game.getSimpleName() + " catCd: " + catCd + " numCd: " + numCd);

			Intent i = new Intent(context, game);
			Bundle params = new Bundle();
			// These keys and types must match what the games read; GamesTest builds the same
			// extras.
			params.putChar("CAT_CODE", catCd);
			params.putInt("NUM_CODE", numCd);
			i.putExtras(params);
			startActivity(i);
		}
	};

	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		// Radio buttons and buttons are TextView subclasses, so one loop styles all of them.
		TextView[] texts = {categoryTitleText, numberTitleText, categoryNameRadio, categoryTermRadio,
				number5Radio, number10Radio, number20Radio, findPresidentButton, namePresidentButton, flashcardsButton};

		int color = FontUtil.getTextColor();
		for(TextView text : texts) {
			text.setTypeface(tf);
			text.setTextColor(color);
		}
	}
}
