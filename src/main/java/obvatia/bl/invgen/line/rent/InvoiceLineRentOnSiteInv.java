/*
 * Builds rent invoice lines for one customer product from on-site inventory adjustments, with one
 * line for each distinct weekly rent price. The helper week-end dates of the invoice entities
 * decide which adjustments are fetched, per cost center. Each adjustment is mapped to the last day
 * of its week and skipped if the product is inactive then. It is priced with the rent price active
 * at that week end and added to report and invoice maps keyed by price. Each price bucket then
 * becomes a quantity, an amount and a product invoice line, with net-price handling and, for
 * invoice frequency 112, a monthly price and a contract coefficient.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.ABSModules;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype") 
public class InvoiceLineRentOnSiteInv extends AbstractInvoiceLineGenerator {
        
    /**
     * The no-argument constructor passes invoice line type 1 and subtype 0 to the protected
     * constructor.
     */
    InvoiceLineRentOnSiteInv(){
        this(1, 0);
    }
    
    protected InvoiceLineRentOnSiteInv(int invoiceLineType, int invoiceLineSubType) {
        super(invoiceLineType, invoiceLineSubType);
    }
    
   public void createRENTInvoiceLinesFromOSIA(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, HashMap deliveredAmtIncludingNoChargePerPrice, HashMap<Date, Double> allActiveRENTPricesPerDate) throws ServerArchipelException {	
	   // Without helper week-end dates there is nothing to select, so no line is created.
	   ArrayList<Date>weekEndDates = custInvGen.getInvoiceEntities().getHelperDates();
	   if (weekEndDates == null || weekEndDates.isEmpty())
	       return;	   
	   custInvGen.write_debugMessage(3,"process OSIA");
	   
	   // The discount with code 2 is applied to every price bucket, unless the net-price setting
	   // folds it into the price.
	   double discount = plpc.getCurrentDiscountValue(2);
           ArrayList<Date> endWeekends = weekEndDates;
           // these frequencies only use the last week end of the period
           if (invoiceHeader.getInvoiceFrequency().getID() == 115L 
                || invoiceHeader.getInvoiceFrequency().getID() == 112L
                  || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
                    // A new single-element list is built so the shared helper list is not changed;
                    // for example, with four week ends only the fourth is passed to the adjustment
                    // query.
                    endWeekends = new ArrayList<>();
                    endWeekends.add(weekEndDates.get(weekEndDates.size()-1));
            }
	   
	   // Both maps use the weekly price as a Double key and a list of cost-center entries as the
	   // value, so weeks with an equal price end up on the same invoice line.
	   HashMap costCenterReportLinesPerPrice = new HashMap<>();
	   HashMap costCenterInvoiceLinesPerPrice = new HashMap<>();
	   ArrayList <CostCenterReport> costCenterReportLinesFromOSIA = pdOnSiteInventoryAdjustment.getOSIAtoInvoicePerCostCenter(invoiceHeader.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), endWeekends);
	   if (costCenterReportLinesFromOSIA == null || costCenterReportLinesFromOSIA.isEmpty())
                return;
           // A contract coefficient of zero is replaced by 1.0; under frequency 112 the loop below
           // may reassign coef, and the last value assigned is the one used for every line built
           // afterwards.
           double coef = (invoiceHeader.getCustomer().getContractCoefficient() == 0)? 1.0 : invoiceHeader.getCustomer().getContractCoefficient();
           Iterator it = costCenterReportLinesFromOSIA.iterator();
           while (it.hasNext()) {
                CostCenterReport ccri = (CostCenterReport)it.next();
		// The adjustment's year and week become the first day of that week and then the week's
		// last day, which is used both for the activity check and for the price lookup.
		Date endOfWeek = ABSDateUtils.getDateLastDayOfWeek(ABSDateUtils.getDateFromYearWeekDayClear(ccri.getYear(), ccri.getWeek(), ABSCalendar.getInstance().getFirstDayOfWeek()));
                if (!plpc.isActive(endOfWeek)) {
                    continue;
                }
		double price = invoiceLineRentUtilityBean.getPriceAtWeekend(endOfWeek, allActiveRENTPricesPerDate, false);
		if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
                    GenericPrice rentPriceFromPLPC = plpc.getCurrentPrice(2);
                    if (rentPriceFromPLPC instanceof CustomerRentPrice) {
                        coef =((CustomerRentPrice)rentPriceFromPLPC).getCoefficient();
                    }
                    // Under frequency 112 the weekly price is converted into a monthly price using
                    // coef, the BM2EXCESS module flag and the coefficient calculation setting.
                    price = transformInMonthlyPrice(price, invoiceHeader, coef,settingsAndModules.hasModule(ABSModules.BM2EXCESS), settingsAndModules.getCoefficientCalculationSS());

                }
                ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice, ccri.getCostCenter(), endOfWeek, ccri.getQuantity(), price, false, 0);
		ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice, ccri.getCostCenter(), ccri.getQuantity(), price);
           }
   	   // The map is empty when every adjustment was skipped because the product was inactive, and
   	   // then no line is created.
   	   if (costCenterReportLinesPerPrice == null || costCenterReportLinesPerPrice.isEmpty())   
               return;
                   
	   Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator();
	   while (itCostCenterReportLinesPerPrice.hasNext()) {
		   Double dPrice = (Double)itCostCenterReportLinesPerPrice.next();
		   ArrayList<CostCenterReport>costCenterReportLines =(ArrayList<CostCenterReport>)costCenterReportLinesPerPrice.get(dPrice);
		   ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(dPrice);
                   // The key dPrice is kept separately because price may become a net price below,
                   // while the delivered-amount lookup still needs the original key.
                   double price = dPrice;
                   double discount1 = discount;
                   boolean isNETPRICEONINVOICE = custInvGen.getSettingOrModule().isNETPRICEONINVOICE();
                    // With net prices on invoices, the discount is folded into the price using the
                    // customer currency's decimals and then set to 0, so it is not applied a
                    // second time.
                    if (isNETPRICEONINVOICE && price != -999) {
                        price = getNETPrice(price, discount1, invoiceHeader.getCustomer().getCurrency().getDecimals());
                        discount1 = 0;
                    }			   
		   int deliveredAmtIncludingNoCharge = invoiceLineRentUtilityBean.getDeliveredAmtIncludingNoChargefromHTHT(dPrice, deliveredAmtIncludingNoChargePerPrice);
		   double quantity = ccrp.processCostCenterReport(costCenterReportLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, plpc.getFinishingMethod().getPriceFactor());
		   custInvGen.write_debugMessage(3,"price = " + price + " quantity=" + quantity);   
		   // A bucket with a zero or negative quantity produces no invoice line.
		   if (quantity <= 0)
			   continue;
		   double notRoundedAmount = 0;
		    if (price != -999) 
			    notRoundedAmount = processCostCenterInvoiceFillDelQty(costCenterInvoiceLines, price, discount1, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, deliveredAmtIncludingNoChargePerPrice, plpc.getFinishingMethod().getPriceFactor(), invoiceHeader, 1);
		   // Unlike the loan lines, this line is booked on the rent business unit and passes
		   // subtype 0.
		   InvoiceLine invLine = createProductInvoiceLine(invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(), plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, discount1, quantity,deliveredAmtIncludingNoCharge,0,notRoundedAmount, plpc.getRentBusinessUnit().getID(), 0, "", plpc, 0, 0.0);
			   
                    if (invoiceHeader.getInvoiceFrequency().getID() == 112L) {
                       invLine.setContractCoefficient(coef);
                    }

                    invLine.setAllCostCenterReportLines(costCenterReportLines);
                    invLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
	   } 
	   // The maps are emptied and the references released once all lines have been built.
	   costCenterReportLinesPerPrice.clear();
	   costCenterInvoiceLinesPerPrice.clear();
	   costCenterReportLinesFromOSIA = null;
	   costCenterReportLinesPerPrice = null;
	   costCenterInvoiceLinesPerPrice = null;
    }
}
