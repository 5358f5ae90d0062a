package obvatia.exceptions;

import obvatia.bl.webservices.rest.RestApiStatusCode;

/**
 * Validation failure of a REST API call; the status code becomes the HTTP status of the answer.
 */
public class RestValidationException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    private final RestApiStatusCode statusCode;

    /**
     * The message becomes the exception text; statusCode is kept as given and read back unchanged.
     */
    public RestValidationException(RestApiStatusCode statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public RestApiStatusCode getStatusCode() {
        return statusCode;
    }
}
