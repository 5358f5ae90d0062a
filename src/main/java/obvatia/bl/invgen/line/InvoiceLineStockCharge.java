/*
 * Builds stock charge invoice lines (line type 23) from status quo stock charge quantities, in two
 * ways. The direct path makes one line per process business unit, taking quantities from a
 * per-unit table and one price valid on the invoice date. The periodical path sums all stock
 * charge entries into one total line priced on the invoice end date. It also books each entry's
 * quantity on the customer's default cost center and in activity records, then prices those
 * records and links them to the line. Both paths write a warning and keep a price of 0 when no
 * customer stock charge price exists.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQStockCharge;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerStockChargePrice;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineStockCharge extends AbstractInvoiceLineGenerator {

    /**
     * Customer stock charge price lookup, queried by customer ID and a date.
     */
    IPDCustomerStockChargePrice pdCustomerStockChargePrice;
    /**
     * Supplies a per-business-unit quantity table for direct lines and a total quantity that
     * decides whether any direct line is made.
     */
    IPDSQStockCharge pdSQStockCharge;

    InvoiceLineStockCharge() {
        // Sets this generator to invoice line type 23, subtype 0, the same numbers used in the
        // defined-type checks and the "23*0" tax group key below.
        super(23, 0);
    }

    @Override
    public void doGenerateDirectLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // The table is fetched before the line type check, keyed by process business unit ID with
        // Double values, as createSQStockChargeLine casts them.
        Hashtable stockChargeQuantityPerBU = pdSQStockCharge.getQuantityToInvoiceForCustomer(invoiceHeader.getCustomer().getID(), session.getCurrentBusinessUnit().getID());

        double sqStockChargeQuantity = 0;

        // Only invoice stock charge if defined
        if (isInvoiceLineTypeDefined(23)) {
            // Only this total decides whether lines are made; if type 23 is not defined it stays 0
            // and the per-unit table is ignored.
            sqStockChargeQuantity = pdSQStockCharge.getQuantityToInvoice();

            custInvGen.write_debugMessage(2, "Quantity of SQStockCharge =" + sqStockChargeQuantity);
        }

        if (sqStockChargeQuantity != 0) {

            custInvGen.write_debugMessage(2, "CREATE STOCK CHARGE LINES ");
            createSQStockChargeLine(invoiceHeader, stockChargeQuantityPerBU);
        }
    }

    // Creates a direct invoice line for each stockcharge quantity per BU
    private void createSQStockChargeLine(InvoiceHeader invoiceHeader, Hashtable stockChargeQuantityPerBU) throws ServerArchipelException {

        Iterator it = stockChargeQuantityPerBU.keySet().iterator();
        TaxGroup taxGroup = null;
        long processBU_ID;
        double billQty;
        double price;
        double amount;
        IPOPrice poPrice;
        InvoiceLine invLine;
        Customer customer = invoiceHeader.getCustomer();

        // Get Tax Group - either per invoice line subtype override or default - to be used in all invoice lines
        HashMap taxGroupPerInvoiceLineSubtype = pdTaxGroup.getTaxGroupPerInvoiceLineSubType(customer.getCountry().getID());
        // The key joins line type and subtype with an asterisk; a null or empty map, or no entry
        // for the key, falls through to the default tax group lookup.
        if ((taxGroupPerInvoiceLineSubtype != null) && (!taxGroupPerInvoiceLineSubtype.isEmpty())) {
            String key = "23*0";
            taxGroup = (TaxGroup) taxGroupPerInvoiceLineSubtype.get(key);
        }
        if (taxGroup == null) {
            taxGroup = invoiceLineUtilityBean.getTaxGroup(custInvGen, invoiceEntities, customer,
                    4, 23L);
        }

        price = 0;

        // Get price
        poPrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());

        // One price, valid on the invoice date, is looked up once and shared by every business
        // unit's line; if none is found, price stays 0 and each line's amount is 0.
        price = 0;

        while (it.hasNext()) {

            // Keys are cast to Long and values to Double, so any other type in the table raises
            // ClassCastException here.
            processBU_ID = (Long) it.next();
            billQty = (Double) stockChargeQuantityPerBU.get(processBU_ID);

            custInvGen.write_debugMessage(2, "Create sq stock charge line, quantity = " + billQty);
            // The missing price warning sits inside the loop, so it is written once per business
            // unit.
            if (poPrice == null) {
                custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer() + ": Customer stock charge price not found. ");
            } else {
                price = poPrice.getPrice();
                custInvGen.write_debugMessage(3, "Price=" + price + ", QTY=" + billQty);
            }
            // Example: price 0.125 and quantity 30 give 3.75, then rounded to the currency's
            // invoice amount decimals.
            amount = ABSNumberUtils.round(price * billQty, invoiceHeader.getCurrency().getInvoiceAmountDecimals());

            // Each business unit gets its own line carrying that unit's ID, all sharing the tax
            // group resolved above.
            invLine = createVariousInvoiceLine(invoiceHeader, res.getString("txtStockCharge"),
                    getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), null), amount, 0, true, taxGroup,
                    null, null, price, null, null, processBU_ID, 0, 0);
            invLine.setBilledQty(billQty);
            // Numbers come from a shared counter in invoiceEntities, so lines are numbered in the
            // order the key iterator returns them.
            invLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        }
    }

    /**
     * Unlike the direct path, this makes a single total line and spreads the quantity over cost
     * center report, cost center invoice and activity records.
     */
    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // Only create periodical stock charge line(s) if defined
        if (!custInvGen.isInvoiceLineTypeDefined(23)) {
            return;
        }

        custInvGen.write_debugMessage(1, "Create STOCK CHARGE Invoice Lines");

        // Each SQStockCharge carries a status quo header with year, week and process business
        // unit, plus a quantity.
        ArrayList sqStockChargeLines = custInvGen.getInitialCollection(CustomerCollection.SQSTOCKCHARGE);

        custInvGen.write_debugMessage(1, sqStockChargeLines != null ? "Number of SQStockCharge lines grouped on Year/week=" + sqStockChargeLines.size() : "Number of SQStockCharge lines grouped on Year/week=0");

        if (sqStockChargeLines != null && !sqStockChargeLines.isEmpty()) {
            Iterator it;
            SQStockCharge sqStockCharge;
            IPOPrice poPrice;
            double price = 0;
            double billQty = 0;
            InvoiceLine invLine;

            // Get one cost center and a pile of costcenter reports
            ArrayList costCenterReportLines = new ArrayList<>();
            ArrayList costCenterInvoiceLines = new ArrayList<>();
            ArrayList invoiceLineActivitiesPerProcBU = new ArrayList<>();

            // Get price
            poPrice = pdCustomerStockChargePrice.getActualPrice(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());

            // Price valid on the invoice end date; without one, price stays 0, so the total line
            // and the priced cost center data carry zero amounts.
            if (poPrice == null) {
                custInvGen.write_warningLOG("\t\tCustomer " + invoiceHeader.getCustomer().getNumber() + ": Customer stock charge price not found. ");
            } else {
                price = poPrice.getPrice();
                custInvGen.write_debugMessage(2, "Customer stock charge price=" + price);
            }

            CostCenterReportProcess ccrp = Main.getBean(CostCenterReportProcess.class);
            CostCenterInvoiceLineProcess ccil = Main.getBean(CostCenterInvoiceLineProcess.class);
            InvoiceLineActivityProcess ila = Main.getBean(InvoiceLineActivityProcess.class);
            BusinessUnit processBU = null;
            // All quantities are booked on the customer's default cost center, whatever process
            // business unit they came from.
            CostCenter defaultCostCenter = custInvGen.getInvoiceEntities().getDefaultCostCenter(invoiceHeader.getCustomer().getID());

            // For each statusquo stockcharge line (statusquo reports)
            it = sqStockChargeLines.iterator();
            while (it.hasNext()) {

                sqStockCharge = (SQStockCharge) it.next();

                custInvGen.write_debugMessage(3, "SQYear=" + sqStockCharge.getStatusQuoHeader().getYear() + ", SQWeek=" + sqStockCharge.getStatusQuoHeader().getWeek() + ", ProcessBU_ID=" + sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit().getID() + ", QTY=" + sqStockCharge.getQuantity());

                if (processBU == null) {
                    processBU = sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit();
                }

                // Activities are recorded for every entry, zero quantities included, per process
                // business unit, year and week.
                ila.insertOrUpdateInvoiceLineActivitiesPerProcBU(invoiceLineActivitiesPerProcBU,
                        sqStockCharge.getStatusQuoHeader().getProcessBusinessUnit(), defaultCostCenter,
                        sqStockCharge.getStatusQuoHeader().getYear(), sqStockCharge.getStatusQuoHeader().getWeek(),
                        sqStockCharge.getQuantity(), false);

                // Fill totals for the default cost center
                if (sqStockCharge.getQuantity() != 0L) {
                    // Zero quantities are kept out of the cost center report and invoice lists
                    // only.
                    ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, defaultCostCenter,
                            sqStockCharge.getStatusQuoHeader().getYear(), sqStockCharge.getStatusQuoHeader().getWeek(),
                            sqStockCharge.getQuantity());
                    ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, defaultCostCenter,
                            sqStockCharge.getQuantity(), sqStockCharge.getQuantity(), false);
                }

                // Sums all entries into the line quantity; for example, weeks of 40, 25 and 0 give
                // 65.
                billQty += (double) sqStockCharge.getQuantity();
            }

            // Line with total for all BU's
            invLine = createVariousInvoiceLine(invoiceHeader, res.getString("txtStockCharge"),
                    getInvLineDescription(invoiceHeader.getCustomer().getLanguage(), custInvGen.getInvoiceEntities().getPlantLanguage()), billQty, 0, 0, price * billQty, price, session.getCurrentBusinessUnit().getID(), "", 0, 0, 0, 0);

            // Apply the price to the cost center invoice lines and the invoice line activities
            ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);
            // Pricing here uses two more decimals than the currency's invoice amounts, such as 4
            // for a two-decimal currency, while the total line got price * billQty unrounded.
            ila.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBU, price, 0, invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, 1.0);

            // Runs last, so the line is linked to lists that the two calls above have already
            // priced.
            setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoiceLineActivitiesPerProcBU, invLine);
        }
    }
}
