package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown while generating a work order from the web or a PDA when the order cannot be complete
 * (for instance the wearer's inventory lacks products of the standard inventory), so no order is
 * made.
 */
public class WorkOrderNotCompleteException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public WorkOrderNotCompleteException() {
		// Fixed message with no cause and no order details; callers must add any context
		// themselves.
		super("Work order not complete");
	}
}
