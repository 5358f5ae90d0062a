/*
 * Persistent record held in WorkflowStep's text list, carrying only its id.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class WorkflowStepText extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public WorkflowStepText() {
	}

	public WorkflowStepText(long id) {
		setID(id);
	}

}
