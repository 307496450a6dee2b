package com.valdavio.sunwaylifestyle;

/**
 * The Ipoh search pager on the tablet host, which is a MainActivity too.
 */
public class MapSciSearchViewPagerTabletFragment extends MapSciSearchViewPagerFragment {
}
