package obvatia.bl.customer;


/**
 * Persistent object: master account record, with the fields its persistence delegate reads and writes.
 */
public class MasterAccount extends Customer {

	private static final long serialVersionUID = 1L;


	public MasterAccount() {
		super();
	}

	public MasterAccount(long id) {
		super(id);
	}

	/**
	 * Does not call super, so any Customer defaults are skipped here.
	 */
	public void fillDefaultValues() {
	}
}
