/*
 * Fetches, parses and caches detailed data for one match, identified by round and two team keys:
 * line-ups, goals, cards and substitutions. updateFullGame starts a background task. If the last
 * save is under 15 seconds old and content is stored, the task returns the stored copy. Otherwise
 * it downloads gzip data from a first URL, then a fallback URL, parses the pipe-delimited rows
 * into an FTFullGameV2, and saves it as JSON with a timestamp in shared preferences. The callback
 * receives the result on the main thread, or the stored copy when nothing new came back. One
 * shared instance keeps the Context from the first getInstance call.
 */
package com.belmevo.libpro.data.fullgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.data.fullgame.v2.FTCardV2;
import com.belmevo.libpro.data.fullgame.v2.FTFullGameV2;
import com.belmevo.libpro.data.fullgame.v2.FTGoalV2;
import com.belmevo.libpro.data.fullgame.v2.FTPlayerV2;
import com.belmevo.libpro.data.fullgame.v2.FTSubstitutionV2;
import com.belmevo.libpro.utils.PreferenceUtils;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import network.HttpFetcher;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class FTFullGameManager {
    /**
     * Throttle window: a save younger than this many seconds makes doInBackground serve the stored
     * copy instead of fetching.
     */
    private static final int MIN_SECONDS_TO_REFRESH_FULL_DATA = 15;
    /**
     * Passed straight to Thread.sleep, which reads milliseconds, so the cached path pauses for one
     * second before returning.
     */
    private static final long SECONDS_TO_RETURN_CACHED_FULL_DATA = 1000;
    /**
     * Content and timestamp live under two keys that share the same prefix and differ only by this
     * ending.
     */
    private static final String FULL_DATA_LAST_UPDATED_DATE_SUFIX = "_LASTUPDATED";
    private static final String FULL_DATA_CONTENT_SUFIX = "_CONTENT_V2";

    /**
     * Every preference read and write below goes through this context, not the one passed to
     * updateFullGame.
     */
    private Context context;

    private static FTFullGameManager _instance;


    public interface BackgroundFullGameRetrieveCallback {
        public void finishedRetrievingGame(FTFullGameV2 fullGame, Boolean fromServer);
    }


    /**
     * The instance is created on the first call only; later calls ignore their context argument.
     */
    public static FTFullGameManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new FTFullGameManager(context);
        }
        return _instance;
    }

    private FTFullGameManager(Context context) {
        this.context = context;
    }

    /**
     * Keys are built as "A_" + round + "_" + team1Key + "_" + team2Key + suffix, so round 3 with
     * keys X and Y reads "A_3_X_Y_LASTUPDATED". canUpdateData treats a null result as never saved.
     */
    private Date getLastUpdatedDate(int round, String team1Key, String team2Key) {
        String competitionSeason = "A";
        String preferenceKey = competitionSeason + "_" + round + "_" + team1Key + "_" + team2Key + FULL_DATA_LAST_UPDATED_DATE_SUFIX;
        return PreferenceUtils.getDate(this.context, preferenceKey);
    }

    /**
     * Only checks that the content key is present; a stored empty string still counts here,
     * although getPersistedFullGame turns it into null.
     */
    private Boolean persistedFullGameExists(int round, String team1Key, String team2Key) {
        boolean exists = false;
        String competitionSeason = "A";
        String preferenceKey = competitionSeason + "_" + round + "_" + team1Key + "_" + team2Key + FULL_DATA_CONTENT_SUFIX;

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        if (sharedPref.contains(preferenceKey)) {
            exists = true;
        }
        return Boolean.valueOf(exists);
    }

    /**
     * Serialises the parsed game with Gson, stores it, then stamps the time. The stamp is written
     * only here, so a failed download never starts the throttle window.
     */
    private void savePersistedFullGame(int round, String team1Key, String team2Key, FTFullGameV2 fullGame2) {
        String competitionSeason = "A";

        String preferenceKey = competitionSeason + "_" + round + "_" + team1Key + "_" + team2Key + FULL_DATA_CONTENT_SUFIX;

        String jsonResult = (new Gson()).toJson(fullGame2);

        PreferenceUtils.putString(this.context, preferenceKey, jsonResult);
        this.setLastUpdatedDateNow(round, team1Key, team2Key);
    }

    private void setLastUpdatedDateNow(int round, String team1Key, String team2Key) {
        String competitionSeason = "A";
        String preferenceKey = competitionSeason + "_" + round + "_" + team1Key + "_" + team2Key + FULL_DATA_LAST_UPDATED_DATE_SUFIX;
        PreferenceUtils.putDate(this.context, preferenceKey, new Date());
    }

    /**
     * True when no timestamp exists or at least 15 seconds have passed: a save 10 seconds ago
     * gives 10 < 15, so false, while one 20 seconds ago gives true.
     */
    private Boolean canUpdateData(int round, String team1Key, String team2Key) {
        Boolean can = Boolean.TRUE;

        Date lastUpdatedDate = this.getLastUpdatedDate(round, team1Key, team2Key);

        if (lastUpdatedDate != null) {
            // Milliseconds are truncated to whole seconds, so 14,999 ms counts as 14 seconds and
            // still blocks a refresh.
            long timeDiff = (new Date()).getTime() - lastUpdatedDate.getTime();
            long secondsElapsed = TimeUnit.MILLISECONDS.toSeconds(timeDiff);
            if (secondsElapsed >= FTFullGameManager.MIN_SECONDS_TO_REFRESH_FULL_DATA) {
                can = true;
            } else {
                can = false;
            }
        }
        return can;
    }

    /**
     * Reads back the JSON written by savePersistedFullGame; returns null when the key is missing
     * or holds an empty string.
     */
    public FTFullGameV2 getPersistedFullGame(int round, String team1Key, String team2Key) {
        FTFullGameV2 gameDetails = null;
        String competitionSeason = "A";
        String preferenceKey = competitionSeason + "_" + round + "_" + team1Key + "_" + team2Key + FULL_DATA_CONTENT_SUFIX;

        String storedContent = PreferenceUtils.getPreferences(this.context).getString(preferenceKey, null);

        if (storedContent != null && !storedContent.isEmpty()) {
            Gson gson = new Gson();
            gameDetails = gson.fromJson(storedContent, FTFullGameV2.class);
        }

        return gameDetails;
    }


    // PARSES FULL GAME FROM SERVER STRING
    private FTFullGameV2 fullGameV2FromServerStr(int round, String team1Key, String team2Key, String serverStr) {
        // Lists start empty, so a blank or header-only response still yields a usable game; only
        // an exception during parsing yields null.
        FTFullGameV2 fullGame = new FTFullGameV2();
        fullGame.round = round;
        fullGame.team1Key = team1Key;
        fullGame.team2Key = team2Key;
        fullGame.players = new ArrayList<FTPlayerV2>();
        fullGame.goals = new ArrayList<FTGoalV2>();
        fullGame.cards = new ArrayList<FTCardV2>();
        fullGame.substitutions = new ArrayList<FTSubstitutionV2>();

        if (serverStr == null || serverStr.isEmpty()) {
            return fullGame;
        }

        try {

            // Input is line-oriented: row 0 is a header, and each later row is one person or event
            // with fields separated by '|'.
            String[] rowData = serverStr.split("\n");
            if (rowData == null || rowData.length <= 0) {
                return fullGame;
            }

            for (int i=0; i < rowData.length; i++) {
                String data = rowData[i];
                // Carriage returns and tabs are stripped from anywhere in the row, so CRLF line
                // endings and tab padding don't leak into field values.
                data = data.replace("\r", "").replace("\t", "");
                // Pattern.quote is needed because a bare "|" is regex alternation and would split
                // between every character. String.split also drops trailing empty fields, so
                // "1|PLAYER|Name|0|R|" yields five parts and fails the PLAYER length check.
                String[] rowParams = data.split(Pattern.quote("|"));

                // Header fields 0 and 1 are ignored; fields 2 to 6 fill the formations,
                // bestMomentsUrl, transmission and referee, each only if the row is long enough.
                if (i == 0) {
                    if (rowParams.length > 2) { fullGame.team1Formation = rowParams[2]; }
                    if (rowParams.length > 3) { fullGame.team2Formation = rowParams[3]; }
                    if (rowParams.length > 4) { fullGame.bestMomentsUrl = rowParams[4]; }
                    if (rowParams.length > 5) { fullGame.transmission = rowParams[5]; }
                    if (rowParams.length > 6) { fullGame.referee = rowParams[6]; }
                } else {
                    // Rows with fewer than two fields, including blank lines, have no team and
                    // type and are skipped.
                    if (rowParams.length <= 1) {
                        continue;
                    }

                    String teamNumStr = rowParams[0];
                    String type = rowParams[1];
                    String teamKey = "";

                    // Team numbers other than "1" or "2" leave teamKey as an empty string, and the
                    // row is still parsed.
                    if (teamNumStr.equals("1")) {
                        teamKey = team1Key;
                    } else if (teamNumStr.equals("2")) {
                        teamKey = team2Key;
                    }

                    if (type != null && type.equals("PLAYER") && rowParams.length >= 6) {
                        FTPlayerV2 player = new FTPlayerV2();
                        player.teamKey = teamKey;
                        player.name = rowParams[2];
                        // Integer.parseInt throws on a non-numeric field; the catch below then
                        // discards the whole game, not just this row.
                        int playerTypeInt = Integer.parseInt(rowParams[3]);
                        player.playerType = playerTypeInt;
                        player.role = rowParams[4];
                        player.extra = rowParams[5];

                        // Players with an empty name or the placeholder "-" are dropped, while
                        // goals and cards are added without such a check.
                        if (player.name != null && !player.name.isEmpty() && !player.name.equals("-")) {
                            fullGame.players.add(player);
                        }

                    } else if (type != null && type.equals("GOAL") && rowParams.length >= 6) {
                        FTGoalV2 goal = new FTGoalV2();
                        goal.teamKey = teamKey;
                        int goalTypeInt = Integer.parseInt(rowParams[2]);
                        goal.goalType = goalTypeInt;
                        goal.playerName = rowParams[3];
                        goal.playerRole = rowParams[4];
                        goal.goalTime = rowParams[5];

                        fullGame.goals.add(goal);

                    } else if (type != null && type.equals("CARD") && rowParams.length >= 6) {
                        FTCardV2 card = new FTCardV2();
                        card.teamKey = teamKey;
                        int cardTypeInt = Integer.parseInt(rowParams[2]);
                        card.cardType = cardTypeInt;
                        card.playerName = rowParams[3];
                        card.playerRole = rowParams[4];
                        card.cardTime = rowParams[5];

                        fullGame.cards.add(card);

                    } else if (type != null && type.equals("SUBS") && rowParams.length >= 5) {
                        FTSubstitutionV2 sub = new FTSubstitutionV2();
                        sub.teamKey = teamKey;
                        sub.playerOut = rowParams[2];
                        sub.playerIn = rowParams[3];
                        sub.substitutionTime = rowParams[4];
                        fullGame.substitutions.add(sub);
                    }
                }

            }
        } catch (Exception e) {
            // A null result makes getFullGameFromUrl skip saving, so a partly parsed game is never
            // persisted.
            fullGame = null;
        }

        return fullGame;
    }



    /**
     * Returns at once; the result arrives later through the callback on the main thread. The
     * context given here is used for the HTTP fetch only.
     */
    public void updateFullGame(Context context, final int round, final String team1Key, final String team2Key, BackgroundFullGameRetrieveCallback callback) {
        new UpdateFullGameDataAsyncTask(context, round, team1Key, team2Key, callback).execute();
    }

    /**
     * Inner class, so it reaches the manager's parsing and storage methods through
     * FTFullGameManager.this.
     */
    public class UpdateFullGameDataAsyncTask extends AsyncTask<Void, Void, FTFullGameV2> {
        BackgroundFullGameRetrieveCallback updateCallback;
        Context context;
        int round;
        String team1Key;
        String team2Key;
        /**
         * Set only on the throttled path in doInBackground, and read in onPostExecute to report
         * fromServer as false.
         */
        Boolean fromCache = false;

        UpdateFullGameDataAsyncTask(Context context, int round, String team1Key, String team2Key, BackgroundFullGameRetrieveCallback updateCallback) {
            this.updateCallback = updateCallback;
            this.context = context;
            this.team1Key = team1Key;
            this.team2Key = team2Key;
            this.round = round;
        }

        /**
         * Fetches, gunzips as UTF-8, parses and persists. Returns null on an empty response, empty
         * text, a failed parse or an IOException; only a successful parse is saved.
         */
        private FTFullGameV2 getFullGameFromUrl(String s3Url) {
            HttpFetcher.HttpResponse resp = HttpFetcher.fetch(this.context, s3Url);
            if (resp != null && resp.byteArrayResponse != null && resp.byteArrayResponse.length > 0) {
                byte[] fullGameRawData = resp.byteArrayResponse;
                try {
                    String serverString = FTDataManager.decompressGzipUtf8(fullGameRawData);
                    if (serverString != null && !serverString.isEmpty()) {
                        FTFullGameV2 newFullGame = FTFullGameManager.this.fullGameV2FromServerStr(round, team1Key, team2Key, serverString);

                        if (newFullGame != null) {
                            FTFullGameManager.this.savePersistedFullGame(round, team1Key, team2Key, newFullGame);
                            return newFullGame;
                        }
                        return null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    String errorMessage = e.getMessage();
                    if (errorMessage == null || errorMessage.isEmpty()) {
                        errorMessage = "NO_MESSAGE";
                    }
                    // Decompression IOExceptions are sent as an analytics event labelled with the
                    // message, or NO_MESSAGE when it has none; the event is skipped if no tracker
                    // is set.
                    Tracker tracker = LibProApplication.tracker;
                    if (tracker != null) {
                        tracker.send((new HitBuilders.EventBuilder()).setCategory("CUSTOM_EXCEPTION").setAction("GZIP_EXCEPTION_IN_FULL_DATA").setLabel(errorMessage).build());
                    }
                }

            }
            return null;
        }

        @Override
        protected FTFullGameV2 doInBackground(Void... params) {

            // The stored copy is served only when the throttle is active and content exists; a
            // fresh timestamp with no stored content still falls through to a download.
            if (!FTFullGameManager.this.canUpdateData(round, team1Key, team2Key) && FTFullGameManager.this.persistedFullGameExists(round, team1Key, team2Key)) {
                fromCache = true;

                try {
                    // The return in finally runs even if the sleep is interrupted, so this path
                    // still returns the stored copy.
                    try { Thread.sleep(SECONDS_TO_RETURN_CACHED_FULL_DATA); } catch (InterruptedException e) { e.printStackTrace(); }
                } finally { return FTFullGameManager.this.getPersistedFullGame(round, team1Key, team2Key); }
            }

            // The URL built with TRUE is tried first, and the one built with FALSE only if the
            // first yields nothing; FTDataManager decides what the flag selects.
            FTFullGameV2 newFullGame = getFullGameFromUrl(FTDataManager.getS3FullGameDataUrl(Boolean.TRUE, round, team1Key, team2Key));

            if (newFullGame == null) {
                newFullGame = getFullGameFromUrl(FTDataManager.getS3FullGameDataUrl(Boolean.FALSE, round, team1Key, team2Key));
            }

            return newFullGame;
        }

        @Override
        protected void onPostExecute(FTFullGameV2 result) {
            // A non-null result is passed with fromServer set to the opposite of fromCache, so a
            // download reports true and the throttled path reports false.
            super.onPostExecute(result);
            if (this.updateCallback != null) {
                // On a null result, or one served from the cache, the persisted copy is reported
                // with fromServer FALSE. That copy may itself be null if nothing was ever saved.
                if (result != null) {
                    this.updateCallback.finishedRetrievingGame(result, !fromCache);
                    Log.e("FTFullGameManager", "UpdateDataCallback success!!!!");
                } else {
                    Log.e("FTFullGameManager", "Returning cached data");
                    FTFullGameV2 fullGame = FTFullGameManager.this.getPersistedFullGame(round, team1Key, team2Key);
                    this.updateCallback.finishedRetrievingGame(fullGame, Boolean.FALSE);
                }
            } else {
                Log.e("FTFullGameManager", "UpdateDataCallback was null!!!!");
            }
        }
    }

}
