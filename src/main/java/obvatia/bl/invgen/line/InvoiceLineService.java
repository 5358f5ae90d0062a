/*
 * Creates one unique item service product line for a customer product list entry.
 * doGenerateDirectLines stops unless the UNIQUEITEMSERVICE module is on, line type 35 is defined
 * and present in the invoice entities, and the entry should be invoiced for 35. When delivery days
 * are in use, an entry not billed on the invoice date only gets a log message. Otherwise the
 * method takes price, discount and the delivered service quantity, checks the data, builds and
 * numbers the line, applies the special size group price and tax type, and adds the line to the
 * header.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineService extends AbstractInvoiceLineGenerator_PLPCbased {
	protected InvoiceLineService() {
		// Passes 35, the line type number checked before any service line is created.
		super(35, 0);
	}

	@Override
	protected String getClassName() {
		return InvoiceLineService.class.getName();
	}

	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		if (! AppServer.getInstance().hasModule(ABSModules.UNIQUEITEMSERVICE))
			return;

		if (!custInvGen.isInvoiceLineTypeDefined(35)) {
			return;
		}

		if ((invoiceEntities.getInvoiceLineTypes().get(35) == null) || !plpc.shouldInvoice(35, 0))
			return;
		// if delivery days are used and the plpc is not billed on the invoice date
		// --> don't create service charges for the given PLPC!
		if (settingsAndModules.isDeliveryDaysUS() && (!plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()))) {
			this.custInvGen.write_processLOG("\t\tPLPC has no billing day. No SERVICE lines will be created!");
		} else {
			double price = plpc.getCurrentPriceValue(2);
			double discount = plpc.getCurrentDiscountValue(2);
			InvoiceLinePLPCAmounts deliveredAmounts = invoiceEntities.getCalculatedAmountsPerPLPC(custInvGen, deliveryNotes, plpc);
			// The quantity comes from the amounts calculated per entry from the delivery notes,
			// read as a Double and unboxed.
			double uniqueItemServiceQty = (Double) deliveredAmounts.getCalculatedAmountsPerPLPC().get(InvoiceLineAmountsEnum.UNIQUEITEMSERVICEAMOUNT);
			// When checkInvoiceLineData returns false, no line is created.
			if (invoiceLineUtilityBean.checkInvoiceLineData(custInvGen, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), price, uniqueItemServiceQty, "Service", invoiceHeader.getCustomer().getNumber())) {
				// The special charges are the union of those for this entry and the customer's
				// charges registered under line type 35.
				InvoiceLineProduct uniqueItemServiceInvoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), 0, price, discount, 0, uniqueItemServiceQty, 0, true, taxGroup,
						PersistentObject.union(invoiceEntities.getSpecialCharges(custInvGen, invoiceHeader, plpc), (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(Integer.valueOf(35))),
						invoiceEntities.getCustSpecChargeAmounts(customer), 0, true, plpc.getProcessBU_ID(), plpc, false);
				uniqueItemServiceInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
				uniqueItemServiceInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

				// Applied before the tax type is set and before the line is added to the header.
				setSpecialSizeGroupPrice(uniqueItemServiceInvoiceLine, plpc, invoiceHeader, 2);

				uniqueItemServiceInvoiceLine.setTaxType(uniqueItemServiceInvoiceLine.getInvoiceLineType().getTaxType());

				invoiceHeader.getInvoiceLines().add(uniqueItemServiceInvoiceLine);
			}
		}
	}
}
