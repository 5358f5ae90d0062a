/*
 * Models one step of a Workflow: its sequence number, type, active flag, and the dialog, report,
 * URL, instructions and texts attached to it. MyStepComparator sorts steps by sequence number and
 * then by id, and dbFlag marks the step's pending change as an IPOChild row.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObjectDesc;

public class WorkflowStep extends PersistentObjectDesc implements obvatia.bl.IPOChild {

	private static final long serialVersionUID = 1L;

	/** Orders workflow steps by their sequence number, then by id. */
	public static class MyStepComparator implements java.util.Comparator<WorkflowStep>, java.io.Serializable {
		private static final long serialVersionUID = 1L;

		@Override
		public int compare(WorkflowStep a, WorkflowStep b) {
			// Integer.compare avoids the overflow that a subtraction could cause; steps 2 and 5
			// give a negative result.
			int c = Integer.compare(a.getSequenceNumber(), b.getSequenceNumber());
			// Equal sequence numbers fall back to the id, so for sequence 3 with ids 10 and 7, id
			// 7 comes first. Only equal ids give zero.
			return c != 0 ? c : Long.compare(a.getID(), b.getID());
		}
	}

	/**
	 * Starts blank, unlike the zero char in UserInstructionPerScreen.
	 */
	private char dbFlag = ' ';
	private WorkflowStepDlg dialog;
	/**
	 * Both lists start empty. The getters return them and the setters store the caller's lists as
	 * they are, so no copy is made.
	 */
	private List<WorkflowStepInst> instructions = new ArrayList<>();
	private WorkflowStepRpt report;
	private int sequenceNumber;
	private int stepType;
	private List<WorkflowStepText> text = new ArrayList<>();
	private WorkflowStepUrl url;
	private Workflow workflow;
	private boolean active;

	public WorkflowStep() {
	}

	public WorkflowStep(long id) {
		setID(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public WorkflowStepDlg getDialog() {
		return dialog;
	}

	public void setDialog(WorkflowStepDlg dialog) {
		this.dialog = dialog;
	}

	public List<WorkflowStepInst> getInstructions() {
		return instructions;
	}

	public void setInstructions(List<WorkflowStepInst> instructions) {
		this.instructions = instructions;
	}

	public WorkflowStepRpt getReport() {
		return report;
	}

	public void setReport(WorkflowStepRpt report) {
		this.report = report;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getStepType() {
		return stepType;
	}

	public void setStepType(int stepType) {
		this.stepType = stepType;
	}

	public List<WorkflowStepText> getText() {
		return text;
	}

	public void setText(List<WorkflowStepText> text) {
		this.text = text;
	}

	public WorkflowStepUrl getUrl() {
		return url;
	}

	public void setUrl(WorkflowStepUrl url) {
		this.url = url;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public void setWorkflow(Workflow workflow) {
		this.workflow = workflow;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

}
