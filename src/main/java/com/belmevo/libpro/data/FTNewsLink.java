/*
 * Holds a news entry's display name and link, both set at construction.
 */
package com.belmevo.libpro.data;

public class FTNewsLink {
	
	public String name;
	public String link;
	
	public FTNewsLink(String name, String link) {
		this.name = name;
		this.link = link;
	}
}
