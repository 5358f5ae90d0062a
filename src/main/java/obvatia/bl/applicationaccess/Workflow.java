/*
 * Persistent workflow record with only an id, referred to by WorkflowStep.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class Workflow extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Workflow() {
	}

	public Workflow(long id) {
		setID(id);
	}

}
