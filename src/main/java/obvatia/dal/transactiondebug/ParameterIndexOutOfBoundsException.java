package obvatia.dal.transactiondebug;

/**
 * A value was bound to a parameter index that the debugged statement does not have.
 */
public class ParameterIndexOutOfBoundsException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Checked; ABSPreparedStatement.save turns it into an SQLException for the caller.
	 */
	public ParameterIndexOutOfBoundsException(String message) {
		super(message);
	}
}
