/*
 * Handles a web-service request of standard delivery line instructions. For each line in the
 * request, it validates the product list per distribution point, delivery scheme, product list per
 * customer and season, then creates, stores or only returns the line, depending on the header's
 * mode. The collected lines are turned into an XML response. Any error rolls back the transaction,
 * and the response and service log are written in every case. Two settings read at the start of
 * each request are kept in fields that the create and store helpers use later.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.customer.CustomerDeliverySchemePerWeek;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.webservice.process.ProcessStandardDeliveryLineInstructions;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.LifeSpanException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType;
import obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineInstructionRequest;
import obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.StandardDeliveryLineType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSStandardDeliveryLineInstructions extends
		InterfaceBOSStandardDeliveryLine {

	/**
	 * When false, createSDL runs a lifespan check on each new line and turns a LifeSpanException
	 * into CPL010.
	 */
	private boolean allowDuplCPL;
	/**
	 * Only the value 2 makes storeSDL write through storeStandardDeliveryLine with change flags;
	 * any other value uses a plain store.
	 */
	private int settingDeliveryHistory;

	/**
	 * Errors are not thrown to the caller: they set returnCode to ERROR with an error code, roll
	 * back, and are reported through setWebServiceLogAndMessageResponse, while the caller still
	 * gets whatever XML could be built.
	 */
	@AbsTransactional(doCommit = true)
	public String processStandardDeliveryLineInstructions(
			StandardDeliveryLineInstructionRequest sdlRequest,
			ABSServiceHeader header) throws ServerArchipelException {
		String returnCode = "";
		String codeError = "";
		ArrayList responseArray = new ArrayList();
		String codeAdittion = "";
		String response = "";
		try {
			// Starts as OK; each catch block overwrites it with ERROR.
			returnCode = "OK";
			initializeWebServiceForUsage(hasWS_CPL, ABSModules.WS_CPL);
			// The plant settings of the session decide whether overlapping lines may be created and
			// whether a changed line is kept as history.
			allowDuplCPL = AppServer.getBooleanSettingValue("ALLOWDUPLICATECPL");
			settingDeliveryHistory = AppServer.getIntSettingValue("DELIVERYHISTORY");
			// On a reissue, the reissue string is returned, but the finally block still runs,
			// building XML from the empty response list and logging it.
			String reissue = reIssue(header);
			if (reissue != null) {
				return reissue;
			}
			boolean isJustCreate = isAddMode(header, 1);
			boolean isJustUpdate = isUpdateMode(header, -1);
			boolean isAnyFormOfCreateOrUpdate = isJustCreate || isJustUpdate
					|| isCreateOrUpdateMode(header);
			boolean isRetrieve = isRetrieveMode(header, 1);
			// Delete mode is rejected with ABS006 before any line is read.
			if (isDeleteMode(header)) {
				throw new ABSWebServiceException("ABS006");
			}
			List all = sdlRequest.getStandardDeliveryLine();
			Iterator it = all.iterator();
			while (it.hasNext()) {
				StandardDeliveryLineType sdlType = (StandardDeliveryLineType) it
						.next();
				UniquePLPDPType uniquePlpdp = sdlType
						.getProductListPerDistributionPoint();
				// Lines run in request order. An exception on one line stops the loop, and the
				// rollback also undoes the lines already handled, though they stay in
				// responseArray for the error response.
				StandardDeliveryLine sdl = processOneSDL(uniquePlpdp, sdlType,
						header, isJustCreate, isJustUpdate,
						isAnyFormOfCreateOrUpdate, isRetrieve);
				responseArray.add(sdl);
			}
			response = ProcessStandardDeliveryLineInstructions.convertToXML(
					responseArray, isRetrieveMode(header, -1));
		} catch (ABSWebServiceException webEx) {
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			Transaction.rollback();
		} catch (Exception ex) {
			codeError = "Error";
			codeAdittion = " Error in processing";
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
		} finally {
			// Only rebuilds the XML when the normal conversion never ran (error or reissue), using
			// the lines collected so far; a failure here is only logged.
			if (response == null || "".equals(response)) {
				try {
					response = ProcessStandardDeliveryLineInstructions
							.convertToXML(responseArray, isRetrieveMode(header,
									-1));
				} catch (Exception ignore) {
					ExceptionHandlerServer.handleWithLogOnly(ignore, "");
				}
			}
			try {
				setWebServiceLogAndMessageResponse(header, codeError,
						codeAdittion, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		return response;
	}

	/**
	 * Validates in order the PLPDP, the delivery scheme against the PLPDP's customer, the PLPC
	 * matching product, size, finishing method and active date, and the season, then resolves the
	 * line by the ID given in the request. The first failed check throws and aborts the whole
	 * request.
	 */
	private StandardDeliveryLine processOneSDL(UniquePLPDPType plpdType,
			StandardDeliveryLineType sdlType, ABSServiceHeader header,
			boolean isJustCreate, boolean isJustUpdate,
			boolean isAnyFormOfCreateOrUpdate, boolean isRetrieve)
			throws Exception {
		ProductListPerDistributionPoint plpdp = validateAndLoadPLPDP(plpdType,
				false, isJustUpdate, isAnyFormOfCreateOrUpdate, isRetrieve);
		long custID = plpdp.getDistributionPoint().getDepartment().getCustomer()
				.getID();
		validateDeliveryScheme(sdlType.getDeliverySchemeCode(), custID);
		Date dateActive = convertFromDateTimaStampToDate(sdlType
				.getDateActive());
		ProductListPerCustomer plpc = validatePLPC(custID, plpdp.getProduct()
				.getID(), plpdp.getSizeDefinition().getID(), plpdp
				.getFinishingMethod().getID(), dateActive);
		validateSeason(sdlType.getSeasonCode(), plpc.getSeasonType(),
				isAnyFormOfCreateOrUpdate);
		long sdlID = -1;
		try {
			sdlID = HelperService.getIDByCode("STANDARDDELIVERYLINE",
					"STANDARDDELIVERYLINE_ID", "STANDARDDELIVERYLINE_ID",
					Long.valueOf(sdlType.getStandarddeliverylineID()));
		} catch (ExhaustedResultSetException erse) {
			sdlID = -1L;
		}
		// A lookup that finds nothing and a non-positive ID both end in CPL024, naming the ID
		// field.
		if (sdlID <= 0) {
			throw new ABSWebServiceException("CPL024", "STANDARDDELIVERYLINE_ID");
		} 
		StandardDeliveryLine sdl = new StandardDeliveryLine(sdlID);
		// Stored data is loaded first, and the request's PLPDP is set afterwards so it replaces
		// the loaded one.
		pdStandardDeliveryLine.loadInfo(sdl);
		sdl.setProductListPerDistrPoint(plpdp);
		// create any PLPDP that needs to be created
		if ((isCreateOrUpdateMode(header) || isJustCreate) && plpdp.getID() < 0) {
			createPLPD(null, plpdp);
		}
		// Create-or-update chooses store or create by the loaded ID; plain retrieve leaves the
		// line untouched; any other mode gives ABS999.
		if (isCreateOrUpdateMode(header)) {
			if (sdl.getID() > 0) {
				storeSDL(sdlType, sdl);
			} else {
				createSDL(sdlType, sdl);
			}
		} else if (isJustUpdate) {
			storeSDL(sdlType, sdl);
		} else if (isJustCreate) {
			createSDL(sdlType, sdl);
		} else if (!isRetrieveMode(header, -1)) {
			throw new ABSWebServiceException("ABS999");
		}
		return sdl;
	}

	/**
	 * Finds the distribution point's standard delivery with sequence number 1 (ABS002 if none),
	 * then the line matching standard delivery, PLPDP, active date, season (null if absent) and
	 * scheme. A missing line gives ABS002 when shouldExist; otherwise an unsaved line is returned,
	 * with ID -1 if the lookup threw, filled with those keys and the PLPC ID. A found line gives
	 * ABS001 when shouldNotExist; otherwise its stored info is loaded.
	 */
	@Override
	protected StandardDeliveryLine loadSDL(ProductListPerDistributionPoint plpdp,
			Date dateActive, Season season, long dSchemeID, ProductListPerCustomer plpc, 
			boolean shouldExist,
			boolean shouldNotExist) throws ABSWebServiceException {
		StandardDeliveryLine sdl = null;
		String[] fieldNames1 = { "DISTRIBUTIONPOINT_ID", "SEQUENCENUMBER" };
		String[] fieldNames2 = { "STANDARDDELIVERY_ID",
				"PRODUCTLISTPERDISTRIBPOINT_ID", "DATEACTIVE", "SEASON_ID", "DELIVERYSCHEME_ID" };

		Object[] values1 = { (Long) plpdp.getDistributionPoint().getID(), new Integer( 1) };
		
		try {
			long sdID = -1;
			try {
				sdID = HelperService.getIDByCode("STANDARDDELIVERY",
					"STANDARDDELIVERY_ID", 2, fieldNames1, values1);
			} catch (ExhaustedResultSetException erse) {
				sdID = -1L;
			}
			if (sdID <= 0) {
				throw new ABSWebServiceException("ABS002",
						"STANDARDDELIVERY");
			}
			Object[] values2 = { sdID, plpdp.getID(),
					dateActive, season != null ? season.getID() : null, dSchemeID };
			long sdlID = -1;
			try {
				sdlID = HelperService
					.getIDByCode("STANDARDDELIVERYLINE",
						"STANDARDDELIVERYLINE_ID", 5, fieldNames2,
						values2);
			} catch (ExhaustedResultSetException erse) {
				sdlID = -1L;
			}
			sdl = new StandardDeliveryLine(sdlID);
			if (sdlID <= 0) {
				if (shouldExist) {
					throw new ABSWebServiceException("ABS002",
							"STANDARDDELIVERYLINE");
				}
				sdl.setStandardDelivery(new StandardDelivery(sdID));
				sdl.setDeliveryScheme(new CustomerDeliverySchemePerWeek(dSchemeID));
				sdl.setDateActive(dateActive);
				sdl.setProductListPerCustomerID(plpc.getID());
				sdl.setSeason(season);
			}
			if (sdlID > 0) {
				if (shouldNotExist) {
					throw new ABSWebServiceException("ABS001");
				}
				pdStandardDeliveryLine.loadInfo(sdl);
			}
			sdl.setProductListPerDistrPoint(plpdp);
		} catch (Exception ex) {
			// Unexpected errors are turned into ABS999, and logged unless levelLog is 2.
			if (levelLog != 2
					&& !(ex instanceof ABSWebServiceException)) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			// Validation errors thrown above pass through unchanged, whatever levelLog is.
			if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException) ex;
			throw new ABSWebServiceException("ABS999");
		}
		return sdl;
	}

	/**
	 * For example, a null code during create or update for a seasoned product gives ABS007 naming
	 * SeasonCode, and a null code otherwise returns null. A code for a product with no season type
	 * gives CPL021, and a code not found under that season type gives CPL020.
	 */
	@Override
	protected Season validateSeason(String code, SeasonType seasonType, boolean isAnyFormOfCreateOrUpdate)
			throws ABSWebServiceException {
		// first check if the code is filled in but, if there is no seasonType
		// (not part of a seasoned product)
		if (code == null) {
			if (isAnyFormOfCreateOrUpdate && seasonType != null) {
				throw new ABSWebServiceException("ABS007", "", "SeasonCode");
			} else return null;
		} 
		if (seasonType == null) {
			throw new ABSWebServiceException("CPL021");
		}
		Season season = null;
		String[] fieldNames = { "CODE", "SEASONTYPE_ID" };
		Object[] values = { code, seasonType.getID() };
		try {
			// try to obtain
			long sID = -1;
			try { 
				sID = HelperService.getIDByCode(
					"SEASON", "SEASON_ID", 2, fieldNames, values);
			} catch (ExhaustedResultSetException erse) {
				sID = -1L;
			}
			// Built before the ID check, but a non-positive ID is never returned, because CPL020
			// is thrown.
			season = new Season(sID);
			if (sID <= 0) {
				throw new ABSWebServiceException("CPL020");
			}
		} catch (Exception ex) {
			if (levelLog != 2
					&& !(ex instanceof ABSWebServiceException)) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException) ex;
			throw new ABSWebServiceException("ABS999");
		}
		return season;
	}
	
	private void setValuesFromRequest(StandardDeliveryLineType sdlType,
			StandardDeliveryLine sdl, boolean forCreate) throws Exception {
		// forCreate is passed on to processAmounts, which applies the request's instructions to
		// the line and its PLPDP.
		super.processAmounts(sdlType.getInstructions(), sdl,
				sdl.getProductListPerDistrPoint(), forCreate);
	}
	
	private void createSDL(StandardDeliveryLineType sdlType, StandardDeliveryLine sdl) throws Exception {
		// Values are applied before the lifespan check so that the check sees the requested
		// amounts.
		setValuesFromRequest(sdlType, sdl, true);
		if (!allowDuplCPL) {
			try {
				pdStandardDeliveryLine.checkLifespan(sdl);
			} catch (LifeSpanException ex) {
				throw new ABSWebServiceException("CPL010");
			}
		}
		// The ID returned by create is set on the line so the response carries it.
		sdl.setID(pdStandardDeliveryLine.create(sdl));
	}

	private void storeSDL(StandardDeliveryLineType sdlType, 
			StandardDeliveryLine sdl) throws Exception {
		setValuesFromRequest(sdlType, sdl, false);
		if (settingDeliveryHistory != 2) {
			pdStandardDeliveryLine.store(sdl);
		} else {
			// The change date is the current server time as a java.sql.Date.
			Date dateOfChange = new Date(System.currentTimeMillis());
			sdl.setChangeFlags(2);
			try {
				pdStandardDeliveryLine.storeStandardDeliveryLine(sdl,
					dateOfChange, true);
			} catch (LifeSpanException ex) {
				throw new ABSWebServiceException("CPL010");
			}
		}
	}
}
