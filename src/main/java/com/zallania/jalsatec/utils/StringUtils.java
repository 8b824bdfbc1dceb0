/*
 * Reports whether a string is one or more ASCII digits 0-9 and nothing else, so an empty string
 * gives false.
 */
package com.zallania.jalsatec.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }
}
