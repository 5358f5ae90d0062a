package obvatia.exceptions;

/** Thrown when a Vertex tax request cannot be built or sent. */
public class VertexCustomException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public VertexCustomException() {
        super();
    }

    /**
     * The error code stays empty unless setErrorCode is called afterwards.
     */
    public VertexCustomException(String message) {
        super(message);
    }

    public VertexCustomException(String errorCode, String message) {
        super(errorCode, message);
    }
}
