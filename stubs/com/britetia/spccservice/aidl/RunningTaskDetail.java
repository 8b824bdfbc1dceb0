/*
 * Stand-in for the SPCC system service's running-task record (an AIDL parcelable of the device
 * service). spcclib only passes lists of it on, so it has no members; the in-memory service
 * stand-in knows no tasks and answers with an empty list.
 */
package com.britetia.spccservice.aidl;

public class RunningTaskDetail {
}
