/*
 * Stores strings in named SharedPreferences files and raw bytes in app-private files, reaching
 * both through the Activity from Interface.getContext(). load reads a whole file into a static
 * buffer and returns its length, and the caller then fetches the bytes with getFileBuffer, so the
 * two must be called in that order. save writes the bytes and then tells the backup service that
 * data changed. A "BU" preference holds a flag that setBackupFlag sets to 1 and getBackupFlag
 * reads, 0 until set.
 */
package com.velvivia.keychain;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.velvivia.game.Interface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class Keychain {
	/**
	 * Shared by all instances; set by the latest load, and null when that load found no data.
	 */
	private static byte[] savedData = null;
	
	/**
	 * Returns null when there is no Activity, no such key, or the read throws, for example when
	 * the key holds a non-string value.
	 */
	public String keychain_Getkey(String identifier, String key){
		Activity theActivity = (Activity)Interface.getContext();
		if(theActivity == null) {
			return null;
		}
		
		SharedPreferences saveData = theActivity.getSharedPreferences(identifier, Context.MODE_PRIVATE);
		if(saveData == null) {
			return null;
		}

		try {
			return saveData.getString(key, null);
		} catch(Exception e) {
			return null;
		}
	}
	
	public boolean keychain_Setkey(String identifier, String key, String value){
		Activity theActivity = (Activity)Interface.getContext();
		if(theActivity == null) {
			return false;
		}
		
		SharedPreferences saveData = theActivity.getSharedPreferences(identifier, Context.MODE_PRIVATE);
		if(saveData == null) {
			return false;
		}
		
		// commit writes synchronously, and its success becomes the result.
		return saveData.edit().putString(key, value).commit();
	}
	
	public void save(String filename, byte[] bytes, int size) {
		Activity theActivity = (Activity)Interface.getContext();
		
		// MODE_PRIVATE truncates any existing file, so only the first size bytes of the array are
		// kept.
		try (FileOutputStream fo = theActivity.openFileOutput(filename, Context.MODE_PRIVATE)) {
			fo.write(bytes, 0, size);
		} catch(Exception e) {
			e.printStackTrace();
		}
		requestBackup();
	}
	
	public int load(String filename) {
		savedData = null;
		Activity theActivity = (Activity)Interface.getContext();
		int length = 0;
		try {
			
			File file = new File(theActivity.getFilesDir(), filename);
			// A missing file and an empty file both give 0, so no buffer is allocated and
			// savedData stays null.
			if(file.exists()) length = (int)file.length();else length=0;
			
			if(length != 0) {
				try (FileInputStream fi = theActivity.openFileInput(filename)) {
					savedData = new byte[length];
					fi.read(savedData, 0, length);
				}
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			// A failed read gives no data, as a missing file does.
			savedData = null;
			length = 0;
		}
		return length;
	}
	
	public byte[] getFileBuffer() {
		return savedData;
	}
	
	public void requestBackup() {
		Activity theActivity = (Activity)Interface.getContext();
		
		new BackupManager(theActivity).dataChanged();
	}
	
	public int getBackupFlag() {
		Activity theActivity = (Activity)Interface.getContext();
		
		return (int)theActivity.getSharedPreferences("BU", Context.MODE_PRIVATE).getLong("flag", 0L);
	}
	
	public void setBackupFlag() {
		Activity theActivity = (Activity)Interface.getContext();
		
		theActivity.getSharedPreferences("BU", Context.MODE_PRIVATE).edit().putLong("flag", 1L).commit();
	}
}
