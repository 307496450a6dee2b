/*
 * Keeps one shared, in-memory copy of the places feed as parallel lists, one entry per place,
 * where each place holds its own parallel lists of business units and their galleries. getFeed
 * fetches a JSON array over the network, rebuilds the lists, saves them with saveListToLocal and
 * then notifies the single registered listener. loadListFromLocal rebuilds the same lists from the
 * saved preferences, either on its own or when a fetched response fails to parse. Entry i of id,
 * title, colorCode, icon, displayText, headerText and businessUnits all describe the same place,
 * so the lists are always cleared and refilled together.
 */
package com.valdavio.sunwaylifestyle;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

public class PlacesList {
	/**
	 * Single callback target, so assigning a new listener replaces the previous one; every
	 * completion path of getFeed calls it, as does a loadListFromLocal that finds saved data.
	 */
	PlacesListListener mListener;
	
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static PlacesList ourInstance = new PlacesList();

	public static PlacesList getInstance() {
		return ourInstance;
	}
	
	/**
	 * Parallel lists indexed by place position; entry i of each list belongs to the same place, so
	 * they must grow and shrink together.
	 */
	public ArrayList<Integer> id = new ArrayList<Integer>();
	public ArrayList<String> title = new ArrayList<String>();
	public ArrayList<String> colorCode = new ArrayList<String>();
	public ArrayList<String> icon = new ArrayList<String>();
	public ArrayList<String> displayText = new ArrayList<String>();
	public ArrayList<String> headerText = new ArrayList<String>();
	/**
	 * One PlacesBusinessUnitList per place, each itself holding parallel per-unit lists and one
	 * gallery object per unit.
	 */
	public ArrayList<PlacesBusinessUnitList> businessUnits = new ArrayList<PlacesBusinessUnitList>();

	/**
	 * Guards getFeed so that a call made while a request is pending does nothing; every completion
	 * branch resets it.
	 */
	private boolean isRefreshing = false;
	/**
	 * Set only after a network response has been fully parsed and saved, never by a local load, an
	 * empty response or a failure.
	 */
	public boolean hasRefreshOnce = false;

	private PlacesList(){}

	public int getListCount(){
		// Counts by title, which matches the other lists only while all of them have the same
		// size.
		return title.size();
	}

	public void clearList(){
		id.clear();
		title.clear();
		colorCode.clear();
		icon.clear();
		displayText.clear();
		headerText.clear();
		businessUnits.clear();
	}

