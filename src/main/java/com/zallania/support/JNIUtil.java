/*
 * Declares an empty class with no fields or methods.
 */
package com.zallania.support;

public class JNIUtil {
}
