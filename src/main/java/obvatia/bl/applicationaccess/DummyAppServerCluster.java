/*
 * Declares no fields of its own: just the two constructors over the inherited description base,
 * the long one setting only the id.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class DummyAppServerCluster extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public DummyAppServerCluster() {
	}

	public DummyAppServerCluster(long id) {
		setID(id);
	}

}
