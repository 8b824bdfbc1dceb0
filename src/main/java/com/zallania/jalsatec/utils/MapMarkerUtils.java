/*
 * Declares an empty utility class with no fields or methods.
 */
package com.zallania.jalsatec.utils;

public class MapMarkerUtils {
}
