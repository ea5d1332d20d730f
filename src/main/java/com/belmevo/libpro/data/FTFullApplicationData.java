/*
 * Plain holder that groups four lists: classifications, rounds, games and top scorers. It has no
 * logic, and its fields start null.
 */
package com.belmevo.libpro.data;

import java.util.ArrayList;

public class FTFullApplicationData {
	public ArrayList<FTTeamClassification> classificationsArray;
	public ArrayList<FTRound> rounds;
	public ArrayList<FTGame> gamesArray;
	public ArrayList<FTTopScorerData> topScorersArray;

}
