package ws;

/**
 * Errors the box web services report.
 */
public class WSError {
	/**
	 * Error codes, as the box names them: toString() is the constant's name.
	 */
	public enum ErrorCode {
		INVALID_SESSION
	}
}
