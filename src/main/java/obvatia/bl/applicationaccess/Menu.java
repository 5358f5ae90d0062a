/*
 * A persistent menu row that carries only its inherited id; MenuGroup refers to it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Menu extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Menu() {
	}

	public Menu(long id) {
		setID(id);
	}

}
