package com.brineria.presidents.util;

import android.util.Log;

public class Trace {

	//wrapper around Log, gated by a compile-time logging level

	public Trace() {}

    /**
     * Levels are cumulative: each writer logs only when LOGGING_LEVEL is at least its own level,
     * so a higher setting includes every lower one.
     */
    public final static int NONE = 0;
	public final static int ERRORS_ONLY = 1;
	public final static int ERRORS_WARNINGS = 2;
	public final static int ERRORS_WARNINGS_INFO = 3;
	public final static int ERRORS_WARNINGS_INFO_DEBUG = 4;

			
	//simple flag to control trace state
    private static final int LOGGING_LEVEL = NONE;    
        
    //error level message writer
    public static void e(String TAG, String message){
    	// At NONE nothing is written, yet callers still build their message strings before the
    	// call.
    	if (Trace.LOGGING_LEVEL >= ERRORS_ONLY) Log.e(TAG, message);  
    }
    
    //error level message with Exception writer
    public static void e(String TAG, String message, Exception ex){
    	if (Trace.LOGGING_LEVEL >= ERRORS_ONLY) Log.e(TAG, message, ex);  
    }
    
    //warning level message writer
    public static void w(String TAG, String message){
    	if (Trace.LOGGING_LEVEL >= ERRORS_WARNINGS) Log.w(TAG, message);    	
    } 

    //information level message writer
    public static void i(String TAG, String message){
    	if (Trace.LOGGING_LEVEL >= ERRORS_WARNINGS_INFO) Log.i(TAG, message);
    } 

    //debug level message writer
    public static void d(String TAG, String message){
    	if (Trace.LOGGING_LEVEL >= ERRORS_WARNINGS_INFO_DEBUG) Log.d(TAG, message);
    } 
}
