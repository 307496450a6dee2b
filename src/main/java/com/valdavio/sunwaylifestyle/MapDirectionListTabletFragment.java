package com.valdavio.sunwaylifestyle;

/**
 * The direction list on the tablet host, which is a MainActivity too.
 */
public class MapDirectionListTabletFragment extends MapDirectionListFragment {
}
