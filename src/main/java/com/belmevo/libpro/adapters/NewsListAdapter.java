/*
 * Drives a RecyclerView feed that mixes news items with native ads. buildItemsList merges the news
 * list and the ads list into itemsList, the single source for counts, view types and binding; the
 * constructor and updateData both rebuild it, and updateData then redraws everything. Ads are
 * inserted only when AdsAvailability reports them enabled and there are more than three news
 * items, spaced evenly through the feed. News rows load their image through the shared
 * ImageLoader, fading it in only the first time a URI is shown, and report taps to the supplied
 * click listener.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevo.libpro.LibProApplication;
import com.belmevo.libpro.R;
import com.belmevo.libpro.ads.nativeads.NativeAdHolder;
import com.belmevo.libpro.ads.nativeads.NativeAdStyles;
import com.belmevo.libpro.ads.nativeads.NativeAdTemplateView;
import com.belmevo.libpro.rss.NewsListItemDTO;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import g.AdsAvailability;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private static final int NEWS_LIST_ITEM_TYPE_NEWS  = 0;
    private static final int NEWS_LIST_ITEM_TYPE_AD    = 1;

    public interface NewsItemClickListener {
        void onItemClick(NewsListItemDTO newsListItemDTO);
    }

    protected ImageLoader imageLoader;
    private DisplayImageOptions options;
    private NewsItemClickListener itemClickListener;
    /**
     * How many news items sit between consecutive ads, set by buildItemsList and reset to 0 when
     * ads are off.
     */
    private int adNewsIntervalCount;

    private ArrayList<NewsListItemDTO> rssList;
    /**
     * Mixed list of NewsListItemDTO and NativeAdHolder objects in display order; every adapter
     * position indexes this list.
     */
    private List<Object> itemsList;
    private ArrayList<NativeAdHolder> adsList;

    private Context context;

    /**
     * One listener instance serves every row; the fade-once record it uses is static.
     */
    private ImageLoadingListener animateFirstListener = new NewsListAdapter.FadeInImageListener();

    public NewsListAdapter(Context context, ArrayList<NewsListItemDTO> rssList, ArrayList<NativeAdHolder> adsList, NewsItemClickListener itemClickListener) {
        this.context = context;
        this.rssList = rssList;
        this.adsList = adsList;
        this.itemsList = new ArrayList<>();
        this.itemClickListener = itemClickListener;

        // With ads off, the adapter drops its reference to the caller's ads list and uses an empty
        // one, so buildItemsList adds nothing.
        if (!isAdsEnabled()) {
            this.adsList = new ArrayList<>();
            adNewsIntervalCount = 0;
        }

        buildItemsList();

        this.imageLoader = ImageLoader.getInstance();
        // Images are cached in memory only; the empty news drawable stands in while loading, for a
        // missing URI and on failure.
        this.options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.empty_rss_image)
                .showImageForEmptyUri(R.drawable.empty_rss_image)
                .showImageOnFail(R.drawable.empty_rss_image)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .build();
    }

    private Boolean isAdsEnabled() {

        Boolean isAdsDisabled = AdsAvailability.isAdsDisabled();
        return !isAdsDisabled;
    }

    /**
     * Copies the news in order, then inserts each ad at a growing index. Example: 10 news and 3
     * ads give an interval of 10 / 3 = 3, so ads go in at 3, 7 and 11, yielding three news, ad,
     * three news, ad, three news, ad, one news.
     */
    private void buildItemsList() {
        itemsList = new ArrayList<>();
        for (int i = 0; i < rssList.size(); ++i) {
            NewsListItemDTO newsListItemDTO = rssList.get(i);
            itemsList.add(newsListItemDTO);
        }

        try {
            if (isAdsEnabled() &&
                    rssList.size() > 3 &&
                    adsList != null && adsList.size() > 0) {
                int nativeAdIndex   = 0;
                int indexToAdd      = rssList.size() / adsList.size();
                adNewsIntervalCount = indexToAdd;

                while (nativeAdIndex < adsList.size()) {
                    NativeAdHolder nativeAdHolder = adsList.get(nativeAdIndex++);
                    Log.e("IndexToAdd:", "" + indexToAdd);
                    // An ad whose slot lies past the end of the list is not inserted, though its
                    // index still advances.
                    if (indexToAdd <= itemsList.size()) {
                        itemsList.add(indexToAdd, nativeAdHolder);
                    }
                    else {
                        Log.e("asdf", "asdf");
                    }
                    // Skip the news interval plus the ad just inserted
                    indexToAdd += adNewsIntervalCount + 1;
                }
            }

        } catch (Exception ig) {
        }
    }

    /**
     * Finds every ad holder whose own reported position equals itemPosition and redraws the list
     * rows holding it, which rebinds them through onBindViewHolder.
     */
    public void refreshAdItem(int itemPosition) {
        if (itemsList != null) {
            for (int i = 0; i < itemsList.size(); i++) {
                if (itemsList.get(i) instanceof NativeAdHolder) {
                    int adHolderPosition = ((NativeAdHolder)itemsList.get(i)).getPosition();
                    if (adHolderPosition == itemPosition) {
                        notifyItemChanged(i);
                    }
                }
            }

        }
    }

    /**
     * Refills the kept news list in place, takes the new ads list by reference, clears ads when
     * they are off or there are fewer than three news items, then rebuilds itemsList and redraws
     * every row.
     */
    public void updateData(ArrayList<NewsListItemDTO> rssList, ArrayList<NativeAdHolder> adsList) {
        if (this.rssList == null)
            this.rssList = new ArrayList<>();

        if (this.adsList == null)
            this.adsList = new ArrayList<>();

        this.rssList.clear();
        this.rssList.addAll(rssList);
        this.adsList = adsList;

        if (!isAdsEnabled() || this.rssList.size() < 3) {
            this.adsList.clear();
            adNewsIntervalCount = 0;
        }

        buildItemsList();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return (itemsList == null) ? 0 : itemsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a NewsListItemDTO is treated as an ad.
        Object itemObj = itemsList.get(position);
        int itemViewType = NEWS_LIST_ITEM_TYPE_NEWS;
        if (itemObj instanceof NewsListItemDTO) {
            itemViewType = NEWS_LIST_ITEM_TYPE_NEWS;
        }
        else {
            itemViewType = NEWS_LIST_ITEM_TYPE_AD;
        }

        return itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int itemViewType = getItemViewType(position);
        // Ad rows are filled only once their native ad exists; default styles are applied on each
        // bind before the ad is set.
        if (itemViewType != NEWS_LIST_ITEM_TYPE_NEWS) {
            Object itemObj = itemsList.get(position);
            NativeAdHolder nativeAdHolder = (NativeAdHolder)itemObj;
            NewsListAdapter.AdViewHolder adViewHolder = (NewsListAdapter.AdViewHolder) holder;

            if (nativeAdHolder.getNativeAd() != null) {
                NativeAdStyles styles = new NativeAdStyles.NativeAdStylesBuilder().build();
                adViewHolder.itemNative.setStyles(styles);
                adViewHolder.itemNative.setNativeAd(nativeAdHolder.getNativeAd());
            }

            return;
        }

        // Populate NEWS item view holder
        NewsViewHolder newsViewHolder = (NewsViewHolder)holder;
        NewsListItemDTO currentItem = (NewsListItemDTO)itemsList.get(position);

        // Resetting to the placeholder first keeps a recycled row from showing the previous item's
        // picture, and leaves it showing when there is no image URL.
        newsViewHolder.iconBackg.setImageDrawable(LibProApplication.appContext.getDrawable(R.drawable.empty_rss_image));
        if (currentItem.imageUrl != null && !currentItem.imageUrl.isEmpty()) {
            imageLoader.displayImage(currentItem.imageUrl, newsViewHolder.iconBackg, options, animateFirstListener);
        }

        newsViewHolder.title.setText(currentItem.title);

        String itemDescriptionText;
        // A non-empty provider name is shown in place of the cleaned description.
        if (currentItem.providerName != null && !currentItem.providerName.isEmpty()) {
            itemDescriptionText = currentItem.providerName;
        }
        else {
            itemDescriptionText = currentItem.cleanDescription();
        }
        newsViewHolder.description.setText(itemDescriptionText);

        SimpleDateFormat f2 = new SimpleDateFormat("HH:mm");

        // Same-day items show the localized today label plus HH:mm, others show day and short
        // month plus time; dots are stripped so an abbreviated month like Jan. reads Jan.
        if (currentItem.dateAsDate() != null) {
            Calendar calendarItem = Calendar.getInstance();
            Calendar calendarNow = Calendar.getInstance();
            calendarItem.setTime(currentItem.dateAsDate());
            calendarNow.setTime(new Date());

            // Same day means the same year and day of year, both in the device's default time
            // zone.
            boolean isToday = calendarItem.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR) &&
                    calendarItem.get(Calendar.DAY_OF_YEAR) == calendarNow.get(Calendar.DAY_OF_YEAR);

            boolean isYesterday = calendarItem.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR) &&
                    calendarItem.get(Calendar.DAY_OF_YEAR) + 1 == calendarNow.get(Calendar.DAY_OF_YEAR);

            String displayedDateText;
            if (isToday) {
                displayedDateText = context.getResources().getString(R.string.today) + ", " + f2.format(currentItem.dateAsDate());
            } else {
                CharSequence dateText = android.text.format.DateFormat.format("dd MMM", currentItem.dateAsDate());
                displayedDateText = dateText + ", " + f2.format(currentItem.dateAsDate());
                displayedDateText = displayedDateText.replace(".","");
            }
            newsViewHolder.timeText.setText(displayedDateText);

        } else {
            newsViewHolder.timeText.setText("");
        }

        // The tag keeps the bound item; the click listener built next is recreated on every bind
        // and captures this item, so a recycled row reports the item it now shows.
        newsViewHolder.tag = currentItem;

        // Define a function which will be called when an item is clicked
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(currentItem);
            }
        };

        // Add it to the item view
        newsViewHolder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView;
        // The layout follows the view type from getItemViewType, so ad rows never get a news
        // holder.
        if (viewType != NEWS_LIST_ITEM_TYPE_NEWS) {
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.v3_news_list_item_native_ad, parent, false);
            return new NewsListAdapter.AdViewHolder(itemView);
        }

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rss_list_item, parent, false);
        return new NewsListAdapter.NewsViewHolder(itemView);
    }



    /**
     * Holds the news row views; tag keeps the item last bound to it.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {

        private TextView        title;
        private TextView        timeText;
        private TextView        description;
        private CardView        cardView;
        private ImageView       iconBackg;
        private Object          tag;

        NewsViewHolder(View view) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.rss_title);
            this.description = (TextView) view.findViewById(R.id.rss_description);
            this.timeText = (TextView) view.findViewById(R.id.time);
            this.cardView = (CardView) view.findViewById(R.id.card_news_table_item);
            this.iconBackg = (ImageView) view.findViewById(R.id.rss_icon_background);
        }
    }

    public class AdViewHolder extends RecyclerView.ViewHolder {
        public NativeAdTemplateView itemNative;
        public CardView                 itemCard;

        public AdViewHolder(View view) {
            super(view);
            this.itemCard = (CardView) view.findViewById(R.id.ad_card_view);
            this.itemNative = (NativeAdTemplateView) view.findViewById(R.id.ad_native_view);
        }
    }

    /**
     * Fades an image in over 500 ms only the first time its URI finishes loading; later loads of
     * the same URI are not animated by this listener.
     */
    private static class FadeInImageListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the record is shared by all adapters; URIs are only added,
         * never removed.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }
}
