/*
 * Plain holder that pairs an icon string with a description string, both public and mutable.
 */
package com.valdavio.sunwaylifestyle;

public class ListItem {

    public String itemIcon;
    public String itemDesc;

    public ListItem(String itemIcon, String itemDesc) {
        super();
        this.itemIcon = itemIcon;
        this.itemDesc = itemDesc;
    }
}
