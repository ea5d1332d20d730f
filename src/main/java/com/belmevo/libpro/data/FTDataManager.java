/*
 * Keeps the championship data (games, group standings, top scorers and round date ranges) in
 * SharedPreferences as Gson JSON and serves it to the app through one shared instance. A refresh
 * runs UpdateDataAsyncTask: it downloads a gzipped pipe-separated file from the primary URL and
 * then the secondary one, parses it with fullDataFromLocalCsvFileArray, and stores it through
 * saveFullApplicationData, which also stamps the update time. Each array getter reads the stored
 * JSON first. When that is empty it parses the bundled raw resource instead and stores it without
 * stamping the time. Static helpers build resource URLs, translate section and team labels for the
 * Spanish build and format match dates.
 */
package com.belmevo.libpro.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.R;
import com.belmevo.libpro.utils.DateHelper;
import com.belmevo.libpro.utils.PreferenceUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import network.HttpFetcher;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class FTDataManager {
	public static final String FILE_IDENTIFIER_GAMES = "G";
	public static final String FILE_IDENTIFIER_CLASSIFICATION = "C";
	public static final String FILE_IDENTIFIER_ARTILLERY = "A";
	public static final String FILE_IDENTIFIER_SETTINGS = "S";

	public static final int S3_GET_TIMEOUT_SECONDS = 30;

	public static final int NEWS_LIST_AD_BETWEEN_COUNT = 3;

	public static final String CURRENT_YEAR = "2025";
	public static final String PREVIOUS_YEAR = "2024";

	public static final String REFERENCE_BRASILEIRAO_PRO_PACKAGE = "com.belmevo.brpro";

	public static String ALL_TEAM_KEY_OPTION = "AllTeamsKeyOption";

	/**
	 * Fills the [CHAMPIONSHIP_KEY] placeholder in every data path, giving "libertadores-2025" from
	 * CURRENT_YEAR.
	 */
	private static final String S3_CURRENT_CHAMPIONSHIP_KEY = "libertadores-" + CURRENT_YEAR;
	public static final String S3_PATH_TEST_SUFFIX = "-TEST-V2";

	//data
	private static final String S3_PRIMARY_BUCKET_DATA_PATH = "https://data-primary.example";
	private static final String S3_SECONDARY_BUCKET_DATA_PATH = "https://data-secondary.example";

	//news
	private static final String S3_PRIMARY_BUCKET_NEWS_PATH = "https://news-primary.example";
	private static final String S3_SECONDARY_BUCKET_NEWS_PATH = "https://news-secondary.example";

	/**
	 * Path templates are appended to a bucket base. Each bracketed token is replaced literally
	 * with String.replace by the getS3…Url builders below.
	 */
	private static final String S3_DATABASE_FILE_URL = "/championships/[CHAMPIONSHIP_KEY]/data/simplegamedata";
	public static final String S3_FULLGAMEDATA_URL = "/championships/[CHAMPIONSHIP_KEY]/data/[ROUND]/[TEAM1KEY]-[TEAM2KEY]";
	public static final String S3_NARRATION_URL = "/championships/[CHAMPIONSHIP_KEY]/data/[ROUND]/[TEAM1KEY]-[TEAM2KEY]-NARRATION";
	public static final String S3_NEWS_FILE_URL = "/teams/LIBERTADORES";

    /**
     * Names of raw resources, looked up by name at run time with getIdentifier rather than through
     * R.raw.
     */
    private static final String DEFAULT_LOCAL_DATABASE = "default_libertadores_games";
    private static final String HISTORY_LOCAL_DATABASE = "libertadores_history";
	/**
	 * Passed to Thread.sleep, which counts milliseconds, when a refresh is refused as too early.
	 */
	private static final long SECONDS_TO_RETURN_CACHED_DATA = 800;
	
	/**
	 * Lazily created shared instance. Whatever Context is passed first is kept for the life of the
	 * process.
	 */
	private static FTDataManager _instance;
	/**
	 * In-memory copies, replaced by the getters and by saveFullApplicationData. Callers get these
	 * same list objects, not copies.
	 */
	private ArrayList<FTTeamClassification> classificationArray;
	private ArrayList<FTGame> gamesArray;
	private ArrayList<FTRound> roundsArray;
	private ArrayList<FTTopScorerData> topScorersArray;

	public static final Boolean IS_TESTING = Boolean.FALSE;

	public static final String PERSISTED_GAMES_ARRAY = "PERSISTED_GAMES_ARRAY";
	private static final String SELECTED_TEAM_KEY_IN_GAME_LIST = "SelectedTeamKeyInGameListSerieA";
	public static final String PERSISTED_CLASSIFICATIONS_ARRAY = "PERSISTED_CLASSIFICATIONS_ARRAY";
	public static final String PERSISTED_TOPSCORERS_ARRAY = "PERSISTED_TOPSCORERS_ARRAY";
	public static final String PERSISTED_ROUNDS_ARRAY = "PERSISTED_ROUNDS_ARRAY";
	public static final String DATA_LAST_UPDATED_DATE = "DATA_LAST_UPDATED_DATE";
	public static final String KEY_PUSH_NOTIFICATION_PROMPT_COUNT = "KEY_PUSH_NOTIFICATION_PROMPT_COUNT";
	public static final long SECONDS_TO_RETURN_GAME_STATE_RUNNING = 180;

	public static final int NUMBER_OF_ROUNDS = 13;
	private static final int NUMBER_OF_GAMES = 155;
	private static final int NUMBER_OF_CLASSIFICATIONS = 32;
	/**
	 * With a value of 1, canUpdateData refuses a download only if the last successful one finished
	 * less than one second ago.
	 */
	private static final int MIN_SECONDS_TO_REFRESH = 1;

	public static final String AMAZON_RESOURCES_PREFIX = "https://data-secondary.example/general-resources/flags/";

	private Context context;

	public static String NEWS_ORIGIN_APP_LIST = "FEED_TYPE_APP_LIST";
	public static String NEWS_ORIGIN_PUSH = "FEED_TYPE_PUSH";

	private FTDataManager(Context c){
		this.context = c;
	}

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static FTDataManager getInstance(Context context)
	{
		if (_instance == null) {
			_instance = new FTDataManager(context);
		}
		return _instance;
	}
	
	// Getters
	public Date getLastUpdatedDate() {
		return PreferenceUtils.getDate(this.context, DATA_LAST_UPDATED_DATE);
	}
	
    /**
     * Returns Long.MAX_VALUE when no download has ever been stamped, so "never updated" compares
     * as the oldest possible data.
     */
    public long secondsFromLastUpdateData() {
    	long milliSeconds = 0;
    	long seconds = Long.MAX_VALUE;
    	Date lastUpdateDate = getLastUpdatedDate();
    	if (lastUpdateDate != null) {
    		milliSeconds = (new Date()).getTime() - lastUpdateDate.getTime();
    		seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds);
    	}
    	return seconds;
    }

    /**
     * A missing stamp allows an update. So does data loaded only from the bundled resource,
     * because that path does not stamp the date.
     */
    public Boolean canUpdateData() {
    	Date lastUpdateDate = getLastUpdatedDate();
    	if (lastUpdateDate != null) {
    		long milliSeconds = (new Date()).getTime() - lastUpdateDate.getTime();
    		if (TimeUnit.MILLISECONDS.toSeconds(milliSeconds) >= MIN_SECONDS_TO_REFRESH) {
    			return Boolean.TRUE;
    		}
    		return Boolean.FALSE;
    	}
    	return Boolean.TRUE;
    }
    
    public void setLastUpdatedDateNow() {
    	PreferenceUtils.putDate(this.context, DATA_LAST_UPDATED_DATE, new Date());
    }

	
	/**
	 * Checks the stored JSON, not the in-memory fields. Top scorers are not considered, so an
	 * empty scorer list still counts as data present.
	 */
	public Boolean isDataEmpty() {
		ArrayList<FTGame> games = this.getPersistedGamesArray();
		ArrayList<FTTeamClassification> classifications = this.getPersistedClassificationsArray();
		ArrayList<FTRound> rounds = this.getPersistedRoundsArray();
		if ((games == null  || games.size() == 0) || (classifications == null  || classifications.size() == 0) || (rounds == null  || rounds.size() == 0)) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public interface BackgroundFullAppDataCallback {
		void finishedTask(FTFullApplicationData data, Boolean success);
	}
	
	//Update Data
	public class UpdateDataAsyncTask extends AsyncTask<Void, Void, FTFullApplicationData> {
        BackgroundFullAppDataCallback updateCallback;
        Context context;
        
        UpdateDataAsyncTask(Context c, BackgroundFullAppDataCallback callback) {
        	this.updateCallback = callback;
        	this.context = c;
        }
        
        @Override
        protected FTFullApplicationData doInBackground(Void... params) {
        	// When a refresh is not allowed, no network call is made and the locally stored arrays
        	// are returned after a short pause.
        	if (FTDataManager.this.canUpdateData()) {
        		FTFullApplicationData data;
				// try the primary bucket first, then fall back to the secondary one
        		data = this.getFullApplicationDataFromUrl(FTDataManager.getS3SimpleGameDataUrl(Boolean.TRUE));
        		// The primary result counts only if it holds at least one game. Otherwise the
        		// secondary result is returned as it is, which may be null or empty.
        		if (data != null && data.gamesArray != null && data.gamesArray.size() != 0) {
					return data;
				}
				data = this.getFullApplicationDataFromUrl(FTDataManager.getS3SimpleGameDataUrl(Boolean.FALSE));
				return data;
        	} else {
				try {
					Thread.sleep(SECONDS_TO_RETURN_CACHED_DATA);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Returning from finally means cached data is returned even if the sleep is
					// interrupted.
					return defaulFullAppData();
				}
			}
        }
        
        @Override
        protected void onPostExecute(FTFullApplicationData data) {
			super.onPostExecute(data);
			if (this.updateCallback != null) {
				if (data != null) {
					this.updateCallback.finishedTask(data, Boolean.TRUE);
					Log.e("FTDataManager", "UpdateDataCallback success!!!!");
				} else {
					Log.e("FTDataManager", "Returning cached data");
					this.updateCallback.finishedTask(defaulFullAppData(), Boolean.FALSE);
				}
			} else {
				Log.e("FTDataManager", "UpdateDataCallback was null!!!!");
			}
        }


        /**
         * Returns null when the response is missing or empty, when the body is not valid gzip (an
         * IOException, sent to the analytics tracker), or when parsing fails. Only a result with
         * games is persisted, so a bad download never overwrites good stored data.
         */
        private FTFullApplicationData getFullApplicationDataFromUrl(String urlString) {
			HttpFetcher.HttpResponse result = HttpFetcher.fetch(this.context, urlString);

			FTFullApplicationData data = null;
			if (result != null && result.byteArrayResponse != null && result.byteArrayResponse.length > 0) {
				try {
					String decompressedStr = decompressGzipUtf8(result.byteArrayResponse);
					if (decompressedStr != null && !decompressedStr.isEmpty()) {
						// Lines are split on \n only; fullDataFromLocalCsvFileArray strips any
						// remaining \r.
						String[] entries = decompressedStr.split("\n");
						FTDataManager dataMgr = FTDataManager.getInstance(this.context);
						data = dataMgr.fullDataFromLocalCsvFileArray(entries);

						//success, unless it holds no game: that counts as failure and keeps the saved data
						if (data != null && data.gamesArray != null && data.gamesArray.size() != 0) {
							FTDataManager.this.saveFullApplicationData(data, Boolean.FALSE);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();

					String errorMessage = e.getMessage();
					if (errorMessage == null || errorMessage.isEmpty()) {
						errorMessage = "NO_MESSAGE";
					}
					Tracker tracker = LibProApplication.tracker;
					if (tracker != null) {
						tracker.send(new HitBuilders.EventBuilder()
								.setCategory("CUSTOM_EXCEPTION")
								.setAction("GZIP_EXCEPTION")
								.setLabel(errorMessage)
								.build());
					}
				}
			}
			return data;
		}
	}

	/**
	 * Builds a result from the stored arrays. Games, classifications and rounds fall back to the
	 * bundled resource if nothing is stored; top scorers may be null.
	 */
	private FTFullApplicationData defaulFullAppData() {
		FTFullApplicationData dataResult = new FTFullApplicationData();
		dataResult.gamesArray = gamesArray();
		dataResult.classificationsArray = classificationArray();
		dataResult.topScorersArray = topScorersArray();
		dataResult.rounds = roundsArray();
		return dataResult;
	}

    public void updateDataArrayForCurrentSerie(Context context, BackgroundFullAppDataCallback callback) {
    	this.updateDataArrayForSerieType(context, callback);
    }

	/**
	 * Returns immediately; the callback receives the result later on the main thread.
	 */
	public void updateDataArrayForSerieType(Context context, BackgroundFullAppDataCallback callback) {
		UpdateDataAsyncTask updateData = new UpdateDataAsyncTask(context, callback);
		updateData.execute();
	}

    /**
     * Inflates the whole gzip payload into one UTF-8 string. Input that is not gzip makes the
     * GZIPInputStream constructor throw IOException. The 32 passed there is the stream's internal
     * buffer size in bytes.
     */
    public static String decompressGzipUtf8(byte [] data) throws IOException {
        final int BUFFER_SIZE = 10240;
        InputStream byteArrayInputStream = new ByteArrayInputStream(data);
        GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream, 32);
        Reader reader = new InputStreamReader(gzipInputStream, "UTF-8");

        StringWriter writer = new StringWriter();

        char[] buffer = new char[BUFFER_SIZE];
        int bytesRead;
        while ((bytesRead = reader.read(buffer)) > 0) {
            writer.write(buffer, 0, bytesRead);
        }

        String decompressedStr = writer.toString();

        gzipInputStream.close();
        byteArrayInputStream.close();

        return decompressedStr;
    }

	/**
	 * With primaryBucket TRUE this yields the primary base followed by
	 * "/championships/libertadores-2025/data/simplegamedata". The test suffix is added only when
	 * IS_TESTING is TRUE.
	 */
	public static String getS3SimpleGameDataUrl(Boolean primaryBucket) {
		String bucket;
		if (primaryBucket) {
			bucket = S3_PRIMARY_BUCKET_DATA_PATH;
		} else {
			bucket = S3_SECONDARY_BUCKET_DATA_PATH;
		}
		String result = bucket + S3_DATABASE_FILE_URL;
		result = result.replace("[CHAMPIONSHIP_KEY]", S3_CURRENT_CHAMPIONSHIP_KEY);
		if (FTDataManager.IS_TESTING) {
			result += FTDataManager.S3_PATH_TEST_SUFFIX;
		}
		return result;
	}

	/**
	 * Example: (TRUE, 3, "ABC", "XYZ") gives the primary base plus
	 * "/championships/libertadores-2025/data/3/ABC-XYZ". Team keys are inserted without URL
	 * encoding.
	 */
	public static String getS3FullGameDataUrl(Boolean primaryBucket, int round, String team1Key, String team2Key) {
		String bucket;
		if (primaryBucket) {
			bucket = S3_PRIMARY_BUCKET_DATA_PATH;
		} else {
			bucket = S3_SECONDARY_BUCKET_DATA_PATH;
		}

		String result = bucket + S3_FULLGAMEDATA_URL;
		result = result.replace("[CHAMPIONSHIP_KEY]", S3_CURRENT_CHAMPIONSHIP_KEY);
		result = result.replace("[ROUND]", String.valueOf(round));
		result = result.replace("[TEAM1KEY]", team1Key);
		result = result.replace("[TEAM2KEY]", team2Key);

		if (FTDataManager.IS_TESTING) {
			result += FTDataManager.S3_PATH_TEST_SUFFIX;
		}
		return result;
	}

	/**
	 * Same as getS3FullGameDataUrl but with a "-NARRATION" ending. In test mode the test suffix
	 * comes after that ending.
	 */
	public static String getS3NarrationUrl(Boolean primaryBucket, int round, String team1Key, String team2Key) {
		String bucket;
		if (primaryBucket) {
			bucket = S3_PRIMARY_BUCKET_DATA_PATH;
		} else {
			bucket = S3_SECONDARY_BUCKET_DATA_PATH;
		}

		String result = bucket + S3_NARRATION_URL;
		result = result.replace("[CHAMPIONSHIP_KEY]", S3_CURRENT_CHAMPIONSHIP_KEY);
		result = result.replace("[ROUND]", String.valueOf(round));
		result = result.replace("[TEAM1KEY]", team1Key);
		result = result.replace("[TEAM2KEY]", team2Key);

		if (FTDataManager.IS_TESTING) {
			result += FTDataManager.S3_PATH_TEST_SUFFIX;
		}
		return result;
	}

	/**
	 * News paths use their own pair of bases and carry no championship placeholder.
	 */
	public static String getS3NewsUrl(Boolean primaryBucket) {
		String bucket;
		if (primaryBucket) {
			bucket = S3_PRIMARY_BUCKET_NEWS_PATH;
		} else {
			bucket = S3_SECONDARY_BUCKET_NEWS_PATH;
		}
		String result = bucket + S3_NEWS_FILE_URL;
		if (FTDataManager.IS_TESTING) {
			result += FTDataManager.S3_PATH_TEST_SUFFIX;
		}
		return result;
	}

	
	/**
	 * Only the "es" build is changed: the whole label is lowercased, then Portuguese stage words
	 * are swapped for localized strings. "semifinal" is replaced before "final", so the longer
	 * word is matched first. Other builds get the input back unchanged, case included.
	 */
	public static String getTranslatedStringForSection(String sectionName) {
		if (sectionName == null || sectionName.length() == 0) {
			return "";
		}
		Context context = LibProApplication.appContext;
		String currentLocalization = context.getString(R.string.current_localization);
		if (currentLocalization.equalsIgnoreCase("es")) {
			sectionName = sectionName.toLowerCase();
			sectionName = sectionName.replace("vencedor", context.getString(R.string.round1_game_type));
			sectionName = sectionName.replace("oitavas", context.getString(R.string.round8));
			sectionName = sectionName.replace("quartas", context.getString(R.string.round9));
			sectionName = sectionName.replace("semifinal", context.getString(R.string.round10));
			sectionName = sectionName.replace("final", context.getString(R.string.round11));
		}
		return sectionName;
	}


	
	public static String getTranslatedStringForUnknownTeamName(String teamName) {
		if (teamName == null || teamName.length() == 0) {
			return "";
		}
		Context context = LibProApplication.appContext;
		String currentLocalization = context.getString(R.string.current_localization);
		if (currentLocalization.equalsIgnoreCase("es")) {
			// Patterns are case-insensitive regexes, and in "venc." the dot matches any character.
			// "vencedor" must be replaced first: "Vencedor" would otherwise match "Vence" and
			// become "Ganadordor". Example: "Venc. Grupo A" becomes "Ganador Grupo A".
			teamName = teamName.replaceAll("(?i)vencedor", "Ganador");
			teamName = teamName.replaceAll("(?i)melhor", "Mejor");
			teamName = teamName.replaceAll("(?i)venc.", "Ganador");
			teamName = teamName.replaceAll("(?i)oitavas", "Octavos");
			teamName = teamName.replaceAll("(?i)quartas", "Cuartos");
			teamName = teamName.replaceAll("(?i)semifinal", "Semifinales");
		}
		return teamName;
	}


	/**
	 * Reads the default SharedPreferences, not the store used for the data arrays, and falls back
	 * to ALL_TEAM_KEY_OPTION when nothing was saved.
	 */
	public static String getSelectedGamesListTeamKey(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(SELECTED_TEAM_KEY_IN_GAME_LIST, ALL_TEAM_KEY_OPTION);
	}

	
	/**
	 * The timezone text is checked only for emptiness and for a colon, never used as a zone.
	 * Formatting uses the device's default locale and time zone. A time of exactly 23:59:59 is
	 * shown as date only, for example "12/03"; other times look like "Wed 12/03 - 20:30".
	 */
	public static String getFormattedTimezoneStringForDate(String timezone, Date date) {
	
		if (timezone == null || timezone.length() == 0) {
            return "";
        }

        if (timezone.contains(":")) {
            if (date.getSeconds() == 59 && date.getMinutes() == 59 && date.getHours() == 23) {
                SimpleDateFormat senderFormat = new SimpleDateFormat("dd/MM");
                return senderFormat.format(date);
            } else {
                SimpleDateFormat senderFormat = new SimpleDateFormat("EEE dd/MM '-' HH:mm");
                return senderFormat.format(date);
            }
        } else {
            SimpleDateFormat senderFormat = new SimpleDateFormat("EEE dd/MM");
            return senderFormat.format(date);
        }
    }


	//Data

	public enum DateIntervalEnum {
		DateIntervalEnum_Earlier,
		DateIntervalEnum_In,
		DateIntervalEnum_Later,
    }

	public enum MatchResultType {
    	MatchResultUnknown,
    	MatchResultWon,
    	MatchResultLost,
    	MatchResultTied,
	}

	public int currentRoundForDateNow() {
		return this.getCurrentRoundByDate(new Date());
	}
	
	/**
	 * Sorts rounds by number, then walks from the last one back. Inside a round's interval gives
	 * that position; after it gives the next position. Example with rounds 1–13: a date between
	 * the end of round 4 and the start of round 5 is "Earlier" for 13 down to 5 and "Later" for 4,
	 * giving 5. A date before round 1 leaves the start value 1, and one after round 13 gives 14,
	 * which is clamped to 13. The result is a 1-based list position, equal to the round number
	 * only when numbers run 1..n without gaps.
	 */
	public int getCurrentRoundByDate(Date currentDate) {
		ArrayList<FTRound> rounds = roundsArray();
		int currentRound = 1;
		//find current round by order
		if (rounds != null && rounds.size() != 0) {
			// Sorts the list in place. The rounds map built by the parser has no defined order, so
			// this sort is required.
			Collections.sort(rounds, new Comparator<FTRound>() {
		        @Override
		        public int compare(FTRound round1, FTRound round2) {
		           if (round1.number == round2.number) {
		               return 0;
		           }
		           return round1.number > round2.number ? 1 : -1;
		       }
		    });
			
			Log.e("GetError", "AllRounds:" + new Gson().toJson(rounds));

			int i = rounds.size();
			int previousRound = i;
			while (true) {
				if (i < 1) {
					break;
				}
				FTRound currentRoundObj = rounds.get(i-1);
				Log.e("GetError", "CurrentRond:" + new Gson().toJson(currentRoundObj));
				DateIntervalEnum dateIntervalResult = compareDateWithInterval(currentDate, currentRoundObj.initialDate, currentRoundObj.endDate);
				if (dateIntervalResult == DateIntervalEnum.DateIntervalEnum_In) {
					currentRound = i;
					break;
				}
				if (dateIntervalResult == DateIntervalEnum.DateIntervalEnum_Later) {
					currentRound = i+1;
					break;
				}
				previousRound = i;
				i--;
			}
			
			// previousRound always ends at 1 when the loop runs out, matching the starting value
			// of currentRound.
			if (currentRound < 1) currentRound = previousRound;
			
			if (currentRound > NUMBER_OF_ROUNDS) {
                currentRound = NUMBER_OF_ROUNDS;
            }
		}
		return currentRound;
	}
	
	/**
	 * Both ends are inclusive: a date equal to initialDate or endDate counts as In.
	 */
	public DateIntervalEnum compareDateWithInterval(Date date, Date initialDate, Date endDate) {
		if (date.before(initialDate)) {
			return DateIntervalEnum.DateIntervalEnum_Earlier;
		}
		if (date.after(endDate)) {
			return DateIntervalEnum.DateIntervalEnum_Later;
		}
		
		if ((date.compareTo(initialDate) == 0) || (date.compareTo(endDate) == 0) || ((date.compareTo(initialDate) > 0) && (date.compareTo(endDate) < 0))) {
			return DateIntervalEnum.DateIntervalEnum_In;
		}
		return DateIntervalEnum.DateIntervalEnum_Earlier;
	}
	
	
	/**
	 * Keys must match in order: the same teams with home and away swapped are not found.
	 */
	public FTGame findGame(int round, String team1Key, String team2Key) {
		ArrayList<FTGame> games = gamesArrayForRound(round);
		FTGame result = null;
		if (games != null && games.size() > 0) {
			for (FTGame game : games) {
				if (game.team1Key.equals(team1Key) && game.team2Key.equals(team2Key)) {
					result = game;
					break;
				}
			}
		}
		return result;
	}
	
	
	//Arrays section
	
	//Games
	public ArrayList<FTGame> gamesArrayForTeam(String teamKey) {
		ArrayList<FTGame> games = gamesArray();
		ArrayList<FTGame> gamesForTeam = new ArrayList<FTGame>();
		for (FTGame game : games) {
			if (game.team1Key.equals(teamKey) || game.team2Key.equals(teamKey)) {
			gamesForTeam.add(game);
			}
		}
		return gamesForTeam;
	}
	
	public ArrayList<FTGame> gamesArrayForRound(int roundToSearch) {
		ArrayList<FTGame> gamesList = gamesArray();
		ArrayList<FTGame> gamesForRound = new ArrayList<FTGame>();
		if (gamesList != null) {
			for (FTGame game : gamesList) {
				if (game.round == roundToSearch) {
				gamesForRound.add(game);
				}
			}
		}
		return gamesForRound;
	}
	
	/**
	 * Each call deserializes the stored JSON again. If nothing is stored, the bundled resource is
	 * parsed and saved, which sets this.gamesArray through saveFullApplicationData. If that also
	 * fails, the previous in-memory value (possibly null) is returned.
	 */
	public ArrayList<FTGame> gamesArray() {
        ArrayList<FTGame> games = this.getPersistedGamesArray();
		if (games != null && games.size() != 0) {
			this.gamesArray = games;
		} else {
			retrieveAllDefaultDataFromLocalFile();
		}
		return this.gamesArray;
	}


	
	//Classifications
	public ArrayList<FTTeamClassification> classificationArray() { 
		ArrayList<FTTeamClassification>classifications = getPersistedClassificationsArray();
		if (classifications != null && classifications.size() != 0) {
			this.classificationArray = classifications;
		} else {
			retrieveAllDefaultDataFromLocalFile();
		}
		return this.classificationArray;
	}
	
	//Rounds
	public ArrayList<FTRound> roundsArray() {
		ArrayList<FTRound>rounds = getPersistedRoundsArray();
		if (rounds != null && rounds.size() != 0) {
			this.roundsArray = rounds;
		} else {
			retrieveAllDefaultDataFromLocalFile();
		}
		return this.roundsArray;
	}

	/**
	 * Has no bundled fallback, so the result is null when nothing is stored.
	 */
	public ArrayList<FTTopScorerData> topScorersArray() {
		this.topScorersArray = getPersistedTopScorersArray();
		return this.topScorersArray;
	}

	private ArrayList<FTGame> getPersistedGamesArray() {
		SharedPreferences prefs = PreferenceUtils.getPreferences(this.context);
		String jsonPrefData = prefs.getString(PERSISTED_GAMES_ARRAY, null);
		if (jsonPrefData != null && !jsonPrefData.isEmpty()) {
			Gson gson = new Gson();
			Type gamesListType = new TypeToken<ArrayList<FTGame>>(){}.getType();
			ArrayList<FTGame> retrievedGames = gson.fromJson(jsonPrefData, gamesListType);
			return retrievedGames;
		}
		return null;
	}
	
	private ArrayList<FTTeamClassification> getPersistedClassificationsArray() {
		SharedPreferences prefs = PreferenceUtils.getPreferences(this.context);
		String jsonPrefData = prefs.getString(PERSISTED_CLASSIFICATIONS_ARRAY, null);
		if (jsonPrefData != null && !jsonPrefData.isEmpty()) {
			Gson gson = new Gson();
			Type classListType = new TypeToken<ArrayList<FTTeamClassification>>(){}.getType();
			ArrayList<FTTeamClassification> retrievedClassifications = gson.fromJson(jsonPrefData, classListType);
			return retrievedClassifications;
		}
		return null;
	}
	
	private ArrayList<FTTopScorerData> getPersistedTopScorersArray() {
		SharedPreferences prefs = PreferenceUtils.getPreferences(this.context);
		String jsonPrefData = prefs.getString(PERSISTED_TOPSCORERS_ARRAY, null);
		if (jsonPrefData != null && !jsonPrefData.isEmpty()) {
			Gson gson = new Gson();
			Type topScorerListType = new TypeToken<ArrayList<FTTopScorerData>>(){}.getType();
			ArrayList<FTTopScorerData> retrievedTopScorers = gson.fromJson(jsonPrefData, topScorerListType);
			return retrievedTopScorers;
		}
		return null;
	}

	/**
	 * Unlike the other readers, malformed JSON here is caught and treated as nothing stored.
	 */
	private ArrayList<FTRound> getPersistedRoundsArray() {
		SharedPreferences prefs = PreferenceUtils.getPreferences(this.context);
		String jsonPrefData = prefs.getString(PERSISTED_ROUNDS_ARRAY, null);
		if (jsonPrefData != null && !jsonPrefData.isEmpty()) {
			Gson gson = new Gson();
			Type roundsListType = new TypeToken<ArrayList<FTRound>>(){}.getType();
			try {
				ArrayList<FTRound> retrievedRounds = gson.fromJson(jsonPrefData, roundsListType);
				return retrievedRounds;
			} catch (Exception ex) {
				Log.e("Exception", ex.getMessage());
				return null;
			}
		}
		return null;
	}
	
	/**
	 * Overwrites all four arrays both in memory and in preferences. Only downloaded data
	 * (fromAssetsDatabase FALSE) stamps the update date, which then governs canUpdateData and
	 * secondsFromLastUpdateData. A null data argument is ignored.
	 */
	public void saveFullApplicationData(FTFullApplicationData data, Boolean fromAssetsDatabase) {
		if (data != null) {
			this.gamesArray = data.gamesArray;
			this.classificationArray = data.classificationsArray;
			this.topScorersArray = data.topScorersArray;
			this.roundsArray = data.rounds;

			savePersistedGamesArray(data.gamesArray);
			savePersistedClassificationArray(data.classificationsArray);
			savePersistedTopScorersArray(data.topScorersArray);
			savePersistedRoundsArray(data.rounds);
			if (!fromAssetsDatabase) {
				setLastUpdatedDateNow();
			}
		}
		return;
	}
	
	private void savePersistedGamesArray(ArrayList<FTGame> games) {
		Gson gson = new Gson();
		String gamesString = gson.toJson(games);
		PreferenceUtils.putString(this.context, PERSISTED_GAMES_ARRAY, gamesString);
	}
	
	private void savePersistedClassificationArray(ArrayList<FTTeamClassification> classifications) {
		Gson gson = new Gson();
		String gamesString = gson.toJson(classifications);
		PreferenceUtils.putString(this.context, PERSISTED_CLASSIFICATIONS_ARRAY, gamesString);
	}
	
	private void savePersistedTopScorersArray(ArrayList<FTTopScorerData> topScorers) {
		Gson gson = new Gson();
		String topScorersString = gson.toJson(topScorers);
		PreferenceUtils.putString(this.context, PERSISTED_TOPSCORERS_ARRAY, topScorersString);
	}

	private void savePersistedRoundsArray(ArrayList<FTRound> roundsToSave) {
		Gson gson = new Gson();
		String roundsString = gson.toJson(roundsToSave);
		PreferenceUtils.putString(this.context, PERSISTED_ROUNDS_ARRAY, roundsString);
	}


	/**
	 * Reads the whole raw resource as UTF-8 and parses it. It stores the result only when stored
	 * games or classifications are missing, so bundled data never replaces downloaded data. If
	 * parsing returns null, saveFullApplicationData ignores it.
	 */
	public void retrieveAllDefaultDataFromLocalFile() {
		String DATABASE_FILENAME = DEFAULT_LOCAL_DATABASE;

		try {
			int resourceId = this.context.getResources().getIdentifier("raw/" + DATABASE_FILENAME, "raw", this.context.getPackageName());
			if (resourceId > 0) {
				InputStream inputStream = this.context.getResources().openRawResource(resourceId);
				Writer writer = new StringWriter();
				try {
					char[] buffer = new char[1024];
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
					inputStream.close();
					String[] entries = writer.toString().split("\n");
					if (entries != null && entries.length > 0) {
						FTFullApplicationData data = fullDataFromLocalCsvFileArray(entries);
						// Rounds are not checked here. Stored games and classifications with no
						// rounds therefore leave the bundled data unsaved.
						if (getPersistedGamesArray() == null || getPersistedGamesArray().size() == 0 
								|| (getPersistedClassificationsArray() == null || getPersistedClassificationsArray().size() == 0)) {
							saveFullApplicationData(data, Boolean.TRUE);
						}
					}
				} catch (Exception e) {
					inputStream.close();
					e.printStackTrace();
					Log.e("DataManager", "Unknown exception reading file db");
				}
			} else {
				Log.e("DataManager", "DB file not found!");
			}
		} catch (Exception ex) {
			Log.e("DataManager", "Unknown exception getting file identifier");
		}
	}

	/**
	 * Each line is year|championName|flagKey; the flag key may be missing. Any exception while
	 * reading or parsing ends with null instead of a partial list.
	 */
	public ArrayList<FTHistoryItem> historyArray() {
		String DATABASE_FILENAME = HISTORY_LOCAL_DATABASE;

		try {
			int resourceId = this.context.getResources().getIdentifier("raw/" + DATABASE_FILENAME, "raw", this.context.getPackageName());
			if (resourceId > 0) {
				InputStream inputStream = this.context.getResources().openRawResource(resourceId);
				Writer writer = new StringWriter();
				try {
					char[] buffer = new char[1024];
					Reader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
					int n;
					while ((n = reader.read(buffer)) != -1) {
						writer.write(buffer, 0, n);
					}
					inputStream.close();
					String[] entries = writer.toString().split("\n");
					if (entries != null && entries.length > 0) {
						ArrayList<FTHistoryItem> dataResult = new ArrayList<>();
						for (int i = 0; i < entries.length; i++) {
							// Tabs and \r are removed so files with CRLF endings parse. Lines with
							// fewer than two fields, such as a blank last line, are skipped. An
							// empty resource therefore yields an empty list, not null.
							String[] lineFields = entries[i].replace("\r", "").replace("\t", "").split(Pattern.quote("|"));
							if (lineFields.length >= 2) {
								String year = lineFields[0];
								String championName = lineFields[1];
								String flagKey = lineFields.length > 2 ? lineFields[2] : null;
								FTHistoryItem item = new FTHistoryItem();
								item.year = year;
								item.championName = championName;
								item.championFlagKey = flagKey;
								dataResult.add(item);
							}
						}
						return dataResult;
					}
				} catch (Exception e) {
					inputStream.close();
					e.printStackTrace();
					Log.e("DataManager", "Unknown exception reading file db");
				}
			} else {
				Log.e("DataManager", "DB file not found!");
			}
		} catch (Exception ex) {
			Log.e("DataManager", "Unknown exception getting file identifier");
		}
		return null;
	}

	/**
	 * Parses the pipe-separated lines of the data file. The first field selects the record: S is
	 * skipped, G is a game with at least 15 fields, C a classification row with at least 18, and A
	 * a top scorer with at least 7 (the eighth, its photo, may be missing: split drops an empty
	 * last field). Other identifiers and shorter lines are ignored. Any
	 * exception, such as a non-numeric score, discards the whole result and returns null, which
	 * saveFullApplicationData ignores.
	 */
	public FTFullApplicationData fullDataFromLocalCsvFileArray(String[] lines) {
		try {
			FTFullApplicationData dataResult = new FTFullApplicationData();
			dataResult.gamesArray = new ArrayList<>();
			dataResult.classificationsArray = new ArrayList<>();
			dataResult.topScorersArray = new ArrayList<>();
			HashMap<String, FTRound> mapRounds = new HashMap<String, FTRound>();

			if (lines != null && lines.length > 0) {
				for (int i = 0; i < lines.length; i++) {
					//for each line
					String currentRawLine = lines[i];
					// \r and tabs are dropped so CRLF files and stray tabs don't end up in the
					// last field or the identifier.
					String currentLine = currentRawLine.replace("\r", "").replace("\t", "");
					// Pattern.quote is needed because split takes a regex, where a bare "|" is an
					// empty alternation.
					String[] lineFields = currentLine.split(Pattern.quote("|"));
					// split drops trailing empty strings, so a line made only of pipes such as
					// "||" yields zero fields and falls to the log branch below.
					if (lineFields != null && lineFields.length >= 1) {
						String fieldIdentifier = lineFields[0];
						if (fieldIdentifier.equals(FTDataManager.FILE_IDENTIFIER_SETTINGS)) {
							//since we don't have settings info we just go to the next line
							continue;
						} else if ((fieldIdentifier.equals(FTDataManager.FILE_IDENTIFIER_GAMES)) && (lineFields.length >= 15)) {
							//parse game
							int round = Integer.parseInt(lineFields[1]);
							String innerRound = lineFields[2];
							String date = lineFields[3];
							int state = Integer.parseInt(lineFields[4]);
							String team1Key = lineFields[5];
							String team1Name = lineFields[6];
							int pointsTeam1 = Integer.parseInt(lineFields[7]);
							int penaltisTeam1 = Integer.parseInt(lineFields[8]);
							String team2Key = lineFields[9];
							String team2Name = lineFields[10];
							int pointsTeam2 = Integer.parseInt(lineFields[11]);
							int penaltisTeam2 = Integer.parseInt(lineFields[12]);
							String placeName = lineFields[13];
							String extraData = lineFields[14];

							FTGame game = new FTGame();
							FTTeam team1 = new FTTeam();
							team1.fillTeamByKey(this.context, team1Key, team1Name);
							FTTeam team2 = new FTTeam();
							team2.fillTeamByKey(this.context, team2Key, team2Name);
							game.team1Key = team1Key;
							game.team1 = team1;
							game.team1HtmlName = team1Name;
							game.team2Key = team2Key;
							game.team2 = team2;
							game.team2HtmlName = team2Name;
							game.placeName = placeName;
							game.date = date;
							game.pointsTeam1 = pointsTeam1;
							game.pointsTeam2 = pointsTeam2;
							game.penaltisTeam1 = penaltisTeam1;
							game.penaltisTeam2 = penaltisTeam2;
							game.round = round;
							game.innerRound = innerRound;
							game.state = state;
							game.extraData = extraData;
							dataResult.gamesArray.add(game);

							//build the round date interval from its games
							String roundKey = String.valueOf(round);
							// The first dated game of a round opens its interval from the start to
							// the end of that game's day. Later games widen it: games on the 10th
							// and 12th give start-of-10th to end-of-12th. An undated game of an
							// unseen round reaches the else branch with a null currentRound, but
							// the hasDate checks come first and short-circuit before it is used.
							if (!mapRounds.containsKey(roundKey) && game.hasDate()) {
								FTRound newRound = new FTRound();
								newRound.initialDate = game.hasDate()?DateHelper.getBoundaryOfDay(game.getDateAsDate(), Boolean.FALSE):null;
								newRound.endDate = game.hasDate()?DateHelper.getBoundaryOfDay(game.getDateAsDate(), Boolean.TRUE):null;
								newRound.number = round;
								mapRounds.put(roundKey, newRound);
							} else {
								FTRound currentRound = mapRounds.get(roundKey);
								// Compares the game's full timestamp with the day boundary already
								// stored, then widens to that day's start or end.
								if (game.hasDate() && game.getDateAsDate().compareTo(currentRound.initialDate) < 0) {
									currentRound.initialDate = DateHelper.getBoundaryOfDay(game.getDateAsDate(), Boolean.FALSE);
									currentRound.number = round;
									mapRounds.put(roundKey, currentRound);
								}
								if (game.hasDate() && game.getDateAsDate().compareTo(currentRound.endDate) > 0) {
									currentRound.endDate = DateHelper.getBoundaryOfDay(game.getDateAsDate(), Boolean.TRUE);
									currentRound.number = round;
									mapRounds.put(roundKey, currentRound);
								}
							}
						} else if ((fieldIdentifier.equals(FTDataManager.FILE_IDENTIFIER_CLASSIFICATION)) && (lineFields.length >= 18)) {
							//parse classification
							FTTeamClassification newTeamClassification = new FTTeamClassification();
							int position = Integer.parseInt(lineFields[1]);
							String teamGroup = lineFields[2];
							String teamKey = lineFields[3];
							String teamHtmlName = lineFields[4];
							int pontos = Integer.parseInt(lineFields[5]);
							int jogos = Integer.parseInt(lineFields[6]);
							int vitorias = Integer.parseInt(lineFields[7]);
							int empates = Integer.parseInt(lineFields[8]);
							int derrotas = Integer.parseInt(lineFields[9]);
							int golsPro = Integer.parseInt(lineFields[10]);
							int golsContra = Integer.parseInt(lineFields[11]);
							int saldoGols = Integer.parseInt(lineFields[12]);
							String porcentagem = lineFields[13];
							String positionsChanged = lineFields[14];
							String statusColor = lineFields[15];
							String classificationTeamColor = lineFields[16];
							String extraData = lineFields[17];

							newTeamClassification.position = position;
							newTeamClassification.group = teamGroup;
							newTeamClassification.teamKey = teamKey;
							newTeamClassification.name = teamHtmlName;
							// Field 4 fills both name and teamHtmlName.
							newTeamClassification.teamHtmlName = teamHtmlName;
							newTeamClassification.pontos = pontos;
							newTeamClassification.jogos = jogos;
							newTeamClassification.vitorias = vitorias;
							newTeamClassification.empates = empates;
							newTeamClassification.derrotas = derrotas;
							newTeamClassification.golsPro= golsPro;
							newTeamClassification.golsContra = golsContra;
							newTeamClassification.saldoGols = saldoGols;
							newTeamClassification.porcentagem = porcentagem;
							newTeamClassification.positionsChanged = positionsChanged;
							newTeamClassification.statusColor = statusColor;
							newTeamClassification.classificationTeamColor = classificationTeamColor;
							newTeamClassification.extraData = extraData;
							dataResult.classificationsArray.add(newTeamClassification);
						} else if ((fieldIdentifier.equals(FTDataManager.FILE_IDENTIFIER_ARTILLERY)) && (lineFields.length >= 7)) {
							//parse top scorer
							FTTopScorerData newTopScorerData = new FTTopScorerData();
							newTopScorerData.position = lineFields[1];
							newTopScorerData.numberOfGoals = Integer.parseInt(lineFields[2]);
							newTopScorerData.name = lineFields[3];
							newTopScorerData.teamKey = lineFields[4];
							newTopScorerData.teamNameFromHtml = lineFields[5];
							// The team object is built only for a non-empty key, so scorers
							// without a team keep team null.
							if (!newTopScorerData.teamKey.isEmpty()) {
								FTTeam team = new FTTeam();
								team.fillTeamByKey(this.context, newTopScorerData.teamKey, newTopScorerData.teamNameFromHtml);
								newTopScorerData.team = team;
							} 
							newTopScorerData.playerType = lineFields[6];
							newTopScorerData.photo = lineFields.length > 7 ? lineFields[7] : null;
							dataResult.topScorersArray.add(newTopScorerData);
						}
					} else {
						Log.e("ParserException", "Current line '" + currentRawLine + "' has no identifier - index:" + i);
					}
				}
			}

			ArrayList<FTRound> arrayRoundsToReturn = new ArrayList<FTRound>(); 
					
			// Round order here follows HashMap iteration and is unspecified; getCurrentRoundByDate
			// sorts before use.
			for (Map.Entry<String, FTRound> entry : mapRounds.entrySet()) {
			    FTRound value = entry.getValue();
			    arrayRoundsToReturn.add(value);
			}
			dataResult.rounds = arrayRoundsToReturn;
			
			return dataResult;
		} catch (Exception ex) {
			Log.e("asdf", "ad");
			return null;
		}
	}


	//Latest matches
	public HashMap<String, ArrayList<MatchResultType>> getLatestMatchesResult(String homeTeamKey, String awayTeamKey) {
		int latestMatchesCount = 5;
		ArrayList<FTGame> games = gamesArray();
		
		ArrayList<MatchResultType> homeTeamLastResults = new ArrayList<MatchResultType>();
		ArrayList<MatchResultType> awayTeamLastResults = new ArrayList<MatchResultType>();
 		
		int i = games.size()-1;
		while (true) {
			if (i < 0) break;
			FTGame currentGame = games.get(i);
			if (currentGame != null) {
				if (currentGame.pointsTeam1 >= 0 && currentGame.pointsTeam2 >= 0) {
					if (homeTeamLastResults.size() < latestMatchesCount && ((currentGame.team1Key.equals(homeTeamKey)) || 
							(currentGame.team2Key.equals(homeTeamKey)))) {
						MatchResultType currentHomeTeamResult = getResultByGame(currentGame, homeTeamKey);
						homeTeamLastResults.add(currentHomeTeamResult);
					}
					if (awayTeamLastResults.size() < latestMatchesCount && ((currentGame.team1Key.equals(awayTeamKey)) || 
							(currentGame.team2Key.equals(awayTeamKey)))) {
						MatchResultType currentAwayTeamResult = getResultByGame(currentGame, awayTeamKey);
						awayTeamLastResults.add(currentAwayTeamResult);
					}
					if (homeTeamLastResults.size() == latestMatchesCount && awayTeamLastResults.size() == latestMatchesCount) {
						break;
					}
				}
			}
			i--;
		}

		Collections.reverse(homeTeamLastResults);
		Collections.reverse(awayTeamLastResults);
		
		HashMap<String, ArrayList<MatchResultType>> results = new HashMap<String, ArrayList<MatchResultType>>();
		results.put(homeTeamKey, homeTeamLastResults);
		results.put(awayTeamKey, awayTeamLastResults);
		
		return results;		
	}

	/**
	 * Judges the score from teamKey's side. Example: 2–1 gives Won for team1 and Lost for team2,
	 * and equal scores give Tied. A null game or key, or a team not in the game, gives Unknown.
	 */
	private MatchResultType getResultByGame(FTGame game, String teamKey) {
		if (teamKey == null || teamKey.isEmpty() || game == null) {
			return MatchResultType.MatchResultUnknown;
		}
		if (game.team1Key.equals(teamKey) || game.team2Key.equals(teamKey)) {
			if (game.team1Key.equals(teamKey)) {
				return game.pointsTeam1 == game.pointsTeam2 ? MatchResultType.MatchResultTied : (game.pointsTeam1 > game.pointsTeam2 ? MatchResultType.MatchResultWon : MatchResultType.MatchResultLost);
			} else if (game.team2Key.equals(teamKey)) {
				return game.pointsTeam1 == game.pointsTeam2 ? MatchResultType.MatchResultTied : (game.pointsTeam1 > game.pointsTeam2 ? MatchResultType.MatchResultLost : MatchResultType.MatchResultWon);
			} else {
				return MatchResultType.MatchResultUnknown;
			}
		} else {
			return MatchResultType.MatchResultUnknown;
		}
	}


    /**
     * A generic team or an empty key gets the shared placeholder image. Otherwise the key is used
     * directly as the file name, so "ABC" gives the prefix plus "ABC.png?random=1".
     */
    public static String getTeamLogoUrlFromTeamKey(String teamKey, Boolean isGenericTeam) {
        String logoUrl;
        if (isGenericTeam) {
            logoUrl = AMAZON_RESOURCES_PREFIX + "genericteam.png";
        } else {
            if (teamKey == null || teamKey.isEmpty()) {
                logoUrl = AMAZON_RESOURCES_PREFIX + "genericteam.png";
            } else {
                logoUrl = AMAZON_RESOURCES_PREFIX + teamKey + ".png?random=1";
            }
        }
        return logoUrl;
    }

}
