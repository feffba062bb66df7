package com.mediatek.weather;

import android.util.Log;

import com.mediatek.xlog.Xlog;

/**
 * All output uses one tag. Debug and info go through Xlog; warn and error go through
 * android.util.Log.
 */
public final class LogHelper {

    private static String LOG_TAG = "MTKWeatherProvider";
    /**
     *  Main function to print log debug
     *  @param classname full path of class
     *  @param msg debug message
     */
    public static void debug(String classname, String msg) {
        // The message string is built even when the level is disabled. Callers can check
        // isDebugLoggable() first.
        Xlog.d(LOG_TAG, " class: " + classname + " msg: "+msg);
    }
    /**
     *  Main function to print log debug
     *  @param obj
     *  @param msg debug message
     */
    public static void debugObject(Object obj, String msg){
        // The *Object variants log the simple class name, so obj must be non-null.
        Xlog.d(LOG_TAG, " class: " + obj.getClass().getSimpleName() + " msg: "+msg);
    }
    /**
     *  Main function to print log information
     *  @param classname full path of class
     *  @param msg debug message
     */
    public static void info(String classname, String msg) {
        Xlog.i(LOG_TAG, " class: " + classname + " msg: "+msg);
    }
    
    /**
     *  Main function to print log information
     *  @param obj
     *  @param msg debug message 
     */
    public static void infoObject(Object obj, String msg) {
        Xlog.i(LOG_TAG, " class: " + obj.getClass().getSimpleName() + " msg: "+msg);
    }
    
    /**
     *  Main function to print log warning
     *  @param classname full path of class
     *  @param msg debug message
     */
    public static void warn(String classname, String msg) {
        Log.w(LOG_TAG, " class: " + classname + " msg: "+msg);
    }
    /**
     *  Main function to print log warning
     *  @param obj
     *  @param msg debug message
     */
    public static void warnObject(Object obj, String msg) {
        Log.w(LOG_TAG, " class: " + obj.getClass().getSimpleName() + " msg: "+msg);
    }
    /**
     *  Main function to print log error
     *  @param classname full path of class
     *  @param msg debug message
     */
    public static void error(String classname, String msg) {
        Log.e(LOG_TAG, " class: " + classname + " msg: " + msg);
    }
    /**
     *  Main function to print log error
     *  @param obj
     *  @param msg debug message
     */
    public static void errorObject(Object obj, String msg) {
        Log.e(LOG_TAG, " class: " + obj.getClass().getSimpleName() + " msg: "+msg);
    }
    
    /**
     * By default Log.isLoggable reports only INFO and above, so this is false unless the tag's
     * level is lowered.
     */
    public static boolean isDebugLoggable(){
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }
}
