package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * A call on a manager that may throw ServerArchipelException and returns a value.
 */
@FunctionalInterface
public interface ArchipelFunction<T, R> {

	/**
	 * Named accept rather than apply, and it may throw the checked ServerArchipelException.
	 */
	R accept(T t) throws ServerArchipelException;
}
