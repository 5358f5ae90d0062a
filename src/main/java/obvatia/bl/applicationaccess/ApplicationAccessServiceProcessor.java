/*
 * Updates the status of one invoice job schedule through the injected data-access object. It runs
 * inside a transaction annotated as new and committing. Any exception it catches goes to the
 * server exception handler rather than escaping as it was thrown.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceJobSchedule;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ApplicationAccessServiceProcessor implements MethodObject {

	public IPDInvoiceJobSchedule pdInvoiceJobSchedule;

	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void updateStatusInvoiceJobSchedule(long status, long invoiceJobScheduleID)
			throws ServerArchipelException {
		try {
			pdInvoiceJobSchedule.updateStatus(status, invoiceJobScheduleID);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
}
