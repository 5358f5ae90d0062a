package obvatia.bl.invgen.line.wash;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.KeyStructure;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class InvoiceLineWashHeavySoil extends AbstractInvoiceLineGenerator {

	InvoiceLineWashHeavySoil() {
		super(2, 43);
	}

	public void generateHeavySoil(
			InvoiceHeader invoiceHeader, InvoiceEntitiesWash iew, ProductListPerCustomer plpc)
			throws ServerArchipelException {
		// Computed but not read in this method.
		boolean wash = plpc.getProduct().getTypeOfMerchandise() != 3
				&& plpc.getChargeWashesOnlyForCOG() != 4;
		boolean zeroLines = settingsAndModules.isZeroLines();
		// Document types 4 and 5 force a line even at zero quantity, like the zero-lines setting.
		boolean zeroLinesOrRevenue = zeroLines || invoiceHeader.getDocumentType()==4 || invoiceHeader.getDocumentType()==5;
		
		custInvGen.write_debugMessage(3, "create HeavySoil Line");
		// process heavy soil lines of this product
		Iterator ity = iew.getCostCenterReportLinesHeavySoilPerPrice()
				.keySet().iterator();
		// treat only one price at a time
		while (ity.hasNext()) {
			// One invoice line per key, and each key carries its own price and budget.
			KeyStructure key = (KeyStructure) ity.next();
			// get the list of matching cost center report lines for the
			// current price value
			ArrayList costCenterReportLinesHeavySoil = (ArrayList) iew
					.getCostCenterReportLinesHeavySoilPerPrice().get(key);
			// get the list of matching cost center invoice lines for the
			// current price value
			ArrayList costCenterInvoiceLinesHeavySoil = (ArrayList) iew
					.getCostCenterInvoiceLinesHeavySoilPerPrice().get(key);
			// get the list of matching invoiceline activity for the
			// current price value
			ArrayList invoicelineActivitiesPerProcBU_HeavySoil = (ArrayList) (iew
					.getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice() != null ? 
							iew.getInvoicelineActivitiesPerProcBU_HeavySoilPerPrice().get(key) : null); 
			// determine the price
			double price = key.getPrice();
			// Зa да залепим към всеки cost center report line вƸрното qty с което е свързан
			double quantity = ccrp.processCostCenterReport(costCenterReportLinesHeavySoil, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
			// The activities get the plain invoice decimals, while the report and invoice lines
			// get two more.
			ilap.processInvoiceLineActivitiesPerProc(
					invoicelineActivitiesPerProcBU_HeavySoil, price,
					0, invoiceHeader.getCurrency()
							.getInvoiceAmountDecimals(), plpc
							.getFinishingMethod().getPriceFactor(), 1d);
			// Likewise, the amount should be calculated taking into account the
			// quantities (in this case the qty of the cost center report lines)
			// Here the factore df must be 1 because factoring is already made by PriceFactor
			if (quantity != 0 || zeroLinesOrRevenue) {
				// Create the entry line!

				double notRoundedAmount = 0.0;
				// A price of -999.0 leaves the amount at 0.0 and skips the cost center invoice
				// processing.
				if (price != -999.0) {
					notRoundedAmount = ccil
							.processCostCenterInvoice(
									costCenterInvoiceLinesHeavySoil, price,
									0,
									invoiceHeader.getCurrency()
											.getInvoiceAmountDecimals() + 2,
											plpc.getFinishingMethod().getPriceFactor(), 1d);
				}
				// The integer quantity truncates the double; for example, 3.9 gives 3.
				InvoiceLine invLineCOG = createProductInvoiceLine(invoiceHeader,
						plpc.getProduct(), 
						plpc.getSizeDefinition(), 
						plpc.getFinishingMethod(),
						plpc.getCustomCode(),
						plpc.getCustomDescription(),
						plpc.getBillingMethod(), 
						plpc.getSoilCountMethod(),
						price, 0, quantity, Double.valueOf(quantity)
								.intValue(), 0,
						notRoundedAmount, iew.getProcessBU_ID(),
						0, key.getBudget(), plpc, 0, 0);
				// Subtype 43 matches the second constructor argument.
				invLineCOG.setInvoiceLineSubType(43);
				// Link cost center report lines and invoice lines to invoice line
				invLineCOG.setAllCostCenterReportLines(costCenterReportLinesHeavySoil);
				invLineCOG.setAllCostCenterInvoiceLines(costCenterInvoiceLinesHeavySoil);

				// The first activity's processing business unit is taken for the line; the
				// activity list may be null when the map is absent.
				if (invoicelineActivitiesPerProcBU_HeavySoil != null && !invoicelineActivitiesPerProcBU_HeavySoil.isEmpty())
					invLineCOG.setProcessingBusinessUnit(((InvoiceLineActivity) invoicelineActivitiesPerProcBU_HeavySoil
							.get(0)).getProcessingBusinessUnit());
				// Ако имаме повече от едно бизнес единици
				boolean hasMoreBU = hasMoreBU(invoicelineActivitiesPerProcBU_HeavySoil);
				// Separate per business unit activities are created only when more than one
				// business unit is involved.
				if (hasMoreBU) {
					ilap.createInvoiceLineActivitiesPerProcBU(
							invoicelineActivitiesPerProcBU_HeavySoil,
							invLineCOG);
				}
			}
		}
	}

	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
	}
}
