/*
 * Approves a batch of work orders one at a time and reports progress and a final count through the
 * progress listener. approveWorkOrders picks one status for the whole batch and, for every
 * delivery source other than 8, a stock reservation helper set up for the current plant. It reads
 * the AUTOMPROCINTPO setting and the extended customer service module flag once, then calls
 * processApprovalWO for each order through self(this), passing the running count in and taking the
 * new count back. processApprovalWO hands each order to GarmentService.approveOneWorkOrder. A
 * ProcessCancelledException ends the run without the summary message; any other exception puts an
 * error message on the listener.
 */
package obvatia.bl.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ApproveWorkOrders	implements MethodObject {

	public void approveWorkOrders( ProxyCallbackProgressListener proxyPL, ArrayList<WorkOrder> workOrders, long deliverFrom, int startRent, long lstartRentDate, ReasonCode reasonCode, boolean  salesPriceDefined, double discount, boolean generatePO, boolean skipReasonCode ) throws ServerArchipelException{

		Date startRentDate = ABSDateUtils.fromLongToDate(lstartRentDate);
		Status			status					= null;
		ReserveProductSizeGradeOnStock reserve	= null;

		try {
			// deliverFrom 8 uses status code "30" and leaves reserve null; any other value uses
			// code "10" and creates a reserve helper initialized with the session's plant, which
			// is then shared by every order in the batch.
			if ( deliverFrom == 8L ){
				//booked immediately or send PO?
				status = new Status( AppServer.getInstance().getStatusID("WO", "30", Main.getBean(GarmentService.class).getSession().getLocale() ));
				status.setCode("30");
			} else {
				//booked in stock or hold for alloc
				status = new Status( AppServer.getInstance().getStatusID("WO", "10", Main.getBean(GarmentService.class).getSession().getLocale() ));
				status.setCode("10");
				reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
				reserve.initialize(Main.getBean(GarmentService.class).getSession().getCurrentBusinessUnit().getPlant());
			}

			int	useAutomProcIntPO = 0;
			// If the setting cannot be read, the error is only logged and the value stays 0.
			try {
				useAutomProcIntPO = AppServer.getIntSettingValue("AUTOMPROCINTPO");
			}
			catch(Exception e){
				ExceptionHandlerServer.handleWithLogOnly(e, "AUTOMPROCINTPO");
			}

			boolean hasExtendedCustomerService = AppServer.getInstance().hasModule(ABSModules.EXTENDEDCUSTOMERSERVICE);
			int numberOfWOsApproved = 0;

			IPricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);
			
			// The count is threaded through each call. For example, with three orders where only
			// the second fails approval, it goes 0, 1, 1, 2 and the final message shows <2>. An
			// empty list skips the loop and reports <0>.
			for ( WorkOrder wo : workOrders ){
				numberOfWOsApproved = self(this).processApprovalWO(proxyPL, deliverFrom, startRent, reasonCode, salesPriceDefined,
						discount, generatePO, skipReasonCode, startRentDate, status, reserve,
						Main.getBean(GarmentService.class), useAutomProcIntPO, hasExtendedCustomerService, numberOfWOsApproved, pdPrices, wo);
			}
			//success
			proxyPL.setMessage("<"+ numberOfWOsApproved +"> "+ Main.getBean(GarmentService.class).getResourceBundle().getString("msgNoOfWOsApproved"));
		} catch ( ProcessCancelledException e ) {
			//do nothing
		} catch (Exception e){
			// The error text joins the msgApproveWorkOrder resource with the exception message
			// before the exception is passed on to the server handler.
			proxyPL.setErrorMessage(Main.getBean(GarmentService.class).getResourceBundle().getString("msgApproveWorkOrder") + " " + e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}

	/**
	 * The annotation asks for REQUIRES_NEW propagation with doCommit set for each order's call.
	 * The method returns the count it was given plus one when the order is approved, and unchanged
	 * otherwise.
	 */
	@AbsTransactional(doCommit=true, propagation = AbsPropagation.REQUIRES_NEW)
	public int processApprovalWO(ProxyCallbackProgressListener proxyPL,
			long deliverFrom, int startRent, ReasonCode reasonCode, boolean salesPriceDefined,
			double discount, boolean generatePO, boolean skipReasonCode,
			Date startRentDate, Status status,
			ReserveProductSizeGradeOnStock reserve,
			GarmentService garmentService,
			int useAutomProcIntPO, boolean hasExtendedCustomerService, int numberOfWOsApproved, IPricesPDHelper pdPrices, WorkOrder wo) throws ServerArchipelException {
		
		boolean woApproved = garmentService.approveOneWorkOrder(proxyPL, wo, deliverFrom, startRent,
				reasonCode, salesPriceDefined, discount, generatePO, skipReasonCode,
				startRentDate, status, reserve, useAutomProcIntPO, pdPrices, hasExtendedCustomerService);
		// Only approved orders get a per-order message, which carries the work order number.
		if (woApproved) {
			proxyPL.setMessage(garmentService.getResourceBundle().getString("msgWOApproved") + " "
					+ wo.getWorkOrderNumber());

			numberOfWOsApproved ++;
		}
		return numberOfWOsApproved;
	}
	
}
