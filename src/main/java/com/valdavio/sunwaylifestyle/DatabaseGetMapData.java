/*
 * Declares an empty class that holds no fields or methods.
 */
package com.valdavio.sunwaylifestyle;

public class DatabaseGetMapData {
}
