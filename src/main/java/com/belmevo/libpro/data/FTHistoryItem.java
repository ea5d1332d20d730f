/*
 * Plain holder for one year's champion name and flag key.
 */
package com.belmevo.libpro.data;

public class FTHistoryItem {
	public String year;
	public String championName;
	public String championFlagKey;
}
