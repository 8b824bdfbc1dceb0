package com.zallania.jalsatec.MyView.BubbleLayout;

/** Side of the bubble the arrow sticks out of. */
public enum ArrowDirection {
	LEFT, RIGHT, TOP, BOTTOM
}
