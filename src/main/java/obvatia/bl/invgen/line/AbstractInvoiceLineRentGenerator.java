/*
 * Builds the rent lines of customer invoices, working one product-list-per-customer entry (PLPC)
 * at a time. doGenerateDirectLines applies a chain of guards, then chooses a handler by
 * merchandise type and billing method; most handlers are hooks that do nothing or return 0 here.
 * doGeneratePeriodicalLines(header) drives periodical invoices in order: it reads the module
 * settings, loads PLPCs and delivery notes, checks the correction period, builds price lists at
 * week ends, creates wearer lines, and then calls doGenerateEULines for each PLPC. That method
 * prepares the cut-off date, helper dates and per-date prices, stores them on iLR_InvoiceEntities
 * and the shared maps, and then calls the per-PLPC hook.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.line.rent.InvoiceLineRentInvoiceEntities;
import obvatia.bl.invgen.line.rent.InvoiceLineRentUtilityBean;
import obvatia.bl.invgen.line.rent.InvoiceLineRentWearer;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Subclass of AbstractInvoiceLineGenerator_PLPCbased.
 * <pre>
 * Holds methods, properties and helper collections used from generation of rent lines of periodical invoices 
 * and subscription invoices.
 * </pre>
 */
public abstract class AbstractInvoiceLineRentGenerator extends AbstractInvoiceLineGenerator_PLPCbased{

    /**
     * Per-date rent price lists, handed to the utility bean in createListsAndLinesForAllPLPCs and
     * again for each PLPC in doGenerateEULines, then set on iLR_InvoiceEntities; the map lives as
     * long as the generator and this class never clears it.
     */
    protected HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate = new HashMap();
    protected HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate = new HashMap();
    /**
     * Per-date rent prices for the current PLPC, passed to constructPricesPerPLPC and then set on
     * iLR_InvoiceEntities for the periodical-line hook.
     */
    protected HashMap<Date, Double> allActiveRENTPricesPerDate = new HashMap();
    protected HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate = new HashMap();
    /**
     * Built per PLPC in doGenerateEULines by constructCorrectionHelperDates from currHelperDates.
     */
    protected ArrayList<Date> corrHelperDates;
    /**
     * Reassigned by constructPriceDiscountLists on every createListsAndLinesForAllPLPCs call;
     * discountLists is used per PLPC, the other two at week-end list construction.
     */
    protected ArrayList priceLists, discountLists, replacementPriceLists; 
    /**
     * Set in initializeSSforEU, true if either CORRECTIONSINVOICESINADVANCE or BDE is active; it
     * keeps generation going without helper dates and triggers loading of correction lines.
     */
    protected boolean hasInvoiceSubscriptions = false;
    /**
     * Stays null until createListsAndLinesForAllPLPCs or doGenerateEULines assigns it; later calls
     * see the list last assigned in doGenerateEULines.
     */
    protected ArrayList<Date> helperDates = null;
    protected boolean isInvoicePerActivity, forCompanyLLG, forCompanySGS;
    /**
     * Not assigned in this class, so it keeps false unless a subclass sets it; passed to
     * setRentBU.
     */
    protected boolean defaultBUisProcessBU;
    protected boolean calcInArrearRentForCorrPer = false;
    protected boolean hasBDE, hasRENTBASEDONMAX, hasBM2Excess;
    protected HashMap deliveredAmtIncludingNoChargePerPrice, deliveredAmtPerDelSchemePerPrice;
    /**
     * Set in initializeSSforEU from the RELATEDLOANBILLING module.
     */
    protected boolean hasRELATEDLOANBILLING;
    /**
     * Read from the settings in initializeSSforEU.
     */
    protected int invoicePriceDeterminationMethod;
    /**
     * Obtained once per generator instance from Main.getBean and shared by all PLPCs and headers
     * it processes.
     */
    protected InvoiceLineRentUtilityBean iLR_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
    /**
     * For subscription invoices generation.
     */
    protected InvoiceLineRentInvoiceEntities iLR_InvoiceEntities;
    /**
     * Filled only when hasInvoiceSubscriptions is true, from the correction lines of the current
     * header.
     */
    protected ArrayList correctionInvoiceLines;
    /**
     * Cut-off date of the PLPC being processed; null means no line unless the BDE direct-delivery
     * case applies.
     */
    protected Date cutOffDate;
    /**
     * Helper dates after cutOffDate for the current PLPC, the input for corrHelperDates.
     */
    protected ArrayList<Date> currHelperDates;

