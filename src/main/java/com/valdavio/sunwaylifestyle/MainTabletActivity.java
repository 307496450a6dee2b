/*
 * Swaps in the tablet screen for each ID that has one and passes the rest to the phone factory,
 * which gives the Sunfairies overview. Drawer selection and notification opening both go through
 * newFragment, so here they build tablet screens with no other change.
 */
package com.valdavio.sunwaylifestyle;

import android.support.v4.app.Fragment;

/**
 * The tablet host: as the phone's, with the tablet screens. The Sunfairies screens are shared.
 */
public class MainTabletActivity extends MainActivity {

    @Override
    protected Fragment newFragment(int fragmentId) {
        switch (fragmentId) {
            case Constants.PROMOTION_FRAGMENT:
                return new PromotionTabletFragment();
            case Constants.NEWS_FRAGMENT:
                return new NewsTabletFragment();
            case Constants.PLACES_FRAGMENT:
                return new PlacesTabletFragment();
            case Constants.MAP_FRAGMENT:
                return new MapListTabletFragment();
            case Constants.PALS_FRAGMENT:
                return new ValdavioPalsTabletFragment();
            case Constants.PALS_LOGIN_CONTENT_FRAGMENT:
                return new ValdavioPalsLoginContentTabletFragment();
            case Constants.INFO_FRAGMENT:
                return new InfoTabletFragment();
            case Constants.PLACES_DETAILS_FRAGMENT:
                return new PlacesDetailsTabletFragment();
            default:
                // Only unlisted IDs reach this line, and the phone switch sends them to its
                // default.
                return super.newFragment(fragmentId);
        }
    }
}
