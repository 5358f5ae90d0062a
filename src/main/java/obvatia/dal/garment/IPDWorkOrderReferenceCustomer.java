package obvatia.dal.garment;

import java.sql.Date;
import obvatia.bl.garment.WorkOrderReferenceCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWorkOrderReferenceCustomer extends IPersistenceDelegate<WorkOrderReferenceCustomer> {

	// e.g. pdWorkOrderReferenceCustomer.updateExpectedCompleteDateForReference(wo.getExpectedCompleteDate(), dto.getWorkOrderReferenceNumberID(), customer.getID());
	void updateExpectedCompleteDateForReference(Date arg0, long arg1, long arg2) throws ServerArchipelException;
}
