/*
 * Fetches a game's narration off the main thread and hands it back through a callback. getInstance
 * lazily creates one shared manager, and updateNarration starts an UpdateNarrationAsyncTask that
 * gets a URL from FTDataManager.getS3NarrationUrl, downloads it with HttpFetcher, decompresses the
 * bytes with FTDataManager.decompressGzipUtf8 and parses the text with Gson into an
 * FTNarrationResponseDTO. If that yields nothing, a second URL built with the flag false is tried.
 * Gzip and JSON errors go as events to LibProApplication.tracker when it is set, and onPostExecute
 * passes the result with a success flag to the callback.
 */
package com.belmevo.libpro.data.narration;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.data.FTDataManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import network.HttpFetcher;

import java.io.IOException;

public class FTNarrationManager {

    private static final String FULL_NARRATION_LAST_UPDATED_DATE_SUFIX = "_NARRATION_LASTUPDATED";
    private static final int NARRATION_MIN_SECONDS_TO_REFRESH = 30;
    /**
     * Holds the Context from the first getInstance call; tasks started by updateNarration use the
     * Context passed to that call instead.
     */
    private Context context;
    private static FTNarrationManager _instance;

    private FTNarrationManager(Context c) {
        this.context = c;
    }

    // get instance is static and only needs the context, so it can be called from anywhere
    public static FTNarrationManager getInstance(Context context) {
        // The first call creates the manager; every later call returns that same object and
        // ignores its context argument.
        if (_instance == null) {
            _instance = new FTNarrationManager(context);
        }
        return _instance;
    }


    /**
     * An inner, non-static class, so each task keeps a reference to its enclosing manager; one
     * task serves one fetch for one round and pair of team keys.
     */
    public class UpdateNarrationAsyncTask extends AsyncTask<Void, Void, FTNarrationResponseDTO> {

        BackgroundNarrationRetrieveCallback updateCallback;
        Context context;
        String team1Key;
        String team2Key;
        int round;



        /**
         * Returns null when the HTTP response or its body is null or empty, when decompression
         * gives null or an empty string, or when a gzip or JSON error is caught; any of these
         * sends doInBackground to its second URL.
         */
        private FTNarrationResponseDTO getNarrationResponseFromUrl(String stringUrl) {

            FTNarrationResponseDTO result = null;

            HttpFetcher.HttpResponse httpResponse = HttpFetcher.fetch(context, stringUrl);

            if (httpResponse != null && httpResponse.byteArrayResponse != null &&
                    httpResponse.byteArrayResponse.length > 0) {

                try {

                    // decompressGzipUtf8 declares IOException, and any such failure lands in the
                    // first catch below.
                    String jsonString = FTDataManager.decompressGzipUtf8(httpResponse.byteArrayResponse);

                    if (jsonString != null && !jsonString.isEmpty()) {

                        Gson gson = new Gson();
                        result = gson.fromJson(jsonString, FTNarrationResponseDTO.class);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                    String errorMessage = e.getMessage();
                    // The event label falls back to "NO_MESSAGE" when the exception message is
                    // null or empty.
                    String label = "NO_MESSAGE";
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        label = errorMessage;
                    }

                    // With no tracker set, the event is skipped and only the stack trace is
                    // printed.
                    Tracker tracker = LibProApplication.tracker;
                    if (tracker != null) {

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("CUSTOM_EXCEPTION")
                                .setAction("GZIP_EXCEPTION")
                                .setLabel(label)
                                .build());

                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();

                    String errorMessage = e.getMessage();
                    String label = "NO_MESSAGE";
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        label = errorMessage;
                    }

                    Tracker tracker = LibProApplication.tracker;
                    if (tracker != null) {

                        tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("CUSTOM_EXCEPTION")
                                .setAction("NARRATION_JSON_EXCEPTION")
                                .setLabel(label)
                                .build());
                    }
                }
            }

            return result;
        }


        /**
         * Package-private, so outside code starts a task through updateNarration.
         */
        UpdateNarrationAsyncTask(Context c, int round ,String t1,  String t2 ,BackgroundNarrationRetrieveCallback onUpdateCallback) {
            this.updateCallback = onUpdateCallback;
            this.context = c;
            this.team1Key = t1;
            this.team2Key = t2;
            this.round = round;
        }


        @Override
        protected FTNarrationResponseDTO doInBackground(Void... voids) {


            FTNarrationResponseDTO response = null;

            // The URL built with true is fetched first; both fetches run one after another on this
            // worker thread, so their times add up when the first yields nothing.
            String narrationOnlyGameUrl = FTDataManager.getS3NarrationUrl(true, this.round, this.team1Key, this.team2Key);
            response = getNarrationResponseFromUrl(narrationOnlyGameUrl);

            // fall back to the other narration URL when the first one gives nothing
            if (response == null) {
                String narrationGameUrl = FTDataManager.getS3NarrationUrl(false, this.round, this.team1Key, this.team2Key);
                response = getNarrationResponseFromUrl(narrationGameUrl);
            }

            return response;
        }


        /**
         * Runs on the main thread after doInBackground; success is true exactly when the result is
         * non-null, and a null callback leaves only a log line.
         */
        @Override
        protected void onPostExecute(FTNarrationResponseDTO result) {
            super.onPostExecute(result);
            if (updateCallback != null) {
                if (result != null) {
                    updateCallback.finishedRetrievingNarration(result,true);
                    Log.e("FTNarrationManager", "UpdateDataCallback success!!!!");

                } else {
                        Log.e("FTNarrationManager", "Result is null");
                    updateCallback.finishedRetrievingNarration(result,false);
                }

            } else {
                Log.e("FTNarrationManager", "UpdateDataCallback was null!!!!");
            }
        }
    }


    /**
     * Each call creates a new task; execute() queues it on AsyncTask's default serial executor, so
     * overlapping requests run one after another. The task receives c, not the manager's stored
     * context.
     */
    public void updateNarration(Context c, int round ,String t1,  String t2 ,BackgroundNarrationRetrieveCallback onUpdateCallback) {
        new FTNarrationManager.UpdateNarrationAsyncTask(c,round,t1,t2,onUpdateCallback).execute();
    }


    /**
     * Called on the main thread; response is null exactly when success is false.
     */
    public interface BackgroundNarrationRetrieveCallback {
        void finishedRetrievingNarration(FTNarrationResponseDTO response,Boolean success);
    }
}
