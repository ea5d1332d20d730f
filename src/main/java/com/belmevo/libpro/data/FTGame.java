/*
 * Holds one match: two teams with their keys and HTML names, scores, penalties, round, place and
 * an integer state that matches the GameState values. getDateAsDate rebuilds a Date from the date
 * string on every call and picks one of two parse formats by the string's length.
 * getGameStateAsString turns the state into a padded label and blanks it for unfinished games when
 * the data manager reports stale data, using isGameStateFinalized for that check.
 */
package com.belmevo.libpro.data;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.R;
import com.belmevo.libpro.utils.DateHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class FTGame {

	public String date;
	private Date dateAsDate;

	public FTTeam team1;
	public String team1Key;
	public String team1HtmlName;
	public FTTeam team2;
	public String team2Key;
	public String team2HtmlName;

	public int pointsTeam1;
	public int pointsTeam2;

	public int penaltisTeam1;
	public int penaltisTeam2;

	public int round;
	public String innerRound;

	public String placeName;

	public String extraData;

	public int state;

	public Boolean hideGameDateBecauseItsFake;

	/**
	 * Each constant carries the int kept in state, so state == GameStateFinalized.getValue() holds
	 * exactly when state is 9.
	 */
	public enum GameState {
		GameStateUnknown(0),
		GameStateInterrupted(1),
		GameStateNotStarted(2),
		GameStateNotStartedButWithLineUp(3),
		GameStateDelayed(4),
		GameStateFirstHalf(5),
		GameStateFirstInterval(6),
		GameStateSecondHalf(7),
		GameStateRunning(8),
		GameStateFinalized(9),
		GameStateSecondInterval(10),
		GameStateThirdInterval(11),
		GameStateExtraTimeFirstHalf(12),
		GameStateExtraTimeSecondHalf(13),
		GameStateExtraTimePenalties(14),
		GameStateCanceled(15),
		GameStatePostponed(16);

		private final int value;

		GameState(final int newValue) {
			value = newValue;
		}

		public int getValue(){
			return value;
		}
	}

	/**
	 * The first three characters are skipped in both formats. A missing, too-short or unreadable
	 * date gives a Date at Long.MAX_VALUE, so it compares after every real date. A null date
	 * throws.
	 */
	public Date getDateAsDate() {
		if (date.isEmpty() || date.length() < 3) {
			return new Date(Long.MAX_VALUE);
		}
		else if (date.length() < 20) {
			try {
				String dateStr = date.substring(3, date.length());
				dateStr = dateStr.replace(" ", "");
				String[] parts = dateStr.split("/");
				return DateHelper.createDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]), false);
			}
			catch (Exception e) {
				return new Date(Long.MAX_VALUE);
			}
		}
		else {
			// At 20 characters or more, the text after the first three characters is read as
			// day/month/year, a spaced dash, then hours and minutes, in the Brazil/East zone.
			try {
				String dateStr = date.substring(3, date.length());
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
				sdf.setTimeZone(TimeZone.getTimeZone("Brazil/East"));
				return sdf.parse(dateStr);
			}
			catch (Exception e) {
				return new Date(Long.MAX_VALUE);
			}
		}
	}

	/**
	 * Only states 1 and 4 through 9 get a label, each padded with two spaces on both sides. Every
	 * other state keeps the empty string.
	 */
	public String getGameStateAsString() {
		String gameState = "";
		switch (state) {
			case 1:
				gameState = "  " + LibProApplication.appContext.getString(R.string.game_state_interrupted) + "  ";
			break;
			case 4:
				gameState = "  " + LibProApplication.appContext.getString(R.string.game_state_delayed) + "  ";
			break;
			case 5:
				gameState = "  " + LibProApplication.appContext.getString(R.string.game_state_first_half) + "  ";
			break;
			case 6:
				gameState = "  " + LibProApplication.appContext.getString(R.string.game_state_interval) + "  ";
			break;
			case 7:
				gameState = "  " + LibProApplication.appContext.getString(R.string.game_state_second_half) + "  ";
			break;
			case 8:
				gameState = "  " + LibProApplication.appContext.getString(R.string.game_state_running) + "  ";
			break;
			case 9:
				gameState = "  " + LibProApplication.appContext.getString(R.string.game_state_finalized) + "  ";
			break;
		}

		// Any state other than 9 returns empty once more than
		// FTDataManager.SECONDS_TO_RETURN_GAME_STATE_RUNNING seconds have passed since the last
		// data update. Only a finalized label survives stale data.
		if (!isGameStateFinalized() && FTDataManager.getInstance(LibProApplication.appContext).secondsFromLastUpdateData() > FTDataManager.SECONDS_TO_RETURN_GAME_STATE_RUNNING) {
			return "";
		}
		return gameState;
	}
	
	/**
	 * Applies the same length test as getDateAsDate, so fewer than three characters means no date.
	 * A null date throws.
	 */
	public Boolean hasDate() {
		if (date.isEmpty() || date.length() < 3) { return false; }
		return true;
	}
	
	public Boolean isGameStateFinalized() {
		if (state == GameState.GameStateFinalized.getValue()) {
			return true;
		}
		return false;
	}

	public void setDateAsDate(Date dateAsDate) {
		this.dateAsDate = dateAsDate;
	}
}
