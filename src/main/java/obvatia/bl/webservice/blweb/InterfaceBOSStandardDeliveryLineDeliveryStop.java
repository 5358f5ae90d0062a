/*
 * Handles a web service request that creates, updates, retrieves or deletes temporary delivery
 * stops on standard delivery lines. The entry method first checks for a reissued request and then
 * reads the processing mode from the header. For each delivery stop in the request, it validates
 * the data into a TemporaryDeliveryStop and applies the mode to it. The collected stops are
 * converted to XML and the transaction is committed once, after all stops. On any error the whole
 * transaction is rolled back and an empty XML response is built. The finally block always writes
 * the log entry and the response message.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TemporaryDeliveryStop;
import obvatia.bl.webservice.process.ProcessStandardDeliveryLineDeliveryStop;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.DeliveryStopType;
import obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineDeliveryStopRequest;
import obvatia.webservice.generated.xmlbindings.standarddeliverylinedeliverystoprequest.StandardDeliveryLineType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class InterfaceBOSStandardDeliveryLineDeliveryStop extends	InterfaceBOSStandardDeliveryLine {
	
	@AbsTransactional(doCommit=true)
	public String processStandardDeliveryLineDeliveryStop(StandardDeliveryLineDeliveryStopRequest sdldsRequest, ABSServiceHeader header ) 
	throws ServerArchipelException{
		String returnCode = "";
		String codeError = "";
		ArrayList<TemporaryDeliveryStop> responseArray = new ArrayList<TemporaryDeliveryStop>();
		String codeAdittion = "";
		String response = "";
		
		try {			
			// Success is assumed here; each catch block overwrites this with "ERROR".
			returnCode = "OK";			
			this.initializeWebServiceForUsage(hasWS_CPL, ABSModules.WS_CPL);
			// A non-null result is returned as is, but the finally block still runs: response is
			// still "", so an empty XML document is built and logged.
			String reissueResult =reIssue(header);
			
			if (reissueResult != null){
				return reissueResult;	
			}
			
			//Define processing mode
			boolean createOrUpdateMode = isCreateOrUpdateModeOnly(header);
			boolean updateMode = isUpdateModeOnly(header);
			boolean retrieveMode = isRetrieveModeOnly(header);
			boolean createMode = isAddModeOnly(header);		
			boolean deleteMode = isDeleteModeOnly(header);
			
			
			// Several flags may be true at once; processTDS resolves them in a fixed order:
			// retrieve, then delete, then update, then create.
			if(!createOrUpdateMode && !updateMode && !retrieveMode && !createMode && !deleteMode){
				throw new ABSWebServiceException("ABS006");
			}
			
			@SuppressWarnings("unchecked")
			List<DeliveryStopType> list = sdldsRequest.getDeliveryStop();
			for (Iterator<DeliveryStopType> iterator = list.iterator(); iterator.hasNext();) {
				DeliveryStopType dsType = iterator.next();
				// A validation failure on any stop aborts the whole request, and the rollback also
				// discards stops already processed earlier in this loop.
				TemporaryDeliveryStop tds = validateTDS(dsType);
				List<TemporaryDeliveryStop> data = processTDS(tds,createOrUpdateMode,updateMode,retrieveMode,
						createMode,deleteMode);
				// A delete yields an empty list anyway, so nothing is added for it.
				if (!deleteMode){
					responseArray.addAll(data);
				}
			}				
			// In retrieve mode, each request stop adds every stop of its delivery line, so two
			// request stops on the same line produce duplicate entries.
			response = ProcessStandardDeliveryLineDeliveryStop.convertToXML(responseArray);			
			Transaction.commit();
			return response;			
					
		}
		catch (ABSWebServiceException webEx) {
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			Transaction.rollback();
		}
		catch (Exception ex) {
			codeError = "Error";
			codeAdittion = " Error in processing";
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
		}
		finally {
			// Reached with an empty response after an error or a reissue, so an empty XML document
			// built from null is used instead.
			if (response == null || "".equals(response)){
				try {
					response = ProcessStandardDeliveryLineDeliveryStop.convertToXML(null);
				}
				catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			try {
				// Runs on both success and failure; an exception here is only logged, so it cannot
				// replace the value being returned.
				setWebServiceLogAndMessageResponse(header,codeError,codeAdittion,returnCode,response);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}		
		// Only reached after one of the catch blocks has run.
		return response;
	}
	
	/**
	 * The stop period comes from exactly one of three forms, checked in order: a date range if
	 * StartDate is set, else a year-week range if StartWeek is set, else yearly weeks. The
	 * stopRent flag goes to the setter that matches the chosen form.
	 */
	private TemporaryDeliveryStop validateTDS(DeliveryStopType dsType) throws ABSWebServiceException, ServerArchipelException{			
		//Load SDLID
		StandardDeliveryLineType sdlType = dsType.getStandardDeliveryLine();		
		// A missing or non-positive line ID is rejected with CPL024 before anything is loaded.
		if (!sdlType.isSetStandarddeliverylineID() ||  sdlType.getStandarddeliverylineID() < 1){				
			throw (new ABSWebServiceException("CPL024"));
		}
		
		ProductListPerDistributionPoint plpdp = validateAndLoadPLPDP(sdlType.getProductListPerDistributionPoint(), false, false, false, true);
		// The customer is reached through distribution point, department and customer, and its ID
		// drives the scheme and product list checks below.
		long custID = plpdp.getDistributionPoint().getDepartment().getCustomer().getID();
		validateDeliveryScheme(sdlType.getDeliverySchemeCode(), custID);
		
		Date dateActive = convertFromDateTimaStampToDate(sdlType.getDateActive());
		ProductListPerCustomer plpc = validatePLPC(custID, plpdp.getProduct().getID(), 
				plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID(), dateActive);			
		Season season = validateSeason(sdlType.getSeasonCode(), plpc.getSeasonType(), false);
		
		//Load SDL
		StandardDeliveryLine sdl = loadAndCheckSDL(sdlType,plpdp,plpc);
		
		//Set season to sdl
		sdl.setSeason(season);
		boolean stopRent = dsType.isStopRent();

		TemporaryDeliveryStop tds = new TemporaryDeliveryStop();
		tds.setStandardDeliveryLine(sdl);
		
		if (dsType.isSetStartDate()){
			Date startDate = convertFromDateTimaStampToDate(dsType.getStartDate());
			// Once a start date is given, an end date is required.
			if (!dsType.isSetEndDate()){
				throw (new ABSWebServiceException("ABS005","", "EndDate"));
			}
			Date endDate = convertFromDateTimaStampToDate(dsType.getEndDate());
			// Equal start and end dates are allowed; only a start after the end fails with ABS004.
			if (ABSDateUtils.compareSQLDates(startDate,endDate) > 0){
				throw (new ABSWebServiceException("ABS004"));
			}
			tds.setStartDate(startDate);
			tds.setEndDate(endDate);
			tds.setTempStopRentForDate(stopRent);
		}
		else if(dsType.isSetStartWeek()){
			int startWeek = dsType.getStartWeek().intValue();
			// Weeks must lie within 1 to 53 inclusive; the same range is applied to every week
			// field below.
			if (startWeek < 1|| startWeek > 53){
				throw (new ABSWebServiceException("ABS005", "","StartWeek"));
			}	
			if (!dsType.isSetEndWeek()){
				throw (new ABSWebServiceException("ABS005", "","EndWeek"));
			}
			int endWeek = dsType.getEndWeek().intValue();
			if (endWeek < 1|| endWeek > 53){
				throw (new ABSWebServiceException("ABS005", "","EndWeek"));
			}
			if (!dsType.isSetStartYear()){
				throw (new ABSWebServiceException("ABS005", "","StartYear"));
			}
			int startYear = dsType.getStartYear().intValue();
			if (!dsType.isSetEndYear()){
				throw (new ABSWebServiceException("ABS005", "","EndYear"));
			}
			int endYear = dsType.getEndYear().intValue();
			// The year is compared first and the week only on a tie. Week 50 of year Y to week 2
			// of Y+1 passes, while week 2 to week 1 of the same year fails, reported as EndYear.
			if (endYear < startYear || (endYear == startYear && endWeek < startWeek)){
				throw (new ABSWebServiceException("ABS005", "","EndYear"));
			}
			tds.setTemporaryStopStartYearWeek(startWeek);
			tds.setTemporaryStopStartYear(startYear);
			tds.setTemporaryStopEndYearWeek(endWeek);
			tds.setTemporaryStopEndYear(endYear);
			tds.setTempRentStopYearWeek(stopRent);
		}
		else{
			// All three yearly weeks are required, but no order among them is checked.
			if (!dsType.isSetYearlyStartWeek()){
				throw (new ABSWebServiceException("ABS005", "","YearlyStartWeek"));
			}
			int yearlyStartWeek = dsType.getYearlyStartWeek().intValue();
			if (yearlyStartWeek < 1|| yearlyStartWeek > 53){
				throw (new ABSWebServiceException("ABS005", "","YearlyStartWeek"));
			}
			if (!dsType.isSetYearlyStopWeek()){
				throw (new ABSWebServiceException("ABS005", "","YearlyStopWeek"));
			}
			int yearlyStopWeek = dsType.getYearlyStopWeek().intValue();
			if (yearlyStopWeek < 1|| yearlyStopWeek > 53){
				throw (new ABSWebServiceException("ABS005", "","YearlyStopWeek"));
			}
			if (!dsType.isSetReturnWeek()){
				throw (new ABSWebServiceException("ABS005", "","ReturnWeek"));
			}
			int returnWeek = dsType.getReturnWeek().intValue();
			if (returnWeek < 1|| returnWeek > 53){
				throw (new ABSWebServiceException("ABS005", "","ReturnWeek"));
			}
			tds.setTemporaryStopStartWeek(yearlyStartWeek);
			tds.setTemporaryStopEndWeek(yearlyStopWeek);
			tds.setYearlyStopReturnWeek(returnWeek);
			tds.setTempRentStopWeek(stopRent);
		}		
		
		return tds;
	}

	@SuppressWarnings("unused")
	private List<TemporaryDeliveryStop> processTDS(TemporaryDeliveryStop tds,boolean createOrUpdateMode,boolean updateMode,
			boolean retrieveMode,boolean createMode,boolean deleteMode) throws ServerArchipelException, ABSWebServiceException{		
		// Retrieve mode replaces this list with the stored stops; delete mode leaves it empty.
		List<TemporaryDeliveryStop> ret = new ArrayList<TemporaryDeliveryStop>();
		if (retrieveMode){
			ret = pdTemporaryDeliveryStop.loadAll(tds.getStandardDeliveryLine().getID());
			for (Iterator iterator = ret.iterator(); iterator.hasNext();) {
				TemporaryDeliveryStop temporaryDeliveryStop = (TemporaryDeliveryStop) iterator.next();
				// Loaded stops get the fully validated delivery line in place of whatever the load
				// set.
				temporaryDeliveryStop.setStandardDeliveryLine(tds.getStandardDeliveryLine());
			}
		}
		else{
			// Looks up an existing stored stop matching the request's stop; null means none
			// exists.
			TemporaryDeliveryStop dbTds = pdTemporaryDeliveryStop.getTemporaryDeliveryStopForWS(tds);
			if (deleteMode){				
				if (dbTds == null) {
					throw (new ABSWebServiceException("ABS002", "", ""));
				}
				pdTemporaryDeliveryStop.removeWS(tds);
			}
			else if (updateMode || (createOrUpdateMode && dbTds != null)){					
				if (dbTds == null) {
					throw (new ABSWebServiceException("ABS002", "", ""));
				}
				pdTemporaryDeliveryStop.storeWS(tds);
				// The stored ID is copied so the response reports the existing stop's ID.
				tds.setID(dbTds.getID());
				ret.add(tds); 
			}
			else if (createMode || (createOrUpdateMode && dbTds == null)){	
				if (dbTds != null) {
					throw (new ABSWebServiceException("ABS001", "", ""));
				}
				// create returns the new ID, which is set on the stop that goes into the response.
				tds.setID(pdTemporaryDeliveryStop.create(tds));
				ret.add(tds);
			}
		}

		return ret;
	}
	
	
	/**
	 * Loads the line by its ID and maps any load failure to ACP999. Scheme code, season code and
	 * active date from the request are optional, but each one sent must equal the stored value or
	 * CPL023 is thrown. The caller then overwrites the season with its own validated one.
	 */
	protected StandardDeliveryLine loadAndCheckSDL(StandardDeliveryLineType sdlType, ProductListPerDistributionPoint plpdp, ProductListPerCustomer plpc)
	throws ABSWebServiceException{
		StandardDeliveryLine sdl = null;
		sdl = new StandardDeliveryLine(sdlType.getStandarddeliverylineID().longValue());
		try {
			pdStandardDeliveryLine.loadInfo(sdl);
		}
		catch (Exception ex) {
			throw (new ABSWebServiceException("ACP999"));
		}
		if (sdlType.isSetDeliverySchemeCode() && !sdl.getDeliveryScheme().getCode().equals(sdlType.getDeliverySchemeCode())){
			throw (new ABSWebServiceException("CPL023"));
		}
		if (sdlType.isSetSeasonCode() && !sdl.getSeason().getCode().equals(sdlType.getSeasonCode())){
			throw (new ABSWebServiceException("CPL023"));
		}
		if (sdlType.isSetDateActive() && 0 != ABSDateUtils.compareSQLDates(sdl.getDateActive(),convertFromDateTimaStampToDate(sdlType.getDateActive()))){
			throw (new ABSWebServiceException("CPL023"));
		}
		
		// The loaded product lists are replaced by the ones the caller already validated.
		sdl.setProductListPerCustomer(plpc);
		sdl.setProductListPerDistrPoint(plpdp);
		return sdl;
		
	}
	
	

}
