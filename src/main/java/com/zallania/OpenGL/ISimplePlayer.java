/*
 * Declares the two callbacks a player receives: a start notice and an integer state report.
 */
package com.zallania.OpenGL;

public interface ISimplePlayer {
	void onPlayStart();
	void onReceiveState(int state);
}
