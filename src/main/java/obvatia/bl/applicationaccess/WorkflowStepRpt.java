/*
 * Persistent record held in WorkflowStep's report field, carrying only its id.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WorkflowStepRpt extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkflowStepRpt() {
	}

	public WorkflowStepRpt(long id) {
		setID(id);
	}

}