	/**
	 * Starts an asynchronous fetch unless one is already running; results arrive later in the
	 * callback, so callers see changes through mListener rather than through a return value.
	 */
	public void getFeed(final Context context){
		if (!isRefreshing){
			isRefreshing = true;

			Ion.with(context.getApplicationContext(), "https://places-api.example/api/lifestyle/places")
					.addQuery("device", "android")
					.asJsonArray()
					.setCallback(new FutureCallback<JsonArray>() {
						@Override
						public void onCompleted(Exception e, JsonArray jsonArray) {
							// A null exception means the request succeeded and jsonArray can be
							// read.
							if (e == null) {
								// An empty array leaves the current lists untouched instead of
								// wiping them.
								if (jsonArray.size() > 0) {
									//clear
									clearList();

									// Parsing appends to the shared lists in place, so a failure
									// partway through would leave them partly filled; the catch
									// below rebuilds them.
									try {
										for (int i = 0; i < jsonArray.size(); i++) {
											JsonObject jsonObj = jsonArray.get(i).getAsJsonObject();

											// Each get(...).getAsX call throws a RuntimeException
											// if the key is absent or holds JSON null, which sends
											// control to the catch.
											id.add(jsonObj.get("ID").getAsInt());
											title.add(jsonObj.get("Title").getAsString());
											colorCode.add(jsonObj.get("Color_Code").getAsString());
											icon.add(jsonObj.get("Icon").getAsString());
											displayText.add(jsonObj.get("Display_Text").getAsString());
											headerText.add(jsonObj.get("Header_Text").getAsString());

											ArrayList<Integer> idBU = new ArrayList<Integer>();
											ArrayList<String> titleBU = new ArrayList<String>();
											ArrayList<String> descriptionBU = new ArrayList<String>();
											ArrayList<String> addressBU = new ArrayList<String>();
											ArrayList<String> contactNumberBU = new ArrayList<String>();
											ArrayList<String> contactEmailBU = new ArrayList<String>();
											ArrayList<String> externalURLBU = new ArrayList<String>();
											ArrayList<Boolean> shareEnabledBU = new ArrayList<Boolean>();
											ArrayList<String> thumbnailBU = new ArrayList<String>();
											ArrayList<Boolean> isValdavioPalsAvailableBU = new ArrayList<Boolean>();
											ArrayList<PlacesBusinessUnitGalleriesList> placesBusinessUnitGalleriesList = new ArrayList<PlacesBusinessUnitGalleriesList>();

											// A place's units are gathered in local lists first
											// and attached to the place only after all of its
											// units have parsed.
											for (int j = 0; j < jsonObj.get("businessUnits").getAsJsonArray().size(); j++){
												JsonObject jsonObjBU = jsonObj.get("businessUnits").getAsJsonArray().get(j).getAsJsonObject();

												idBU.add(jsonObjBU.get("ID").getAsInt());
												titleBU.add(jsonObjBU.get("Title").getAsString());
												descriptionBU.add(jsonObjBU.get("Description").getAsString());
												addressBU.add(jsonObjBU.get("Address").getAsString());
												contactNumberBU.add(jsonObjBU.get("ContactNumber").getAsString());
												externalURLBU.add(jsonObjBU.get("ExternalURL").getAsString());
												shareEnabledBU.add(jsonObjBU.get("ShareEnabled").getAsBoolean());
												thumbnailBU.add(jsonObjBU.get("Thumbnail").getAsString());

												// The server sends this flag as an integer, and only
												// exactly 1 becomes true; 0, 2 or any other value
												// gives false.
												if (jsonObjBU.get("IsValdavioPals").getAsInt() == 1) {
													isValdavioPalsAvailableBU.add(true);
												} else {
													isValdavioPalsAvailableBU.add(false);
												}

												ArrayList<Integer> idGalleries = new ArrayList<Integer>();
												ArrayList<String> urlGalleries = new ArrayList<String>();

												// Each unit gets its own gallery object, so entry j
												// in the galleries list matches unit j.
												for (int k = 0; k < jsonObjBU.get("Galleries").getAsJsonArray().size(); k++){
													JsonObject jsonObjGalleries = jsonObjBU.get("Galleries").getAsJsonArray().get(k).getAsJsonObject();

													idGalleries.add(jsonObjGalleries.get("ID").getAsInt());
													urlGalleries.add(jsonObjGalleries.get("URL").getAsString());
												}

												placesBusinessUnitGalleriesList.add(new PlacesBusinessUnitGalleriesList(idGalleries, urlGalleries));
											}

											// getInstance() is this same object, so this appends
											// to businessUnits and keeps its entry i aligned with
											// place i.
											getInstance().businessUnits.add(new PlacesBusinessUnitList(idBU, titleBU, descriptionBU, addressBU, contactNumberBU, contactEmailBU,
													externalURLBU, shareEnabledBU, thumbnailBU, isValdavioPalsAvailableBU, placesBusinessUnitGalleriesList));
										}
									} catch (RuntimeException err) {
										// A place or unit with a missing or null field: the lists go back to
										// the last full load, as saved, and the response counts as failed.
										clearList();
										// With no saved data (SIZE 0 or absent), this returns
										// without refilling anything, so the lists stay empty
										// after the clearList above.
										loadListFromLocal(context.getApplicationContext());
										// Cleared before the listener runs, so the listener can
										// start another getFeed.
										isRefreshing = false;
										if (mListener != null) {
											mListener.onFeedLoaded();
										}
										// Returns early so the broken response is not saved and
										// does not set hasRefreshOnce.
										return;
									}

									//save
									saveListToLocal(context.getApplicationContext());

									//callback
									isRefreshing = false;
									hasRefreshOnce = true;
									if (mListener != null) {
										mListener.onFeedLoaded();
									}
								} else {
									//callback
									isRefreshing = false;
									if (mListener != null) {
										mListener.onFeedLoaded();
									}
								}
							} else {
								//callback
								isRefreshing = false;
								// On a network error the lists keep whatever they held; the
								// listener still fires so that callers can end their refresh
								// indicators.
								if (mListener != null) {
									mListener.onFeedLoaded();
								}
							}


						}


					});
		}
	}

