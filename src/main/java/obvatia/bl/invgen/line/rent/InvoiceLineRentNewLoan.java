/*
 * Builds new-loan invoice lines for one customer product from its delivery variations, with one
 * line for each run of consecutive variations that share the same reference, delivery date and end
 * date. The loop reads the variations in the order the collection returns them and adds each
 * amount to per-cost-center report and invoice lists. When the key changes, it prices the lists
 * gathered so far through the cost-center processes and attaches them to a new product invoice
 * line with subtype 41. The block after the loop builds the line for the last group in the same
 * way. The price is the product's current price with code 104, and -999 marks that no such price
 * exists.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryVariations;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype") 
public class InvoiceLineRentNewLoan extends AbstractInvoiceLineGenerator {
   		
    /**
     * The no-argument constructor passes invoice line type 1 and subtype 0 to the two-argument
     * constructor.
     */
    InvoiceLineRentNewLoan() {
        this(1, 0);
    }

    InvoiceLineRentNewLoan(int invoiceLineType, int invoiceLineSubType) {
        super(invoiceLineType, invoiceLineSubType);
    }
    
    public void createRentNewLoanInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException { 
        custInvGen.write_debugMessage(3,"Create New Loan Invoice Lines");
        // -999 stays in place when there is no price with code 104; the amount calculation below
        // is then skipped, so the line's amount stays 0 while its bill quantity is still computed.
        double price = -999;
        if (plpc.getCurrentPrice(104) != null)
            price = plpc.getCurrentPrice(104).getPrice();
		
	CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
	CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class); 

	// A null collection ends the method without creating any line.
	ArrayList <DeliveryVariations> deliveryVariations = (ArrayList<DeliveryVariations>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYVARIATION);
	if (deliveryVariations == null)
		return;
        Iterator it = deliveryVariations.iterator();
        // These three values hold the key of the group being gathered; a null prevDeliveryDate
        // means no group is open yet, which stops the first variation from triggering a flush.
        String prevReference = null;
        Date   prevDeliveryDate = null;
	Date   prevEndDate = null;
        ArrayList costCenterReportLines = new ArrayList<>();
	ArrayList  costCenterInvoiceLines = new ArrayList<>();
         
        while (it.hasNext()) {
            DeliveryVariations dv = (DeliveryVariations)it.next();

            // a change of reference, delivery date or end date closes the current loan line
            if (prevDeliveryDate != null && ((prevReference == null && dv.getReference() != null) || (prevReference != null && dv.getReference() == null) || 
                 (prevReference != null && dv.getReference() != null && !dv.getReference().equals(prevReference)) || 
		 ABSDateUtils.compareSQLDates(dv.getDeliveryDate(), prevDeliveryDate) != 0 || (prevEndDate == null ? dv.getEndDate() != null : (dv.getEndDate() == null || ABSDateUtils.compareSQLDates(dv.getEndDate(), prevEndDate) != 0)))) {
		    // The quantity and amount are computed with two more decimals than the currency's
		    // invoice amount decimals, using the finishing method's price factor.
		    double billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor()); 
		    double notRoundedAmount = 0;
		    if (price != -999)
			    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor(), 1);
                    // The invoiceLineSubType field is passed in here, but the next line overwrites
                    // the line's subtype with 41.
                    InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billQuantity,0,0,notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, invoiceLineSubType, notRoundedAmount);
                    invLine.setInvoiceLineSubType(41L);
                    invLine.setStartdate(prevDeliveryDate);
                    invLine.setEnddate(prevEndDate);
		    // When there is no reference, the remark is "Loan" followed by the group's delivery
		    // date in java.sql.Date's yyyy-mm-dd text form.
		    invLine.setRemark((prevReference != null ? prevReference : "Loan" + prevDeliveryDate));
                    invLine.setAllCostCenterReportLines(costCenterReportLines);
	            invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);       
                    // New lists are allocated instead of clearing the current ones, so the next
                    // group starts empty without changing the lists just handed to the line.
                    costCenterReportLines = new ArrayList<>();
		    costCenterInvoiceLines = new ArrayList<>();
            }
		
		// The current variation is added after any flush, so it becomes the first entry of the new
		// group under its distribution point's cost center.
		ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, dv.getDistributionPoint().getCostCenter(), dv.getDeliveryDate(), dv.getAmount());
		ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, dv.getDistributionPoint().getCostCenter(), dv.getAmount());
	
                custInvGen.write_debugMessage(5, "DeliveryVariationID="+dv.getID()+ ", Amount=" + dv.getAmount() + ", date=" + dv.getDeliveryDate() + ", costCenterID=" + dv.getDistributionPoint().getCostCenter().getID());
                // The key is taken from this variation so the next one can be compared against it.
                prevReference = dv.getReference();
                prevDeliveryDate = dv.getDeliveryDate();
            	prevEndDate = dv.getEndDate();
            }
	
	    // This builds the line for the group still open after the loop, with the same steps as the
	    // flush inside the loop.
	    double billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor()); 
	    double notRoundedAmount = 0;
	    if (price != -999)
		    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor(), 1);
            InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billQuantity,0,0,notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, invoiceLineSubType, notRoundedAmount);
            invLine.setInvoiceLineSubType(41L);
            invLine.setStartdate(prevDeliveryDate);
            invLine.setEnddate(prevEndDate);
	    invLine.setRemark((prevReference != null ? prevReference : "Loan" + prevDeliveryDate));
            invLine.setAllCostCenterReportLines(costCenterReportLines);
	    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
   }       
}
