/*
 * Creates outstanding-loan invoice lines for one customer product, with one line for each
 * distribution point. If no points are found, a single placeholder point carrying the customer's
 * default cost center is used instead. For each point it reads rental quantities per year-week
 * between the invoice start date and a date derived from the end date. It drops weeks whose day 7
 * is listed among the non-business days in arrear and adds the positive quantities under the
 * point's cost center. The gathered entries are priced through the cost-center processes with the
 * current price code 104 and attached to a product invoice line with subtype 42.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype") 
public class InvoiceLineRentOutstandingLoan extends AbstractInvoiceLineGenerator {
    
    /**
     * This supplies the active distribution points when the customer's split-invoices setting is
     * 2.
     */
    IPDDistributionPoint pdDistributionPoint;
   
    /**
     * This supplies the rental quantities per year-week for each distribution point.
     */
    IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

    /**
     * Customer invoiceLineType 1, invoiceLineSubType 0
     */
    InvoiceLineRentOutstandingLoan() {
        this(1, 0);
    }

   InvoiceLineRentOutstandingLoan(int invoiceLineType, int invoiceLineSubType) {
       super(1, 0);
   }    
   
    public void createInvoiceLine(AbstractCustomerInvoiceGenerator<?> generator, InvoiceLineRentInvoiceEntities iLineRent_InvoiceEntities, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc) throws ServerArchipelException {
        ArrayList<DistributionPoint>distributionPoints = null;
	CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
	CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
	// Only customers whose split-invoices value is 2 get one line per active distribution point.
	if (invoiceHeader.getCustomer().getSplitInvoices() ==  2) {
            distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1,-1);
        }
        // The fallback placeholder point still yields one line, booked on the customer's default
        // cost center.
        if (distributionPoints == null || distributionPoints.size() < 1) {
            distributionPoints = new ArrayList<>();
            DistributionPoint ds = new DistributionPoint();
	    CostCenter defaultCostCenter = generator.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());
	    ds.setCostCenter(defaultCostCenter);
            distributionPoints.add(ds);          
        }
   	generator.write_debugMessage(3,"Create Outstanding Loan Invoice Lines");
        Iterator distPointIt = distributionPoints.iterator();
        // The upper bound of the quantity query is derived by ABSDateUtils from the invoice end
        // date and 7.
        Date lastSaturday =ABSDateUtils.getPrevDayBeforeDate(invoiceHeader.getEndDate(), 7);
	// -999 marks that there is no price with code 104; the amount then stays 0 while the bill
	// quantity is still computed.
	double price = -999;
	if (plpc.getCurrentPrice(104) != null) 
		price = plpc.getCurrentPrice(104).getPrice();
        while (distPointIt.hasNext()) {
            DistributionPoint dp = (DistributionPoint)distPointIt.next();
	    CostCenter firstCostCenter = dp.getCostCenter();	
	    HashMap<Long,Long> rentQtyPerYearWeek = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomerPerYearWeek(invoiceHeader.getCustomer().getID(), 	plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), invoiceHeader.getStartDate(), lastSaturday, dp.getID(), false, true, generator.getSettingOrModule().isForCompanyLLG(), null, true);
            // A point with no rental quantities in the period gets no invoice line.
            if (rentQtyPerYearWeek == null || rentQtyPerYearWeek.isEmpty()) {
                generator.write_debugMessage(3,"RentOutstandingLoan Line not created; no rental quantities found in period: " + invoiceHeader.getStartDate() + "," + lastSaturday);
		continue;
            }
	    ArrayList costCenterReportLines = new ArrayList<>();
	    ArrayList  costCenterInvoiceLines = new ArrayList<>();
	    double billQuantity = 0;

	    for (Map.Entry<Long, Long> itRQAPerYearWeek : rentQtyPerYearWeek.entrySet()) {
		Long yearWeek = itRQAPerYearWeek.getKey();
                // key is encoded as year * 100 + week
                int year = (int)(yearWeek/100);
                // For example, a key of 123405 splits into year 1234 and week 5.
                int week = (int)(yearWeek%100);
                ArrayList <Date>payableDays = iLineRent_InvoiceEntities.getNonBusinessDaysInArrear();	
                // A week is skipped when its day 7 is in the non-business-days-in-arrear list.
                if (payableDays != null && payableDays.contains(ABSDateUtils.getDateFromYearWeekDayClear(year, week, 7))) {
                    continue;
                }
                long qty = rentQtyPerYearWeek.get(yearWeek);
	        // Zero or negative weekly quantities are not recorded.
	        if (qty > 0) {	
		    ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, firstCostCenter, year, week, qty);
                    ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, firstCostCenter, qty);
		}
		
	    }
	    // The bill quantity and amount use two more decimals than the currency's invoice amount
	    // decimals.
	    billQuantity = ccrp.processCostCenterReport(costCenterReportLines, price, 0, (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor()); 
	    double notRoundedAmount = 0;
	    if (price != -999)
		    notRoundedAmount = ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, (invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2), plpc.getFinishingMethod().getPriceFactor(), 1);

            InvoiceLineProduct invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, billQuantity,0,0,notRoundedAmount, plpc.getProcessBU_ID(), 0, "", plpc, invoiceLineSubType, notRoundedAmount);
            // The subtype 42 set here replaces the invoiceLineSubType value passed to
            // createProductInvoiceLine.
            invLine.setInvoiceLineSubType(42L);
            invLine.setAllCostCenterReportLines(costCenterReportLines);
	    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        }
   }
}