	/**
	 * Flattens the nested lists into flat keys: place i uses the suffix _i, unit j of that place
	 * uses _i_j, and gallery item k uses _i_j_k, with a size count stored at each level. For
	 * example, the URL of the second image of the first unit of the third place is saved under
	 * BU_GALLERIES_URL_2_0_1. Keys left over from a longer earlier save are not removed, but
	 * loading reads only up to the stored counts.
	 */
	public void saveListToLocal(Context context){
		SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_PLACES_LIST", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		//size
		editor.putInt("SIZE", id.size());

		//data
		for (int i = 0; i < id.size(); i++){
			editor.putInt("ID_" + i, id.get(i));
			editor.putString("TITLE_" + i, title.get(i));
			editor.putString("COLOR_CODE_" + i, colorCode.get(i));
			editor.putString("ICON_" + i, icon.get(i));
			editor.putString("DISPLAY_TEXT_" + i, displayText.get(i));
			editor.putString("HEADER_TEXT_" + i, headerText.get(i));

			// Assumes businessUnits has an entry for every place index, which both getFeed and
			// loadListFromLocal maintain.
			editor.putInt("BU_SIZE_" + i, businessUnits.get(i).id.size());

			for (int j = 0; j < businessUnits.get(i).id.size(); j++) {
				//business unit
				editor.putInt("BU_ID_" + i + "_" + j, businessUnits.get(i).id.get(j));
				editor.putString("BU_TITLE_" + i + "_" + j, businessUnits.get(i).title.get(j));
				editor.putString("BU_DESCRIPTION_" + i + "_" + j, businessUnits.get(i).description.get(j));
				editor.putString("BU_ADDRESS_" + i + "_" + j, businessUnits.get(i).address.get(j));
				editor.putString("BU_CONTACT_NUMBER_" + i + "_" + j, businessUnits.get(i).contactNumber.get(j));
				editor.putString("BU_EXTERNAL_URL_" + i + "_" + j, businessUnits.get(i).externalURL.get(j));
				editor.putBoolean("BU_SHARE_ENABLE_" + i + "_" + j, businessUnits.get(i).shareEnabled.get(j));
				editor.putString("BU_THUMBNAIL_" + i + "_" + j, businessUnits.get(i).thumbnail.get(j));
				editor.putBoolean("BU_VALDAVIO_PALS_AVAILABILITY_" + i + "_" + j, businessUnits.get(i).isValdavioPalsAvailable.get(j));

				editor.putInt("BU_GALLERIES_SIZE_" + i + "_" + j, businessUnits.get(i).galleries.get(j).id.size());

				for (int k = 0; k < businessUnits.get(i).galleries.get(j).id.size(); k++) {
					editor.putInt("BU_GALLERIES_ID_" + i + "_" + j + "_" + k, businessUnits.get(i).galleries.get(j).id.get(k));
					editor.putString("BU_GALLERIES_URL_" + i + "_" + j + "_" + k, businessUnits.get(i).galleries.get(j).url.get(k));
				}
			}
		}

		//commit
		editor.commit();
	}

