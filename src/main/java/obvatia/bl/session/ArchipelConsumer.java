package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * A call on a manager that may throw ServerArchipelException and returns nothing.
 */
@FunctionalInterface
public interface ArchipelConsumer<T> {

	/**
	 * Unlike java.util.function.Consumer, this may throw the checked ServerArchipelException.
	 */
	void accept(T t) throws ServerArchipelException;
}
