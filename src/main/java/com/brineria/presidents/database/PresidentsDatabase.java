package com.brineria.presidents.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.brineria.presidents.obj.PresidentObj;
import com.brineria.presidents.util.Trace;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Wraps the SQLite file holding the president and score tables. open() must be called before any
 * query method, because mPresidentDb stays null until then.
 */
public class PresidentsDatabase {
	
	/** TAG: Constant tag string for the LogCat entries */
	private static final String TAG = "PresidentsDatabase.java";
	
	/** Database Version */
	private static final int DATABASE_VERSION = 2;
	
	/** Database name */
	private static final String DATABASE_NAME = "PresidentDb.db";
	
	/** Content URI */
	public static final Uri CONTENT_URI = Uri.parse("content://com.brineria.presidents.database.PresidentDb");
	
	/** Table names */
	public static final String PRESIDENT_TABLE = "president";
	public static final String SCORE_TABLE = "score";
	
	/** Column names for president table */
	public static final String PRESIDENT_KEY_ID	= "_id";
	public static final String PRESIDENT_KEY_NAME = "name";
	public static final String PRESIDENT_KEY_FILENAME = "filename";
	public static final String PRESIDENT_KEY_TERM = "term";
	public static final String PRESIDENT_KEY_URL = "url";
	
	/** Column positions for president table */
	public static final int PRESIDENT_KEY_ID_COLUMN = 0;
	/**
	 * These positions must match the column order in the president create statement. Callers read
	 * cursors from queries with a null projection by these indices.
	 */
	public static final int PRESIDENT_KEY_NAME_COLUMN = 1;
	public static final int PRESIDENT_KEY_FILENAME_COLUMN = 2;
	public static final int PRESIDENT_KEY_TERM_COLUMN = 3;
	public static final int PRESIDENT_KEY_URL_COLUMN = 4;
	
	/** Column names for score table */
	public static final String SCORE_KEY_ID = "_id";
	public static final String SCORE_KEY_GAME = "game";
	public static final String SCORE_KEY_CATEGORY = "category";
	public static final String SCORE_KEY_SCORE = "score";
	public static final String SCORE_KEY_POINTS = "points";
	public static final String SCORE_KEY_NAME = "name";
	
	/** Column positions for score table */
	public static final int SCORE_KEY_ID_COLUMN = 0;
	/**
	 * These positions must match the column order in the score create statement.
	 */
	public static final int SCORE_KEY_GAME_COLUMN = 1;
	public static final int SCORE_KEY_CATEGORY_COLUMN = 2;
	public static final int SCORE_KEY_SCORE_COLUMN = 3;
	public static final int SCORE_KEY_POINTS_COLUMN = 4;
	public static final int SCORE_KEY_NAME_COLUMN = 5;
	
	/** Database helper class */
	private DatabaseHelper mDatabaseHelper;
	
	/** SQLite database */
    private SQLiteDatabase mPresidentDb;
    
    /** context */
    private final Context mContext;
    
    
    /**
     * Creates the schema and fills the president table from the presidents.xml asset.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper{
    	
    	/** Context */
    	private Context context;
    	
    	/** Constructor (CursorFactory is null) */
    	public DatabaseHelper(Context context) {
    		super(context, DATABASE_NAME, null, DATABASE_VERSION);
    		this.context = context;
    	} // DatabaseHelper
    	
