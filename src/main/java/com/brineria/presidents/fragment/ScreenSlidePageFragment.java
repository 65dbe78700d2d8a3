package com.brineria.presidents.fragment;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.presidents.R;
import com.brineria.presidents.database.PresidentsDatabase;
import com.brineria.presidents.obj.PresidentObj;
import com.brineria.presidents.util.FontUtil;
import com.brineria.presidents.util.Trace;

/**
 * One flashcard page. It loads a president by id, shows the image, and reveals the name, term and
 * link when tapped.
 */
public class ScreenSlidePageFragment extends Fragment {
	private static final String TAG = "ScreenSlidePageFragment.java";
	/** The argument key for the page number this fragment represents */
	public static final String ARG_PAGE = "page";
	/** The argument key for the president ID */
	public static final String ARG_ID = "id";
	
	/** The fragment's page number, which is set to the argument value for ARG_PAGE */
	private int mPageNumber;
	private int mPresidentId;
	
	/** The fragment's president object **/
	private PresidentObj president = new PresidentObj();
	
	/** Database Helper */
	private PresidentsDatabase mDbHelper;
	
	/** UI components */
	ImageView flashcardPresidentImage;
	TextView flashcardPresidentNameHidden;
	TextView flashcardPresidentName;
	TextView flashcardPresidentTerm;
	TextView moreInfoText;
	LinearLayout flashcardPresidentInfoLayout;
	
	/**
	 * Click listener on the card. Reveals the president's name, term and
	 * a link to more information.
	 */
	private View.OnClickListener answerClickListener = new View.OnClickListener() {

		// The image, hidden name and info layout all share this listener. Each view is made
		// unclickable on the first tap, so the reveal runs once per created view.
		@Override
		public void onClick(View v) {
			Trace.d(TAG, "imageClickListener.onClick");
			
			Trace.d(TAG, "URL: " + president.getUrl());
			// The link text comes from a string resource. LinkMovementMethod is what makes the
			// anchor built by Html.fromHtml respond to taps.
			String urlText = "<a href=\"" + president.getUrl() + "\">" + getActivity().getText(R.string.president_flashcard_url) + "</a> ";
			moreInfoText.setText(Html.fromHtml(urlText));
			moreInfoText.setMovementMethod(LinkMovementMethod.getInstance());
			
			flashcardPresidentName.setText(president.getName());
			flashcardPresidentTerm.setText(president.getTerm());
			flashcardPresidentNameHidden.setClickable(false);
			flashcardPresidentInfoLayout.setClickable(false);
			flashcardPresidentNameHidden.setVisibility(View.INVISIBLE);
			flashcardPresidentInfoLayout.setVisibility(View.VISIBLE);
			
			/** Disabled the card so the user cannot click multiple times */
			flashcardPresidentImage.setClickable(false);
			
		} // onClick
	}; // answerClickListener
	
	/**
	 * Factory method for this fragment class. Constructs a new fragment for the 
	 * flashcard set.
	 * 
	 * @param page Integer
	 * @param allCards Integer array of president ids
	 * 
	 * @return ScreenSlidePageFragment
	 */
	public static ScreenSlidePageFragment create(int page, int[] allCards){
		ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
		// page must be a valid index into allCards.
		int id = allCards[page];
		Trace.d(TAG, "President Id: " + id);
		// Supply the page number and president id as arguments
		Bundle args = new Bundle();
		// Values go into arguments, not fields, so they survive when the framework recreates the
		// fragment.
		args.putInt(ARG_PAGE, page);
		args.putInt(ARG_ID, id);
		fragment.setArguments(args);
		
		return fragment;
	} // create
	
	/**
	 * The framework recreates fragments through this no-argument constructor, then restores the
	 * arguments set in create().
	 */
	public ScreenSlidePageFragment(){
	} // empty constructor
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// getArguments() is only non-null when the fragment was built through create() or
		// recreated from it.
		mPageNumber = getArguments().getInt(ARG_PAGE);
		mPresidentId = getArguments().getInt(ARG_ID);
		mDbHelper = new PresidentsDatabase(getActivity());
		mDbHelper.open();
		
	} // onCreate

	@Override
	public void onDestroy(){
		mDbHelper.close();
		super.onDestroy();
	} // onDestroy
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState){
		
		// Inflate the flashcard layout
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.layout_flashcards_slide, container, false);
		
		/** Find UI components **/
		flashcardPresidentImage = (ImageView) rootView.findViewById(R.id.flashcard_animal_image);
		flashcardPresidentNameHidden = (TextView) rootView.findViewById(R.id.flashcard_president_name_hidden);
		
		flashcardPresidentName = (TextView) rootView.findViewById(R.id.flashcard_president_name);
		
		flashcardPresidentTerm = (TextView) rootView.findViewById(R.id.flashcard_president_term);
		
		moreInfoText = (TextView) rootView.findViewById(R.id.flashcard_president_url_title);
		
		flashcardPresidentInfoLayout = (LinearLayout) rootView.findViewById(R.id.flashcard_president_info_layout);
		
		flashcardPresidentImage.setOnClickListener(answerClickListener);
		flashcardPresidentNameHidden.setOnClickListener(answerClickListener);
		flashcardPresidentInfoLayout.setOnClickListener(answerClickListener);
		
		// Must run after the views are looked up, because getCard sets the image.
		getCard();
		
		setTheme();
		
		return rootView;
	} // onCreateView
	
	/**
	 * Get page number for this fragment;
	 * @return mPageNumber Int Page number for this fragment.
	 */
	public int getPageNumber(){
		return mPageNumber;
	} // getPageNumber
	
	/**
	 * Get Card
	 */
	private void getCard(){
		
		Trace.d(TAG, "getCard(" + mPresidentId + ")");
		
		Cursor cursor = mDbHelper.getPresident(mPresidentId);
		
		// With no matching row, the default PresidentObj is kept and the image is left unchanged.
		if (cursor.moveToFirst()){
			
			// Read by position, relying on the null projection returning columns in table order.
			int id = cursor.getInt(PresidentsDatabase.PRESIDENT_KEY_ID_COLUMN);
			String name = cursor.getString(PresidentsDatabase.PRESIDENT_KEY_NAME_COLUMN);
			String term = cursor.getString(PresidentsDatabase.PRESIDENT_KEY_TERM_COLUMN);
			String filename = cursor.getString(PresidentsDatabase.PRESIDENT_KEY_FILENAME_COLUMN);
			String url = cursor.getString(PresidentsDatabase.PRESIDENT_KEY_URL_COLUMN);
			
			president = new PresidentObj(id, name, filename, term, url);
			
			/**
			 * Shows the correct image by using the filename.
			 */
			flashcardPresidentImage.setImageResource(president.getResourceId(getActivity()));
			
		} // if
		// The cursor is closed whether or not a row was found.
		cursor.close();
	} // getCard
	
	/**
	 * Sets the theme
	 */
	private void setTheme(){
		Typeface face = FontUtil.getTypeFace(getActivity());
		flashcardPresidentName.setTypeface(face);
		flashcardPresidentNameHidden.setTypeface(face);
		flashcardPresidentTerm.setTypeface(face);
		
		int color = FontUtil.getTextColor();
		flashcardPresidentName.setTextColor(color);
		flashcardPresidentNameHidden.setTextColor(color);
		flashcardPresidentTerm.setTextColor(color);
	} // setTheme
} // ScreenSlidePageFragment
