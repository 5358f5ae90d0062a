/*
 * Declares no fields; GridColumn rows hold a reference to a Grid, while a Grid keeps no list of
 * its columns.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Grid extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Grid() {
	}

	public Grid(long id) {
		setID(id);
	}

}
