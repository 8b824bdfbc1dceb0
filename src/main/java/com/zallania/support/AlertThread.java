/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.zallania.support;

public class AlertThread {
}
