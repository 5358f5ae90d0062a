/*
 * Reads, creates or updates standard deliveries through a web service, one delivery per
 * distribution point, inside a transaction that is committed on success. processStandardDelivery
 * checks the header's mode. For each StandardDeliveryType in the request, processOneSD then
 * resolves the customer, department and distribution point, loads any existing delivery with
 * loadSD, and creates or stores it with values copied by setValuesFromRequest. The deliveries
 * collected are converted to XML, and a failure rolls the transaction back and is reported as an
 * error code. The validation helpers turn missing or ambiguous lookups into service error codes
 * and any unexpected exception into ABS999.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.webservice.process.ProcessStandardDelivery;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.CPLStandardDeliveryRequest;
import obvatia.webservice.generated.xmlbindings.cplstandarddeliveryrequest.StandardDeliveryType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSStandardDelivery extends InterfaceBOSGenericWebSrv
{
	/**
	 * Returns the XML response, or the reissue string when the header marks a reissue outside
	 * retrieve mode. Exceptions do not leave the method: they set ERROR with a code, roll back,
	 * and the XML built from the deliveries processed so far is still returned.
	 */
	@AbsTransactional(doCommit = true)
	public String processStandardDelivery	(CPLStandardDeliveryRequest sdReq, ABSServiceHeader header) throws ServerArchipelException
	{
		String returnCode= "";
		String codeError ="";
		ArrayList responseArray = new ArrayList();;
		String codeAdittion ="";
		String response = "";
		String reissue = null;
		boolean isJustCreate = false, isJustUpdate =false, isLoadForUpdate = false;
		try 
		{
			returnCode = "OK";
			initializeWebServiceForUsage(hasWS_CPL, ABSModules.WS_CPL);
			
			reissue = reIssue(header);
			isJustCreate = isAddMode(header, 1);
			isJustUpdate = isUpdateMode(header, -1);
			// The load-for-update flag is true in create, update or create-or-update mode and is
			// handed to each validate helper.
			isLoadForUpdate = isJustCreate || isJustUpdate || isCreateOrUpdateMode(header);
			boolean isRetrieve = isRetrieveMode(header, 1);
			
			// a reissued request that is not a retrieve answers with the reissued response
			if (reissue != null && !isRetrieve)
			{
				return reissue;
			}
			
			// Delete mode and add-only mode are refused with ABS006 before any record is read or
			// written.
			if (isDeleteMode(header) || isJustCreate)
			{
				throw new ABSWebServiceException("ABS006");
			}
			
			List all = sdReq.getStandardDelivery();
			for (Iterator sdIt = all.iterator(); sdIt.hasNext();)
			{
				StandardDeliveryType sdType = (StandardDeliveryType) sdIt.next();
				StandardDelivery sd = processOneSD(sdType, header, isJustCreate, isJustUpdate, isLoadForUpdate, isRetrieve);
				responseArray.add(sd);
			}
			response = ProcessStandardDelivery.convertToXML(responseArray, isRetrieveMode(header, -1));
		}
		catch (ABSWebServiceException webEx)
		{
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage(); 
			returnCode = "ERROR";
			// The rollback undoes creates and stores already made for earlier items, but those
			// items stay in responseArray and still appear in the XML built in finally.
			Transaction.rollback();
		}
		catch (Exception ex)
		{
			codeError = "Error";
			codeAdittion = " Error in processing";
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " +ex.getMessage());
			Transaction.rollback();
		}
		finally 
		{
			// Response is still empty when an exception came before the conversion, so the XML is
			// built here from the items that succeeded. For example, if the third item fails, only
			// the first two are converted. The early return of a reissue also passes through here:
			// it converts an empty list, but the caller still receives the reissue string.
			if (response == null || "".equals(response))
			{
				try {
					response = ProcessStandardDelivery.convertToXML(responseArray, isRetrieveMode(header, -1));
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			try {
				// When the request is a reissue, only a debug line is written and the service log
				// and response recording are skipped.
				if (reissue != null) {
					logger.debug(
							"InterfaceBOSWebSrvWearer.addWearer " +  msgResponse.getMessageID() + 
									msgResponse.getResponseCode());
				} else {
				setWebServiceLogAndMessageResponse(header,  codeError,codeAdittion,returnCode,response);
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		
		return response;
	} 
	
	/**
	 * Each level is validated against its parent's ID and then linked to that parent.
	 * setValuesFromRequest relies on this chain to reach the customer ID through distribution
	 * point, department and customer. The customer is validated against the current date.
	 */
	private StandardDelivery processOneSD(StandardDeliveryType sdType, ABSServiceHeader header, boolean isJustCreate, boolean isJustUpdate, boolean isLoadForUpdate, boolean isRetrieve) 
	throws Exception
	{
			//load objecte of others linked to this SD
			Customer cust =	validateCustomer(sdType.getCustomerNumber(), 
					new Date(System.currentTimeMillis()), isLoadForUpdate);
			Department dept = validateDepartment(sdType.getDepartmentNumber(), 
					cust.getID(), isLoadForUpdate);
			dept.setCustomer(cust);
			DistributionPoint dip = validateDistribPoint(sdType.getDistributionPointNumber(), 
					dept.getID(), isLoadForUpdate);
			dip.setDepartment(dept);
			//load SD
			StandardDelivery sd = loadSD(dip, isJustUpdate || isRetrieve, isJustCreate);
			// Create-or-update decides by the lookup result. A loaded delivery has an ID above
			// zero and is stored, while an ID of -1 means no row was found, so a new one is
			// created.
			if (isCreateOrUpdateMode(header))
			{
				if (sd.getID() > 0)
				{
					storeSD(sdType, sd);
				}
				else
				{
					createSD(sdType, sd);
				}
			} 
			else if (isJustUpdate)
			{
				storeSD(sdType, sd);
			}
			else if (isJustCreate)
			{
				createSD(sdType, sd);
			}
			else if (!isRetrieveMode(header, -1))
			{
				throw new ABSWebServiceException("ABS999");
			}
			return sd;
	}
	
	
	/**
	 * Finds the delivery by distribution point ID and sequence number 1. Without a row it returns
	 * an object with ID -1, or throws ABS002 if shouldExist. With a row it throws ABS001 if
	 * shouldNotExist, or loads the delivery along with its plant department and transport article.
	 */
	protected StandardDelivery loadSD(DistributionPoint dip, boolean shouldExist, boolean shouldNotExist) throws ABSWebServiceException
	{
		StandardDelivery sd = null;
		
		String[] fieldNames = {"DISTRIBUTIONPOINT_ID", "SEQUENCENUMBER"};
		Object[] values = {dip.getID(), 1};
		
		try
		{
			long sdID = -1;
			try {
				sdID = HelperService.getIDByCode("STANDARDDELIVERY", "STANDARDDELIVERY_ID", 
						2, fieldNames,
						values);
			} catch (ExhaustedResultSetException erse) {
				sdID = -1;
			}
			// Even a missing row yields an object carrying the distribution point, so createSD can
			// fill and insert it.
			sd = new StandardDelivery(sdID);
			sd.setDistributionPoint(dip);
			if (sdID <=0 && shouldExist)
			{
				throw new ABSWebServiceException("ABS002");
			}
			else if (sdID >0)
			{
				if (shouldNotExist) 
				{
					throw new ABSWebServiceException("ABS001");
				}
				pdStandardDelivery.loadInfo(sd);
				if (sd.getPlantDepartment() != null)
					pdPlantDepartment.loadInfo(sd.getPlantDepartment());
				if (sd.getTransportArticle() != null)
					pdTransportArticle.loadInfo(sd.getTransportArticle());
				// The distribution point is set again after loadInfo so the delivery keeps the
				// validated instance with its department and customer links.
				sd.setDistributionPoint(dip);
			}			
		}
		catch (Exception ex)
		{
			// When levelLog is 2, an unexpected exception is not logged but is still reported as
			// ABS999. Otherwise it is logged and reported
			// as ABS999. ABSWebServiceException codes always pass through unchanged.
			if (! (ex instanceof ABSWebServiceException))
			{
				if (levelLog != 2)
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			else if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException) ex;
		}
		return sd;
	}
	
	/**
	 * Only resolves the ID and does not load the article's details. An unknown code, reported as
	 * no row or an ID of zero or less, becomes CPL001.
	 */
	protected TransportArticle validateTransportArticle(String code) throws ABSWebServiceException
	{
		TransportArticle ta = null;
		
		String[] fieldNames = {"CODE"};
		Object[] values = {code};
		
		try
		{
			long taID = -1;
			try {
				taID = HelperService.getIDByCode("TRANSPORTARTICLE", "TRANSPORTARTICLE_ID", 
						1, fieldNames,
						values);
			} catch (ExhaustedResultSetException erse) {
				taID = -1;
			}
	
			if (taID <=0 )
			{
				throw new ABSWebServiceException("CPL001");
			}
			else
				ta = new TransportArticle(taID);
		}
		catch (Exception ex)
		{
			if (! (ex instanceof ABSWebServiceException))
			{
				if (levelLog != 2)
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			else if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException) ex;
		}
		return ta;
	}

	/**
	 * The code must match exactly one plant department, and more than one match gives CPL003. The
	 * plant of that department must also have a customer activity defined for the given customer.
	 * Both an unknown code and a missing activity give CPL002.
	 */
	protected PlantDepartment validatePlantDepartment(String code, long customerID) throws ABSWebServiceException
	{
		PlantDepartment pd = null;
		
		String[] fieldNames = {"CODE"};
		Object[] values = {code};
		
		try
		{
			int noOfRec = pdPlantDepartment.getNoOfPlantDepartmentsForCode(code);
			if (noOfRec > 1)
			{
				throw new ABSWebServiceException("CPL003");
			}
			long pdID = -1;
			try {
				pdID = HelperService.getIDByCode("PLANTDEPARTMENT", "PLANTDEPARTMENT_ID", 
						1, fieldNames,
						values);
			} catch (ExhaustedResultSetException erse) {
				pdID = -1;
			}
	
			if (pdID <=0 )
			{
				throw new ABSWebServiceException("CPL002");
			}
			else
			{
				pd = new PlantDepartment(pdID);
				pdPlantDepartment.loadInfo(pd);
				if (! pdCustomerActivities.isDefinedCustomerActivityPerPlant(customerID, -1L,-1L, pd.getPlant().getID()))
				{
					throw new ABSWebServiceException("CPL002");
				}
			}
		}
		catch (Exception ex)
		{
			if (! (ex instanceof ABSWebServiceException))
			{
				if (levelLog != 2)
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
			}
			else if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException) ex;
		}
		return pd;
	}
	
	/**
	 * A transport article code is required, or ABS007 is thrown. On store, any field left out of
	 * the request keeps its loaded value. On create, the defaults are: sterile false, one article,
	 * empty truck position, clean return false, and zero lines, shortage correction and
	 * overdelivery correction all true.
	 */
	private void setValuesFromRequest(StandardDeliveryType sdType, StandardDelivery sd, boolean forCreate) throws Exception
	{
		if (sdType.isSetTransportArticleCode())
		{
			TransportArticle ta = validateTransportArticle(sdType.getTransportArticleCode());
			sd.setTransportArticle(ta);
			if (sdType.isSetPlantDepartmentCode())
			{
				PlantDepartment pd = validatePlantDepartment(sdType.getPlantDepartmentCode(), 
						sd.getDistributionPoint().getDepartment().getCustomer().getID());
				sd.setPlantDepartment(pd);
			}
			else
				sd.setPlantDepartment(null);
			if (sdType.isSetDeliverSterile())
			{
				sd.setDeliverSterile(sdType.isDeliverSterile());
			}
			else if (forCreate)
				sd.setDeliverSterile(false);
			if (sdType.isSetNumberOfTransportArticles())
			{
				int no = sdType.getNumberOfTransportArticles().intValue();
				// The range 1 to 99 keeps the byte cast below exact. For example, 100 is rejected
				// as ABS005 with the field name, while 99 is stored as 99.
				if (no < 1  || no > 99) 
				{
					throw new ABSWebServiceException("ABS005","", "NumberOfTransportArticles");
				}
				sd.setNumberOfTransportArticles((byte) no);
			}
			else if (forCreate)
				sd.setNumberOfTransportArticles((byte) 1);
			if (sdType.isSetTruckLoadPosition())
			{
				sd.setTruckLoadPosition(sdType.getTruckLoadPosition());
			}
			else if (forCreate)
				sd.setTruckLoadPosition("");
			if (sdType.isSetCleanReturn())
			{
				sd.setCleanReturn(sdType.isCleanReturn());
			}
			else if (forCreate)
				sd.setCleanReturn(false);
			if (sdType.isSetGenerateZeroLines())
			{
				sd.setGeneratingZeroLines(sdType.isGenerateZeroLines());
			}
			else if (forCreate)
				sd.setGeneratingZeroLines(true);
			if (sdType.isSetCorrectShortages())
			{
				sd.setCorrectShortages(sdType.isCorrectShortages()); 
			}
			else if (forCreate)
				sd.setCorrectShortages(true);
			if (sdType.isSetCorrectOverdeliveries())
			{
				sd.setCorrectOverDeliveries(sdType.isCorrectOverdeliveries());
			}
			else if (forCreate)
				sd.setCorrectOverDeliveries(true);
		}
		else
		{
			throw new ABSWebServiceException("ABS007","", "TransportArticleCode");
		}
	}
	
	private void createSD(StandardDeliveryType sdType, StandardDelivery sd) throws Exception
	{
		setValuesFromRequest(sdType, sd, true);
		pdStandardDelivery.create(sd);
	}
	
	private void storeSD(StandardDeliveryType sdType, StandardDelivery sd) throws Exception
	{
		setValuesFromRequest(sdType, sd, false);
		pdStandardDelivery.store(sd);
	}
}
