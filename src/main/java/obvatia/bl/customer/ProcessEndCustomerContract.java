/*
 * Ends one customer's part in a contract at a given end date. After initialize stores the
 * listener, the contract customer and the end date, doProcess decides once whether the contract
 * customer is removed outright or cut short, and that choice steers each later step. The contract
 * customer row, the customer's price lists for the contract's active price lists, and its
 * purchase-order links are each either removed or updated. In both cases the contract product rows
 * for the contract and customer are then removed. Progress goes to an optional callback listener,
 * which is closed in a finally block.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractPurchaseOrder;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessEndCustomerContract implements MethodObject
{
	private IPDContractCustomer pdContractCustomer;
	private IPDContractPriceList pdContractPriceList;
	private IPDPriceListPerCustomer pdPriceListPerCustomer;
	private IPDContractPurchaseOrder pdContractPurchaseOrder;
	private IPDContractPOCustomer pdContractPOCustomer;
	private IPDContractProductPLPC pdContractProductPLPC;
	
	private ContractCustomer contractCustomer = null;
	private CallbackObject pl = null;
	private long endDateLong = -1; // in millis

	/**
	 * Must be called before doProcess, which reads all three fields; pl may be null to run with no
	 * progress reporting.
	 */
	public void initialize(CallbackObject pl, ContractCustomer contractCustomer, long endDateLong)
	{
		this.pl = pl;
		this.contractCustomer = contractCustomer;
		this.endDateLong = endDateLong;
	}

	/**
	 * Only a cancellation is caught here; any other ServerArchipelException from the data layer
	 * goes to the caller after the finally block has ended the progress listener.
	 */
	public void doProcess() throws ServerArchipelException
	{
		ProxyCallbackProgressListener proxyPL = null;
		ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerEnd_Res");
		if (pl != null)
		{
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		try
		{
			if (proxyPL != null)
			{
				proxyPL.startProcess();
			}
			// From here on proxyPL may still be null, so each call on it is guarded like those
			// above and below.
			if (proxyPL != null) proxyPL.setNoOfUnitsBar(5);
			boolean shouldDelete = false;
			// A comparison result of zero or more, with the start date passed first, selects
			// removal. For example, a start date equal to the end date gives zero, so the customer
			// contract is deleted rather than given that end date.
			if (ABSDateUtils.compareSQLDates(contractCustomer.getStartDateCustomerContract(), ABSDateUtils.fromLongToDate(endDateLong)) >= 0)
			{
				shouldDelete = true;
			}
			if (shouldDelete)
			{
				if (proxyPL != null) proxyPL.setMessage(res.getString("removeCC"));
				pdContractCustomer.remove(contractCustomer.getID());
				if (proxyPL != null) proxyPL.incrementBar();
			}
			else
			{
				if (proxyPL != null) proxyPL.setMessage(res.getString("updateCC"));
				// The update gets a new object that holds only the ID and the new end date, so the
				// caller's contractCustomer is left unchanged.
				ContractCustomer cc = new ContractCustomer(contractCustomer.getID());
				cc.setEndDateCustomerContract(ABSDateUtils.fromLongToDate(endDateLong));
				pdContractCustomer.updateEndDateOnCustContract(cc);
				if (proxyPL != null) proxyPL.incrementBar();
			}
			if (proxyPL != null) proxyPL.setMessage(res.getString("retrieveCPL"));
			// Price lists are looked up by the parent contract's ID, not the contract-customer ID;
			// the loop below narrows each one to this customer through its customer ID.
			ArrayList<ContractPriceList> contractPriceLists = pdContractPriceList.getActiveContractCustomerForContractID(contractCustomer.getContract()
					.getID(), endDateLong);
			if (proxyPL != null) proxyPL.incrementBar();
			if (proxyPL != null) proxyPL.setMessage(shouldDelete ? res.getString("removeCPL") : res.getString("updateCPL"));
			for (ContractPriceList cpl : contractPriceLists)
			{
				if (shouldDelete)
				{
					pdPriceListPerCustomer.removePriceListPerCustomerForCPLAndCustomer(cpl, contractCustomer.getCustomer().getID(), endDateLong);
				}
				else
				{
					pdPriceListPerCustomer.updatePriceListPerCustomerForCPLAndCustomer(cpl, contractCustomer.getCustomer().getID(), endDateLong);
				}
			}
			if (proxyPL != null) proxyPL.incrementBar();
			if (proxyPL != null) proxyPL.setMessage(res.getString("retrieveCPO"));
			ArrayList<ContractPurchaseOrder> contractPurchaseOrders = pdContractPurchaseOrder.getAllCPOForContractIDAndEndDate(contractCustomer
					.getContract().getID(), endDateLong);
			if (proxyPL != null) proxyPL.incrementBar();
			if (proxyPL != null) proxyPL.setMessage(shouldDelete ? res.getString("removeCPO") : res.getString("updateCPO"));
			// Purchase-order link rows are addressed by the purchase order ID together with this
			// contract-customer ID and the end date.
			for (ContractPurchaseOrder cpo : contractPurchaseOrders)
			{
				if (shouldDelete)
				{
					pdContractPOCustomer.removeCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
				}
				else
				{
					pdContractPOCustomer.updateCPOCForContractPurchaseOrderIDAndContractCustIDAndEndDate(cpo.getID(), contractCustomer.getID(), endDateLong);
				}
			}
			if (proxyPL != null) proxyPL.incrementBar();
			// Runs in both branches, so contract product rows for this contract and customer are
			// removed whether the contract customer was deleted or shortened.
			pdContractProductPLPC.remove(contractCustomer.getContractID(), contractCustomer.getCustomer().getID());
			if (proxyPL != null) proxyPL.incrementBar();
		}
		catch (ProcessCancelledException pce)
		{
			// On cancellation the message is shown on the listener before the exception is passed
			// to the server handler.
			if (proxyPL != null)
			{
				proxyPL.setErrorMessage(pce.getMessage());
			}
			ExceptionHandlerServer.handle(pce);
		}
		finally
		{
			// Ending the listener here closes the process on the callback side after success,
			// after cancellation and after any other exception.
			if (proxyPL != null)
			{
				proxyPL.endProcess(AppServer.getCurrentSession());
			}
		}
	}
}
