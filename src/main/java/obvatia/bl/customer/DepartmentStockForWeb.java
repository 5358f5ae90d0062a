package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * Persistent object: department stock for web record, with the fields its persistence delegate reads and writes.
 */
public class DepartmentStockForWeb extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public DepartmentStockForWeb() {
		super();
	}

	public DepartmentStockForWeb(long id) {
		super(id);
	}

	/**
	 * No fields of its own, so there is nothing to default.
	 */
	public void fillDefaultValues() {
	}
}
