package model.audiovideo.multiroom;

/**
 * Repeat mode of a multiroom player (REPEAT_MODE state). toString() is the constant's name, the
 * state value text.
 */
public enum RepeatModeEnum {
	REPEAT_ALL,
	REPEAT_ONE
}
