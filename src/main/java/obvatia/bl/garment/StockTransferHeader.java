/*
 * Persistent header that carries only an acceptance flag; the id constructor sets the id through
 * the inherited setter, and fillDefaultValues leaves the flag false.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a StockTransferHeader.
 */
public class StockTransferHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean accepted;

	public StockTransferHeader() {
	}

	public StockTransferHeader(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

}
