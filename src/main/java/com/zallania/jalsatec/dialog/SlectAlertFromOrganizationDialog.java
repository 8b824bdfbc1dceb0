/*
 * Declares an empty class with no fields or methods, so it has no behaviour.
 */
package com.zallania.jalsatec.dialog;

public class SlectAlertFromOrganizationDialog {
}
