/*
 * Builds correction invoices for a customer's earlier invoices that billed rent in advance.
 * validateCustomerAndLogInfo decides whether the customer can be corrected at all. It also sets
 * the shared state the other methods read: param, previousIH, the correction period in startDate
 * and endDate, and previousIHsInAdvanceToCorrect. It must therefore run before the others.
 * createInvoiceHeaderObject builds a type 6 header over that period. doGenerateInvoiceLines adds
 * correction lines taken from standard delivery lines or from lines of the first in-advance
 * invoice, and saveInvoiceHeaderAndLines persists the header and lines through
 * InvoiceHeaderAndLinesCreator.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceGenerationException;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.invgen.comparator.ComparatorPLPC;
import obvatia.bl.invgen.line.rent.InvoiceLineRentRqa;
import obvatia.bl.invgen.line.rent.InvoiceLineRentSdl;
import obvatia.dal.billing.IPDInvoiceCorrectionType;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring return a new instance for each bean lookup, so the per-customer
 * state held in the fields below is not shared between generator instances.
 */
@Service @Scope("prototype")
public class CustomerInvoiceGeneratorForCorrections extends AbstractCustomerInvoiceGenerator<Customer>
{
	/**
	 * The invoice whose in-advance period is corrected. determinePreviousIH may widen its
	 * next-period dates in memory and finally replace it with the last header in
	 * previousIHsInAdvanceToCorrect.
	 */
	protected InvoiceHeader previousIH;
	 /**
	  * Raw list of InvoiceHeader objects that billed the correction period in advance. It may be
	  * null, for example when every candidate was already credited in corrections-only mode.
	  */
	 protected ArrayList previousIHsInAdvanceToCorrect;
	 /**
	  * Assigned only in validateCustomerAndLogInfo, so every method that reads it depends on that
	  * method having run first.
	  */
	 private InvoiceParametersForPeriodicalInvoiceDTO param;
	 private IPDStandardDeliveryLine pdStandardDeliveryLine ;
	 private IPDInvoiceLine pdInvoiceLine;
	 private IPDInvoiceFrequency pdInvoiceFrequency ;
	 private IPDDistributionPoint pdDistributionPoint ;
	 private IPDInvoiceCorrectionType pdInvoiceCorrectionType;
	 /**
	  * Reassigned from the Spring context on each call to determinePrices.
	  */
	 protected IPricesPDHelper pdPrices;
	 /**
	  * Start and end of the correction period, first copied from previousIH's next period and
	  * possibly widened by determinePreviousIH. doGenerateInvoiceLines can move startDate a week
	  * forward.
	  */
	 Date startDate;
	 Date endDate;
	 
	/**
	 * The three overrides below have empty bodies here: no processed-customer bookkeeping, no
	 * entity reset and no extra credit-loss header.
	 */
	@Override
	protected void updateProcessedCustomerCollection(InvoiceHeader invoiceHeader, ProcessedCustomerCollections processedInvoiceEntities )
	throws ServerArchipelException{}

	@Override
	protected void resetInvoiceEntities(){}

	@Override
	protected void createAnOtherInvoiceHeader_for_CREDIT_LOSS() throws ServerArchipelException{}

