/*
 * Builds soil tickets for the invoices of one route control and, when the parameters ask for it,
 * exports them. The entry point locks the business-unit soil ticket sequence and the session, then
 * walks every invoice that has no soil ticket yet. Each invoice gives one ticket, or in split mode
 * one ticket for products with no soil department plus one per soil-receiving plant department.
 * The invoice lines, customer product list entries and unrelated loans are split among those
 * tickets, and matched entries are removed from the shared lists so later tickets do not count
 * them again. Lines are filled from product-list entries, then special-size entries, then loans.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.ExportSoilTicket;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.SoilBagTag;
import obvatia.bl.billing.SoilTicket;
import obvatia.bl.billing.SoilTicketLine;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.UnrelatedLoan;
import obvatia.bl.invgen.AbstractInvoiceGenerator;
import obvatia.bl.invgen.InvoiceGeneratorDirectUS;
import obvatia.bl.invgen.InvoiceParametersForDirectDTO;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSoilBagTag;
import obvatia.dal.billing.IPDSoilTicket;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SoilTicketGenetaror implements MethodObject {

    /**
     * Prefix for process log messages, repeated once per nesting level.
     */
    private static final String TAB = "\t";

    /**
     * Persistence helpers: load and loadInfo fill the object passed in, create and storeInfo write
     * it, and the query methods return raw lists.
     */
    IPDRouteControl pdRouteControl;
    IPDInvoiceHeader pdInvoiceHeader;
    IPDInvoiceLine pdInvoiceLine;
    IPDProductListPerCustomer pdProductListPerCustomer;
    IPDUnrelatedLoan pdUnrelatedLoan;
    IPDPlantDepartment pdPlantDepartment;
    IPDProductGroup pdProductGroup;
    IPDStop pdStop;
    IPDRouteStop pdRouteStop;
    IPDSoilTicket pdSoilTicket;
    IPDSoilBagTag pdSoilBagTag;
    IPDRoute pdRoute;
    IPDAutoSoilQuantity pdAutoSoilQuantity;
    IPDProductFinishingMethod pdProductFinishingMethod;
    IPDDeliveryScheme pdDeliveryScheme;

    /**
     * The export step only checks the parameter flag, so it also runs when generation returned
     * early because the tickets were already printed or no invoice was found.
     */
    public void doGenerate(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS, RouteControl routeControl,
                           boolean routeList, InvoiceParametersForDirectDTO invoiceParametersForGlobalUseDTO) throws ServerArchipelException {
        generateSoilTickets(invoiceGeneratorDirectUS, routeControl, routeList);
        if (invoiceParametersForGlobalUseDTO.isExportsoilticket()) {
            exportSoilTickets(invoiceGeneratorDirectUS.getProxyPL(), invoiceGeneratorDirectUS.getLogProcessing(), routeControl);
        }
    }

    /**
     * The parameter named invoiceGeneratorDirectUS receives the generator's proxy progress
     * listener, and a new ExportSoilTicket bean is fetched from Main on each call.
     */
    private void exportSoilTickets(ProxyCallbackProgressListener invoiceGeneratorDirectUS, ScheduledProcessLogFile logProcessing,
                                   RouteControl routeControl) throws ServerArchipelException {
        ExportSoilTicket exportST = Main.getBean(ExportSoilTicket.class);
        exportST.exportSoilTicketsFromRouteControl(invoiceGeneratorDirectUS, logProcessing, routeControl);
    }

    /**
     * Returns true only when at least one invoice without a soil ticket was processed. The route
     * control is flagged as printed even if every invoice produced zero tickets.
     */
    private boolean generateSoilTickets(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS, RouteControl routeControl, boolean routeList) throws ServerArchipelException {
        Session session = AppServer.getCurrentSession();
        try {
            boolean hasSoilTickets = false;
            // The sequence and the session stay locked for the whole run, and the finally block
            // releases both, including on the two early returns.
            PlantService.lockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
            session.lock();

            invoiceGeneratorDirectUS.writeProcessLOG(TAB + "Generate Soil Tickets ");
            // The route control is reloaded here so the printed flag checked next reflects the
            // stored state rather than the caller's copy.
            pdRouteControl.load(routeControl);
            if (routeControl.isSoilTicketPrinted()) {
                invoiceGeneratorDirectUS.writeWarningLOG(TAB + TAB + "Soil tickets already printed.");
                return false;
            }

            // Raw list whose elements are cast to InvoiceHeader below.
            ArrayList invoices = pdInvoiceHeader.getInvoicesWithoutSWTicket(routeControl.getID());
            if (invoices == null || invoices.isEmpty()) {
                invoiceGeneratorDirectUS.writeWarningLOG(TAB + TAB + "No invoice without soil ticket found.");
                return false;
            }
            hasSoilTickets = true;

            Iterator it = invoices.iterator();
            while (it.hasNext()) {
                InvoiceHeader invoiceHeader = (InvoiceHeader) it.next();
                int noOfTickets = generateSoilTicketsOneInvoice(invoiceGeneratorDirectUS, routeControl, invoiceHeader);
                // A count of zero means every ticket built for this invoice had no lines, so none
                // was created.
                if (noOfTickets == 0) {
                    invoiceGeneratorDirectUS.writeProcessLOG(TAB + TAB + "Invoice Header " + invoiceHeader.getInvoiceNumber() + " No soil lines found ");
                }
            }

            // Both flags are written in the single storeInfo call below, so a run that throws
            // before this point leaves the route control unmarked.
            routeControl.setSoilTicketPrinted(true);
            if (routeList) {
                routeControl.setRouteListPrinted(true);
            }
            pdRouteControl.storeInfo(routeControl);
            return hasSoilTickets;
        } finally {
            PlantService.unlockBUSequence(session.getCurrentBusinessUnit(), "SEQ_SOILTICKET");
            session.unlock();
        }
    }

    /**
     * Returns the number of tickets created for the invoice: 0 or 1 without split mode, up to one
     * plus the number of soil departments with it.
     */
    private int generateSoilTicketsOneInvoice(InvoiceGeneratorDirectUS invoiceGeneratorDirectUS, RouteControl routeControl, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // get invoice lines and soil only plpc
        ArrayList invoiceLines = pdInvoiceLine.getSoilCountInvLines(invoiceHeader.getID());
        ArrayList soilPLPC = pdProductListPerCustomer.getSoilPLPC(invoiceHeader.getCustomer(), invoiceHeader.getInvoiceDate());
        ArrayList loanLines = pdUnrelatedLoan.getCollectionForSoilTicket(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate(), false);

        // In split mode, entries whose product group has a soil-receiving department are moved out
        // of the shared lists into per-group lists. Whatever is left goes to the no-department
        // ticket.
        if (invoiceGeneratorDirectUS.getInvoiceSettingAndModulesReader().isSplitSoilTickets()) {
            // plpcPerPG and ulPerPG map product group to its moved entries, and pgPerSoilDep maps
            // department to its product groups. All three are filled through checkProductGroup.
            HashMap plpcPerPG = new HashMap();
            HashMap ulPerPG = new HashMap();
            HashMap pgPerSoilDep = new HashMap();

            if (soilPLPC != null) {
                Iterator it = soilPLPC.iterator();
                while (it.hasNext()) {
                    ProductListPerCustomer plpc = (ProductListPerCustomer) it.next();
                    ProductGroup pg = plpc.getProduct().getProductGroup();
                    // On true, checkProductGroup has already registered the group as a key, so the
                    // list read next exists.
                    boolean hasSoilDep = checkProductGroup(invoiceGeneratorDirectUS, pg, plpcPerPG, pgPerSoilDep);
                    if (hasSoilDep) {
                        // PG has soil department
                        ArrayList al = (ArrayList) plpcPerPG.get(pg);
                        if (al != null) {
                            al.add(plpc);
                            invoiceGeneratorDirectUS.writeDebugMessage(5, "Add PLPC Product: " + plpc.getProduct().getCode() + " to " + pg.getCode());
                            // Removal through the iterator moves the entry out of soilPLPC, so the
                            // no-department ticket will not list it.
                            it.remove();
                        }
                    }
                }
            }

            if (loanLines != null) {
                Iterator it = loanLines.iterator();
                while (it.hasNext()) {
                    UnrelatedLoan ul = (UnrelatedLoan) it.next();
                    ProductGroup pg = ul.getProduct().getProductGroup();
                    // Loans use their own group map but share pgPerSoilDep, so a group seen for
                    // both kinds is listed only once under its department.
                    boolean hasSoilDep = checkProductGroup(invoiceGeneratorDirectUS, pg, ulPerPG, pgPerSoilDep);
                    if (hasSoilDep) {
                        // PG has soil department
                        ArrayList al = (ArrayList) ulPerPG.get(pg);
                        if (al != null) {
                            al.add(ul);
                            invoiceGeneratorDirectUS.writeDebugMessage(5, "Add UL Product: " + ul.getProduct().getCode() + " to " + pg.getCode());
                            it.remove();
                        }
                    }
                }
            }

            int noOfTickets = 0;

            //CREATE SOIL TICKETS
            //No Department
            invoiceGeneratorDirectUS.writeDebugMessage(5, "Create soil ticket for no Soil Department");
            // This ticket runs first and consumes matching invoice lines from the shared
            // invoiceLines list. Department tickets then only see the remaining lines, and fall
            // back to circulating inventory once it is empty.
            noOfTickets += generateOneSoilTicket(invoiceGeneratorDirectUS, routeControl, invoiceHeader, invoiceLines, soilPLPC, loanLines);

            // soil department
            Iterator itSoilDep = pgPerSoilDep.keySet().iterator();
            while (itSoilDep.hasNext()) {
                PlantDepartment soilDep = (PlantDepartment) itSoilDep.next();
                pdPlantDepartment.loadInfo(soilDep);
                invoiceGeneratorDirectUS.writeDebugMessage(3, "Create soil ticket for Soil Department: " + soilDep.getCode());
                ArrayList mySoilPLPC = new ArrayList();
                ArrayList myLoanLines = new ArrayList();
                // Collects the moved entries of every product group routed to this department into
                // one pair of lists for a single ticket.
                ArrayList pgs = (ArrayList) pgPerSoilDep.get(soilDep);
                Iterator itPg = pgs.iterator();
                while (itPg.hasNext()) {
                    ProductGroup pg = (ProductGroup) itPg.next();
                    invoiceGeneratorDirectUS.writeDebugMessage(4, "Product Group: " + pg.getCode());
                    ArrayList listToAdd = (ArrayList) plpcPerPG.get(pg);
                    if (listToAdd != null) {
                        mySoilPLPC.addAll(listToAdd);
                    }
                    listToAdd = (ArrayList) ulPerPG.get(pg);
                    if (listToAdd != null) {
                        myLoanLines.addAll((ArrayList) ulPerPG.get(pg));
                    }
                }
                noOfTickets += generateOneSoilTicket(invoiceGeneratorDirectUS, routeControl, invoiceHeader, invoiceLines, mySoilPLPC, myLoanLines);
            }

            return noOfTickets;
        } else {
        	// Without split mode, one ticket receives every soil product-list entry, loan and
        	// invoice line of the invoice.
        	return generateOneSoilTicket(invoiceGeneratorDirectUS, routeControl, invoiceHeader, invoiceLines, soilPLPC, loanLines);
        }
    }

    /**
     * Returns true when the group has a soil-receiving department and registers it in both maps.
     * Groups without a department are not cached, so they are reloaded on every call. Example: two
     * product entries in group A with department D give one loadInfo call, one key A in pgKey and
     * D mapped to [A].
     */
    private boolean checkProductGroup(AbstractInvoiceGenerator<?> invoiceGeneratorDirectUS, ProductGroup pg, HashMap pgKey, HashMap soilDepKey) throws ServerArchipelException {
        if (pgKey.containsKey(pg)) {
            // already analyzed and has soil dep
            return true;
        } else {
            pdProductGroup.loadInfo(pg);
            // The group is loaded only on its first sighting in pgKey, and the department check
            // relies on that loaded data.
            if (pg.getSoilReceivingPlantDepartment() != null) {
                // PG has soil department
                pgKey.put(pg, new ArrayList());
                if (!soilDepKey.containsKey(pg.getSoilReceivingPlantDepartment())) {
                    soilDepKey.put(pg.getSoilReceivingPlantDepartment(), new ArrayList());
                }
                ArrayList al = (ArrayList) soilDepKey.get(pg.getSoilReceivingPlantDepartment());
                // The contains check stops the same group from being added twice when it is first
                // met through the second map.
                if (al != null && !al.contains(pg)) {
                    invoiceGeneratorDirectUS.writeDebugMessage(4, "Add Product Group: " + pg.getCode() + " to " + pg.getSoilReceivingPlantDepartment().getID());
                    al.add(pg);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 1 when a ticket with at least one line was created and 0 when no lines resulted. In
     * the zero case nothing is written and no bag tags are made.
     */
    private int generateOneSoilTicket(AbstractInvoiceGenerator<?> invoiceGeneratorDirectUS, RouteControl routeControl,
                                      InvoiceHeader invoiceHeader, ArrayList invoiceLines, ArrayList soilPLPC, ArrayList loanLines) throws ServerArchipelException {
        SoilTicket soilTicket = new SoilTicket();
        soilTicket.setCustomer(invoiceHeader.getCustomer());
        soilTicket.setStop(invoiceHeader.getStop());
        soilTicket.setRouteControl(routeControl);
        // Invoices without a route stop get stop number 0 on the ticket.
        if (invoiceHeader.getRouteStop() != null) {
            soilTicket.setRouteStopNumber(invoiceHeader.getRouteStop().getStopNumber());
        } else {
            soilTicket.setRouteStopNumber(0);
        }
        soilTicket.setInvoiceNumber(invoiceHeader.getInvoiceNumber());
        soilTicket.setInvoiceDate(invoiceHeader.getInvoiceDate());

        soilTicket.setProcessBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
        // Count, import and export dates start at the ABSDateUtils max date. addLinesToSoilTicket
        // replaces the count date with today when any line is auto-soiled.
        soilTicket.setCountDate(ABSDateUtils.getABSMaxDate());
        soilTicket.setImportDate(ABSDateUtils.getABSMaxDate());
        soilTicket.setExportDate(ABSDateUtils.getABSMaxDate());
        soilTicket.setEmployee(null);

        // Add Detail Lines
        addLinesToSoilTicket(invoiceGeneratorDirectUS, soilTicket, invoiceLines, soilPLPC, loanLines, invoiceHeader.getCustomer().getID());
        if (soilTicket.getAllSoilTicketsLines() == null || soilTicket.getAllSoilTicketsLines().size() == 0) {
            return 0;
        }

        // The ticket number read after create is what the log message and the bag tag numbers use.
        pdSoilTicket.create(soilTicket);
        invoiceGeneratorDirectUS.writeProcessLOG(TAB + TAB + "Invoice Header " + invoiceHeader.getInvoiceNumber() + " Create soil ticket " + soilTicket.getSoilTicketNumber());

        // SOIL BAG TAG
        if (invoiceGeneratorDirectUS.getInvoiceSettingAndModulesReader().getSoilTicketCopySystemSetting() == 1) {
            int noOfCopies = 0;
            pdStop.loadInfo(invoiceHeader.getStop());
            if (invoiceHeader.getStop().getRouteStop() != null) {
                RouteStop rs = new RouteStop(invoiceHeader.getStop().getRouteStop().getID());
                pdRouteStop.loadInfo(rs);
                noOfCopies = rs.getSoilTickets();
            }
            // Create Soil Bag Tags
            for (int i=1; i<=noOfCopies; i++) {
                SoilBagTag soilBagTag = new SoilBagTag();
                soilBagTag.setSoilTicket(soilTicket);
                // The tag number is the ticket number followed by a two-digit copy index. For
                // example, ticket 4512 and copy 3 give "451203" and 451203, while copy 12 gives
                // 451212.
                String soilBagTagNumber = "" + soilTicket.getSoilTicketNumber() + (i < 10? "0"+i: i);
                soilBagTag.setSoilBagTagNumber(Long.parseLong(soilBagTagNumber));
                soilBagTag.setStatus(0);
                pdSoilBagTag.create(soilBagTag);
            }
        }
        return 1;
    }

    /**
     * Fills the ticket in three passes: standard product-list entries, special-size entries, then
     * unrelated loans. Processed entries are removed from soilPLPC and matched lines from
     * invoiceLines, and those lists are owned by the caller.
     */
    private void addLinesToSoilTicket(AbstractInvoiceGenerator<?> invoiceGeneratorDirectUS, SoilTicket soilTicket, ArrayList invoiceLines, ArrayList soilPLPC, ArrayList loanLines, long custID) throws ServerArchipelException {
        if (invoiceLines == null) {
            invoiceLines = new ArrayList();
        }
        if (soilPLPC == null) {
            soilPLPC = new ArrayList();
        }
        soilTicket.setAllSoilTicketsLines(new ArrayList());
        // The route is loaded so its driving day is available for the auto-soil quantity lookups
        // below.
        pdRoute.loadInfo(soilTicket.getRouteControl().getRoute());
        Iterator itInvLines;
        Iterator itSoilPLPC = soilPLPC.iterator();
        while (itSoilPLPC.hasNext()) {
            // separate lines - product with one size per plpc
            ProductListPerCustomer plpc = (ProductListPerCustomer) itSoilPLPC.next();
            // The operator precedence reads as (merchandise type 2 and coded uniquely) or special
            // size. Special-size entries are skipped here only to be handled in the second pass.
            if (plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.isCodeUniquely() || plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()) {
                continue;
            }
            invoiceGeneratorDirectUS.writeDebugMessage(4, "Product plpc: " + plpc.getProduct().getCode());
            SoilTicketLine stl = new SoilTicketLine(-1L);
            stl.setProduct(plpc.getProduct());
            stl.setSizeDefinition(plpc.getSizeDefinition());
            stl.setFinishingMethod(plpc.getFinishingMethod());
            stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
            stl.setUnrelatedLoan(false);
            // autosoil calculation
            if (plpc.getAutoSoil() != 0) {
                int autoSoilQty = 0;
                DeliveryScheme delScheme = plpc.getDeeDeliveryScheme();
                if (delScheme != null) {
                    pdDeliveryScheme.loadInfo(delScheme);
                    if (DeliverySchemeProcedures.isWeekDeliveryWeek(ABSDateUtils.getYearNumberOfWeek(soilTicket.getRouteControl().getDrivingDate()), ABSDateUtils.getWeekNumber(soilTicket.getRouteControl().getDrivingDate()), delScheme.getFrequency(), delScheme.getOffsetWeek())) {
                        autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                    }
                }

                stl.setAutoSoilQuantity(autoSoilQty);
                stl.setCountKeyPad(autoSoilQty);
                // Any auto-soiled line sets the ticket's count date to today.
                soilTicket.setCountDate(Date.valueOf(LocalDate.now()));
            } else {
                //not autosoil
                stl.setAutoSoilQuantity(-999);
            }

            // get inventory qty
            boolean firstFound = true;
            itInvLines = invoiceLines.iterator();
            if (!invoiceLines.isEmpty()) {
                while (itInvLines.hasNext()) {
                    InvoiceLineProduct prodInvoiceLine = (InvoiceLineProduct) itInvLines.next();
                    if (prodInvoiceLine.getProduct().getID() == stl.getProduct().getID() && prodInvoiceLine.getSizeDefinition().getID() == stl.getSizeDefinition().getID() && prodInvoiceLine.getFinishingMethod().getID() == stl.getFinishingMethod().getID()) {
                        if (firstFound) {
                            stl.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                            firstFound = false;
                        }
                        stl.setInventory((stl.getInventory() + (int) prodInvoiceLine.getInventoryQty()));
                        // Removing the matched invoice line keeps it from being counted by another
                        // entry or by a later ticket of the same invoice.
                        itInvLines.remove();
                    }
                }
            } else {
                // no invoice lines
                if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                    stl.setInventory(0);
                } else {
                    stl.setInventory(pdProductListPerCustomer.getCirculatingInventory(custID, -1L, new Date(System.currentTimeMillis()), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false));
                }
            }

            stl.setDbFlag('I');
            soilTicket.getAllSoilTicketsLines().add(stl);
            // Removing the processed entry leaves only the skipped entries for the special pass.
            itSoilPLPC.remove();
        }

        // Special
        SoilTicketLine stl = null;
        // Second pass: a special-size entry expands into one line per distinct size found on
        // matching invoice lines, which match on product and finishing method only.
        itSoilPLPC = soilPLPC.iterator();
        while (itSoilPLPC.hasNext()) {
            ProductListPerCustomer plpc = (ProductListPerCustomer) itSoilPLPC.next();
            // Entries skipped here are not removed, because the continue bypasses the removal at
            // the end of the loop.
            if (plpc.getProduct().getTypeOfMerchandise() == 2 && plpc.isCodeUniquely()) {
                continue;
            }
            if (plpc.getSizeDefinition().getID() == pdProductListPerCustomer.getSpecialSizeID()) {
                invoiceGeneratorDirectUS.writeDebugMessage(4, "Product plpc *: " + plpc.getProduct().getCode());
                boolean firstFound = true;
                itInvLines = invoiceLines.iterator();
                if (!invoiceLines.isEmpty()) {
                    while (itInvLines.hasNext()) {
                        InvoiceLineProduct prodInvoiceLine = (InvoiceLineProduct) itInvLines.next();
                        if (prodInvoiceLine.getProduct().getID() == plpc.getProduct().getID() && prodInvoiceLine.getFinishingMethod().getID() == plpc.getFinishingMethod().getID()) {
                            // A new line starts when there is none yet or when the invoice line's
                            // size differs from the current one and is not 0. Invoice lines of
                            // size 0 add to the current line. Example: sizes 5, 0, 7 give a size-5
                            // line with two quantities, then a size-7 line.
                            if (stl == null || (prodInvoiceLine.getSizeDefinition().getID() != stl.getSizeDefinition().getID() && prodInvoiceLine.getSizeDefinition().getID() != 0)) {
                                if (stl != null) {
                                    // add previous
                                    stl.setDbFlag('I');
                                    // The finished line for the previous size is stored before a
                                    // new one replaces it, and the last line is stored after the
                                    // loop.
                                    soilTicket.getAllSoilTicketsLines().add(stl);
                                }

                                stl = new SoilTicketLine(-1L);
                                stl.setProduct(plpc.getProduct());
                                stl.setSizeDefinition(prodInvoiceLine.getSizeDefinition());
                                stl.setFinishingMethod(plpc.getFinishingMethod());
                                stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                                stl.setUnrelatedLoan(false);
                                // autosoil calculation
                                if (plpc.getAutoSoil() != 0) {
                                    // Unlike the standard pass, there is no delivery-week check
                                    // here, and a lookup result of -1 is treated as 0.
                                    int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                                    if (autoSoilQty == -1) {
                                        autoSoilQty = 0;
                                    }
                                    stl.setAutoSoilQuantity(autoSoilQty);
                                    stl.setCountKeyPad(autoSoilQty);
                                    soilTicket.setCountDate(Date.valueOf(LocalDate.now()));
                                } else {
                                    //not autosoil
                                    stl.setAutoSoilQuantity(-999);
                                }
                                // Resetting firstFound makes each new size line take its own first
                                // invoice line number.
                                firstFound = true;

                            }
                            if (firstFound) {
                                stl.setInvoiceLineNumber(prodInvoiceLine.getLineNumber());
                                firstFound = false;
                            }
                            stl.setInventory((stl.getInventory() + (int) prodInvoiceLine.getInventoryQty()));
                            itInvLines.remove();
                        }
                    }
                } else {
                    // no invoice lines
                    if (stl == null) {
                        stl = new SoilTicketLine(-1L);
                        stl.setProduct(plpc.getProduct());
                        stl.setSizeDefinition(plpc.getSizeDefinition());
                        stl.setFinishingMethod(plpc.getFinishingMethod());
                        stl.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
                        stl.setUnrelatedLoan(false);
                        // autosoil calculation
                        if (plpc.getAutoSoil() != 0) {
                            int autoSoilQty = pdAutoSoilQuantity.getQtyForPlpcAndDay(plpc.getID(), soilTicket.getRouteControl().getRoute().getDrivingDay().getID());
                            if (autoSoilQty == -1) {
                                autoSoilQty = 0;
                            }
                            stl.setAutoSoilQuantity(autoSoilQty);
                            stl.setCountKeyPad(autoSoilQty);
                            soilTicket.setCountDate(Date.valueOf(LocalDate.now()));
                        } else {
                            //not autosoil
                            stl.setAutoSoilQuantity(-999);
                        }
                    }
                    if (plpc.getProduct().getTypeOfMerchandise() == 2) {
                        stl.setInventory(0);
                    } else {
                        stl.setInventory((pdProductListPerCustomer.getCirculatingInventory(custID, -1L, new Date(System.currentTimeMillis()), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), plpc.getFinishingMethod().getID(), false)));
                    }
                }
                // When invoice lines exist but none matches, stl stays null and the entry adds no
                // line.
                if (stl != null) {
                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                    stl = null;
                }
            }
            itSoilPLPC.remove();
        }

        // loan lines
        if (loanLines != null && !loanLines.isEmpty()) {
            Iterator itLoans = loanLines.iterator();
            while (itLoans.hasNext()) {
                UnrelatedLoan ul = (UnrelatedLoan) itLoans.next();

                List prodFinMeths = pdProductFinishingMethod.loadAll(ul.getProduct().getID());
                if (prodFinMeths != null && !prodFinMeths.isEmpty()) {
                    invoiceGeneratorDirectUS.writeDebugMessage(4, "Product ul: " + ul.getProduct().getCode());
                    stl = new SoilTicketLine(-1L);
                    stl.setProduct(ul.getProduct());
                    stl.setSizeDefinition(ul.getSizeDefinition());
                    // Loan lines do not go through invoice-line matching, so the choice of
                    // finishing method does not affect their inventory.
                    stl.setFinishingMethod((FinishingMethod) prodFinMeths.get(0)); //any one
                    stl.setDelayedEvenExchange(0);
                    stl.setInventory(ul.getDeliveredQty());
                    stl.setUnrelatedLoan(true);

                    stl.setDbFlag('I');
                    soilTicket.getAllSoilTicketsLines().add(stl);
                } else {
                    // A loan whose product has no finishing method is logged and left off the
                    // ticket.
                    invoiceGeneratorDirectUS.writeWarningLOG(TAB + TAB + "Product without finishing methods");
                }
            }
        }
    }
}
