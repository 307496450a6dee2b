/*
 * Holds all business units of one place as parallel lists, where position j in every list,
 * galleries included, describes the same unit. PlacesDetailsFragment reads a unit by that
 * position, after first turning a business unit ID into the position when it is given an ID.
 */
package com.valdavio.sunwaylifestyle;

import java.util.ArrayList;

public class PlacesBusinessUnitList {
	public ArrayList<Integer> id = new ArrayList<Integer>();
	public ArrayList<String> title = new ArrayList<String>();
	public ArrayList<String> description = new ArrayList<String>();
	public ArrayList<String> address = new ArrayList<String>();
	public ArrayList<String> contactNumber = new ArrayList<String>();
	public ArrayList<String> contactEmail = new ArrayList<String>();
	public ArrayList<String> externalURL = new ArrayList<String>();
	public ArrayList<Boolean> shareEnabled = new ArrayList<Boolean>();
	public ArrayList<String> thumbnail = new ArrayList<String>();
	public ArrayList<Boolean> isValdavioPalsAvailable = new ArrayList<Boolean>();
	public ArrayList<PlacesBusinessUnitGalleriesList> galleries = new ArrayList<PlacesBusinessUnitGalleriesList>();

	/**
	 * Keeps the given list objects themselves, replacing the empty defaults. Readers index every
	 * list by one shared position, so all lists must have the same length.
	 */
	public PlacesBusinessUnitList(ArrayList<Integer> id, ArrayList<String> title, ArrayList<String> description, ArrayList<String> address, ArrayList<String> contactNumber, ArrayList<String> contactEmail, ArrayList<String> externalURL, ArrayList<Boolean> shareEnabled, ArrayList<String> thumbnail, ArrayList<Boolean> isValdavioPalsAvailable, ArrayList<PlacesBusinessUnitGalleriesList> galleries) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.address = address;
		this.contactNumber = contactNumber;
		this.contactEmail = contactEmail;
		this.externalURL = externalURL;
		this.shareEnabled = shareEnabled;
		this.thumbnail = thumbnail;
		this.isValdavioPalsAvailable = isValdavioPalsAvailable;
		this.galleries = galleries;
	}

}