	@Override
	protected InvoiceHeader saveInvoiceHeaderAndLines(InvoiceEntities invoiceEntities,
			InvoiceParametersForCustomerDTO parameters) throws ServerArchipelException
	{
		// Assumes the customer has at least one cost center. The first one becomes both the
		// parameters' default and the header's cost center, and an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		ArrayList<CostCenter> costCenters = (ArrayList<CostCenter>) super.getInitialCollection(CustomerCollection.COSTCENTERS);
		parameters.setDefaultCostCenter(costCenters.get(0));
		invoiceHeader.setCostCenter(costCenters.get(0));
		// Marks the entities as a correction invoice before the creator builds and splits the
		// header and lines.
		invoiceEntities.setCorrectionInvoice(true);
		InvoiceHeaderAndLinesCreator ihc = Main.getBean(InvoiceHeaderAndLinesCreator.class);
		ArrayList<InvoiceHeader> generatedInvoices =ihc.createAndSplitInvoice( this, getParam(), invoiceHeader, false);
		// The creator may return several split invoices, but only the first is returned. A null or
		// empty result means no lines were produced, so the customer is logged as not invoiced and
		// null is returned.
		if(generatedInvoices != null && !generatedInvoices.isEmpty())
			return  generatedInvoices.get(0);
		//log customers that should be invoiced but no lines were found
		addToLog(getParentInvoiceGenerator().logNotInvoicedCustomers, invoiceHeader.getCustomer().getNumber() +";"+
				invoiceHeader.getCustomer().getName() +";"+ pdCustomer.getLastInvoiceDate(invoiceHeader.getCustomer().getID()), 3);
		// Counts the customer on the parent generator, alongside the log entry of number;name;last
		// invoice date written above.
		getParentInvoiceGenerator().incrementNoOfNotInvoicedCustomers();
		return null;
	}
	@Override
	protected void doGenerateInvoiceLines(Customer po) throws ServerArchipelException
	{
		// For the customer, RENT correction lines come from one of two sources. Products billed
		// from standard delivery lines are handled by InvoiceLineRentSdl. Other products, in
		// corrections-only mode, are handled by InvoiceLineRentRqa from the first in-advance
		// invoice's matching lines.
		InvoiceLineRentSdl rentSDL = Main.getBean(InvoiceLineRentSdl.class);
		boolean hasUnderUse = super.getSettingOrModule().hasUnderUseModule();
		boolean ssCogEnabled = super.getSettingOrModule().isSsCogEnabled();
		int inAdvancePriceDate = super.getSettingOrModule().getInAdvancePriceDate();
		boolean hasBDE = super.getSettingOrModule().hasModule(ABSModules.BDE);
		pdInvoiceLine.getInvoiceLinesCorrection(invoiceHeader);
		// Only additions are produced when the customer's rent period is 1 or when no credit
		// invoice was requested. For example, rent period 2 with credit invoices enabled gives
		// false.
		boolean justAdditions = invoiceHeader.getCustomer().getRentPeriod() == 1 || !param.isGenerateCreditInvoice();
		// The week-skip check below needs a first in-advance header that is not null.
		if(this.previousIHsInAdvanceToCorrect != null && !this.previousIHsInAdvanceToCorrect.isEmpty() && this.previousIHsInAdvanceToCorrect.get(0) != null)
		{
			Date nextInAdvanceStartDate = ((InvoiceHeader)this.previousIHsInAdvanceToCorrect.get(0)).getNextPeriodStartDate();
			// Looks up an invoice for the customer through getPreviousFinalInvoice, using the
			// advance start date of the first header to correct and that header's ID.
			InvoiceHeader beforePreviousIH = pdInvoiceHeader.getPreviousFinalInvoice(invoiceHeader.getCustomer().getID(), nextInAdvanceStartDate, ((InvoiceHeader)this.previousIHsInAdvanceToCorrect.get(0)).getID());
			//the last final invoice already ran to Thursday or later of the week in which the advance period starts: skip that week
			if(hasBDE && invoiceHeader.getNextPeriodStartDate()!=null && beforePreviousIH != null && beforePreviousIH.getNextPeriodStartDate()==null 
					&& ABSDateUtils.getABSDayOfWeek(beforePreviousIH.getEndDate())>=ABSDateUtils.fromJavaToABSDayOfWeek(Calendar.THURSDAY) && 
					ABSDateUtils.getWeekNumber(nextInAdvanceStartDate)==ABSDateUtils.getWeekNumber(beforePreviousIH.getEndDate()))
			{
				// Moves the correction start one week past the header's advance start. The
				// standard delivery lookup and the delivery-week fill below then use this later
				// date.
				startDate = ABSDateUtils.getDatePlusDays(invoiceHeader.getNextPeriodStartDate(), 7);
			}
				
		}
		// Built once per customer and shared by every PLPC line in the loop.
		HashMap allActiveRENTPriceListsPerDate = determinePrices(inAdvancePriceDate);
		write_debugMessage( 1, "Create RENT Invoice Lines");
		ArrayList plpcLines = getInitialCollection(CustomerCollection.PLPC);
		for(Iterator it = plpcLines.iterator();it.hasNext();)
		{
			ProductListPerCustomer plpc = (ProductListPerCustomer)it.next();
			write_debugMessage(2,"PROCESS "+plpc.getProduct().getCode()+", "+plpc.getSizeDefinition().getCode()+", "+plpc.getFinishingMethod().getCode()+
					", billingMeth="+plpc.getBillingMethod()+", dateActive="+plpc.getDateActive()+", dateInactive="+plpc.getDateInactive()+
					", merchType="+plpc.getProduct().getTypeOfMerchandise()+", changesPerWeek="+plpc.isChangesPerWeek()+", invBillingType="+plpc.getInventoryBillingType());
			// Products that shouldInvoice rejects for these arguments get no correction lines.
			if(!plpc.shouldInvoice(1,-1, hasUnderUse, ssCogEnabled, false))continue;
			// PLPC lines with merchandise type 1, billing method 1 and no changes per week are
			// corrected from standard delivery lines. The continue at the end of this block keeps
			// them out of the corrections-only path below.
			if(plpc.getProduct().getTypeOfMerchandise() == 1 &&
			   plpc.getBillingMethod() == 1 && 
			   !plpc.isChangesPerWeek()
			  )
			{
				ArrayList standardDeliveryLines = getStandardDeliveryLines(plpc);
				// Fills the delivery weeks per year of these lines over the whole correction
				// period held in startDate and endDate.
				rentSDL.fillDeliveryWeeksPerYear(standardDeliveryLines, this.startDate,  this.endDate);
				write_debugMessage(3, "Create Corrections for the previous RENT in Advance, process SDL between "
						+this.startDate+" and "+this.endDate);	
				// The week range comes from previousIH's next period. After determinePreviousIH
				// that is the last listed in-advance header, so it can be narrower than the
				// startDate to endDate range used above.
				int startYearCorrections = ABSDateUtils.getYearNumberOfWeek(this.previousIH.getNextPeriodStartDate());
				int startWeekCorrections = ABSDateUtils.getWeekNumber(this.previousIH.getNextPeriodStartDate());
				int endYearCorrections = ABSDateUtils.getYearNumberOfWeek(this.previousIH.getNextPeriodEndDate());
				int endWeekCorrections = ABSDateUtils.getWeekNumber(this.previousIH.getNextPeriodEndDate());
				// A size code of "*" stands for several sizes. Dummy PLPC lines are derived from
				// the delivery lines and each one gets its own correction lines, while any other
				// size is corrected directly.
				if( plpc.getSizeDefinition().getCode().equals("*"))
				{
					//then we should process invoice lines for it
					ArrayList dummyPLPCs = rentSDL.getDummyPLPCLinesFromSDL_NeglectPricesAndDates(invoiceHeader, plpc, standardDeliveryLines);
					if(dummyPLPCs != null )
						for (Iterator itDummy = dummyPLPCs.iterator(); itDummy
								.hasNext();)
						{
							ProductListPerCustomer dummyPLPC = (ProductListPerCustomer) itDummy
							.next();
							rentSDL.createRENTInAdvanceCorrectionInvoiceLinesFromSDL(invoiceHeader, dummyPLPC, 
									standardDeliveryLines,  justAdditions, allActiveRENTPriceListsPerDate, startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, this.previousIHsInAdvanceToCorrect);
						}
				}else
					rentSDL.createRENTInAdvanceCorrectionInvoiceLinesFromSDL(invoiceHeader, plpc, 
							standardDeliveryLines,  justAdditions, allActiveRENTPriceListsPerDate, startYearCorrections, startWeekCorrections, endYearCorrections, endWeekCorrections, this.previousIHsInAdvanceToCorrect);
				continue;
			}
			// In corrections-only mode, the remaining PLPC lines are corrected from the lines
			// already on an in-advance invoice.
			if(this.param.isCorectionsOnly())
			{
				this.pdInvoiceFrequency.loadInfo(this.invoiceHeader.getInvoiceFrequency());
				java.util.ArrayList allDipForCustAndPLPC = this.pdDistributionPoint.getAllDistrPointsForPLPC(plpc);
				java.util.HashMap allInvoiceCorrectionTypesCodePerID = this.pdInvoiceCorrectionType.allInvoiceCorrectionTypesCodePerID();

				// Only the first in-advance header is used here, because an if, not a loop, reads
				// the iterator.
				if(this.previousIHsInAdvanceToCorrect != null && !this.previousIHsInAdvanceToCorrect.isEmpty())
				{
				Iterator itm = this.previousIHsInAdvanceToCorrect.iterator();
				if (itm.hasNext())
				{
					InvoiceHeader ih = (InvoiceHeader) itm.next();
					SelectionCriteria sc1 = new SelectionCriteria();
					// Selects lines of that invoice for the same product, size and finishing
					// method as this PLPC line.
					sc1.addCondition("invoiceHeader",
							SelectionCriteria.EQUAL, Long
							.valueOf(ih.getID()), SelectionCriteria.AND);
					sc1.addCondition("product",
							SelectionCriteria.EQUAL, Long
							.valueOf(plpc.getProduct().getID()),
							SelectionCriteria.AND);
					sc1.addCondition("sizedefinition",
							SelectionCriteria.EQUAL, Long
							.valueOf(plpc.getSizeDefinition().getID()),
							SelectionCriteria.AND);
					sc1.addCondition("finishingMethod",
							SelectionCriteria.EQUAL, Long
							.valueOf(plpc.getFinishingMethod().getID()),
							SelectionCriteria.AND);
					// Invoices of type 6, the type this class gives its own headers, are filtered
					// on origin 1. Other invoices are filtered on lines with no correction set.
					if(ih.getInvoiceType() == 6)
					{
						sc1.addCondition("origin",SelectionCriteria.EQUAL,Integer.valueOf(1), SelectionCriteria.AND);
					}else
						sc1.addCondition("correction",
								SelectionCriteria.EQUAL, null,
								SelectionCriteria.AND);
					// The reference start date is what the header's invoice frequency returns for
					// its end date with offset -1.
					Date standardStartDate = invoiceHeader.getInvoiceFrequency().getNextDateForFrequency(
					
							invoiceHeader.getEndDate(), -1				 				
							);
					InvoiceLineRentRqa rentRQA = Main.getBean(InvoiceLineRentRqa.class);
					rentRQA.createRENTInAdvanceCorrectionInvoiceLinesFromRQA(sc1, this.invoiceHeader, plpc ,ih ,allInvoiceCorrectionTypesCodePerID, allDipForCustAndPLPC, standardStartDate);
				}
				}
			}
		}
	}

