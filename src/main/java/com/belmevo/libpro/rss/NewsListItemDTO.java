package com.belmevo.libpro.rss;

import android.text.Html;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One news item of the news JSON file. Field names are the JSON keys; keys that are missing
 * leave their fields null.
 */
public class NewsListItemDTO {

    public String title;
    public String link;
    public String description;
    public String imageUrl;
    public String providerName;
    /** RFC 822 style text with English day and month names, e.g. "Wed, 14 May 2025 21:30:00 -0300". */
    public String date;

    /**
     * Returns null when there is no date or it can't be parsed.
     */
    public Date dateAsDate() {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * The description as plain text. Html.fromHtml drops markup, newlines are removed and
     * U+FFFC (left where an image was) becomes a space before trimming. A null or empty
     * description is returned as it is.
     */
    public String cleanDescription() {
        if (description == null || description.isEmpty()) {
            return description;
        }
        String desc = Html.fromHtml(description).toString().replace("\n", "");
        desc = desc.replace('\uFFFC', ' ');
        return desc.trim();
    }
}
