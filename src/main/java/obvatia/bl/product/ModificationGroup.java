package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a ModificationGroup.
 */
public class ModificationGroup extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public ModificationGroup() {
	}

	public ModificationGroup(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}