	/**
	 * Standard delivery lines of the PLPC for the correction period, ending at the
	 * customer's inactivation date when that comes first.
	 */
	private ArrayList getStandardDeliveryLines(ProductListPerCustomer plpc)
			throws ServerArchipelException {
		// Ends the lookup at the customer's inactivation date when that compares earlier than
		// endDate, and at endDate otherwise.
		ArrayList standardDeliveryLines = pdStandardDeliveryLine.getSDLToInvoice(plpc.getID(), startDate, 
				ABSDateUtils.compareSQLDates(invoiceHeader.getCustomer().getDateInactive(),endDate) < 0
				                    ?invoiceHeader.getCustomer().getDateInactive():endDate, true, 0);
		return standardDeliveryLines;
	}
	/**
	 * Active RENT price lists for the reference date, keyed by the last day of that date's week.
	 */
	private HashMap determinePrices(int inAdvancePriceDate)
			throws ServerArchipelException {
		// The reference date is the header's advance start when inAdvancePriceDate is 1 and that
		// start exists, otherwise the header's end date. Price lists of kind 2 are fetched for it.
		pdPrices = Main.getBean(IPricesPDHelper.class);
		ArrayList priceLists = pdPrices.getAllActivePriceLists(invoiceHeader.getCustomer(), 
				2, inAdvancePriceDate == 1 && invoiceHeader.getNextPeriodStartDate() != null ? invoiceHeader.getNextPeriodStartDate() : invoiceHeader.getEndDate(), true);
		HashMap allActiveRENTPriceListsPerDate = new HashMap();
		// The map holds a single entry, keyed by the last day of the reference date's week. For
		// example, inAdvancePriceDate 0 keys it by the week of the header's end date.
		allActiveRENTPriceListsPerDate.put(ABSDateUtils.getDateLastDayOfWeek(inAdvancePriceDate == 1 && invoiceHeader.getNextPeriodStartDate() != null ? invoiceHeader.getNextPeriodStartDate() : invoiceHeader.getEndDate()), priceLists);
		return allActiveRENTPriceListsPerDate;
	}

