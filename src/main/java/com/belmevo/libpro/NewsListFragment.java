package com.belmevo.libpro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevo.libpro.adapters.NewsListAdapter;
import com.belmevo.libpro.ads.nativeads.NativeAdHolder;
import com.belmevo.libpro.data.FTDataManager;
import com.belmevo.libpro.rss.NewsDownloaderAsyncTaskListener;
import com.belmevo.libpro.rss.NewsListDownloader;
import com.belmevo.libpro.rss.NewsListItemDTO;
import com.belmevo.libpro.utils.AppUtils;
import com.belmevo.libpro.utils.CustomTabsHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import g.AdsAvailability;

/**
 * Shows the news list sorted newest first, with native ads mixed in. The view is built once and
 * reused. The refresh receiver is registered only between onResume and onPause.
 */
public class NewsListFragment extends BaseFragment implements NewsDownloaderAsyncTaskListener, NewsListAdapter.NewsItemClickListener {
    private Date lastRefreshDate;
    private Boolean isRefreshing = false;
    private BroadcastReceiver broadcastReceiver;

    private View mView;
    private RecyclerView recyclerView;
    private NewsListAdapter adapter;
    private ArrayList<NativeAdHolder> adsList = new ArrayList<>();

    private TextView emptyTextView; //shows "no content yet" message
    private TextView loadingFirstTimeText; //shows "loading content" message, just 1st time while app is downloading news

    private String lastCalledUrl;

    //---------------------- INIT BROADCAST RECEIVERS --------------------------

    private void registerRefreshReceiver() { //registra los Broadcast Receivers que escucha la app
        broadcastReceiver = new BroadcastReceiver() { //para que escuche notificaciones
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if(action.equals(NOTIFIC_REFRESH_MANUAL)) { //REFRESCAR USANDO BOTON
                    Log.e("FragmentNewsList", "Refresh Received");
                    refreshNews();
                }
            }
        };

