package obvatia.bl.customer;


/**
 * Persistent object: national account record, with the fields its persistence delegate reads and writes.
 */
public class NationalAccount extends Customer {

	private static final long serialVersionUID = 1L;

	/**
	 * The only field this class adds; it is null until set.
	 */
	private String code;

	public NationalAccount() {
		super();
	}

	public NationalAccount(long id) {
		super(id);
	}

	/**
	 * Does not call super, so any Customer defaults are skipped.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
