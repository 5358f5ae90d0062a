/*
 * Declares persistence for container rent records on top of the generic delegate. It covers saving
 * a rent, finding a container's earlier rent without a return date and setting that date, and
 * removing rents tied to a packing note container. It also covers moving delivery dates for a set
 * of ids, grouping rents with per-week integers for an invoice period, saving rent details against
 * an invoice, and checking whether any rent refers to a billing record.
 */
package obvatia.dal.customer.containerbilling;

import obvatia.bl.customer.containerbilling.ContainerRent;
import obvatia.bl.customer.containerbilling.ContainerRentDetails;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.List;
import java.util.Map;

public interface IPDContainerRent extends IPersistenceDelegate<ContainerRent>
{
	void createOrUpdateContainerRent(ContainerRent containerRent) throws ServerArchipelException;

	ContainerRent getPreviousContainerRentWithNoReturnDate(long containerID) throws ServerArchipelException;

	void updateContainerRentReturnDate(long containerID, Date returnDate) throws ServerArchipelException;

	void deleteContainerRentForPackingNoteContainer(long packingNoteID, long packingNoteContainerID)
			throws ServerArchipelException;

	void updateContainerRentDeliveryDate(List<Long> ids, Date oldDeliveryDate, Date newDeliveryDate, long sysUserID)
			throws ServerArchipelException;

	Map<ContainerRent, List<Integer>> getContainerRentPerWeekForInvoice(long customerId, Date dateFrom, Date dateTo)
			throws ServerArchipelException;

	void createContainerRentDetails(List<ContainerRentDetails> containerRentDetailsList, long invoiceID)
			throws ServerArchipelException;

	boolean existContainerRentForContainerBillPerCustomer(long containerBillPerCustomerID) throws ServerArchipelException;
}
