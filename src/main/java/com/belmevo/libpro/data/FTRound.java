/*
 * Holds a round's number together with its initial and end dates.
 */
package com.belmevo.libpro.data;

import java.util.Date;

public class FTRound {
	public Date initialDate;
	public Date endDate;
	public int number;

}
