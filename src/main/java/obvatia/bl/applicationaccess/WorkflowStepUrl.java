/*
 * Persistent record held in WorkflowStep's url field, carrying only its id.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WorkflowStepUrl extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkflowStepUrl() {
	}

	public WorkflowStepUrl(long id) {
		setID(id);
	}

}
