package obvatia.proxy;

import java.io.Serializable;

/**
 * The answer of a RemoteBridge call: the value the method returned, or the exception it threw.
 */
public class RemoteInvocationResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object value;
	private final Throwable exception;

	public RemoteInvocationResult(Object value) {
		this.value = value;
		this.exception = null;
	}

	public RemoteInvocationResult(Throwable exception) {
		this.value = null;
		this.exception = exception;
	}

	public Object getValue() {
		return value;
	}

	public Throwable getException() {
		return exception;
	}

	/**
	 * A null value is a normal result; only a non-null exception marks a failure.
	 */
	public boolean hasException() {
		return exception != null;
	}

	/** Returns the value, or throws the exception of the remote call. */
	public Object recreate() throws Throwable {
		// The exception is rethrown as it came, unwrapped, so the caller sees the remote type.
		if (exception != null) {
			throw exception;
		}
		return value;
	}
}
