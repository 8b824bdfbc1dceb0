/*
 * Stand-in server record of a panic started in a group by a panic message (type 0x11, state 1)
 * and ended by state 2, or by a manager's release, state 5 (part of the messaging server
 * stand-in). Ongoing panics are listed in notice_group_emergency_status_res.
 */
package standin.server;

public final class Panic {
	public final long id;
	public final long groupId;
	public final int userShortNum;
	public final String userName;
	public final int time;
	volatile boolean open = true;

	Panic(long id, long groupId, int userShortNum, String userName, int time) {
		this.id = id;
		this.groupId = groupId;
		this.userShortNum = userShortNum;
		this.userName = userName;
		this.time = time;
	}

	public boolean isOpen() {
		return open;
	}
}
