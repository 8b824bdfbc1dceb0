/*
 * Declares an empty class with no fields or methods.
 */
package com.zallania.jalsatec.adapter;

public class AlertTypePopwindow {

}
