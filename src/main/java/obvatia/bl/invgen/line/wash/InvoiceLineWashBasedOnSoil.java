package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.ObjectKeyValueForSDL;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceLineWashBasedOnSoil extends AbstractInvoiceLineGenerator {

	InvoiceLineWashBasedOnSoil() {
		super(2, 0);
	}

	public boolean prepareWashBasedOnSoil(
			AbstractCustomerInvoiceGenerator customerInvoiceGenerator,
			CostCenter ccPrevious, ProductListPerCustomer plpc,
			DistributionPoint distributionPointBasis, int qtySoiled,
			int deliveredQty, SizeDefinition sizeDefBasis,
			HashMap costCenterReportLinesPerPricePerSize,
			HashMap costCenterInvoiceLinesPerPricePerSize, Date dateReceiving,
			double price, ArrayList distinctCostCenters) {
		// Any exception from the lookups or updates below is logged only and reported as false, so
		// callers cannot tell a failure apart from a product not invoiced on soil.
		try {
			CostCenterReportProcess ccrp = Main
					.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main
					.getBean(CostCenterInvoiceLineProcess.class);
			customerInvoiceGenerator
					.write_debugMessage(3,
							"Invoicing wash based on soil for "
									+ ", Product="
									+ plpc.getProduct().getCode() + ", SizeDef="
									+ plpc.getSizeDefinition().getCode()
									+ ", FinishingMethod="
									+ plpc.getFinishingMethod().getCode()
									+ ", DistrPointID="
									+ distributionPointBasis.getID()
									+ ", CostCenterID=" + ccPrevious.getID()
									+ ", QTY=" + qtySoiled
									+ ", DeliveredAmount=" + deliveredQty 
									+ ", dateReceiving=" + dateReceiving);
			// per distribution point and per soil price we create a different
			// cost center report line
			ObjectKeyValueForSDL objectKeyValueForSDL = new ObjectKeyValueForSDL(
					sizeDefBasis, distributionPointBasis);
			// for each size definition + distribution point we have a different
			// list of cost center report lines
			HashMap costCenterReportLinesPerPrice = (HashMap) costCenterReportLinesPerPricePerSize
					.get(objectKeyValueForSDL);
			// A size definition and distribution point pair seen for the first time gets a fresh
			// map; it is stored back into the outer map after the update below.
			if (costCenterReportLinesPerPrice == null)
				costCenterReportLinesPerPrice = new HashMap();

			// for each size definition + distribution point we have a different
			// list of cost center invoice lines
			HashMap costCenterInvoiceLinesPerPrice = (HashMap) costCenterInvoiceLinesPerPricePerSize
					.get(objectKeyValueForSDL);
			if (costCenterInvoiceLinesPerPrice == null)
				costCenterInvoiceLinesPerPrice = new HashMap();			

			ccrp.insertOrUpdateCostCenterReportHTBudgetPrice(costCenterReportLinesPerPrice,
					ccPrevious, dateReceiving, qtySoiled, price, "", "");
			// When nothing was delivered (zero or negative), the soiled quantity stands in as the
			// delivered quantity; for example, 0 delivered and 12 soiled passes 12.
			ccil.insertOrUpdateCostCenterInvoiceHTBudget(costCenterInvoiceLinesPerPrice,
					ccPrevious, qtySoiled, price, deliveredQty>0 ? deliveredQty : qtySoiled, true, false, 0.0, "", "");
			
			// Putting the map back is needed for new keys; for existing keys it stores the same
			// map again.
			costCenterReportLinesPerPricePerSize.put(objectKeyValueForSDL,
					costCenterReportLinesPerPrice);
			// Update the cost center invoice lines per price value, per key cost
			// center
			costCenterInvoiceLinesPerPricePerSize.put(objectKeyValueForSDL,
					costCenterInvoiceLinesPerPrice);

			// we would like not to have duplicates in the list of cost
			// centers and we keep the result in the same variable
			if (!distinctCostCenters.contains(ccPrevious))
				distinctCostCenters.add(ccPrevious);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			return false;
		}
		// True only when the customer product is set to invoice wash on soil; the report and
		// invoice lines are updated either way.
		return plpc.isInvWashBasedOnSoil();
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
	}
}
