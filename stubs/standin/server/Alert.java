/*
 * Stand-in server record of an alert raised in a group by an alert message (type 0x0F, state 3)
 * and released by state 4 (part of the messaging server stand-in).
 * Open alerts are listed in notice_group_emergency_status_res.
 */
package standin.server;

public final class Alert {
	public final long id;
	public final long groupId;
	public final int senderShortNum;
	public final String senderName;
	public final String alertType;
	public final int time;
	public final byte senderRole;
	volatile boolean open = true;

	Alert(long id, long groupId, int senderShortNum, String senderName, String alertType, int time,
			byte senderRole) {
		this.id = id;
		this.groupId = groupId;
		this.senderShortNum = senderShortNum;
		this.senderName = senderName;
		this.alertType = alertType;
		this.time = time;
		this.senderRole = senderRole;
	}

	public boolean isOpen() {
		return open;
	}
}
