/*
 * Declares the persistence contract for WorkOrderLineReservation on IPersistenceDelegate. Its
 * removal, locking, existence checks and quantity lookups take long ids or SelectionCriteria and
 * throw ServerArchipelException. The one exception is loadInfoWithCheck, which takes a reservation
 * object and throws SQLException instead.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.util.ArrayList;

public interface IPDWorkOrderLineReservation extends obvatia.dal.IPersistenceDelegate<WorkOrderLineReservation> 
{
	/**
	 * The four-argument overload below adds an itemId. Apart from that, both forms take the same
	 * line id, int sequence and long value.
	 */
	void removeWorkOrderLineReservation(long workOrderLineId,int sequence,long transactionNumberorSizeId) throws ServerArchipelException; 
	
	void removeWorkOrderLineReservation(long workOrderLineId,int sequence,long transactionNumberorSizeId,long itemId) throws ServerArchipelException;
	
	void loadInfoWithCheck(WorkOrderLineReservation workOrderLineReservation) throws SQLException;
	
	ArrayList lockAllWorkOrderlineReservation(long workOrderLineId,boolean executeCheckForDuplicateFreeSequence) throws ServerArchipelException;
	
	/**
	 * This method is overloaded with a form taking SelectionCriteria, so a long header id and a
	 * criteria object bind to different methods.
	 */
	boolean existsWorkOrderlineReservation(long workOrderHeaderId) throws ServerArchipelException;
	
	/**
	 * alternativeSizeId is an int here, while the other ids are long.
	 */
	boolean existsWorkOrderlineReservationForAlternativeSize(long workOrderHeaderId, long itemId, int alternativeSizeId, long colorId) throws ServerArchipelException;
	
	boolean existsWorkOrderlineReservation(SelectionCriteria criteria) throws ServerArchipelException;
	
	long getLastFreeSequence(long workOrderHeaderId) throws ServerArchipelException;
	
	long getQtyReservedForSRPG(long workOrderHeaderId, SelectionCriteria sc) throws ServerArchipelException;
	
	 ArrayList getWorkOrderlineReservationsGrade(long workOrderLineId) throws ServerArchipelException;

	int getQuantityReservedPerWOL(long workOrderLineId)throws ServerArchipelException;
	
	boolean existWorkOrderlineReservationWithQty(long workOrderLineId)throws ServerArchipelException;
	
	boolean existsWorkOrderlineReservationForWorkOrder(long processingWorkOrderId) throws ServerArchipelException;
	
}
