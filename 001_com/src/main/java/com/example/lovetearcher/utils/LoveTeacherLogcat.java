/*
 * Sends info and error messages to the Android log under one tag, but only while the static debug
 * flag is true.
 */
package com.example.lovetearcher.utils;

import android.util.Log;

public class LoveTeacherLogcat {
       public static final String TAG = "loveteacher";
       public static boolean debug = true;
       public static void i(String content){
			 if(debug) Log.i(TAG , content);
       }
       public static void e(String content){
			 if(debug) Log.e(TAG , content);
      }
}
