package obvatia.proxy;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One call of a method of a server interface, as it travels through RemoteBridge: the target
 * interface, the method (by name and parameter types, since Method is not serializable), the
 * arguments and the UUID of the caller's session (null for calls without a session).
 */
public class RemoteInvocation implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Class<?> targetInterface;
	private final String methodName;
	private final Class<?>[] parameterTypes;
	private final List<Object> arguments;
	private final String sessionUUID;
	/**
	 * transient because Method is not serializable; after deserialization getLocalMethod looks it
	 * up again.
	 */
	private transient Method localMethod;

	public RemoteInvocation(Class<?> targetInterface, Method method, Object[] args, String sessionUUID) {
		this.targetInterface = targetInterface;
		this.methodName = method.getName();
		// The parameter types are kept so that an overloaded name resolves to the same method on
		// the receiving side.
		this.parameterTypes = method.getParameterTypes();
		// A call with no arguments (args null) is stored as an empty list. The list is a copy, so
		// later changes to the caller's array do not show.
		this.arguments = args == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(args));
		this.sessionUUID = sessionUUID;
		this.localMethod = method;
	}

	public Class<?> getTargetInterface() {
		return targetInterface;
	}

	/** The method of the target interface, looked up again on the receiving side. */
	public Method getLocalMethod() {
		if (localMethod == null) {
			try {
				// getMethod sees public methods only, inherited ones included; interface methods
				// are all public.
				localMethod = targetInterface.getMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				// Thrown when the receiving side's interface has no method with this name and
				// these parameter types.
				throw new IllegalStateException("No method " + methodName + " in " + targetInterface.getName(), e);
			}
		}
		return localMethod;
	}

	public List<Object> getArguments() {
		return arguments;
	}

	public String getSessionUUID() {
		return sessionUUID;
	}

	@Override
	public String toString() {
		return targetInterface.getSimpleName() + "." + methodName + arguments;
	}
}
