package com.belmevo.libpro;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * The three constants are the broadcast actions that fragments send and listen for.
 */
public class BaseFragment extends Fragment { //clase base de los fragmentos que se muestran, mucha de la funcionalidad en todos los fragmentos podran ser compartidas en esta clase
    protected static final String NOTIFIC_START_REFRESH_AUTO = "NOTIFIC_START_REFRESH_AUTO";
    protected static final String NOTIFIC_STOP_REFRESH = "NOTIFIC_STOP_REFRESH";
    protected static final String NOTIFIC_REFRESH_MANUAL = "NOTIFIC_REFRESH_MANUAL";

    protected Context context;


    /**
     * True only when the fragment is added, not being removed, not detached, has an activity and
     * has a view.
     */
    public static boolean isFragmentAlive(Fragment fragment) {
        return !fragment.isRemoving() && fragment.getActivity() != null && !fragment.isDetached() && fragment.isAdded() && fragment.getView() != null;
    }

    public Fragment asFragment() {
        return this;
    }

    protected void startAutoRefresh() {
        this.publish(NOTIFIC_START_REFRESH_AUTO); //pide que empiece el refresco automatico de noticias
    }

    /**
     * Sends a broadcast that carries only the action. context must already be set, which
     * subclasses do in onCreateView.
     */
    protected void publish(String notificationString) {
        Log.e("GenericFragment", "Published: " + notificationString);
        Intent intent = new Intent();
        intent.setAction(notificationString);
        context.sendBroadcast(intent);
    }

    protected void stopRefresh() {
        publish(NOTIFIC_STOP_REFRESH);
    }
}
