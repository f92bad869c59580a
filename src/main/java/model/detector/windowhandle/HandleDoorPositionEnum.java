package model.detector.windowhandle;

/**
 * Position of a window handle, compared with the handle state's value text: toString() is the
 * constant's name.
 */
public enum HandleDoorPositionEnum {
	CLOSE,
	OPEN,
	OPEN_FULL
}
