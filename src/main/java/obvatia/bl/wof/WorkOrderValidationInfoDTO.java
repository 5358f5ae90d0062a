/*
 * Serializable holder of one work order's data. It carries the work order ID and status ID, int
 * deliver-from and origin values, the processing stockroom, the business unit managing that
 * stockroom, a processing workstation and two stockroom picking-registration flags. Every accessor
 * just stores or returns its field. Values are neither checked nor related to one another here,
 * and unset fields read as 0 or false.
 */
package obvatia.bl.wof;

import java.io.Serializable;

/**
 * Data of a WorkOrderValidationInfoDTO.
 */
public class WorkOrderValidationInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * deliverFrom and origin are raw ints; their meaning is decided by the code that compares
	 * them, and this class defines no constants for them.
	 */
	private int deliverFrom;
	private int origin;
	private long processingStockroomID;
	/**
	 * A business-unit ID stored apart from the stockroom ID it belongs to; nothing here keeps the
	 * two consistent.
	 */
	private long processingStockroomManagedByBUID;
	private long processingWorkstationID;
	private long statusID;
	private long workOrderID;
	/**
	 * The two picking flags are independent booleans, both false until set.
	 */
	private boolean processingStockroomRegisterPickingForWO;
	private boolean processingStockroomRegisterPickingFromStock;

	public int getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(int deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public long getProcessingStockroomID() {
		return processingStockroomID;
	}

	public void setProcessingStockroomID(long processingStockroomID) {
		this.processingStockroomID = processingStockroomID;
	}

	public long getProcessingStockroomManagedByBUID() {
		return processingStockroomManagedByBUID;
	}

	public void setProcessingStockroomManagedByBUID(long processingStockroomManagedByBUID) {
		this.processingStockroomManagedByBUID = processingStockroomManagedByBUID;
	}

	public long getProcessingWorkstationID() {
		return processingWorkstationID;
	}

	public void setProcessingWorkstationID(long processingWorkstationID) {
		this.processingWorkstationID = processingWorkstationID;
	}

	public long getStatusID() {
		return statusID;
	}

	public void setStatusID(long statusID) {
		this.statusID = statusID;
	}

	public long getWorkOrderID() {
		return workOrderID;
	}

	public void setWorkOrderID(long workOrderID) {
		this.workOrderID = workOrderID;
	}

	public boolean isProcessingStockroomRegisterPickingForWO() {
		return processingStockroomRegisterPickingForWO;
	}

	public void setProcessingStockroomRegisterPickingForWO(boolean processingStockroomRegisterPickingForWO) {
		this.processingStockroomRegisterPickingForWO = processingStockroomRegisterPickingForWO;
	}

	public boolean isProcessingStockroomRegisterPickingFromStock() {
		return processingStockroomRegisterPickingFromStock;
	}

	public void setProcessingStockroomRegisterPickingFromStock(boolean processingStockroomRegisterPickingFromStock) {
		this.processingStockroomRegisterPickingFromStock = processingStockroomRegisterPickingFromStock;
	}

}
