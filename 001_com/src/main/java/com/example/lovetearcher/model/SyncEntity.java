/*
 * Carries the sync state for one table: a flag, the table name and a list of strings.
 */
package com.example.lovetearcher.model;

import java.util.ArrayList;

/**
 * class for save data (sync data)
 */
public class SyncEntity {

	private boolean synIndic;
	private String tableName;
	/**
	 * Stored by reference, so the list returned by getInsetList is the same object passed to
	 * setInsetList, and changes to it show in both places.
	 */
	private ArrayList<String> insetList;

	public boolean isSynIndic() {
		return synIndic;
	}

	public void setSynIndic(boolean synIndic) {
		this.synIndic = synIndic;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public ArrayList<String> getInsetList() {
		return insetList;
	}

	public void setInsetList(ArrayList<String> insetList) {
		this.insetList = insetList;
	}

}
