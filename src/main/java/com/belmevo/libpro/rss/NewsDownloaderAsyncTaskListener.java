package com.belmevo.libpro.rss;

import java.util.ArrayList;

public interface NewsDownloaderAsyncTaskListener {
    void taskStarted();

    /**
     * Called on the main thread with the downloaded news, or an empty list when the download failed.
     */
    void taskFinished(ArrayList<NewsListItemDTO> data);
}
