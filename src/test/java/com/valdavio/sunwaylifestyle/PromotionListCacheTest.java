/*
 * Checks that PromotionList's saveListToLocal and loadListFromLocal round-trip its parallel field
 * lists on the same singleton, with clearList in between so that only stored data can refill it.
 * Each row index ties together a tile type, the left tile's fields and the right tile's fields. A
 * type-1 row fills both sides, while a type-3 row fills only the left side and puts empty strings
 * and -1 in the right-hand columns. Those placeholders must come back unchanged, in the same row
 * order.
 */
package com.valdavio.sunwaylifestyle;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The promotion rows cached by saveListToLocal are what the app shows offline at start. */
@RunWith(RobolectricTestRunner.class)
public class PromotionListCacheTest {

    @Test
    public void savedRowsComeBackOnAFreshList() {
        Context context = RuntimeEnvironment.getApplication();
        PromotionList list = PromotionList.getInstance();
        // The singleton may still hold rows from earlier tests, so it is emptied before the two
        // rows are built.
        list.clearList();
        // As getFeed builds them: a pair of type-1 tiles makes one row, a type-3 tile a row of its own.
        list.tileType.add(1); list.title.add("Left"); list.categoryColor.add("D32626");
        list.description.add("<p>left</p>"); list.shareURL.add("http://share/1"); list.fullDate.add("1 Jan");
        list.isHtml.add("n"); list.businessUnitID.add(11); list.businessUnitTitle.add("Spa");
        list.thumbnail1x1.add("a.png"); list.isWithoutLabel.add("n"); list.eventID.add(5);
        list.isValdavioPals.add("y"); list.thumbnail2x1.add("");
        list.title_right.add("Right"); list.categoryColor_right.add("2050A0"); list.description_right.add("r");
        list.shareURL_right.add("http://share/2"); list.fullDate_right.add("2 Jan"); list.isHtml_right.add("y");
        list.businessUnitID_right.add(12); list.businessUnitTitle_right.add("Mall");
        list.thumbnail1x1_right.add("b.png"); list.isWithoutLabel_right.add("y"); list.eventID_right.add(-1);
        list.isValdavioPals_right.add("n");
        // The type-3 row still adds an empty string or -1 to each right-hand list to keep the
        // lists aligned.
        list.tileType.add(3); list.title.add("Wide"); list.categoryColor.add("30A030"); list.categoryColor_right.add("");
        list.description.add("w"); list.description_right.add(""); list.shareURL.add("http://share/3"); list.shareURL_right.add("");
        list.fullDate.add("3 Jan"); list.fullDate_right.add(""); list.isHtml.add("n"); list.isHtml_right.add("");
        list.businessUnitID.add(13); list.businessUnitID_right.add(-1); list.businessUnitTitle.add("Hotel");
        list.businessUnitTitle_right.add(""); list.thumbnail1x1.add(""); list.thumbnail1x1_right.add("");
        list.thumbnail2x1.add("wide.png"); list.isWithoutLabel.add("n"); list.isWithoutLabel_right.add("");
        list.eventID.add(-1); list.eventID_right.add(-1); list.isValdavioPals.add("n"); list.isValdavioPals_right.add("");
        list.title_right.add("");

        list.saveListToLocal(context);
        // Clearing between save and load proves the rows come from storage and not from memory.
        list.clearList();
        list.loadListFromLocal(context);

        // Each assertion checks both rows by index, so order must be kept and placeholders must
        // come back as "" and -1 rather than be dropped.
        assertEquals(Arrays.asList(1, 3), list.tileType);
        assertEquals(Arrays.asList("Left", "Wide"), list.title);
        assertEquals(Arrays.asList("Right", ""), list.title_right);
        assertEquals(Arrays.asList("a.png", ""), list.thumbnail1x1);
        // The 1x1 pair has no wide image while the type-3 row has one, so both the empty and the
        // filled thumbnail2x1 must survive the round trip.
        assertEquals(Arrays.asList("", "wide.png"), list.thumbnail2x1);
        assertEquals(Arrays.asList(5, -1), list.eventID);
        assertEquals(Arrays.asList(-1, -1), list.eventID_right);
        assertEquals(Arrays.asList(11, 13), list.businessUnitID);
        assertEquals(Arrays.asList(12, -1), list.businessUnitID_right);
        assertEquals(Arrays.asList("http://share/2", ""), list.shareURL_right);
        assertEquals(Arrays.asList("D32626", "30A030"), list.categoryColor);
    }
}
