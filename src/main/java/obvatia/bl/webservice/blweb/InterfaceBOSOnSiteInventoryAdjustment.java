/*
 * Web-service handler that creates, updates or retrieves on-site inventory adjustments, each keyed
 * by product list per distribution point, origin, inventory date and reference.
 * processOnSiteInventoryAdjustment reads the header mode once and passes the flags into
 * processOneOSIA for every adjustment in the request. processOneOSIA loads the product list per
 * distribution point, loads or prepares the adjustment through loadOSIA, then creates, stores or
 * retrieves it. Quantities are checked by validateQty against the running total of the other
 * adjustments on the same product list. Collected adjustments become the XML response, and any
 * failure rolls back the transaction and is logged through the header.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.webservice.process.ProcessOnSiteInventoryAdjustment;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;
import obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentRequest;
import obvatia.webservice.generated.xmlbindings.onsiteinventoryadjustmentrequest.OnSiteInventoryAdjustmentType;
import obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSOnSiteInventoryAdjustment extends InterfaceBOSGenericPLPD {

	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	
	/**
	 * Marks that validateQty has not yet met an existing adjustment dated after the new one, so
	 * the check falls back to the full running total.
	 */
	private static final int maxint = Integer.MAX_VALUE;

	@AbsTransactional(doCommit = true)
	public String processOnSiteInventoryAdjustment(OnSiteInventoryAdjustmentRequest osiaReq, ABSServiceHeader header)
			throws ServerArchipelException {
		String returnCode = "";
		String codeError = "", codeAdittion = "";
		ArrayList responseArray = new ArrayList<>();
		String response = "";
		String reissueCode=null;

		try {
			returnCode = "OK";
			initializeWebServiceForUsage(hasWS_CPL, ABSModules.WS_CPL);
			// A non-null reissue code is returned as is; the finally block still runs, converts
			// the still-empty response array and logs it.
			reissueCode=reIssue(header);
			
			if(reissueCode!=null)
				return reissueCode;
			
				// The flags are computed once from the header and shared by every adjustment in
				// the request, so all of them run in the same mode.
				boolean isJustCreate = isAddMode(header, 1);
				boolean isJustUpdate = isUpdateMode(header, -1);
				boolean isAnyFormOfCreateOrUpdate = isJustCreate || isJustUpdate || isCreateOrUpdateMode(header);
		        boolean isRetrieve = isRetrieveMode(header, 1);
				

				if (isDeleteMode(header))
					throw new ABSWebServiceException("ABS006");

				List<OnSiteInventoryAdjustmentType> allAdjustments = osiaReq.getOnSiteInventoryAdjustment();
		
		        Iterator<OnSiteInventoryAdjustmentType> osiaIt = allAdjustments.iterator();
		        while(osiaIt.hasNext()) {
		        	
		        	OnSiteInventoryAdjustmentType osiaType = osiaIt.next();
		        	UniquePLPDPType uniquePlpdp = osiaType.getProductListPerDistributionPoint();		        	
		        	
		        	OnSiteInventoryAdjustment osia =  processOneOSIA(uniquePlpdp,  osiaType,  header,  isJustCreate,
						 isJustUpdate,   isAnyFormOfCreateOrUpdate,
						 isRetrieve) ;
					
		        	// Adjustments are collected in request order; if a later one fails, the
		        	// finally block still converts those already added.
		        	responseArray.add(osia);
		        }

				response = ProcessOnSiteInventoryAdjustment.convertToXML(responseArray,
						isRetrieveMode(header, -1));
		} // end try
		catch (ABSWebServiceException webEx) {
			// The exception message is the error code, such as ABS006, ABS007 or CPL019, and goes
			// into the logged response header.
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			Transaction.rollback();
			
		} // end catch
		catch (Exception ex) {
			codeError = "Error";
			codeAdittion = " Error in processing";
				
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
			
		} // end catch
		finally {
			// log header xml messages and response
			
			
			if (response == null || "".equals(response))
				try {
					// Runs only when the normal conversion was skipped, for example after an
					// exception or an early return.
					response = ProcessOnSiteInventoryAdjustment.convertToXML(responseArray,
							isRetrieveMode(header, -1));
				} catch (Exception e) {

					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
		     
		      try {
					setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, response);
				} catch (Exception ex) {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
				}
			
		} // end finally
		return response;

	}

	
	private OnSiteInventoryAdjustment processOneOSIA(UniquePLPDPType plpdType, OnSiteInventoryAdjustmentType osiaType, ABSServiceHeader header, boolean isJustCreate,
			boolean isJustUpdate, boolean isAnyFormOfCreateOrUpdate, 
			boolean isRetrieve) throws Exception {
		
		ProductListPerDistributionPoint prodListPerDistribPoint  = validateAndLoadPLPDP( plpdType, false,  isJustUpdate,
			   isAnyFormOfCreateOrUpdate,   isRetrieve);
		
		Date inventoryDate = validateInventoryDate(osiaType.getInventoryDate());
		
		int origin = osiaType.getOrigin().intValue();
		
		// A product list per distribution point with a negative ID has not been stored yet; in
		// create modes it is created first so the adjustment lookup and insert get its ID.
		if ((isCreateOrUpdateMode(header) || isJustCreate) && prodListPerDistribPoint.getID() < 0)
			createPLPD(null,prodListPerDistribPoint);
		
		if(isAnyFormOfCreateOrUpdate && !osiaType.isSetQuantity()) 
			throw new ABSWebServiceException("ABS007", "", "Quantity");
		
		// An update or retrieve requires the adjustment to exist (ABS002 otherwise), and a plain
		// create requires it to be absent (ABS001 otherwise); create-or-update accepts either.
		OnSiteInventoryAdjustment osia = loadOSIA( prodListPerDistribPoint, 
				                                   origin, inventoryDate, 
				                                   osiaType.getReference(), 
				                                   isJustUpdate || isRetrieve, 
				                                   isJustCreate);
		
		if(isCreateOrUpdateMode(header))
		{
			// A positive ID means loadOSIA found an existing row, so it is stored; otherwise a new
			// one is inserted.
			if(osia.getID() > 0)
				storeOSIA(osiaType,osia);
			else
				createOSIA(osiaType,osia);
		}
		else if (isJustUpdate)
		{
			  
			storeOSIA(osiaType,osia);	
		}
		else if (isJustCreate)
		{
			
			createOSIA(osiaType,osia);	
		}
		else if (isRetrieveMode(header, -1))
		{
			retrieveOSIA(osia);
		}
		else if (!isRetrieveMode(header, -1))
			throw new ABSWebServiceException("ABS999");
		return osia;
	}
	
	protected OnSiteInventoryAdjustment loadOSIA(ProductListPerDistributionPoint plpdp,
			int origin,
			Date inventoryDate,
			String reference,
			boolean shouldExist,
			boolean shouldNotExist) throws ABSWebServiceException {
		
		OnSiteInventoryAdjustment osia = null;
		String[] fieldNames = {"PRODUCTLISTPERDISTRIBPOINT_ID","ORIGIN","INVENTORYDATE","REFERENCE"};
		Object[] values = {plpdp.getID(),origin,inventoryDate,reference};
		try {
			long osiaID = -1;
			try {
				// The four field names and values are a composite key; ExhaustedResultSetException
				// means no row matched, which is treated like ID -1.
				osiaID = HelperService.getIDByCode("ONSITEINVENTORYADJUSTMENT","ONSITEINVENTORYADJUSTMENT_ID", 4,fieldNames,values);
			}catch(ExhaustedResultSetException erse) {
				osiaID = -1;
			}
			// The key fields are set even when no row exists, so a later create or retrieve has
			// them already.
			osia = new OnSiteInventoryAdjustment(osiaID);
			osia.setProductListPerDistribPoint(plpdp);
			osia.setOrigin(origin);
			osia.setInventoryDate(inventoryDate);
			osia.setReference(reference);
			if(osiaID <= 0 && shouldExist) {
				throw new ABSWebServiceException("ABS002");
			}
			else if(osiaID > 0) {
				if(shouldNotExist)
					throw new ABSWebServiceException("ABS001");
				pdOnSiteInventoryAdjustment.loadInfo(osia);
				// Attaches the caller's product list per distribution point again after loadInfo,
				// so the instance loaded earlier stays linked.
				osia.setProductListPerDistribPoint(plpdp);
			}
				
		}// end try 
		catch(Exception ex) {
			// When levelLog is 2, unexpected exceptions are not logged but still end in ABS999.
			if ((levelLog != 2) && !(ex instanceof ABSWebServiceException)) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999"); //Error occured during processing
            }
            else if (ex instanceof ABSWebServiceException)
                throw (ABSWebServiceException) ex;
			throw new ABSWebServiceException("ABS999");
		}
		return osia;
	}
	private Date validateInventoryDate(DateTimeStamp dateType) throws Exception {
		Date adjustmentDate = convertFromDateTimaStampToDate(dateType);
		return adjustmentDate;
	}
	
	
	private boolean equalStr(String str1, String str2) {
		// Two nulls count as equal, so a missing reference matches a missing reference.
		return ((str1 != null && str2 != null) && (str1.equals(str2))) || ((str1 == null && str2 == null));
	}
	
	/**
	 * Rejects a quantity outside -9999..9999 with ABS005, then rejects with CPL019 a negative
	 * quantity that would drive the cumulative quantity of this product list below zero.
	 */
	private void validateQty(OnSiteInventoryAdjustment onSiteAdj,long plpdpID) throws Exception{
		if(( onSiteAdj.getQuantity() < -9999) || (onSiteAdj.getQuantity() > 9999)) {
			throw new ABSWebServiceException("ABS005", "", "Quantity");
		}
			SelectionCriteria sc= new SelectionCriteria();
			sc.addCondition("productListPerDistribPoint", SelectionCriteria.EQUAL, plpdpID, SelectionCriteria.AND);
			sc.addCondition("addOrderByQtyDesc", SelectionCriteria.EQUAL, "", SelectionCriteria.AND);
			ArrayList all=this.pdOnSiteInventoryAdjustment.getCollection(sc);
			Iterator it= all.iterator();
			int partialSum=0;
			int minimum=maxint;
			OnSiteInventoryAdjustment osia=null;
			while(it.hasNext())
			{
				 osia=(OnSiteInventoryAdjustment)it.next();
				// Skips the stored adjustment with the same date, origin and reference, which is
				// the one being updated, so its old quantity is not counted.
				if(ABSDateUtils.compareSQLDates(osia.getInventoryDate(),onSiteAdj.getInventoryDate())==0 && osia.getOrigin()==onSiteAdj.getOrigin() && equalStr(osia.getReference(),onSiteAdj.getReference()))
					continue;
				// True once an existing adjustment is dated after the new one; from then on the
				// running sums are the totals the new quantity would shift.
				boolean reachedPointOfInsert=ABSDateUtils.compareSQLDates(onSiteAdj.getInventoryDate(),osia.getInventoryDate())<0;
				// Example, in iteration order: day 1 qty 10, day 10 qty -4, day 20 qty 3, new
				// adjustment on day 5. Day 1 gives partialSum 10; day 10 sets minimum 10, then
				// partialSum 6 and minimum 6; day 20 gives partialSum 9. The quantity must
				// therefore be at least -6.
				if(reachedPointOfInsert && minimum==maxint) minimum=partialSum;
				partialSum+=osia.getQuantity();
				if(reachedPointOfInsert && minimum>partialSum) minimum=partialSum;
				
			}
			// If no later adjustment was met, the quantity may not exceed the negative of the
			// total of all other adjustments.
			if(
					(
							(minimum!=maxint) && (onSiteAdj.getQuantity()<-minimum)
					 ) || 
					 (
					 (minimum==maxint) && (onSiteAdj.getQuantity()<-partialSum)
					 )
					)
				throw new ABSWebServiceException("CPL019");
	}
	private void setValuesFromRequest(OnSiteInventoryAdjustmentType osiaType, OnSiteInventoryAdjustment osia) throws Exception{
		
	      
	        if (osiaType.isSetQuantity())
	        {
	        	// Quantity is checked only when the request carries one; otherwise the loaded or
	        	// default value is kept.
	        	osia.setQuantity(osiaType.getQuantity().intValue());
	        	validateQty(osia,osia.getProductListPerDistribPoint().getID());
	        }
	        // Origin is set to the origin the request carried, matching the lookup key used in
	        // loadOSIA.
	        osia.setOrigin(osiaType.getOrigin().intValue());
	}
	private void createOSIA(OnSiteInventoryAdjustmentType osiaType,OnSiteInventoryAdjustment osia) throws Exception{
		setValuesFromRequest(osiaType, osia);
		
        pdOnSiteInventoryAdjustment.create(osia);
	}
	private void storeOSIA(OnSiteInventoryAdjustmentType osiaType,OnSiteInventoryAdjustment osia) throws Exception{
		setValuesFromRequest(osiaType, osia);
		
        pdOnSiteInventoryAdjustment.store(osia);
	}
	private void retrieveOSIA(OnSiteInventoryAdjustment osia) throws Exception{
		// Retrieve leaves the adjustment's own fields as loaded and adds the inventory count that
		// the data layer reports for this product list and inventory date.
		int sum = pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(osia.getProductListPerDistribPoint().getID(),osia.getInventoryDate());
		osia.setInventoryCount(sum);
	}
}
