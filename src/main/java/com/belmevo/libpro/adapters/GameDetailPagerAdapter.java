/*
 * Supplies the four pages of a game-detail pager: comparison, players, real-time narration and
 * more info, at fixed indices 0 to 3. The constructor builds all four fragments up front. It hands
 * each one the context, and the comparison and narration fragments also get the round and both
 * team keys. getItem returns the stored fragment for an index, and rebuilds it with the same
 * arguments only when its public field has been set to null. getPageTitle maps the same indices to
 * string resources.
 */
package com.belmevo.libpro.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belmevo.libpro.CompareFragment;
import com.belmevo.libpro.MoreInfoFragment;
import com.belmevo.libpro.PlayersFragment;
import com.belmevo.libpro.R;
import com.belmevo.libpro.RealTimeNarrationFragment;

public class GameDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page indices shared by getItem and getPageTitle. They must run from 0 to
     * NUMBER_OF_GAME_DETAIL_FRAGMENTS - 1 with no gaps, or some page index falls to the default
     * case and gets a null fragment.
     */
    public static final int GAME_INFORMATION_INDEX = 0;
    public static final int GAME_PLAYERS_INDEX = 1;
    public static final int GAME_NARRATION_INDEX = 2;
    public static final int GAME_MOREINFO_INDEX = 3;

    /**
     * Returned by getCount. Raising it without adding a case to both switches makes getItem return
     * null and getPageTitle return an empty title for the new index.
     */
    public final int NUMBER_OF_GAME_DETAIL_FRAGMENTS = 4;

    /**
     * Public, so callers can reach the live fragments. Because the constructor fills all four
     * fields, getItem only creates a new fragment when a caller has set one of these to null.
     * Otherwise it returns the same instance every time.
     */
    public CompareFragment fragmentCompare;
    public PlayersFragment fragmentPlayers;
    public RealTimeNarrationFragment fragmentNarration;
    public MoreInfoFragment fragmentMoreInfo;

    /**
     * Kept so that getItem can rebuild a cleared fragment with the constructor's arguments, and so
     * that getPageTitle can resolve the title strings.
     */
    private Context context;
    private int round;
    private String team1Key;
    private String team2Key;

    public GameDetailPagerAdapter(FragmentManager fragmentManager,
                                  Context context,
                                  int round,
                                  String team1Key,
                                  String team2Key) {
        super(fragmentManager);

        this.context = context;
        this.round = round;
        this.team1Key = team1Key;
        this.team2Key = team2Key;

        fragmentCompare = new CompareFragment();
        fragmentCompare.setTeamData(context, round, team1Key, team2Key);

        fragmentPlayers = new PlayersFragment();
        fragmentPlayers.setContext(context);

        fragmentMoreInfo = new MoreInfoFragment();
        fragmentMoreInfo.setContext(context);

        fragmentNarration = new RealTimeNarrationFragment();
        fragmentNarration.setNarrationArgs(context, round, team1Key, team2Key);
    }

    @Override
    public int getCount() {
        return NUMBER_OF_GAME_DETAIL_FRAGMENTS;
    }

    @Override
    public Fragment getItem(int index) {
        switch (index) {
            case GAME_INFORMATION_INDEX:
                // if there is no fragment on the ViewPager's index, create a new one
                if (fragmentCompare == null) {
                    fragmentCompare = new CompareFragment();
                    fragmentCompare.setTeamData(context, round, team1Key, team2Key);
                }
                return fragmentCompare;

            case GAME_PLAYERS_INDEX:
                // if there is no fragment on the ViewPager's index, create a new one
                if (fragmentPlayers == null) {
                    fragmentPlayers = new PlayersFragment();
                    fragmentPlayers.setContext(context);
                }
                return fragmentPlayers;

            case GAME_NARRATION_INDEX:
                // if there is no fragment on the ViewPager's index, create a new one
                if (fragmentNarration == null) {
                    fragmentNarration = new RealTimeNarrationFragment();
                    fragmentNarration.setNarrationArgs(context, round, team1Key, team2Key);
                }
                return fragmentNarration;

            case GAME_MOREINFO_INDEX:
                // if there is no fragment on the ViewPager's index, create a new one
                if (fragmentMoreInfo == null) {
                    fragmentMoreInfo = new MoreInfoFragment();
                    fragmentMoreInfo.setContext(context);
                }
                return fragmentMoreInfo;

            // Indices outside 0 to 3 give null. The pager only asks for positions below getCount,
            // so this case is not reached while the count and the cases agree.
            default:
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case GAME_INFORMATION_INDEX:
                return context.getString(R.string.game_details_information);
            case GAME_PLAYERS_INDEX:
                return context.getString(R.string.game_details_players);
            case GAME_NARRATION_INDEX:
                return context.getString(R.string.game_details_realtime);
            case GAME_MOREINFO_INDEX:
                return context.getString(R.string.game_details_moreinfo);
            // Unknown positions get an empty title rather than null.
            default:
                return "";
        }
    }
}
