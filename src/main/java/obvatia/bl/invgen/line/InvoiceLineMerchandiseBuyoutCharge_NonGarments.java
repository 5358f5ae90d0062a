/*
 * Bills merchandise buyout charges for non-garment items of one PLPC as a single invoice line of
 * type 9 and subtype 31. The records come from a flat list shared by all PLPCs, and only those
 * whose PLPC ID matches are used. Each record adds its own quantity, or the current rental amount
 * when its quantity is 0. It also gets a rental quantity adjustment that closes its rental period,
 * unless it already has one. When the total is positive, one line is built, and the matching
 * records are linked to it and marked processed.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value=ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineMerchandiseBuyoutCharge_NonGarments  extends
                                                AbstractInvoiceLineGenerator_PLPCbased {

    ArrayList<ReasonCode> allReasonCodes;

    InvoiceLineMerchandiseBuyoutCharge_NonGarments() {
        this(9, 31);
    }

    InvoiceLineMerchandiseBuyoutCharge_NonGarments(int invoiceLineType, int invoiceLineSubType) {
        super(invoiceLineType, invoiceLineSubType);
    }

    /**
     * This uses the same setup checks as the garment generator, except for the return-to-stock
     * condition, which is not applied here.
     */
    @Override
    public void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
                    throws ServerArchipelException {

        if (custInvGen.isInvoiceLineTypeDefined(9)
                        && settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
                        && invoiceHeader.getCustomer().getCustomerExtraInfo() != null
                        && invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()) {

            // The collection is cast straight to a list of NonGarmentMBYO, not to a map. A null
            // collection skips billing without any log message.
            ArrayList<NonGarmentMBYO> nonGarmentMBYOLines =  (ArrayList<NonGarmentMBYO>) custInvGen.getInitialCollection(CustomerCollection.MBYO_NONGARMENTS);

            if(nonGarmentMBYOLines != null){
                createNonUniqueItemMBYOInvoiceLines(invoiceHeader, nonGarmentMBYOLines, plpc);
            }
        } else {
            custInvGen.write_debugMessage(3,
                "customer is not set up for MBYO : module "
                + settingsAndModules.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE)
                + " customer.MBYO: "
                + (invoiceHeader.getCustomer().getCustomerExtraInfo() != null ? invoiceHeader.getCustomer()
                .getCustomerExtraInfo().isMerchandiseBuyoutCharge() : false));
        }
    }
    /**
     * Reads the reason codes whose inventoryTrigger equals 1 and uses the first one returned to
     * create the adjustment. Returns null when there are none, so the caller then records no
     * adjustment ID.
     */
    private RentalQuantityAdjustment createRQARecords(NonGarmentMBYO nonGarmentMBYOLine, ProductListPerCustomer plpc, int nonGarmentMBYOQty)throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("inventoryTrigger", SelectionCriteria.EQUAL, 1, SelectionCriteria.AND);
        List<ReasonCode> allReasonCodes = invoiceEntities.getAllReasonCodes(sc);
        if(allReasonCodes != null && !allReasonCodes.isEmpty()){
            return pdRentalQuantityAdjustment.createRentalQtyToClosePeriod(nonGarmentMBYOLine, plpc, allReasonCodes.get(0), nonGarmentMBYOQty);
        }
        return null;
    }
    /**
     * Price and extend are computed once per PLPC because every record here shares this PLPC's
     * price. The records are then summed into a single line.
     */
    private void createNonUniqueItemMBYOInvoiceLines(InvoiceHeader invoiceHeader,ArrayList<NonGarmentMBYO> nonGarmentMBYOLines, ProductListPerCustomer plpc)
                    throws ServerArchipelException {
        int nonGarmentMBYOQty = 0;
        int billQuantity = 0;
        customer = invoiceHeader.getCustomer();
        double price = plpc.getCurrentPriceValue(3); // Buyout_Charge
        if (plpc.getPlpcBudgetProtection() != null
                        && plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0l) {
            // A positive buyout percentage lowers the price. A base of 40.0 with 10 percent gives
            // 40.0 * 90 / 100 = 36.0.
            price = price * ((Double) (100.0) - plpc.getPlpcBudgetProtection().getMBYOPercentage()) / 100.0;
        }
        boolean extend = settingsAndModules.isDeliveryDaysUS() ? plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : (
                                                                customer.getPaymentMethod() == 1);
        for (NonGarmentMBYO nonGarmentMBYO : nonGarmentMBYOLines) {
        	// Records of other PLPCs are skipped here and filtered out again when linking, so each
        	// PLPC bills only its own records.
        	if (nonGarmentMBYO.getPlpcID() != plpc.getID())
				continue;
            nonGarmentMBYOQty = 0;
            // A quantity of 0 means the current rental amount for this customer, product, size and
            // finishing method on the invoice date is billed instead.
            if (nonGarmentMBYO.getQuantity() == 0) {
                DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput = new DTORentAmountPLPCCustomerInput();
                dtoRentAmountPLPCCustomerInput.setCustomerID(invoiceHeader.getCustomer().getID());
                dtoRentAmountPLPCCustomerInput.setProductID(plpc.getProduct().getID());
                // A wildcard size code sends -1 as the size ID rather than the wildcard's own ID.
                dtoRentAmountPLPCCustomerInput.setSizeDefinitionID("*".equals(plpc.getSizeDefinition().getCode()) ? -1 : plpc.getSizeDefinition().getID());
                dtoRentAmountPLPCCustomerInput.setFinishingMethodID(plpc.getFinishingMethod().getID());
                dtoRentAmountPLPCCustomerInput.setDate(invoiceHeader.getInvoiceDate());
                dtoRentAmountPLPCCustomerInput.setDistributionPointID(-1); // no DPP in MBBYO
                dtoRentAmountPLPCCustomerInput.setOrigin(-1);
                dtoRentAmountPLPCCustomerInput.setNoLoan(false);
                dtoRentAmountPLPCCustomerInput.setCheckSampleItem(true);
                dtoRentAmountPLPCCustomerInput.setCalculateMaterialMaintenance(false);

                nonGarmentMBYOQty = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(dtoRentAmountPLPCCustomerInput);
            } else {
                nonGarmentMBYOQty = nonGarmentMBYO.getQuantity();
            }
            // For example, records with quantities 2 and 0, where the rental amount is 3, bill 2 +
            // 3 = 5.
            billQuantity += nonGarmentMBYOQty;

            // Create RQA records to close the period of current rental
            if (nonGarmentMBYOQty > 0 && nonGarmentMBYO.getRentalQtyAdjustmentID() <= 0) {
                RentalQuantityAdjustment rqa = createRQARecords(nonGarmentMBYO, plpc, nonGarmentMBYOQty);
                if (rqa != null) {
                    custInvGen.write_debugMessage(4, "RQA created");
                    nonGarmentMBYO.setRentalQtyAdjustmentID(rqa.getID());
                }
            }
        }
        // No line is created when the total is 0, and the records are then neither linked nor
        // marked processed. Records that resolved to 0 are still linked when the total is
        // positive.
        if (billQuantity > 0) {
            custInvGen.write_debugMessage(4,
                            "Create non-garment MBYO charge invoice line: Product="
                            + plpc.getProduct().getCode() + ", SizeDef="
                            + plpc.getSizeDefinition().getCode() + ", FinMeth="
                            + plpc.getFinishingMethod().getCode() + ", BilledQty=" + billQuantity
                            + ", Price=" + price + ", InvoiceLineSubType= " + invoiceLineSubType);

            InvoiceLineProduct mbyoInvoiceLine = createProductInvoiceLineUS(
                            invoiceHeader, plpc.getProduct(), plpc.getSizeDefinition(),
                            plpc.getFinishingMethod(), plpc.getCustomCode(),
                            plpc.getCustomDescription(), plpc.getBillingMethod(),
                            plpc.getSoilCountMethod(), price, 0.0, 0.0, billQuantity, billQuantity,

                            extend, taxGroup, PersistentObject.union(specialCharges,
                            (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(9)),
                            custSpecChargeAmounts,
                            plpc.getCurrentPriceValue(3), true,
                            plpc.getProcessBU_ID(), plpc, false);
            mbyoInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
            mbyoInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
            mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
            // Every record of this PLPC is linked to this line and marked processed; records
            // of another PLPC are left for their own line.
            nonGarmentMBYOLines.stream().filter(t -> t.getPlpcID() == plpc.getID()).forEach(t->t.setInvoiceLine(mbyoInvoiceLine));
            invoiceHeader.getInvoiceLines().add(mbyoInvoiceLine);
            mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
            // Only this PLPC's records go into the processed list, using the same filter as the
            // linking step.
            nonGarmentMBYOLines.stream().filter(t -> t.getPlpcID() == plpc.getID()).forEach(invoiceEntities.getProcessedInvoiceEntities().getProcessedNonGarmentItemMBYO()::add);
        }
    }

    @Override
    protected String getClassName() {
        return "Merchandise Buyout Charge NONGarments";
    }

}
