/*
 * Lists four flip directions. For each it gives the reverse direction and the rotation angles for
 * the two halves of a flip: the in angles run from 0 to 90 or -90, and the out angles run from -90
 * or 90 back to 0.
 */
package com.cyterex.util;

public enum SlideDirection {
	LEFT_RIGHT, RIGHT_LEFT, TOP_BOTTOM, BOTTOM_TOP;

	public final SlideDirection getOpposite() {
		switch (this) {
		case LEFT_RIGHT:
			return RIGHT_LEFT;
		case TOP_BOTTOM:
			return BOTTOM_TOP;
		case RIGHT_LEFT:
			return LEFT_RIGHT;
		case BOTTOM_TOP:
			return TOP_BOTTOM;
		default:
			return null; // should never happen
		}
	}

	public final float getInStartDegrees() {
		return 0;
	}

	public final float getInEndDegrees() {
		switch (this) {
		case LEFT_RIGHT:
			return 90;
		case TOP_BOTTOM:
			return 90;
		case RIGHT_LEFT:
			return -90;
		case BOTTOM_TOP:
			return -90;
		default:
			return 0; // should never happen
		}
	}

	public final float getOutStartDegrees() {
		switch (this) {
		case LEFT_RIGHT:
			return -90;
		case TOP_BOTTOM:
			return -90;
		case RIGHT_LEFT:
			return 90;
		case BOTTOM_TOP:
			return 90;
		default:
			return 0; // should never happen
		}
	}

	public final float getOutEndDegrees() {
		return 0;
	}
}
