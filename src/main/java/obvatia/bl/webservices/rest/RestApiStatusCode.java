package obvatia.bl.webservices.rest;

/**
 * HTTP status codes that the REST interfaces answer with ({@link #getValue()} is the numeric HTTP status);
 * the REST request log stores the value as return code.
 */
public enum RestApiStatusCode {

	/**
	 * getValue is stored as the return code of the request log, so changing a number changes what
	 * gets logged.
	 */
	OK(200),
	CREATED(201),
	NO_CONTENT(204),
	BAD_REQUEST(400),
	FORBIDDEN(403),
	NOT_FOUND(404),
	INTERNAL_SERVER_ERROR(500);

	private final int value;

	RestApiStatusCode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
