/*
 * Holds the outcome of a work order generation as an error message next to the list of work orders
 * made, both of which can be replaced through setters.
 */
package obvatia.bl.garment;

import java.util.List;
import obvatia.bl.PersistentObject;

/**
 * Data of a WorkOrderGenerationResult.
 */
public class WorkOrderGenerationResult extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String errorMessage;
	/**
	 * Starts as an empty list for the no-argument and id constructors; the two-argument
	 * constructor and the setter store the caller's list as given, so a null or shared list can
	 * end up here.
	 */
	private List<WorkOrder> workOrderList = new java.util.ArrayList<>();

	public WorkOrderGenerationResult() {
	}

	public WorkOrderGenerationResult(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public WorkOrderGenerationResult(String errorMessage, List<WorkOrder> workOrderList) {
		this.errorMessage = errorMessage;
		this.workOrderList = workOrderList;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public List<WorkOrder> getWorkOrderList() {
		return workOrderList;
	}

	public void setWorkOrderList(List<WorkOrder> workOrderList) {
		this.workOrderList = workOrderList;
	}

}
