/*
 * Persistent record held in WorkflowStep's instructions list, carrying only its id.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WorkflowStepInst extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkflowStepInst() {
	}

	public WorkflowStepInst(long id) {
		setID(id);
	}

}
