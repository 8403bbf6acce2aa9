/*
 * Reads a whole file under the external storage root into a byte array, and returns null when the
 * file is missing or an IOException occurs.
 */
package com.example.lovetearcher.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {
	 String SDCardRoot ;
	 public FileManager(){
	  // The root ends with a separator, so a path can be appended to it directly.
	  SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	 }
	 public byte[] readFromSD(String path, String fileName){
	  File file = null;
	  // For example, path "a" and fileName "b.txt" give root + "a" + separator + "b.txt".
	  file = new File(SDCardRoot+path + File.separator +fileName);
	  if(!file.exists()){
	   return null;
	  }
	  InputStream stream = null;
	  byte[]bu =null;
	  try {
	   stream = new BufferedInputStream(new FileInputStream(file));
	   bu= new byte[stream.available()];
	   stream.read(bu);
	  } catch (FileNotFoundException e) {
	   // The stream is opened before the array is allocated, so this case also returns null.
	   e.printStackTrace();
	  } catch (IOException e) {
	   e.printStackTrace();
	   bu = null;
	  }finally{
	   if (stream!=null)
	   {
	    try {
	     stream.close();
	    } catch (IOException e) {
	     e.printStackTrace();
	    }
	   }
	  }
	  return bu;
	 }
}
