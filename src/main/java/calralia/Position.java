/*
 * Lists the anchors in the order anchorPointOf relies on, so reordering the constants moves every
 * anchor.
 */
package calralia;

/**
 * The nine anchor positions of a box, row by row: the ordinal modulo 3 is the column (left, center,
 * right) and the ordinal divided by 3 the row (top, middle, bottom).
 */
public enum Position {

	LEFT_TOP, CENTER_TOP, RIGHT_TOP, LEFT_MIDDLE, CENTER_MIDDLE, RIGHT_MIDDLE, LEFT_BOTTOM, CENTER_BOTTOM, RIGHT_BOTTOM;

}
