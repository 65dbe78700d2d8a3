/*
 * Opens PresidentsDatabase on Robolectric's application context and checks four things: the loaded
 * president rows, the wrong-answer query for every president, the rebuild of an older database
 * file, and the top-five score query. Cursor columns are read by index: 0 id, 1 name, 2 filename
 * and 3 term, in the order PresidentObj's constructor takes them. tearDown closes whichever helper
 * the test opened.
 */
package com.brineria.presidents.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brineria.presidents.obj.PresidentObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresidentsDatabaseTest {
	/**
	 * Rows the asset is expected to load; id 1 is Washington and id 45 is Biden.
	 */
	private static final int PRESIDENTS_IN_ASSET = 45;

	private Context context;
	private PresidentsDatabase db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		if(db != null) db.close();
	}

	@Test
	public void firstOpenLoadsEveryPresidentWithItsFieldsAndPortrait() {
		db = new PresidentsDatabase(context).open();
		// An argument of 0 returns every row, while 5 returns five, as checked below.
		Cursor all = db.getAnswerSet(0);
		assertEquals(PRESIDENTS_IN_ASSET, all.getCount());
		while(all.moveToNext()) {
			PresidentObj p = new PresidentObj(all.getInt(0), all.getString(1), all.getString(2), all.getString(3));
			// A resource id of 0 means no drawable matches the filename; the filename serves as
			// the failure message.
			assertNotEquals(p.getFilename(), 0, p.getResourceId(context));
		}
		all.close();

		assertPresident(1, "George Washington", "washington.png", "1789-1797");
		assertPresident(PRESIDENTS_IN_ASSET, "Joe Biden", "biden.png", "2021-2025");
		Cursor five = db.getAnswerSet(5);
		assertEquals(5, five.getCount());
		five.close();
	}

	private void assertPresident(int id, String name, String filename, String term) {
		Cursor c = db.getPresident(id);
		assertTrue(c.moveToFirst());
		assertEquals(name, c.getString(PresidentsDatabase.PRESIDENT_KEY_NAME_COLUMN));
		assertEquals(filename, c.getString(PresidentsDatabase.PRESIDENT_KEY_FILENAME_COLUMN));
		assertEquals(term, c.getString(PresidentsDatabase.PRESIDENT_KEY_TERM_COLUMN));
		assertEquals("https://en.wikipedia.org/wiki/" + name.replace(' ', '_'), c.getString(PresidentsDatabase.PRESIDENT_KEY_URL_COLUMN));
		c.close();
	}

	@Test
	public void threeWrongAnswersNeverHoldThePresidentAsked() {
		db = new PresidentsDatabase(context).open();
		for(int id = 1; id <= PRESIDENTS_IN_ASSET; id++) {
			Cursor c = db.getPresident(id);
			c.moveToFirst();
			PresidentObj asked = new PresidentObj(id, c.getString(1), c.getString(2), c.getString(3));
			c.close();

			// Checked for all 45 ids: each gives three rows, none of them the asked id or name.
			Cursor wrong = db.getThreeWrongAnswers(asked, 'T');
			assertEquals(3, wrong.getCount());
			while(wrong.moveToNext()) {
				assertNotEquals(id, wrong.getInt(0));
				assertNotEquals(asked.getName(), wrong.getString(1));
			}
			wrong.close();
		}
	}

	@Test
	public void versionOneDatabaseIsRebuiltOnUpgrade() {
		// Writes a version-1 file under the helper's database name before opening, so open must
		// upgrade it.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("PresidentDb.db"), null);
		old.execSQL("create table president (_id integer primary key, name TEXT)");
		old.execSQL("insert into president (name) values ('Old Row')");
		old.setVersion(1);
		old.close();

		db = new PresidentsDatabase(context).open();
		Cursor all = db.getAnswerSet(0);
		assertEquals(PRESIDENTS_IN_ASSET, all.getCount());
		all.close();
		// A positive row id shows the score table exists after the rebuild.
		assertTrue(db.insertScore(1, 'N', "Ann", 10, 100) > 0);
	}

	@Test
	public void top5ScoresAreTheHighestOfTheirGameAndCategoryOnly() {
		db = new PresidentsDatabase(context).open();
		// Seven rows from 100 to 700 points; the top five should be 700 down to 300.
		for(int points = 100; points <= 700; points += 100) {
			db.insertScore(1, 'N', "N" + points, points, 50);
		}
		// Both score higher but belong to another game or category, so they must not appear.
		db.insertScore(2, 'N', "Other game", 5000, 100);
		db.insertScore(1, 'T', "Other category", 5000, 100);

		Cursor c = db.getTop5Scores(1, 'N');
		assertEquals(5, c.getCount());
		int expected = 700;
		while(c.moveToNext()) {
			assertEquals("N" + expected, c.getString(PresidentsDatabase.SCORE_KEY_NAME_COLUMN));
			assertEquals(expected, c.getInt(PresidentsDatabase.SCORE_KEY_POINTS_COLUMN));
			expected -= 100;
		}
		c.close();
	}
}
