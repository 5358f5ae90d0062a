package obvatia.bl.customer;

import obvatia.bl.PersistentObjectDesc;

/**
 * Persistent object: transport article record, with the fields its persistence delegate reads and writes.
 */
public class TransportArticle extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public TransportArticle() {
		super();
	}

	public TransportArticle(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** True for the transport article used when none is given. */
	private boolean defaultArticle;

	/**
	 * Nothing here ensures that only one article carries this flag.
	 */
	public boolean isDefaultArticle() {
		return defaultArticle;
	}

	public void setDefaultArticle(boolean defaultArticle) {
		this.defaultArticle = defaultArticle;
	}
}