	/**
	 * Rebuilds the lists from the keys written by saveListToLocal, with missing keys falling back
	 * to 0, an empty string or false. When SIZE is 0 or absent it changes nothing and does not
	 * call the listener.
	 */
	public void loadListFromLocal(Context context){
		SharedPreferences settings = context.getSharedPreferences("SHARED_PREFERENCE_PLACES_LIST", Context.MODE_PRIVATE);

		int sizeOfList = settings.getInt("SIZE", 0);

		// Only a non-empty save replaces the in-memory lists.
		if (sizeOfList > 0){
			//clear list
			clearList();

			for (int i = 0; i < sizeOfList; i++){
				id.add(settings.getInt("ID_" + i, 0));
				title.add(settings.getString("TITLE_" + i, ""));
				colorCode.add(settings.getString("COLOR_CODE_" + i, ""));
				icon.add(settings.getString("ICON_" + i, ""));
				displayText.add(settings.getString("DISPLAY_TEXT_" + i, ""));
				headerText.add(settings.getString("HEADER_TEXT_" + i, ""));

				ArrayList<Integer> idBU = new ArrayList<Integer>();
				ArrayList<String> titleBU = new ArrayList<String>();
				ArrayList<String> descriptionBU = new ArrayList<String>();
				ArrayList<String> addressBU = new ArrayList<String>();
				ArrayList<String> contactNumberBU = new ArrayList<String>();
				ArrayList<String> contactEmailBU = new ArrayList<String>();
				ArrayList<String> externalURLBU = new ArrayList<String>();
				ArrayList<Boolean> shareEnabledBU = new ArrayList<Boolean>();
				ArrayList<String> thumbnailBU = new ArrayList<String>();
				ArrayList<Boolean> isValdavioPalsAvailableBU = new ArrayList<Boolean>();
				ArrayList<PlacesBusinessUnitGalleriesList> placesBusinessUnitGalleriesList = new ArrayList<PlacesBusinessUnitGalleriesList>();

				int sizeOfBUList = settings.getInt("BU_SIZE_" + i, 0);

				for (int j = 0; j < sizeOfBUList; j++){
					idBU.add(settings.getInt("BU_ID_" + i + "_" + j, 0));
					titleBU.add(settings.getString("BU_TITLE_" + i + "_" + j, ""));
					descriptionBU.add(settings.getString("BU_DESCRIPTION_" + i + "_" + j, ""));
					addressBU.add(settings.getString("BU_ADDRESS_" + i + "_" + j, ""));
					contactNumberBU.add(settings.getString("BU_CONTACT_NUMBER_" + i + "_" + j, ""));
					externalURLBU.add(settings.getString("BU_EXTERNAL_URL_" + i + "_" + j, ""));
					shareEnabledBU.add(settings.getBoolean("BU_SHARE_ENABLE_" + i + "_" + j, false));
					thumbnailBU.add(settings.getString("BU_THUMBNAIL_" + i + "_" + j, ""));
					isValdavioPalsAvailableBU.add(settings.getBoolean("BU_VALDAVIO_PALS_AVAILABILITY_" + i + "_" + j, false));

					ArrayList<Integer> idGalleries = new ArrayList<Integer>();
					ArrayList<String> urlGalleries = new ArrayList<String>();

					int sizeOfBUGalleriesList = settings.getInt("BU_GALLERIES_SIZE_" + i + "_" + j, 0);

					for (int k = 0; k < sizeOfBUGalleriesList; k++){
						idGalleries.add(settings.getInt("BU_GALLERIES_ID_" + i + "_" + j + "_" + k, 0));
						urlGalleries.add(settings.getString("BU_GALLERIES_URL_" + i + "_" + j + "_" + k, ""));
					}

					placesBusinessUnitGalleriesList.add(new PlacesBusinessUnitGalleriesList(idGalleries, urlGalleries));
				}

				// Appended in the same order as the place fields above, which keeps businessUnits
				// aligned with the other lists.
				getInstance().businessUnits.add(new PlacesBusinessUnitList(idBU, titleBU, descriptionBU, addressBU, contactNumberBU, contactEmailBU,
						externalURLBU, shareEnabledBU, thumbnailBU, isValdavioPalsAvailableBU, placesBusinessUnitGalleriesList));
			}

			//first load callback
			if (mListener != null) {
				// Runs synchronously on the calling thread, including when this method is called
				// from getFeed's catch block.
				mListener.onFeedLoaded();
			}
		}
	}

	public interface PlacesListListener {
		void onFeedLoaded();
	}
}
