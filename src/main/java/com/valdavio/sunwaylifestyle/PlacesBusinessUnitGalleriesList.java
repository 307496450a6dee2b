/*
 * Holds one gallery as two parallel lists: the image at position i has id id.get(i) and address
 * url.get(i).
 */
package com.valdavio.sunwaylifestyle;

import java.util.ArrayList;

public class PlacesBusinessUnitGalleriesList {
	public ArrayList<Integer> id = new ArrayList<Integer>();
	public ArrayList<String> url = new ArrayList<String>();

	public PlacesBusinessUnitGalleriesList(ArrayList<Integer> id, ArrayList<String> url) {
		this.id = id;
		this.url = url;
	}
}