	@Override
	protected InvoiceHeader createInvoiceHeaderObject(
			InvoiceParametersForCustomerDTO parameters, Customer customer,
			InvoiceHeaderCreator invoiceHeaderCreator) throws ServerArchipelException
	{
		boolean isCustomerBNL = super.getSettingOrModule().isCustomerBNL();
		parameters.setAlwaysAttachTaxes(false);
		//overwrite dates
		invoiceEntities.setStartDate(this.startDate);
		invoiceEntities.setEndDate(this.endDate);
		parameters.setStartDate(invoiceEntities.getStartDate());
		parameters.setEndDate(invoiceEntities.getEndDate());
		invoiceHeader = invoiceHeaderCreator.createInvoiceHeaderObject(this, customer, parameters, param.getInvoiceFrequency());
		// If the creator returns no header, an InvoiceGenerationException with an empty message is
		// thrown.
		if(invoiceHeader == null) throw new InvoiceGenerationException("");
		// Type 6 is the same type that doGenerateInvoiceLines checks on previous invoices when it
		// chooses the origin filter.
		invoiceHeader.setInvoiceType(6);
		invoiceHeader.setShouldGetInAdvanceLines(false);
		// The whole next-period block (dates, weeks and week count) is copied from previousIH,
		// which the line generation later reads as the advance period.
		invoiceHeader.setNextPeriodStartDate(previousIH.getNextPeriodStartDate());
		invoiceHeader.setNextPeriodEndDate(previousIH.getNextPeriodEndDate());
		invoiceHeader.setNextPeriodStartWeek( previousIH.getNextPeriodStartWeek() );
		invoiceHeader.setNextPeriodEndWeek( previousIH.getNextPeriodEndWeek() );
		invoiceHeader.setNextPeriodNoWeeks( previousIH.getNextPeriodNoWeeks() );
		// Uses the status with key "1", the same status that validation searches for when it
		// rejects customers with open invoices.
		invoiceHeader.setStatus(getInvoiceEntities().getStatusInvoice().get("1"));
		// The three unbraced ifs nest. Start and end weeks are overwritten only for a BNL customer
		// whose frequency ID lies in 110 to 170 but is neither 115 nor matched by isMonthlyPrice1,
		// and whose rent period is 1 or 2.
		if(isCustomerBNL)
		if(customer.getInvoiceFrequency().getID()>=110L&&customer.getInvoiceFrequency().getID()<=170L&&customer.getInvoiceFrequency().getID()!=115L
				&&!isMonthlyPrice1(customer.getInvoiceFrequency().getID()))
		if(customer.getRentPeriod() == 1 ||customer.getRentPeriod() == 2)
		{
			// The weeks come from previousIH's own start and end dates, not from its next period.
			invoiceHeader.setStartWeek(ABSDateUtils.getWeekNumber( previousIH.getStartDate()));
			invoiceHeader.setEndWeek(ABSDateUtils.getWeekNumber( previousIH.getEndDate()));
		}
		// Customers without residential settings always get 0. Otherwise the run's selection value
		// is used.
		if(customer.getCustomerResidentialSettings() != null)
			invoiceHeader.setContainResidentialService(param.getPwbSelection());
		else invoiceHeader.setContainResidentialService(0);
		return invoiceHeader;
	}