    /**
     * Line type and subtype are only forwarded to the superclass.
     */
    public AbstractInvoiceLineRentGenerator(int invoiceLineType, int invoiceLineSubType) {
        super ( invoiceLineType, invoiceLineSubType );
    }
    
    @Override
    /**
     * Rent for periodical/subscription invoices is generated using the method doGeneratePeriodicalLines.
     * Rent for manual invoices is defined as DIRECT line.
     */
    public void doGenerateDirectLines( ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        
        // The customer-level check runs first; the special-charge merge below then happens even if
        // this generator's own check returns right after it.
        if (!custInvGen.isInvoiceLineTypeDefined ( 1 ))
            return;
        
        InvoiceEntities invoiceEntities = custInvGen.getInvoiceEntities();
        
        // Customer special charges keyed by line type; only the entry for key 1 is used.
        Map<Integer, ArrayList<SpecialCharge>> custSpecialChargeRent = invoiceEntities.getInvLineTypeCustSpecCharges(this.customer);
        
        // No merge when the map or its entry for 1 is missing; otherwise the customer's list is
        // united with specialCharges.
        if(custSpecialChargeRent != null && custSpecialChargeRent.get(1) != null)
            specialCharges  = PersistentObject.union(specialCharges, custSpecialChargeRent.get(1));
        
        if (!this.isInvoiceLineTypeDefined ( 1 ))
            return;

        // Skips PLPCs that should not be invoiced for line type 1 under the customer's garment
        // rent specification.
        if (!plpc.shouldInvoice( 1 , customer.getGarmentRentSpecification()))
            return;

        // With the ARW setting, only PLPCs delivered on the invoice date are billed.
        if(custInvGen.getSettingOrModule().isForCompanyARW() && !(plpc.isDeliveredOnDate(invoiceHeader.getInvoiceDate())))
            return;

        // Skips everything when another invoice is being generated for this week.
        if(invoiceEntities.isOtherGenerateInvoiceForThisWeek()) {
            return;
        }

        //General
        if ((plpc.getProduct().getTypeOfMerchandise() ==  1 && plpc.getBillingMethod() != 6)|| 
            (plpc.getProduct().getTypeOfMerchandise() ==  2 
                    && plpc.getBillingMethod() == 2
                    && plpc.getInventoryBillingType() != 2)
            ) {

            // Billing method 1 returns the billed quantity, which drives the overuse step below.
            if (plpc.getBillingMethod() == 1){
                int billQuantity;

                // PLPCs with a rent price frequency use the frequency variant, which takes the
                // customer parameters.
                if(plpc.isRentPriceFrequency()) {
                    billQuantity = doProcess_BM1_Frecuency(invoiceHeader, invoiceEntities, custInvGen.getParam (), plpc);
                } else {
                    billQuantity = doProcess_BM1(plpc, invoiceHeader, invoiceEntities);
                }

                //**** Overuse ****         
                if (invoiceHeader.getCustomer().getCustomerBudgetProtection() != null 
                    && (invoiceHeader.getCustomer().getCustomerBudgetProtection().getMaterialMaintenancePercentage() > 0 
                            || invoiceHeader.getCustomer().getCustomerBudgetProtection().getMaterialLossPercentage() > 0)
                    && plpc.getPlpcBudgetProtection() != null 
                    &&(plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() == -999.0 
                        || plpc.getPlpcBudgetProtection().getMmpSpecificPercentage() > 0 
                        || plpc.getPlpcBudgetProtection().getMlpSpecificPercentage() > 0)
                    && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate())
                    && billQuantity != 0) {

                // A new overuse bean is fetched for each call and receives the billed quantity and
                // the PLPC's current price value for 2.
                InvoiceLineOveruse invoiceLineOveruse = Main.getBean(InvoiceLineOveruse.class);
                invoiceLineOveruse.doProcess ( custInvGen, invoiceHeader, invoiceEntities, plpc, billQuantity, 
                                               plpc.getCurrentPriceValue(2) );

                        }
            } else {
                // Covers merchandise 1 with methods other than 1 and 6, and merchandise 2 with
                // method 2 and inventory type other than 2.
                doProcess_otherBM(plpc, invoiceHeader, invoiceEntities, custInvGen.getParam());
            }

        } else if (plpc.getProduct().getTypeOfMerchandise() == 2
                    && plpc.getBillingMethod() == 3
                    && plpc.getInventoryBillingType() == 3) {

            // Billing method 3 with inventory billing type 3 on merchandise 2.
            doProcess_BM3( plpc, invoiceHeader, invoiceEntities, custInvGen.getParam());

        } else if (plpc.getProduct().getTypeOfMerchandise() ==  2
                && !invoiceEntities.isGarmentRentStop()
                    && (plpc.getBillingMethod() != 2 
                    || plpc.getBillingMethod() == 2 
                        && plpc.getInventoryBillingType() == 2) ) {

            // Reached only while garment rent is not stopped for the invoice entities.
            this.doProcessGarmentRentInvLinesPerPLPC( invoiceEntities, invoiceHeader, plpc, custInvGen.getParam());
        }
    }

    /**
     * Method for generating product list per customer invoice line with billing method = 1,
     * when rent price frequency is defined. This should be implemented in each concrete implementation of the generator.
     * @param invoiceHeader
     * @param invoiceEntities
     * @param invoiceParametersForCustomerDTO
     * @param plpc
     * @return
     * @throws ServerArchipelException 
     */
    protected int doProcess_BM1_Frecuency( InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ProductListPerCustomer plpc ) 
            throws ServerArchipelException {
        // Default returns 0, so the overuse step never runs unless a subclass overrides this.
        return 0;
    }

    /**
     * P R O C E S S  o t h e r   B i l l i n g      M e t h o d
     * @param plpc
     * @param invoiceHeader
     * @param invoiceEntities
     * @param param 
     * @throws ServerArchipelException 
     */
    protected void doProcess_otherBM (ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param) 
            throws ServerArchipelException {}

    /**
     * P R O C E S S  BM  3
     * @param plpc
     * @param invoiceHeader
     * @param invoiceEntities
     * @param param 
     * @throws ServerArchipelException 
     */
    protected void doProcess_BM3 (ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, InvoiceParametersForCustomerDTO param) 
            throws ServerArchipelException {}

    /**
     * Construct invoice line Rent
     * for garment rent per PLPC.
     * @param invoiceEntities
     * @param invoiceHeader
     * @param plpc
     * @param param
     * @throws ServerArchipelException 
     */
    protected void doProcessGarmentRentInvLinesPerPLPC(InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, InvoiceParametersForCustomerDTO param) 
            throws ServerArchipelException {}

    /**
     * P R O C E S S   B I L L I N G   M E T H O D   1
     * @param plpc
     * @param invoiceHeader
     * @param invoiceEntities
     * @return
     * @throws ServerArchipelException 
     */
    protected int doProcess_BM1 (ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) 
            throws ServerArchipelException  {
        // Default returns 0; as with the frequency hook, overuse needs an override that returns a
        // non-zero quantity.
        return 0;
    }

    /**
     * Generates the rent lines of all PLPCs for a periodical invoice.
     * @param invoiceHeader
     */
    public void doGeneratePeriodicalLines( InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // Only invoice type 1 gets periodical rent lines.
        if (!custInvGen.isInvoiceLineTypeDefined ( 1 ) || invoiceHeader.getInvoiceType() != 1)
            return;

        // A fresh entities bean is created for each header and attached to param so downstream
        // code can reach it; the normal path detaches it at the end.
        iLR_InvoiceEntities = Main.getBean(InvoiceLineRentInvoiceEntities.class);
        
        InvoiceParametersForCustomerDTO param = custInvGen.getParam ();
        param.setInvoiceLineRentInvoiceEntities ( iLR_InvoiceEntities );

        custInvGen.write_debugMessage(1,"Create RENT Invoice Lines" );

        if (!custInvGen.isInvoiceLineTypeDefined ( 1 ))
            return;

        // Must run before the checks below, which read hasInvoiceSubscriptions, forCompanyLLG,
        // forCompanySGS and isInvoicePerActivity.
        initializeSSforEU();

         // A local variable, distinct from the helperDates field, which
         // createListsAndLinesForAllPLPCs assigns if it is still null.
         ArrayList<Date> helperDates = invoiceEntities.getHelperDates();

         if(!this.isInvoiceLineTypeDefined ( 1 ))
            return;

         // Without helper dates, generation continues only for subscriptions, activity-split
         // customers or the "LLG" and "SGS" database codes.
         if((helperDates == null || helperDates.isEmpty()) 
                 && !hasInvoiceSubscriptions 
                 && (!invoiceHeader.getCustomer().isSplitInvoicesPerActivity()) 
                 && !forCompanyLLG 
                 && !forCompanySGS) {
             return;
         }  

        // PLPCs load from the customer collection only once; a list already set is reused.
        if(plpcs == null) {
            plpcs = ( ArrayList<ProductListPerCustomer> ) custInvGen.getInitialCollection( CustomerCollection.PLPC);
        }
        
         if(plpcs == null || plpcs.isEmpty()) {
             return;
         }  

        // Any RuntimeException here is treated as the gap described in the log text; it is logged
        // as not invoiced unless INVOICEPERACTIVITY is active, and the header gets no rent lines.
        try{
            iLR_UtilityBean.calculateStartEndDateCorrection(custInvGen, invoiceHeader.getStartDate(), invoiceHeader.getEndDate(), invoiceHeader, iLR_InvoiceEntities);
        } catch (RuntimeException re) {
                if (!settingsAndModules.hasModule ( ABSModules.INVOICEPERACTIVITY ))
                    custInvGen.addToLog (custInvGen.getParentInvoiceGenerator().logNotInvoicedCustomers,
                            invoiceHeader.getCustomer().getNumber() + "," + invoiceHeader.getCustomer ().getName() + ",There is a gap between the in-advance period of the previous invoice and the standard correction period of the current invoice", 3);

            return;
        }
        
        // Delivery notes load lazily, as the PLPCs do.
        if(deliveryNotes == null){
            deliveryNotes = (ArrayList<PackingNote>) custInvGen.getInitialCollection(CustomerCollection.DELIVERYNOTE);
        }

        boolean rentInAdvanceSubscriptions = settingsAndModules.isRentInAdvanceSubscriptions(helperDates, invoiceEntities.getPreviousIH (), plpcs, invoiceHeader);
                
        // Stops with a warning when the invoice period contains no week end to bill.
        if(!iLR_UtilityBean.checkIfEndOfWeeksExistsInInvoicePeriod(custInvGen, helperDates, rentInAdvanceSubscriptions, isInvoicePerActivity, forCompanyLLG, forCompanySGS)) {
            custInvGen.write_warningLOG( "No end of weeks in between");
            return;
        }

        // Builds the shared price lists and wearer lines before the per-PLPC loop, which relies on
        // them.
        createListsAndLinesForAllPLPCs(plpcs, invoiceEntities, invoiceHeader, param, deliveryNotes);
                
        if(hasInvoiceSubscriptions) {
            correctionInvoiceLines = pdInvoiceLine.getInvoiceLinesCorrection(invoiceHeader);
        }

        // Entities are reset for each PLPC so that values from the previous PLPC do not leak into
        // its lines.
        for(ProductListPerCustomer plpc : plpcs) {
            invoiceEntities.resetInvoiceEntitiesFor_PLPC ();
            doGenerateEULines(plpc, invoiceHeader);
        }
        
        // Detaches the per-header entities from the parameters.
        param.setInvoiceLineRentInvoiceEntities ( null );
        
    }
    
    /**
     * Returns the last helper date when there is no rent in advance subscription, otherwise null.
     * @param invoiceHeader
     * @param helperDates
     * @param plpcLines
     * @return
     */
    public Date getToDateWhenNoRentInAdvanceSubscription(InvoiceHeader invoiceHeader, ArrayList<Date> helperDates, ArrayList plpcLines) {

        Date toDate = null;

        // With helper dates [d1, d2, d3] and no rent in advance the result is d3; with rent in
        // advance or an empty list it is null; helperDates must be non-null whenever the first
        // condition holds.
        if (!settingsAndModules.isRentInAdvanceSubscriptions ( helperDates, invoiceEntities.getPreviousIH(), plpcLines , invoiceHeader) && !helperDates.isEmpty()) {
            toDate = helperDates.get ( helperDates.size () - 1);
        }

        return toDate;
    }

    /**
     * Reads the module settings used for rent generation.
     */
    public void initializeSSforEU() {

        // Either module is enough to count as having subscriptions.
        hasInvoiceSubscriptions = custInvGen.getSettingOrModule().hasModule(ABSModules.CORRECTIONSINVOICESINADVANCE) || 
                                   custInvGen.getSettingOrModule().hasModule(ABSModules.BDE);
        isInvoicePerActivity = custInvGen.getSettingOrModule().hasModule(ABSModules.INVOICEPERACTIVITY);
        // Calling equals on the literal gives false for a null database code.
        forCompanyLLG = "LLG".equals(custInvGen.getSettingOrModule().getDatabaseCode());
        forCompanySGS = "SGS".equals(custInvGen.getSettingOrModule().getDatabaseCode());
        invoicePriceDeterminationMethod = custInvGen.getSettingOrModule().getInvoicePriceDeterminationMethod();
        hasBM2Excess = custInvGen.getSettingOrModule().isModuleBM2Excess();
            
        hasRENTBASEDONMAX = custInvGen.getSettingOrModule().hasModule(ABSModules.RENTBASEDONMAX);
        hasRELATEDLOANBILLING = custInvGen.getSettingOrModule().hasModule(ABSModules.RELATEDLOANBILLING);
    }
    
    @Override
    protected void createListsAndLinesForAllPLPCs( ArrayList<ProductListPerCustomer> plpcLines, InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ArrayList<?> deliveryNotes ) 
                                               throws ServerArchipelException {
            
            // Price and replacement lists must exist before the week-end construction, which
            // receives them.
            constructPriceDiscountLists(invoiceHeader);
        
            if (helperDates == null)
                helperDates = invoiceEntities.getHelperDates();
 
            // Passes the plpcs field; when called from doGeneratePeriodicalLines it is the same
            // list as plpcLines.
            Date toDate = getToDateWhenNoRentInAdvanceSubscription(invoiceHeader, helperDates, plpcs);

            boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
            boolean rentInAdvanceSubscriptions = settingsAndModules.isRentInAdvanceSubscriptions(helperDates, invoiceEntities.getPreviousIH(), plpcLines, invoiceHeader);

            // The per-date rent and replacement maps are handed over here together with the
            // delivery notes.
            iLR_UtilityBean.constructPriceListsAndDiscountsAtWeekEnds(custInvGen, invoiceHeader, invoiceEntities, forCompanyLLG, 
            helperDates, plpcLines, toDate, directInvoiceAllServices, 
            allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate, deliveryNotes, 
            rentInAdvanceSubscriptions, replacementPriceLists, priceLists);

            // Wearer lines come last, after the week-end price lists are built.
            createRentForWearers(invoiceHeader, invoiceEntities, rentInAdvanceSubscriptions);
    }

    /**
     * Construct price and discount lists.
     * @param invoiceHeader
     * @throws ServerArchipelException 
     */
    private void constructPriceDiscountLists(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        
        // Reassigns all three list fields for the current header.
        discountLists = iLR_UtilityBean.getDiscountLists(invoiceHeader);
        priceLists = iLR_UtilityBean.getPriceLists(invoiceHeader);
        
        /**
         * Construct replacementPriceList
         */
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
        // Replacement lists depend on whether all services are invoiced directly.
        replacementPriceLists = iLR_UtilityBean.getReplacementPriceLists(invoiceHeader, directInvoiceAllServices);
    }
    
    /**
     * =====================================================================================================================
     *   rent for wearer -> start
     * =====================================================================================================================
     */    
    /**
     * R E N T  F O R   W E A R E R
     * Creates the wearer rent lines when there is no rent in advance subscription and the customer's
     * garment rent specification is 6 or 7.
     * This is called from createListsAndLinesForAllPLPCs.
     * @param invoiceHeader
     * @param invoiceEntities
     * @param rentInAdvanceSubscriptions
     */
    protected void createRentForWearers( InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities, boolean rentInAdvanceSubscriptions) 
            throws ServerArchipelException {
        
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
     
        // Example: invoice frequency ID 0 without direct invoicing of all services gives no wearer
        // lines, whatever the rent specification is.
        if(!rentInAdvanceSubscriptions && 
           (invoiceHeader.getInvoiceFrequency().getID () != 0 || directInvoiceAllServices) &&
           (invoiceHeader.getCustomer ().getGarmentRentSpecification () == 6 ||
                   invoiceHeader.getCustomer ().getGarmentRentSpecification () == 7)) {

                // A new wearer bean is fetched for each call.
                InvoiceLineRentWearer iltw = Main.getBean(InvoiceLineRentWearer.class);
                iltw.doGenerateLinesEU(custInvGen, invoiceHeader, invoiceEntities);
        }
    }
    /**
     * =====================================================================================================================
     *   rent for wearer -> end
     * =====================================================================================================================
     */    

    /**
     * =====================================================================================================================
     *   subscriptions relevant part
     * =====================================================================================================================
     */

    /**
     * R E N T   L I N E    F O R    S U B S C R I P T I O N S
     * Prepares the cut-off date, helper dates and prices of the PLPC and generates its periodical rent lines.
     * @param plpc
     * @param invoiceHeader
     */
    protected void doGenerateEULines( ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
             
        // Requires both modules, unlike hasInvoiceSubscriptions: with only BDE active this is
        // false while hasInvoiceSubscriptions is true.
        boolean rentInAdvanceSubscriptions = custInvGen.getSettingOrModule().hasModule(ABSModules.CORRECTIONSINVOICESINADVANCE) && custInvGen.getSettingOrModule().hasModule(ABSModules.BDE);
        boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
        
        hasBDE = custInvGen.getSettingOrModule().hasModule(ABSModules.BDE);

        try{
            // The check is skipped for a periodical global parameter with TgForecastGen set;
            // otherwise a RuntimeException from it means no line for this PLPC.
            if(!(custInvGen.getGlobalParam() instanceof InvoiceParametersForPeriodicalInvoiceDTO) 
              || !((InvoiceParametersForPeriodicalInvoiceDTO)custInvGen.getGlobalParam()).isTgForecastGen())
                    iLR_UtilityBean.checkIfRentShouldBeCreated(plpc, custInvGen, invoiceHeader, rentInAdvanceSubscriptions, directInvoiceAllServices); // first check if an invoice line should be generated at all
        } catch (RuntimeException re) {
            return;  // a line is not generated.
        }

        iLR_UtilityBean.setRentBU(plpc, invoiceHeader, invoiceEntities, hasBDE, defaultBUisProcessBU);

        // Customer activities from the invoice entities are copied onto the customer.
        invoiceHeader.getCustomer ().setAllCustomerActivities(this.invoiceEntities.getCustomerActivities());  // to have all customer activities on the customer
    
        // Clears the stored cut-off date before asking for this PLPC's one.
        iLR_InvoiceEntities.setCutOffDate(null);
        cutOffDate = iLR_InvoiceEntities.getCutOffDate (plpc, custInvGen, invoiceHeader);

        // A null cut-off date ends the PLPC unless BDE is active and the customer direct-invoices
        // deliveries.
        if (cutOffDate == null && !(hasBDE && invoiceHeader.getCustomer().isDirectInvDeliveries())){
            return;
        }

        // Helper dates are re-read for each PLPC and reduced to those after the cut-off date.
        helperDates = invoiceEntities.getHelperDates();
        currHelperDates = iLR_UtilityBean.obtainFromHelperDatesOnlyDatesBiggerThanCutOffDate(invoiceHeader, directInvoiceAllServices, cutOffDate, helperDates);
        
        corrHelperDates = iLR_UtilityBean.constructCorrectionHelperDates(invoiceHeader, invoiceEntities, currHelperDates);

        // Fills the per-PLPC prices from the discount lists and the shared per-date lists.
        iLR_UtilityBean.constructPricesPerPLPC(custInvGen, plpc, invoiceHeader, directInvoiceAllServices, discountLists, 
        allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate, allActiveRENTPricesPerDate, 
        allActiveREPLACEMENTPricesPerDate,hasBDE);

        // The shared maps are handed to iLR_InvoiceEntities so the per-PLPC hook can read them.
        iLR_InvoiceEntities.setAllActiveRENTPricesPerDate(allActiveRENTPricesPerDate);
        iLR_InvoiceEntities.setAllActiveRENTPriceListsPerDate(allActiveRENTPriceListsPerDate);
        iLR_InvoiceEntities.setAllActiveREPLACEPriceListsPerDate(allActiveREPLACEPriceListsPerDate);
        iLR_InvoiceEntities.setAllActiveREPLACEMENTPricesPerDate(allActiveREPLACEMENTPricesPerDate);
        // Marks the entities as a non-correction run with origin 9.
        iLR_InvoiceEntities.setCorrection ( false );
        iLR_InvoiceEntities.setOrigin(9);

        // Delivered-amount maps are cleared before each PLPC.
        iLR_UtilityBean.setDeliveredAmtIncludingNoChargePerPrice(null);
        iLR_UtilityBean.setDeliveredAmtPerDelSchemePerPrice(null);

        // Calls the per-PLPC hook, which is empty here, not the per-header method of the same
        // name.
        doGeneratePeriodicalLines(plpc, invoiceHeader);
    }
    
    /**
     * Generates the periodical rent lines of a single PLPC; implemented by the concrete generators.
     * @param plpc
     * @param invoiceHeader
     */
    protected void doGeneratePeriodicalLines( ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException { }

}