    	/** Constructor (name, factory and version given) */
    	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    		super(context, name, factory, version);
    		this.context = context;
    	} // DatabaseHelper
    	
    	/** Create statement for the president table */
    	private static final String DATABASE_PRESIDENT_TABLE_CREATE =
 		       "create table " + PRESIDENT_TABLE + " (" +
 		       	PRESIDENT_KEY_ID + " integer primary key autoincrement, " +
 		       	PRESIDENT_KEY_NAME + " TEXT, " +
 		       	PRESIDENT_KEY_FILENAME + " TEXT, " +
 		       	PRESIDENT_KEY_TERM + " TEXT, " +
 		       	PRESIDENT_KEY_URL + " TEXT);";
    	
    	/** Create statement for the score table */
    	private static final String DATABASE_SCORE_TABLE_CREATE =
    		"create table " + SCORE_TABLE + " (" + 
    		SCORE_KEY_ID + " integer primary key autoincrement, " +
    		SCORE_KEY_GAME + " TEXT, " +
    		SCORE_KEY_CATEGORY + " TEXT, " +
    		SCORE_KEY_SCORE + " integer, " +
    		SCORE_KEY_POINTS + " integer, " +
    		SCORE_KEY_NAME + " TEXT);";

		/**
		 * The president table must exist before populatePresidents inserts into it.
		 * SQLiteOpenHelper runs this only when the database file is first created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			Trace.d(TAG, "Start Creating Tables");
			db.execSQL(DATABASE_PRESIDENT_TABLE_CREATE);
			db.execSQL(DATABASE_SCORE_TABLE_CREATE);
			Trace.d(TAG, "End Creating Tables");
			
			Trace.d(TAG, "Start Populating Presidents");
			populatePresidents(db);
			Trace.d(TAG, "End Populating Presidents");
		} // onCreate
		
		@Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// This is not a migration. Both tables are rebuilt from scratch and the presidents are
			// reloaded from the asset.
			Log.w(TAG, "Upgrade databse from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + PRESIDENT_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + SCORE_TABLE);
            onCreate(db);
        } // onUpgrade
		
		/**
		 * Rows get _id values from autoincrement in document order, starting at 1 on a fresh
		 * table. An empty parse result leaves the table empty without any error.
		 */
		private void populatePresidents(SQLiteDatabase db) {
			String insertStmt = "";
			ArrayList<PresidentObj> presidentArrayList = buildPresidentArrayList();
			
			for(int i=0;i<presidentArrayList.size();i++){
				insertStmt = "INSERT INTO " + PRESIDENT_TABLE + " (name, filename, term, url)" 
						+ " VALUES (\"" + presidentArrayList.get(i).getName() + "\", " 
						+ "\"" + presidentArrayList.get(i).getFilename() + "\", "
						+ "\"" + presidentArrayList.get(i).getTerm() + "\", "
						+ "\"" + presidentArrayList.get(i).getUrl() + "\");";
				db.execSQL(insertStmt);
			}
		} // populatePresidents
		
		/**
		 * Any exception is printed and whatever was collected before it is returned. This includes
		 * a missing asset, bad XML, or a matching element with no text child, which makes
		 * getFirstChild() null. So the list may be partial or empty.
		 */
		private ArrayList<PresidentObj> buildPresidentArrayList(){
			ArrayList<PresidentObj> presidents = new ArrayList<PresidentObj>();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try{
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputStream is = context.getAssets().open("presidents.xml");
				Document dom;
				try{
					dom = db.parse(is);
				}finally{
					is.close();
				}
				Element docElement = dom.getDocumentElement();
				
				// getElementsByTagName matches "president" elements at any depth, not only direct
				// children of the root.
				NodeList presidentItems = docElement.getElementsByTagName("president");
				for(int i=0;i<presidentItems.getLength();i++){
					
					String presidentName = null;
					String presidentFilename = null;
					String term = null;
					String url = null;
					
					Node presidentNode = presidentItems.item(i);
					NodeList presidentItem = presidentNode.getChildNodes();
					
					// Child nodes include whitespace text nodes, which match no name and are
					// skipped. A missing field stays null, and a repeated field keeps its last
					// value.
					for(int j=0;j<presidentItem.getLength();j++){
						Node childNode = presidentItem.item(j);
						String nodeName = childNode.getNodeName();
						
						if(nodeName.equalsIgnoreCase("president_name")){
							presidentName = childNode.getFirstChild().getNodeValue();
						}
						else if(nodeName.equalsIgnoreCase("president_filename")){
							presidentFilename = childNode.getFirstChild().getNodeValue();
						}
						else if(nodeName.equalsIgnoreCase("president_term")){
							term = childNode.getFirstChild().getNodeValue();
						}
						else if(nodeName.equalsIgnoreCase("url")){
							url = childNode.getFirstChild().getNodeValue();
						}
					}
					
					PresidentObj p = new PresidentObj(presidentName, presidentFilename, term, url);
					presidents.add(p);
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			return presidents;
		} // buildPresidentArrayList
    } // DatabaseHelper
    
    /**
     * Constructor
     * 
     * @param ctx
     */
    public PresidentsDatabase(Context ctx) {
    	mContext = ctx;
    } // PresidentsDatabase
    
	/**
	 * Loads the database helper class to create the schema.
	 * @return PresidentsDatabase Returns PresidentsDatabase object
	 * 
	 * @throws SQLiteException
	 */
	public PresidentsDatabase open()  throws SQLiteException{
		mDatabaseHelper = new DatabaseHelper(mContext);
		// If a writable handle cannot be opened, the read-only handle is kept, so only queries are
		// expected to work on it.
		try{
			mPresidentDb = mDatabaseHelper.getWritableDatabase();
		}catch(SQLiteException ex){
			mPresidentDb = mDatabaseHelper.getReadableDatabase();
		}
		return this;
	} // open()
	
	/**
	 * Closes the database connection
	 */
	public void close(){
		// The null check lets close() be called without a prior open().
		if(mDatabaseHelper != null){
			mDatabaseHelper.close();
		}
	} // close
	
	/**
	 * Get answer set containing c_count random presidents (all of them if c_count is not positive).
	 * @param c_count Integer
	 * @return president Cursor
	 */
	public Cursor getAnswerSet(int c_count){
		// "Random()" shuffles the rows on every call. A positive count becomes the LIMIT text, so
		// 10 gives "10". Zero or a negative count passes null, which returns every row.
		Cursor president = mPresidentDb.query(PRESIDENT_TABLE, null, 
				null, null, null, null, "Random()", c_count>0?""+c_count:null);
		
		return president;
	} // getAnswerSet
	
	/**
	 * Gets 3 random names that are not the selected president.
	 * @param president PresidentObj
	 * @return president A cursor containing 3 random non selected presidents
	 */
	public Cursor getThreeWrongAnswers(PresidentObj president){
		// Delegates with the category code 'X'.
		return getThreeWrongAnswers(president, 'X');
	} // getThreeWrongAnswers()
	
	/**
	 * Gets 3 random names that are not the selected president.
	 * @param president PresidentObj
	 * @param categoryCd
	 * @return president A cursor containing 3 random non selected presidents
	 */
	public Cursor getThreeWrongAnswers(PresidentObj president, char categoryCd){
		
		// Excludes both the president's own row and any row whose name matches it. SQLite LIKE
		// ignores ASCII case, so different ids with the same name are also left out.
		String selection =	PRESIDENT_KEY_ID + " <> " + president.getId();
		selection += " AND " + PRESIDENT_KEY_NAME + " not like \"" + president.getName() + "\"";
		// Grouping by name keeps the three picks distinct. Fewer than three rows come back when
		// fewer than four distinct names exist.
		String groupBy = PRESIDENT_KEY_NAME;
		Trace.d(TAG, "getThreeWrongAnswers: " + selection);
		
		return	mPresidentDb.query(PRESIDENT_TABLE, null, selection, null, groupBy, null, "Random()", "3");
	} // getThreeWrongAnswers
	
	/**
	 * Selects the president for the given id
	 * @param id Integer
	 * @return Cursor for president
	 */
	public Cursor getPresident(int id){
		// The cursor is empty when no row has this id. The caller must close it.
		String where = PRESIDENT_KEY_ID + " = " + id;
		Cursor president = mPresidentDb.query(PRESIDENT_TABLE, null, where, null, null, null, null, null);
		
		return president;
	} // getPresident
	
	/**
	 * Selects the top 5 scores
	 * @param gameCd
	 * @param catCd
	 * @return highScore Cursor with top 5 scores
	 */
	public Cursor getTop5Scores(int gameCd, char catCd){
		// LIKE on the one-character category ignores ASCII case. At most 5 rows come back, highest
		// points first, and ties are in no set order.
		String where = SCORE_KEY_GAME + " = " + gameCd + " AND " + SCORE_KEY_CATEGORY + " like '" + catCd + "'";
		String orderBy = SCORE_KEY_POINTS + " DESC";
		
		Cursor highScores = mPresidentDb.query(SCORE_TABLE, null, where, null, null, null, orderBy, "5");
		
		return highScores;
	} // getTop5Scores
	
	/**
	 * Insert highScore
	 * @param gameCd
	 * @param catCd
	 * @param name
	 * @param points
	 * @param score
	 * @return rowID 
	 */
	public long insertScore(int gameCd, char catCd, String name, int points, int score){
		ContentValues values =  new ContentValues();
		
		values.put(SCORE_KEY_GAME, gameCd);
		// The category is stored as a one-character string so it compares against the quoted char
		// in the score queries.
		values.put(SCORE_KEY_CATEGORY, "" + catCd);
		values.put(SCORE_KEY_NAME, name);
		values.put(SCORE_KEY_POINTS, points);
		values.put(SCORE_KEY_SCORE, score);
		
		// SQLiteDatabase.insert returns -1 when the row could not be inserted.
		long rowId = mPresidentDb.insert(SCORE_TABLE, null, values);
		
		return rowId;
	} // insertScore
	
	/**
	 * Delete high scores for specific category and game
	 * @param gameCd
	 * @param catCd
	 * @return boolean True if any rows were deleted
	 */
	public boolean deleteHighScores(int gameCd, char catCd){
		// This uses '=', so unlike getTop5Scores the category match here is case-sensitive.
		String whereClause = SCORE_KEY_GAME + "=" + gameCd + " AND " + SCORE_KEY_CATEGORY + "='" + catCd + "'";
		
		return mPresidentDb.delete(SCORE_TABLE, whereClause, null) > 0;
	} // deleteHighScores
	
	/**
	 * Delete all scores
	 * 
	 * @return boolean True if any rows were deleted
	 */
	public boolean deleteAllScores(){
		// A null where clause deletes every row in the score table.
		return mPresidentDb.delete(SCORE_TABLE, null, null) > 0;
	} // deleteAllScores
} // PresidentsDatabase