	@Override
	protected Collection<?> collect(CustomerCollection name) throws ServerArchipelException
	{
		Customer customer = getParam().getCustomer();
		// The local variable shadows the param field and casts globalParam again.
		InvoiceParametersForPeriodicalInvoiceDTO param = (InvoiceParametersForPeriodicalInvoiceDTO)globalParam;
		switch(name)
		{
			case COSTCENTERS:
				return  pdCostCenter.getInfoCollection(customer.getID());
			case PLPC: {
				ArrayList plpcLines=new ArrayList();
				// The corrections-only flag selects which getPLPCToInvoice overload is called.
				// Both overloads use the same period and plant language.
				if(param.isCorectionsOnly())
					plpcLines = pdProductListPerCustomer.getPLPCToInvoice(
								customer,
								startDate, 
								endDate,
								invoiceEntities.getPlantLanguage().getID(), 
										-1L, false, param.isCorectionsOnly());
				else
					plpcLines = pdProductListPerCustomer.getPLPCToInvoice(
							customer,
							startDate, 
							endDate,
							invoiceEntities.getPlantLanguage().getID(), 
									-1L, true);
				// Sorted with ComparatorPLPC so that doGenerateInvoiceLines processes the lines in
				// that comparator's order.
				Collections.sort(plpcLines,  new ComparatorPLPC());
				return plpcLines;
			}
			// Only cost centers and PLPC lines can be collected, and any other name throws
			// IllegalArgumentException.
			default: {
					throw new IllegalArgumentException("Collection "+name+" not implemented!!! Check "+getClass().getName()+".collect method");
				}
			}
	}

