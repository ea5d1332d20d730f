/*
 * Row model for a list of match events: either a section header with a title or an event row of
 * one MoveType. An event row has a left and a right side, each holding an up row and a down row of
 * two texts and an image, plus a bottom text.
 */
package com.belmevo.libpro.adapters;

import android.graphics.drawable.Drawable;

public class MoveItem {

    /**
     * The three kinds of event an item row can hold.
     */
    public enum MoveType {
        MOVE_GOAL,
        MOVE_SUBSTITUTION,
        MOVE_CARD
    };

    public MoveType moveType;

    public String textLeftUp1;
    public String textLeftUp2;
    public Drawable imageLeftUp;

    public String textLeftDown1;
    public String textLeftDown2;
    public Drawable imageLeftDown;
    public String textLeftBottom;

    public String textRightUp1;
    public String textRightUp2;
    public Drawable imageRightUp;

    public String textRightDown1;
    public String textRightDown2;
    public Drawable imageRightDown;
    public String textRightBottom;

    /**
     * Header rows leave moveType null, so this returns false for them.
     */
    public Boolean isSubstitution() {
        return moveType == MoveType.MOVE_SUBSTITUTION;
    }


    public static final int ITEM    = 0;
    public static final int SECTION = 1;

    /**
     * ITEM or SECTION, chosen by the constructor used. Header rows leave every event field null.
     */
    public final int type;

    public String title;

    public int sectionPosition;
    public int listPosition;

    public MoveItem(String sectionMessage) {
        type = SECTION;
        title = sectionMessage;
    }

    public MoveItem(MoveType moveType, Drawable imageLeftUp, String textLeftUp1, String textLeftUp2, Drawable imageLeftDown, String textLeftDown1, String textLeftDown2, String textLeftBottom, Drawable imageRightUp, String textRightUp1, String textRightUp2, Drawable imageRightDown, String textRightDown1, String textRightDown2, String textRightBottom) {
        type = ITEM;
        this.moveType = moveType;
        this.title = "";

        this.imageLeftUp = imageLeftUp;
        this.textLeftUp1 = textLeftUp1;
        this.textLeftUp2 = textLeftUp2;

        this.imageLeftDown = imageLeftDown;
        this.textLeftDown1 = textLeftDown1;
        this.textLeftDown2 = textLeftDown2;
        this.textLeftBottom = textLeftBottom;

        this.imageRightUp = imageRightUp;
        this.textRightUp1 = textRightUp1;
        this.textRightUp2 = textRightUp2;

        this.imageRightDown = imageRightDown;
        this.textRightDown1 = textRightDown1;
        this.textRightDown2 = textRightDown2;
        this.textRightBottom = textRightBottom;
    }

}
