/*
 * Row model for the line-up list: either a header with a title or a paired row with two texts for
 * each team side.
 */
package com.belmevo.libpro.adapters;

public class PlayerListItem {
    public static final int ITEM = 0;
    public static final int SECTION = 1;

    public final int type;

    public String title;
    public String left1;
    public String left2;
    public String right1;
    public String right2;

    public int sectionPosition;
    public int listPosition;

    /**
     * Only title is read for headers, so left1, left2 and right1 stay null.
     */
    public PlayerListItem(String sectionMessage) {
        right2 = "";
        type = SECTION;
        title = sectionMessage;
    }

    public PlayerListItem(String left1, String left2, String right1, String right2) {
        type = ITEM;
        this.title = "";
        this.left1 = left1;
        this.left2 = left2;
        this.right1 = right1;
        this.right2 = right2;
    }

}