	@Override
	protected boolean validateCustomerAndLogInfo(Customer po, Customer customer, Date invoiceDate) throws ServerArchipelException
	{
		boolean checkInvoicedBU = super.getSettingOrModule().isCheckInvoicedBU();
		boolean isInvoicedPerActivity = super.getSettingOrModule().isInvoicePerActivity();
		// Locks the customer record before any of the checks below run.
		pdCustomer.lockAndGetUpdateInfo(customer);
		// Sets the shared param field that the header, line and determinePreviousIH code read
		// later.
		param = (InvoiceParametersForPeriodicalInvoiceDTO)globalParam;
		write_Message("Process customer: " + 
				customer.getNumber()+
						(customer.getSplitInvoices() == 2 &&param.isPwbCustomers()?", invoice will be splitted on cost center":""));
		try
		{
			// Garbage collection is optional, and any exception it raises is only logged, so it
			// never stops validation.
			if(invoiceEntities.isRunGarbageCollector())ABSSystemUtils.runGC();
		} catch (Exception e)
		{
			ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
		}
		ArrayList<CustomerActivities> custActivities = getInvoiceEntities().getCustomerActivities();
		// The business-unit filter takes the unit from parameters, while determinePreviousIH takes
		// it from param. The customer's activities are passed only when invoicing is per activity.
		previousIH = pdInvoiceHeader.getPreviousGeneratedInvoice(customer.getID(), -1L, null, false, checkInvoicedBU?parameters.getInvoiceBU().getID():-1L, isInvoicedPerActivity?custActivities:null);
		// A previous invoice whose in-advance period ends before the run's from date has nothing
		// left to correct, so it is treated as if none were found (without a from date it is kept).
		if(previousIH != null && ABSDateUtils.compareSQLDates(previousIH.getNextPeriodEndDate(), param.getFromDate()) < 0)
			previousIH = null;
		getInvoiceEntities().setPreviousIH(previousIH);
		if(previousIH != null)
			write_debugMessage(3, "Previous invoice found : ID = "+previousIH.getID());
		else write_debugMessage(3, "NO Previous invoice found!");
		if( previousIH == null)
		{
			writeErrorLOG(res.getString("msgNoInvGenPerCust")+" "+customer.getNumber() +"! "+
					res.getString("msgNoCorrectionInvoiceEither"));
			return false;
		}
		// Without an in-advance period there is nothing to correct.
		if(previousIH.getNextPeriodEndDate() == null)
		{
			writeErrorLOG(res.getString("msgNoInvAdvGenPerCust")+"! "+res.getString("msgNoCorrectionInvoice"));
			return false;
		}
		//now need to check if there are any pending correction invoices for that period that we should take into consideration
			SelectionCriteria sc = new SelectionCriteria();
			// Rejects the customer when an invoice with status "1" already covers exactly the same
			// advance start and end dates.
			sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), SelectionCriteria.AND);
			sc.addCondition("status", SelectionCriteria.EQUAL, Long.valueOf(invoiceEntities.getStatusInvoice().get("1").getID()), SelectionCriteria.AND);
			sc.addCondition("startdate", SelectionCriteria.EQUAL, previousIH.getNextPeriodStartDate(), SelectionCriteria.AND);
			sc.addCondition("enddate", SelectionCriteria.EQUAL, previousIH.getNextPeriodEndDate(), SelectionCriteria.AND);
			boolean existNotFinalizedCorrectionInvoice = pdInvoiceHeader.existsInvoice(sc);
			if(existNotFinalizedCorrectionInvoice)
			{
				writeErrorLOG(res.getString("msgNotFinalizedCorrectionInvoices")+" "+
				res.getString("msgNoCorrectionInvoice"));
				return false;
			}
			sc = new SelectionCriteria();
			// Also rejects when any invoice with status "1" exists whose type is not 2.
			sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customer.getID()), SelectionCriteria.AND);
			sc.addCondition("status", SelectionCriteria.EQUAL, Long.valueOf(invoiceEntities.getStatusInvoice().get("1").getID()), SelectionCriteria.AND);
			sc.addCondition("invoiceType", SelectionCriteria.NOT_EQUAL, Long.valueOf(2L), SelectionCriteria.AND);
			boolean existNotFinalizedInvoice = pdInvoiceHeader.existsInvoice(sc);
			if(existNotFinalizedInvoice)
			{
				writeErrorLOG(res.getString("msgNotFinalizedInvoices")+" "+res.getString("msgNoCorrectionInvoice"));
				return false;
			}
		// RENT, invoice line type 1, must be defined because this class creates only RENT
		// correction lines.
		if(!isInvoiceLineTypeDefined(1))
		{
			writeErrorLOG(res.getString("msgRENTNotBilled")+" "+res.getString("msgNoCorrectionInvoice"));	
			return false;
		}
		// Both dates start as previousIH's next period, and determinePreviousIH may widen them.
		startDate = previousIH.getNextPeriodStartDate();
		endDate = previousIH.getNextPeriodEndDate();
		determinePreviousIH(customer, checkInvoicedBU);
		return true;
	}
	private void determinePreviousIH(Customer customer,
			boolean checkInvoicedBU) throws ServerArchipelException
	{
		//now need to get the in advance corr that we should correct
		previousIHsInAdvanceToCorrect = pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(), checkInvoicedBU?param.getInvoiceBU().getID():-1, previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), null,true);
		if(previousIHsInAdvanceToCorrect != null && !previousIHsInAdvanceToCorrect.isEmpty())
		{
			for(Iterator<InvoiceHeader> it = previousIHsInAdvanceToCorrect.iterator(); it.hasNext(); )
			{
				InvoiceHeader ihPrev = it.next();
				if(ABSDateUtils.compareSQLDates(ihPrev.getNextPeriodStartDate(), previousIH.getNextPeriodStartDate())<0)
				{
					previousIH.setNextPeriodStartDate(ihPrev.getNextPeriodStartDate());
					startDate = ihPrev.getNextPeriodStartDate();
				}
				if(ABSDateUtils.compareSQLDates(ihPrev.getNextPeriodEndDate(), previousIH.getNextPeriodEndDate())>0)
				{
					previousIH.setNextPeriodEndDate(ihPrev.getNextPeriodEndDate());
					endDate = ihPrev.getNextPeriodEndDate();
				}
			}
		}
		// Second pass reloads the in-advance invoices over the widened period, this time without
		// the trailing true argument of the first call.
		previousIHsInAdvanceToCorrect = pdInvoiceHeader.getGeneratedInvoicesInAdvance(customer.getID(), checkInvoicedBU?param.getInvoiceBU().getID():-1, previousIH.getNextPeriodStartDate(), previousIH.getNextPeriodEndDate(), null);
		if(param.isCorectionsOnly())
			if(previousIHsInAdvanceToCorrect != null && !previousIHsInAdvanceToCorrect.isEmpty())
				//already credited invoices are left out
			{
				Iterator itm = previousIHsInAdvanceToCorrect.iterator();
				InvoiceHeader ih;
				ArrayList prevIHsInAdvanceToCorrect=null;
				// Keeps only headers with no credited count, and previousIH becomes the last one
				// kept. If every header was credited, the list becomes null and no in-advance
				// headers remain to correct.
				while(itm.hasNext())
				{
					ih = (InvoiceHeader)itm.next();
					if(ih.getCredited() > 0)continue;
					if(prevIHsInAdvanceToCorrect == null)
						prevIHsInAdvanceToCorrect = new ArrayList();
					prevIHsInAdvanceToCorrect.add(ih);
					previousIH = ih;
				}
				previousIHsInAdvanceToCorrect = prevIHsInAdvanceToCorrect;
			}
		// Besides logging each header as invoice number/date, this loop leaves previousIH set to
		// the last header in the list. That holds in every mode and decides the week range and
		// next-period fields used later.
		if(previousIHsInAdvanceToCorrect != null && !previousIHsInAdvanceToCorrect.isEmpty())
		{
			String msg = "Invoices in advance that will be corrected: ";
			StringBuilder builder = new StringBuilder();
			ABSStringUtils.concatenateStringsToStringBuilder(builder, (msg) );
			Iterator itm = previousIHsInAdvanceToCorrect.iterator();
			InvoiceHeader ih;
			while(itm.hasNext())
			{
				ih = (InvoiceHeader)itm.next();
				previousIH = ih;
				ABSStringUtils.concatenateStringsToStringBuilder(builder, ""+ih.getInvoiceNumber(),"/",""+ih.getInvoiceDate(),", ");
			}
			msg = builder.toString();
			write_debugMessage(6, msg);
		}
	}

}
