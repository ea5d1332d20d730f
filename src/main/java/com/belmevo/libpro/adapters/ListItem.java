/*
 * Holds one row of the grouped list: a SECTION row with a header title, or an ITEM row with a
 * classification; the adapter sets both position fields.
 */
package com.belmevo.libpro.adapters;

import com.belmevo.libpro.data.FTTeamClassification;

public class ListItem {
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;
    public String title;
    public FTTeamClassification classification;
    public int sectionPosition;
    public int listPosition;

    public ListItem(FTTeamClassification classification) {
        this.type = ITEM;
        this.title = "";
        this.classification = classification;
    }

    public ListItem(String section) {
        this.type = SECTION;
        this.title = section;
    }
}