        registerActions(new String[] { //aqui se incluyen todos los tipos de notificaciones que escucha la app.
                NOTIFIC_REFRESH_MANUAL
        });
    };

    //-------------------- AD MOB ----------

    private void loadNativeAds(int counter, int position) {
        if(position >= counter) { //last position already loaded. say bye bye
            return;
        }

        AdLoader adLoader = new AdLoader.Builder(context, LibProApplication.appContext.getResources().getString(R.string.admob_ad_native_news_list))
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        if (!isFragmentAlive(asFragment())) {
                            nativeAd.destroy();
                            return;
                        }

                        // adsList may have been cleared and refilled by a later showNews while
                        // this request was pending. The size check keeps the index inside the
                        // current list.
                        if(position < adsList.size()) {
                            NativeAdHolder adHolder = adsList.get(position);
                            if(adHolder != null) {
                                // Destroys the ad already in this slot before it is replaced, so
                                // the old NativeAd is released.
                                if(adHolder.getNativeAd() != null) {
                                    adHolder.getNativeAd().destroy();
                                    adHolder.setNativeAd(null);
                                }

                                adHolder.setNativeAd(nativeAd);
                                adapter.refreshAdItem(adHolder.getPosition()); //refresh list view with the new loaded ad
                            }
                        }

                        loadNativeAds(counter, position+1); //load next ad!
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failure still moves on to the next slot, so one failed request does
                        // not stop the later ones.
                        loadNativeAds(counter, position+1);
                        super.onAdFailedToLoad(loadAdError);
                    }
                })
                .build();


        AdRequest adRequest = new AdRequest.Builder().build();
        adLoader.loadAd(adRequest);
    }

    /**
     * Zero or a negative count loads nothing.
     */
    private void startAdLoading(int adsCount) { //load a list of inContentAds

        if(adsCount <= 0)
            return;

        this.loadNativeAds(adsCount, 0);
    }

    private void registerActions(String[] actions) {
        if(actions == null || actions.length == 0) {
            return;
        }
        IntentFilter intentFilter= new IntentFilter();
        for(int a = 0; a < actions.length; a++) {
            intentFilter.addAction(actions[a]);
        }

        // ContextCompat requires an explicit export flag when registering a receiver at runtime.
        ContextCompat.registerReceiver(context, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_EXPORTED);
    }

    /**
     * The sort runs only when the first item has a date. Items without a date then go after the
     * dated ones.
     */
    private void showNews(ArrayList<NewsListItemDTO> data) {

        //---- reordenar por fecha ----
        if(data != null) {
            if(data.size() > 0 && data.get(0) != null) {
                if(data.get(0).dateAsDate() != null) {
                    Collections.sort(data, new Comparator<NewsListItemDTO>() {
                        public int compare(NewsListItemDTO article1, NewsListItemDTO article2) {
                            Date date1 = article1.dateAsDate();
                            Date date2 = article2.dateAsDate();
                            if (date1 == null || date2 == null) {
                                return date1 == null ? (date2 == null ? 0 : 1) : -1;
                            }
                            return (date2.compareTo(date1));
                        }
                    });
                }
            }

            if(!AdsAvailability.isAdsDisabled()) {
                if (data != null && data.size() > 0) { //si no son muchas noticias. no se meten ads

                    int minimumSizeLimit = FTDataManager.NEWS_LIST_AD_BETWEEN_COUNT;
                    if(data.size() > minimumSizeLimit ) {
                        //una publicidad por cada 3 noticias
                        int numberOfAdsToShow = data.size() / minimumSizeLimit;

                        if(adsList == null) {
                            adsList = new ArrayList<>();
                        } else if(adsList.size() > 0) {
                            // Destroys the previous ads before clearing the list. Ads that are
                            // dropped without being destroyed keep their resources.
                            for(int a = 0; a < adsList.size(); a++) {
                                NativeAdHolder ad = adsList.get(a);
                                if(ad != null) {
                                    if(ad.getNativeAd() != null) {
                                        ad.getNativeAd().destroy();
                                    }
                                }
                            }

                            adsList.clear();
                        }

                        //create empty ads container, ads will be loaded asynchronously
                        for(int a = 0; a < numberOfAdsToShow; a++) {
                            NativeAdHolder nativeAdHolder = new NativeAdHolder();
                            adsList.add(nativeAdHolder);
                            Log.e("LoadAdView", "number " + a);
                        }

                        this.startAdLoading(numberOfAdsToShow); //load ads
                    }
                }
            }
        }

        // Hidden after the first result, whether or not that result is empty.
        loadingFirstTimeText.setVisibility(View.GONE);
        if(data != null && data.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
            setNewsList(data);
        } else {
            // Passes an empty list rather than null, so the adapter still gets a list to show.
            setNewsList(new ArrayList<>()); //reloads list but with no content
            emptyTextView.setVisibility(View.VISIBLE); //texto que avisa al usuario que no hay noticias que mostrar
        }

        // Always sent, including on the offline path, so the refresh indicator stops.
        stopRefresh(); //stops refresh circular icons
    }

    /**
     * Pairs with registerRefreshReceiver in onResume. Each onResume creates a new receiver, and
     * each onPause removes it.
     */
    private void unregisterRefreshReceiver() { //remover la recepcion de notificaciones tipo Broadcast Receivers
        if(context != null) {
            if(broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
            }
        }
    }

    private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_news, container, false);
        this.recyclerView = view.findViewById(R.id.all_list);
        emptyTextView = view.findViewById(R.id.customEmptyText); //textview que muestra mensaje de "no hay noticias," solo se muestra cuando no hay noticias disponibles
        loadingFirstTimeText = view.findViewById(R.id.loadingFirstTimeText); //mensaje "cargando noticias por primera vez"

        LinearLayoutManager llm = new LinearLayoutManager(context);
        this.recyclerView.setLayoutManager(llm);

        // Announces the automatic refresh before the download starts.
        startAutoRefresh(); //publica que empieza el refresco automatico de noticias
        refreshNews(); //refresca noticias

        return view;
    }

    @Override
    public void onItemClick(NewsListItemDTO item) {
        // Null or empty links are ignored. A link that throws while being parsed or opened is only
        // logged.
        if(item != null)
            if(item.link != null)
                if(!item.link.isEmpty()) {
                    try {
                        Uri myurl = Uri.parse(item.link);
                        if (myurl != null) {
                            CustomTabsHelper.openUrl(getActivity(), myurl, FTDataManager.NEWS_ORIGIN_APP_LIST); //cuando hace click en una noticia de la lista
                        }
                    } catch (Exception e) {
                        Log.e("NewsFragment", "Invalid link or null!!!");
                    }
                }
    }

    //---------- FRAGMENT METHODS ----------

    public void setNewsList(ArrayList<NewsListItemDTO> data) { //seteamos la lista de noticias que queremos mostrar
        // Reuses the adapter when it is already attached to the RecyclerView. Otherwise it builds
        // and attaches a new one. The requested URL is saved as lastCalledUrl.
        String url = FTDataManager.getS3NewsUrl(true);
        if(lastCalledUrl == null) {

        } else if(!lastCalledUrl.isEmpty()){
            if(lastCalledUrl != null) {
                if(lastCalledUrl.equals(url)) { //pidio la misma url de la vez pasada

                } else { //pidio otra url

                }
            }
        }
        if(adapter != null) {
            if(recyclerView.getAdapter() != null) {
                adapter.updateData(data, adsList);
            } else {
                adapter = new NewsListAdapter(context, data, adsList, this); //CON LOS ADS
                recyclerView.setAdapter(adapter);
            }
        } else {
            adapter = new NewsListAdapter(context, data, adsList, this);  //CON LOS ADS
            recyclerView.setAdapter(adapter);
        }

        lastCalledUrl = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { //solo creo la vista cuando sea necesario

        if(inflater != null) {
            context = inflater.getContext();
        } else if(container != null) {
            context = container.getContext();
        }

        // The cached view is returned again. It must first be removed from its old parent, if it
        // still has one, because a view that already has a parent cannot be added to another one.
        if (mView == null) {
            Log.e("Fragment","Fragment View CREATED!");

            mView = createView(inflater, container, savedInstanceState);
        } else if (mView.getParent() != null) {
            ((ViewGroup)mView.getParent()).removeView(mView);
        }

        return mView;
    }

    @Override
    public void onDestroy() {

        // Releases every ad still held when the fragment is destroyed.
        for(NativeAdHolder adItem : adsList) {
            if(adItem != null) {
                if (adItem.getNativeAd() != null) {
                    adItem.getNativeAd().destroy();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {
        unregisterRefreshReceiver();
        super.onPause();
    }

    @Override
    public void onResume() {
        registerRefreshReceiver();

        super.onResume();
    }

    /**
     * A download is skipped while another one is running. taskStarted sets isRefreshing and
     * taskFinished clears it. Without internet, an empty list is shown right away.
     */
    public void refreshNews() {
        if(AppUtils.isNetworkAvailable(context)) { //si hay internet. entonces puede descargar la lista de noticias!
            if(isRefreshing == false) {
                new NewsListDownloader(this, context).execute();
            }
        } else {
            showNews(new ArrayList<NewsListItemDTO>());
        }
    }

    //--------------------- TASK STARTED AND FINISHED ------------------

    @Override
    public void taskFinished(ArrayList<NewsListItemDTO> data) {
        // Cleared before showNews, so a refresh can be requested again.
        isRefreshing = false;
        showNews(data);

        //lastRefreshDate, solamente actualizamos esta var cuando sea mayor a 0 noticias descargadas
        if(data != null) {
            // An empty download leaves the previous refresh date unchanged.
            if(data.size() > 0) {
                lastRefreshDate = new Date();
            }
        }
    }

    @Override
    public void taskStarted() {
        isRefreshing = true;
    }

}
