package obvatia.forms.scan;

import java.io.Serializable;

/**
 * One row of the client's "out of circulation history per customer" view, as
 * IPDOutOfCirculationHistory.dynamicGetCollectionForCustomer returns it. No code of the server
 * reads its columns (the client shows them), so it carries none yet.
 */
public class OutOfCirculationHistoryPerCustomer implements Serializable {

	/**
	 * Serializable so it can be returned to the client; it holds no fields.
	 */
	private static final long serialVersionUID = 1L;
}
