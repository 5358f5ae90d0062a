/*
 * A persistent object holding only its id, which AccessRightsList keeps in lists.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class AccessRightFieldLists extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public AccessRightFieldLists() {
	}

	public AccessRightFieldLists(long id) {
		setID(id);
	}

}
