/*
 * Team record whose display name falls back to the HTML name. fillTeamByKey sets key, name and
 * flag only for a non-empty key, but it always stores htmlName. getCorrectName prefers a non-empty
 * name.
 */
package com.belmevo.libpro.data;

import android.content.Context;

public class FTTeam {
	public String name;
	public String flagPictureName;
	public String key;
	public String htmlName;

	public void fillTeamByKey(Context context, String key, String htmlName) {
		if (key != null && key.length() > 0) {
			this.key = key;
			this.name = htmlName;
			this.flagPictureName = key;
		}
		this.htmlName = htmlName;
	}

	public String getCorrectName(Context context) {
		if (name != null && name.length() > 0) {
			return name;
		}
		else {
			return htmlName;
		}
	}
}
