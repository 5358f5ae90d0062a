package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: benchmark category record, with the fields its persistence delegate reads and writes.
 */
public class BenchmarkCategory extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public BenchmarkCategory() {
		super();
	}

	public BenchmarkCategory(long id) {
		super(id);
	}

	/**
	 * Nothing to default: code and description stay null until set, and no uniqueness of code is
	 * checked here.
	 */
	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
