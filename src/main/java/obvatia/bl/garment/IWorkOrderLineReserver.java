package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

/**
 * Reserves stock for the lines of an approved work order (ReserveProductSizeGradeOnStock).
 */
public interface IWorkOrderLineReserver {

	/**
	 * GarmentService calls this for every line of the order, with hasPSPOOS false.
	 */
	void makeWorkOrderLineReservation(WorkOrderLine wol, WorkOrder wo, boolean hasPSPOOS) throws ServerArchipelException;
}
