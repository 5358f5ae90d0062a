/*
 * Creates container rent invoice lines (line type 36), one per customer container billing
 * agreement active at the invoice end date. It runs only when the container billing module is
 * enabled and only for invoice type 1. For each agreement, every rented container week in the
 * invoice period becomes a rent detail. These details are counted per week and reduced by the
 * agreement's free-on-site allowance into cost center report lines, from which the billed quantity
 * is computed. The line is then priced with the agreement's current rent price and described in
 * the customer or plant language. It gets container info and its cost center data attached.
 */
package obvatia.bl.invgen.line.containerbilling;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.containerbilling.ContainerBillPerCustomer;
import obvatia.bl.customer.containerbilling.ContainerPricesProcessing;
import obvatia.bl.customer.containerbilling.ContainerRent;
import obvatia.bl.customer.containerbilling.ContainerRentDetails;
import obvatia.bl.customer.containerbilling.InvoiceLineContainer;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.containerbilling.IPDContainerBillPerCustomer;
import obvatia.dal.customer.containerbilling.IPDContainerRent;
import obvatia.dal.delivery.IPDContainerType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.time.temporal.WeekFields;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceLineContainerRent extends AbstractInvoiceLineGenerator {

    /**
     * Data access for billing agreements, rented container weeks per agreement, and container type
     * details that are loaded before their description is read.
     */
    private IPDContainerBillPerCustomer pdContainerBillPerCustomer;
    private IPDContainerRent pdContainerRent;
    private IPDContainerType pdContainerType;

    protected InvoiceLineContainerRent() {
        // Sets this generator to invoice line type 36, subtype 0.
        super(36, 0);
    }

    public void doGeneratePeriodicalLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // Either the container billing module missing from the application server or type 36 not
        // defined for this invoice ends the call with no lines.
        if (!AppServer.getInstance().hasModule(ABSModules.CONTAINERBILLING)
                || !custInvGen.isInvoiceLineTypeDefined(36)) {
            return;
        }
        // Only invoice type 1 gets container rent lines; any other type returns without output.
        if (invoiceHeader.getInvoiceType() == 1) {
            custInvGen.write_debugMessage(1, "Create CONTAINER RENT Invoice Line");
            createContainerRentLines(invoiceHeader);
        }
    }

    private void createContainerRentLines(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        ContainerPricesProcessing containerPricesProcessing = Main.getBean(ContainerPricesProcessing.class);

        // Each agreement active on the end date yields at most one invoice line.
        List<ContainerBillPerCustomer> containerBillPerCustomerList = pdContainerBillPerCustomer
                .getActiveContainerBillPerCustomerList(invoiceHeader.getCustomer().getID(), invoiceHeader.getEndDate());

        for (ContainerBillPerCustomer containerBillPerCustomer : containerBillPerCustomerList) {
            List<ContainerRentDetails> containerRentDetailsList = new ArrayList<>();
            // Maps each rented container to the weeks to charge within the invoice period; an
            // agreement with no rented weeks is skipped with no line.
            Map<ContainerRent, List<Integer>> containerRentPerWeek = pdContainerRent
                    .getContainerRentPerWeekForInvoice(containerBillPerCustomer.getID(),
                            invoiceHeader.getStartDate(), invoiceHeader.getEndDate());
            if (containerRentPerWeek.isEmpty()) {
                continue;
            }
            // One detail per container and week, so two containers rented for 3 and 2 weeks give 5
            // details.
            containerRentPerWeek.forEach((containerRent, weeks) ->
                    weeks.forEach(week -> containerRentDetailsList.add(
                            ContainerRentDetails.buildContainerRentDetails(containerRent, containerBillPerCustomer, week))));

            // Details are added to the processed entities before pricing, so they are kept even
            // when no price is found.
            invoiceEntities.getProcessedInvoiceEntities().getContainerRentDetailsList().addAll(containerRentDetailsList);

            GenericPrice genericPrice = containerPricesProcessing.getCurrentContainerRentPrice(containerBillPerCustomer,
                    invoiceHeader.getEndDate());
            // -999.0 marks a missing price; it is shown as the line's unit price, but since the
            // amount requires price > 0 it yields amount 0.
            double price = genericPrice != null ? genericPrice.getPrice() : -999.0;
            List<CostCenterReport> costCenterReportLines = buildCostReportInfo(containerRentDetailsList, containerBillPerCustomer);
            // The billed quantity is computed by ccrp from the weekly report lines built above,
            // where the free-on-site allowance was already subtracted.
            double billedQty = ccrp.processCostCenterReport(costCenterReportLines, price, 0D, 0, false, 0, 1.0D);

            double amount = price > 0 ? billedQty * price : 0D;

            List<CostCenterInvoiceLine> costCenterInvoiceLines = buildCenterInvoiceLines(billedQty, amount, containerBillPerCustomer);

            pdContainerType.loadInfo(containerBillPerCustomer.getContainerType());
            DescriptionObject description = containerBillPerCustomer.getContainerType().getDescription(invoiceHeader.getCustomer().getLanguage());
            // if there is no description in the customer language and it differs from the plant language, use the plant language description
            if (description == null && invoiceHeader.getCustomer().getLanguage().getID() != custInvGen.getInvoiceEntities().getPlantLanguage().getID()) {
                description = containerBillPerCustomer.getContainerType().getDescription(custInvGen.getInvoiceEntities().getPlantLanguage());
            }

            // The container type code is the line text and the description falls back to empty;
            // the line amount is rounded to the currency decimals, while the cost center invoice
            // line keeps the unrounded amount.
            InvoiceLineVarious invoiceLine = createVariousInvoiceLine(invoiceHeader, containerBillPerCustomer.getContainerType().getCode(),
                    description != null ? description.getDescription() : "", billedQty,
                    0, 0, ABSNumberUtils.round(amount, invoiceHeader.getCurrency().getInvoiceAmountDecimals()), price,
                    invoiceHeader.getInvoiceBusinessUnit().getID(), "", 0, 0, 0, 0);
            // build invoice line container
            InvoiceLineContainer invoiceLineContainer = new InvoiceLineContainer();
            // Stores the container type and its free-on-site allowance on the line.
            invoiceLineContainer.setContainerTypeID(containerBillPerCustomer.getContainerType().getID());
            invoiceLineContainer.setTotalQtyQllowedFreeOnSite(containerBillPerCustomer.getQtyAllowedFreeOnSite());
            invoiceLine.setInvoiceLineContainer(invoiceLineContainer);

            invoiceLine.setAllCostCenterReportLines(costCenterReportLines);
            invoiceLine.setAllCostCenterInvoiceLines(costCenterInvoiceLines);
        }
    }

    private List<CostCenterReport> buildCostReportInfo(List<ContainerRentDetails> containerRentDetailsList, ContainerBillPerCustomer containerBillPerCustomer) {
        // Collectors.partitioningBy always returns both true and false keys, so get(false) below
        // is never null, and a week holding only free-of-charge details counts 0.
        Map<DTOYearWeek, Map<Boolean, Long>> quantityPerYearWeek = containerRentDetailsList.stream()
                .collect(Collectors.groupingBy(cr -> getYearAndWeek(cr.getChargeDate()),
                        Collectors.partitioningBy(c -> c.isFreeOfChargeWeek(), Collectors.counting())));

        List<CostCenterReport> costCenterReportLines = new ArrayList<>();
        for (Map.Entry<DTOYearWeek, Map<Boolean, Long>> quantityPerYearWeekEntry : quantityPerYearWeek.entrySet()) {
            DTOYearWeek yearAndWeek = quantityPerYearWeekEntry.getKey();
            // get the quantity for not free on site delivery containers
            long quantityNotFree = quantityPerYearWeekEntry.getValue().get(false);

            // Free-of-charge-week details are left out, and the allowance is subtracted per week;
            // for example, 5 chargeable containers with 3 allowed free give 2, while 2 with 3
            // allowed give -1.
            double quantity = quantityNotFree -
                    containerBillPerCustomer.getQtyAllowedFreeOnSite();

            // A negative result is clamped to 0 for the billed quantity but passed unchanged as
            // the last argument.
            ccrp.insertOrUpdateCostCenterReport(costCenterReportLines, containerBillPerCustomer.getCostCenter(),
                    yearAndWeek.getYear(), yearAndWeek.getWeek(), quantity > 0 ? quantity : 0D, quantity);
        }
        return costCenterReportLines;
    }

    private List<CostCenterInvoiceLine> buildCenterInvoiceLines(double billedQty, double amount, ContainerBillPerCustomer containerBillPerCustomer) {
        List<CostCenterInvoiceLine> costCenterInvoiceLines = new ArrayList<>();
        // One entry for the agreement's cost center, holding the billed quantity and the unrounded
        // amount.
        ccil.insertOrUpdateCostCenterInvoice(costCenterInvoiceLines, containerBillPerCustomer.getCostCenter(), billedQty, amount);
        return costCenterInvoiceLines;
    }

    private DTOYearWeek getYearAndWeek(Date containerRentDeliveryDate) {
        DTOYearWeek dtoYearWeek = new DTOYearWeek();
        // The week follows the session locale's week definition, and the year is the calendar
        // year; under WeekFields weekOfYear, days before the locale's first week of a year get
        // week 0.
        dtoYearWeek.setWeek(containerRentDeliveryDate.toLocalDate().get(WeekFields.of(session.getLocale()).weekOfYear()));
        dtoYearWeek.setYear(containerRentDeliveryDate.toLocalDate().getYear());
        return dtoYearWeek;
    }
}
