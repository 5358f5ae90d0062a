/*
 * Declares persistence operations for remit batches on top of IPersistenceDelegate typed to
 * RemitBatch. These find or create a batch for a business unit, read, set or increase its total
 * amount, and close batches. Lookups run by business unit, java.sql.Date and payment type, and
 * every method declares ServerArchipelException.
 */
package obvatia.dal.billing;

import obvatia.bl.billing.RemitBatch;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTODouble;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDRemitBatch extends IPersistenceDelegate<RemitBatch>{
	

	/**
	 * Takes both a long businessUnitId and a BusinessUnit named buMachineId.
	 */
	public RemitBatch findRemitBatchOrCreateNewOne(long businessUnitId, BusinessUnit buMachineId) throws ServerArchipelException;

	/**
	 * Returns void, so its result reaches the caller only through the passed RemitBatch or stored
	 * data.
	 */
	public void getMinRouteForRemitBatch(RemitBatch remiBatch) throws ServerArchipelException;

	public RemitBatch findRemitBatch(long remitBatchId, long remitBatchDate) throws ServerArchipelException;

	public abstract boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(long businessUnitId, long userId)	throws ServerArchipelException;

	public double getTotalAmountOfRemitBatch(long remitBatchId) throws ServerArchipelException;

	/**
	 * Takes a total to set, while increaseRBTotalAmount below takes an amount to add.
	 */
	public void updateRBTotalAmount(long remitBatchId, double totalAmount) throws ServerArchipelException; 

	public void closeRemitBatch(long remitBatchId) throws ServerArchipelException;

	public RemitBatch getClosedRemitBatchForBUAndDate(long businessUnitId,Date batchDate) throws ServerArchipelException;

	/**
	 * This method closes all RBs that were created thorugh WEB portal
	 * 
	 * @throws ServerArchipelException
	 * Exception
	 */
	public void closeAllRemitBatchPortal() throws ServerArchipelException;

	/**
	 * Takes a RemitBatch and also returns one, along with the business unit, date and int
	 * paymentType.
	 */
	public RemitBatch loadOpenRemitBatchForBUDateAndPaymentType(RemitBatch remitBatch,long businessUnitId, Date batchDate, int paymentType) throws ServerArchipelException;

	public DTODouble getRemitBatchForWebPayment(long remitBatchId) throws ServerArchipelException;

	/**Increases the total amount of RemitBatch
	 * @param remitBatchId
	 * @param totalAmount
	 * @throws ServerArchipelException
	 */
	public void increaseRBTotalAmount(long remitBatchId, double totalAmount) throws ServerArchipelException;



}
