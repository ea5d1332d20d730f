/*
 * Turns items of two RSS item types into one record holding a title, date, link, plain-text
 * description and optional icon URL. Each converter copies the fields, replaces a null date with
 * the current time, pulls an image address out of HTML, then strips markup and newlines from the
 * description. convertRssItemToRssData takes the image from the description, and
 * convertTorcedoresRssItemToRssData takes it from the content. setPubDate(String) parses
 * English-style feed dates and keeps the old value on failure.
 */
package com.belmevo.libpro.data;

import android.text.Html;

import com.belmevo.libpro.rss.RssItem;
import com.belmevo.libpro.rss2.RSSItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RssData {
	
	private String title;
	private Date pubDate;
	private String link;
	private String description;
	private String content;
	/**
	 * Stays null unless a converter finds an image address.
	 */
	private String iconUrl;
	
	/**
	 * A missing pubDate becomes the conversion time. A null description gives no icon.
	 */
	public static RssData convertRssItemToRssData(RssItem rssItem) {
		RssData rssData = new RssData();

		rssData.setTitle(rssItem.getTitle());
		rssData.setPubDate(rssItem.getPubDate());
		rssData.setLink(rssItem.getLink());
		if (rssData.getPubDate() == null) {
			rssData.setPubDate(new Date());
		}

		rssData.setDescription(rssItem.getDescription());
		// The icon is the text after the first "tbn:" up to the next double quote, appended to a
		// fixed image query prefix. For example, a description holding tbn:ABC"> gives the prefix
		// plus ABC.
		if (rssItem.getDescription() != null && rssItem.getDescription().contains("src=") && rssItem.getDescription().contains("tbn:")) {
			String[] split = rssItem.getDescription().split("tbn:");
			// split drops trailing empty strings, so a description that ends right after "tbn:"
			// yields one part, and this test avoids reading index 1.
			if (split.length > 1) {
				String[] split2 = split[1].split("\"");
				// A remainder made only of quote characters splits into an empty array, which
				// leaves no icon.
				if (split2.length > 0) {
					String pictureUrl = "https://encrypted-tbn1.gstatic.com/images?q=tbn:" + split2[0];
					rssData.setIconUrl(pictureUrl);
				}
			}
		}
		if (rssData.description != null) {
			if (!rssData.description.isEmpty()) {
				String string = rssData.description;
				// Html.fromHtml drops markup, and newlines are then removed. U+FFFC is the character
				// which fromHtml leaves where an image was. It is turned into a space before
				// trimming.
				String desc = Html.fromHtml(string).toString().replace("\n", "");
				desc = desc.replace('\uFFFC', ' ');
				rssData.setDescription(desc.trim());
			}
		}

		return rssData;
	}
	
	public static RssData convertTorcedoresRssItemToRssData(RSSItem torcedoresRssItem) {
		RssData rssData = new RssData();

		rssData.setTitle(torcedoresRssItem.getTitle());
		rssData.setPubDate(torcedoresRssItem.getPubDate());
		// The toString call here and the content reads below mean that a null link or null content
		// throws.
		rssData.setLink(torcedoresRssItem.getLink().toString());
		if (rssData.getPubDate() == null) {
			rssData.setPubDate(new Date());
		}

		rssData.setDescription(torcedoresRssItem.getDescription());
		// The extension test covers the whole content, not just the image tag, so a .png anywhere
		// lets extraction run.
		if (torcedoresRssItem.getContent().contains("<image>") && (torcedoresRssItem.getContent().contains(".jpg") || torcedoresRssItem.getContent().contains(".png") || torcedoresRssItem.getContent().contains(".jpeg"))) {
			// The text between the first <image> and the following </image> in the content is the
			// image address itself.
			String[] split = torcedoresRssItem.getContent().split("<image>");
			if (split.length > 1) {
				// With no closing tag, split2[0] is the whole text after the first <image>.
				String[] split2 = split[1].split("</image>");
				if (split2.length > 0) {
					String pictureUrl = split2[0];
					rssData.setIconUrl(pictureUrl);
				}
			}
		}
		if (rssData.description != null) {
			if (!rssData.description.isEmpty()) {
				String string = rssData.description;
				String desc = Html.fromHtml(string).toString().replace("\n", "");
				desc = desc.replace('\uFFFC', ' ');
				rssData.setDescription(desc.trim());
			}
		}

		return rssData;
	}
	
	public String getContent() {
		return this.content;
	}
	
	public String getDescription() {
		return this.description;
	}
	
	public String getIconUrl() {
		return this.iconUrl;
	}
	
	public String getLink() {
		return this.link;
	}
	
	public Date getPubDate() {
		return this.pubDate;
	}
	
	public String getTitle() {
		return this.title;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	/**
	 * The English locale lets day and month names parse whatever the device locale is. On a
	 * ParseException the stack trace is printed and pubDate keeps its previous value.
	 */
	public void setPubDate(String pubDate) {
		try {
			  this.pubDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(pubDate);
		} catch (ParseException e) {
			  e.printStackTrace();
		}

	}
	
	public void setTitle(String title) {
		this.title = title;
	}

}
