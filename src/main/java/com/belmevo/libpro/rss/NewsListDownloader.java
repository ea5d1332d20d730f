package com.belmevo.libpro.rss;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belmevo.libpro.data.FTDataManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import network.HttpFetcher;

/**
 * Downloads the gzipped JSON array of news, from the primary bucket and then from the secondary
 * one when the primary gives nothing. The listener hears taskStarted before the download and
 * taskFinished after it, both on the main thread; a failed download finishes with an empty list.
 */
public class NewsListDownloader extends AsyncTask<Void, Void, ArrayList<NewsListItemDTO>> {

    private NewsDownloaderAsyncTaskListener listener;
    private Context context;

    public NewsListDownloader(NewsDownloaderAsyncTaskListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (listener != null) {
            listener.taskStarted();
        }
    }

    @Override
    protected ArrayList<NewsListItemDTO> doInBackground(Void... params) {
        ArrayList<NewsListItemDTO> news = getNewsFromUrl(FTDataManager.getS3NewsUrl(Boolean.TRUE));
        if (news != null && news.size() > 0) {
            return news;
        }
        return getNewsFromUrl(FTDataManager.getS3NewsUrl(Boolean.FALSE));
    }

    @Override
    protected void onPostExecute(ArrayList<NewsListItemDTO> news) {
        super.onPostExecute(news);
        if (news == null) {
            news = new ArrayList<NewsListItemDTO>();
        }
        if (listener != null) {
            listener.taskFinished(news);
        }
    }

    /**
     * Returns null on an empty response, a payload that is not gzip, or JSON that is not an array
     * of news.
     */
    private ArrayList<NewsListItemDTO> getNewsFromUrl(String url) {
        HttpFetcher.HttpResponse response = HttpFetcher.fetch(context, url);
        if (response != null && response.byteArrayResponse != null && response.byteArrayResponse.length > 0) {
            try {
                String jsonString = FTDataManager.decompressGzipUtf8(response.byteArrayResponse);
                if (jsonString != null && !jsonString.isEmpty()) {
                    return new Gson().fromJson(jsonString, new TypeToken<ArrayList<NewsListItemDTO>>(){}.getType());
                }
            } catch (IOException e) {
                Log.e("NewsListDownloader", "News payload is not gzip: " + e.getMessage());
            } catch (JsonSyntaxException e) {
                Log.e("NewsListDownloader", "News JSON is invalid: " + e.getMessage());
            }
        }
        return null;
    }
}
