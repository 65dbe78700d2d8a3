/*
 * Holds one president's id, name, image filename, term and url, filled in through a constructor or
 * the setters. getResourceId turns the filename into the id of the matching drawable in the app's
 * own package.
 */
package com.brineria.presidents.obj;

import android.content.Context;

import com.brineria.presidents.util.Trace;

public class PresidentObj {

	private static final String TAG = "PresidentObj.java";
	
	private int id;
	private String name;
	private String filename;
	private String term;
	private String url;
	
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getFilename() {
		return filename;
	}
	public String getTerm() {
		return term;
	}
	public String getUrl() {
		return url;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	public void setTerm(String term) {
		this.term = term;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	
	public PresidentObj() {
		
	}

	public PresidentObj(int id, String name, String filename, String term,
			String url) {
		super();
		this.id = id;
		this.name = name;
		this.filename = filename;
		this.term = term;
		this.url = url;
	}
	
	/**
	 * The url is left null with this constructor.
	 */
	public PresidentObj(int id, String name, String filename, String term) {		
		this.id = id;
		this.name = name;
		this.filename = filename;
		this.term = term;		
	}
		
	/**
	 * The id is fixed at 0 with this constructor.
	 */
	public PresidentObj(String name, String filename, String term, String url) {
		super();
		this.id = 0;
		this.name = name;
		this.filename = filename;
		this.term = term;
		this.url = url;
	}

	
	public int getResourceId(Context ctx) {
		
		String mDrawablePackageName = ctx.getPackageName();
		// Cuts the extension at the last dot, so "lincoln.png" becomes "lincoln". A filename with
		// no dot makes substring throw StringIndexOutOfBoundsException.
		String mDrawableName = filename.substring(0, filename.lastIndexOf('.'));
		Trace.d(TAG, "Drawable Name: " + mDrawableName);
		// Android's getIdentifier returns 0 when no drawable has this name.
		int mResId = ctx.getResources().getIdentifier(mDrawableName, "drawable", mDrawablePackageName);
		Trace.d(TAG, "Resource Id: " + mResId);		
		return mResId;
	}
}
