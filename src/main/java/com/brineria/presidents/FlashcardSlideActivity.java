/*
 * Shows numCd president flashcards in a swipeable ViewPager. onCreate reads a category code and a
 * card count from the launching intent, opens the database and fills allCards from getAnswerSet.
 * It then sets up ScreenSlidePagerAdapter, which builds one ScreenSlidePageFragment per position
 * and gives each the whole id array. Page changes update the card-number heading. The menu item or
 * a confirmed back press finishes the activity, and onDestroy closes the database.
 */
package com.brineria.presidents;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.presidents.database.PresidentsDatabase;
import com.brineria.presidents.fragment.ScreenSlidePageFragment;
import com.brineria.presidents.util.FontUtil;
import com.brineria.presidents.util.Trace;

public class FlashcardSlideActivity extends FragmentActivity {
	private static final String TAG = "FlashcardSlideActivity.java";
	private static final int MENU_END_GAME = 1;

	/**
	 * President ids in the order getAnswerSet returned them. Each page fragment receives the whole
	 * array along with its own position.
	 */
	private int[] allCards;
	private PresidentsDatabase mDbHelper;
	private char catCd;
	private int numCd;

	/**
	 * The pager widget, which handles animation and allows swiping horizontally
	 * to access previous and next cards.
	 */
	private ViewPager mPager;
	/** The pager adapter, which provides the pages to the view pager widget. */
	private PagerAdapter mPagerAdapter;
	
	TextView currentCardNumText;
	TextView numOfCardsText;
	TextView separatorText;
	TextView flashcardTitleText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_flashcards);

		mDbHelper = new PresidentsDatabase(this);
		mDbHelper.open();
		
		currentCardNumText = (TextView) findViewById(R.id.current_card_num_text);
		numOfCardsText = (TextView) findViewById(R.id.num_of_cards_text);
		separatorText = (TextView) findViewById(R.id.ques_separator_text);
		flashcardTitleText = (TextView) findViewById(R.id.flashcard_title_text);
		
		Bundle params = getIntent().getExtras();
		if(params != null) {
			catCd = params.getChar("CAT_CODE");
			numCd = params.getInt("NUM_CODE");
		}

		Trace.d(TAG, "catCd: " + catCd);
		Trace.d(TAG, "numCd: " + numCd);
		
		numOfCardsText.setText(numCd + "");
		// Allocated before getCardSet writes into it and before the adapter passes it to the
		// fragments.
		allCards = new int[numCd];
		
		setTheme();
		getCardSet();

		//Numbers go from 0
		setHeading(0);

		//Display a Toast
		Toast.makeText(getApplicationContext(), R.string.flashcard_toast, Toast.LENGTH_LONG).show();

		// The pager is built only after getCardSet, so the first fragments already see a filled
		// allCards.
		mPager = (ViewPager) findViewById(R.id.pager);
		mPagerAdapter = new ScreenSlidePagerAdapter(getFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		//Override listener to change the current item number
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// The position is zero-based, and setHeading adds one. invalidateOptionsMenu asks
            	// the framework to rebuild the options menu after each swipe.
            	setHeading(position);
            	invalidateOptionsMenu();
            }
        });
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// This item ends the session at once, without the confirmation that the back key shows.
		menu.add(0, MENU_END_GAME, 1, R.string.menu_end_game);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The result of the super call is ignored. Only MENU_END_GAME reports the item as handled.
		super.onOptionsItemSelected(item);
		boolean handled = false;
		switch(item.getItemId()) {
			case MENU_END_GAME: {
				finish();
				handled = true; 
				break;
			}
		}
		return handled;
	}
	
	/**
	 * Copies the id of each row from getAnswerSet(numCd) into allCards, in cursor order.
	 */
	private void getCardSet() {
		Cursor c = mDbHelper.getAnswerSet(numCd);
		int size = c.getCount();
		if (c.moveToFirst()) {
	        for (int i = 0; i < size; i++) {
	        	int id = c.getInt(PresidentsDatabase.PRESIDENT_KEY_ID_COLUMN);
	        	allCards[i] = id;
	    		c.moveToNext();
	        }
		}
		c.close();
	}
	
	@Override
	protected void onDestroy() {
		mDbHelper.close();
		super.onDestroy();
	}

	private void setHeading(int i) {
		// The number is prefixed with a non-breaking space, so position 0 displays as " 1".
		currentCardNumText.setText("\u00a0" + (i+1));
	}
	
	private void setTheme() {
		Typeface tf = FontUtil.getTypeFace(this);
		currentCardNumText.setTypeface(tf);
		numOfCardsText.setTypeface(tf);
		separatorText.setTypeface(tf);
		flashcardTitleText.setTypeface(tf);
		
		int color = FontUtil.getTextColor();
		currentCardNumText.setTextColor(color);
		numOfCardsText.setTextColor(color);
		separatorText.setTextColor(color);
		flashcardTitleText.setTextColor(color);
	}
	
	/* ******************************************************** 
	 * Handle back key 
	 * ********************************************************/
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
			// The dialog cannot be dismissed by tapping outside it, so the user must pick Yes or
			// No.
			alert.setCancelable(false);
			alert.setTitle("Are you sure you want to exit?");
			alert.show();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * A simple pager adapter that represents one ScreenSlidePageFragment per card,
	 * in sequence.
	 */
	private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
		public ScreenSlidePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentStatePagerAdapter can destroy off-screen pages and later call this again, so
			// each page is rebuilt from its position and allCards.
			return ScreenSlidePageFragment.create(position, allCards);
		}

		@Override
		public int getCount() {
			// The page count equals numCd, the length allCards was given in onCreate.
			return numCd;
		}
	}
}
