/*
 * Handles a general price list web-service request by adding, updating or retrieving each list in
 * the request, as the header mode and the existing record decide. processGeneralPriceList calls
 * the inner method through self(this); the inner method runs in a new transaction that commits,
 * and on any error it throws TransactionShouldNotBeCommittedException so its changes are not
 * committed. The XML response travels back in the shared DTONumber's name, so the outer method
 * returns it on success and on failure alike. The inner finally block always writes the
 * web-service log with the return code and response.
 */
package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.webservice.blweb.InterfaceBOSGenericWebSrv;
import obvatia.bl.webservice.process.ProcessGeneralPriceList;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.DTONumber;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListRequest;
import obvatia.webservice.generated.xmlbindings.generalpricelistrequest.GeneralPriceListType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InterfaceBOSGeneralPriceList extends InterfaceBOSGenericWebSrv {

	public String processGeneralPriceList(GeneralPriceListRequest generalPriceListRequest, ABSServiceHeader header) throws ServerArchipelException {
		// The name starts empty and is filled by the inner method, also from its finally block
		// when it fails.
		DTONumber result = new DTONumber();
		result.setName("");
		try{
			self(this).processGeneralPriceListInner(generalPriceListRequest,header,result);
			return result.getName();
		}catch (TransactionShouldNotBeCommittedException e) {
			return result.getName();
		}
	}

	@AbsTransactional(doCommit=true , propagation = AbsPropagation.REQUIRES_NEW)
	public void processGeneralPriceListInner(GeneralPriceListRequest generalPriceListRequest, ABSServiceHeader header, DTONumber result) throws ServerArchipelException {
		// The return code of this method
		String returnCode = "";
		String codeError = "";
		ArrayList<Object> responseArray = new ArrayList<Object>();
		String codeAdittion = "";
		String response = "";
		// This ID is carried from one list item to the next; the last value decides the retrieve
		// mode used for the final XML.
		long generalPriceListID = -1;
		try{
			returnCode="OK";

			// First do the common checks...
			initializeWebServiceForUsage(hasWS_PRICELISTS , ABSModules.WS_PRICELISTS);
			// Deletion is refused with ABS006 before any item is read.
			if(isDeleteMode(header))
				throw new ABSWebServiceException("ABS006","","Delete/Remove transaction is not allowed : deleting a general price list can be done from the application but requires a lot of checks !");
			String reissue = reIssue(header);
			// A non-null reissue result is returned as the response without processing any item.
			if (reissue != null) {
				result.setName(reissue);
				return;
			}

			List<GeneralPriceListType> generalPriceLists = generalPriceListRequest.getGeneralPriceList();
			Iterator<GeneralPriceListType> generalPriceListsIt = generalPriceLists.iterator();
			while (generalPriceListsIt.hasNext()) {
				GeneralPriceListType generalPriceListType = generalPriceListsIt.next();
				// The general price list
				GeneralPriceList generalPriceList = new GeneralPriceList();
				
				// PriceType must be 1 to 9 and not 8: 0 or 10 gives ABS005, 8 gives ABS006.
				if(generalPriceListType.getPriceType().intValue()<1 || generalPriceListType.getPriceType().intValue()>9)
					throw new ABSWebServiceException("ABS005","", " <PriceType> !" );
				
				if(generalPriceListType.getPriceType().intValue() == 8)
					throw new ABSWebServiceException("ABS006","", "PriceListType should not be 8"); //not allowed

				//Check businesskey
				try {
					// The business key is price type plus code; if the lookup fails the ID is
					// reset so that no ID from a previous list item is reused.
					generalPriceListID = HelperService.getIDByCode("GENERALPRICELIST", "GENERALPRICELIST_ID", 2, new String[]{"PRICETYPE", "CODE"},new Object[]{generalPriceListType.getPriceType() , generalPriceListType.getPriceListCode()});
				}catch (Exception ex){
					generalPriceListID = -1;
					if(levelLog != 2)
						ExceptionHandlerServer.handleWithLogOnly(ex , "");
				}

				// Update and retrieve need an existing record (ABS002 when the ID is negative);
				// add refuses an existing one (ABS001 when the ID is positive).
				if(isUpdateMode(header, generalPriceListID) || isRetrieveMode(header, generalPriceListID)){
					if(generalPriceListID <0)
						throw new ABSWebServiceException("ABS002","","");
					
					generalPriceList = new GeneralPriceList(generalPriceListID);
					pdGeneralPriceList.load(generalPriceList);
					
					// A retrieved list is added to the response as an object and skips validation
					// and storing.
					if(isRetrieveMode(header, generalPriceListID)){						
						responseArray.add(generalPriceList);
						continue;						
					}
				}else if(isAddMode(header, generalPriceListID)){
					if(generalPriceListID > 0) //Record already added !
						throw new ABSWebServiceException("ABS001","","");
				}
				
				// Stays -1 when no currency code is given, so the currency is left unchanged.
				long currencyID = -1;
//CHECK VALIDITY OF THE INPUT
				if(isAddMode(header, generalPriceListID)){
					// Adding needs both a description and a currency code, or ABS007 is thrown.
					if(generalPriceListType.getDescription() == null)
						throw new ABSWebServiceException("ABS007","", " <Description> !");
					if(generalPriceListType.getCurrencyCode() == null)
						throw new ABSWebServiceException("ABS007","", " <CurrencyCode> !");
				}

				
				if(generalPriceListType.getCurrencyCode() != null) {
					try{
						currencyID = HelperService.getIDByCode("CURRENCY", "CODE", "CURRENCY_ID", generalPriceListType.getCurrencyCode());
					}catch(Exception e){
						currencyID = -1;
					}
					// An unknown currency code gives GPL001 in both add and update mode.
					if(currencyID <= 0)
						throw new ABSWebServiceException("GPL001","", "");
				}

				if(isUpdateMode(header, generalPriceListID)){
					// An update that names a currency is refused with GPL002 when the data layer
					// reports lines linked to this list for that currency.
					if(currencyID > 0)
						if(pdGeneralPriceList.isLineLinkedToGeneralPriceList(generalPriceListID, currencyID))
							throw new ABSWebServiceException("GPL002","","");						
				}
								
//SET PERSISTENT OBJECT PROPERTIES
				generalPriceList.setPriceType(generalPriceListType.getPriceType().intValue());
				generalPriceList.setCode(generalPriceListType.getPriceListCode());				
				if(generalPriceListType.isSetDescription())
					generalPriceList.setDescription(generalPriceListType.getDescription());
				
				if(isAddMode(header, generalPriceListID)){
					// Unset Active and AutoPriceUpdate flags default to true on add by setting
					// them on the request item itself, so the isSet checks below copy them; on
					// update, unset flags keep the loaded values.
					if(!generalPriceListType.isSetActive())
						generalPriceListType.setActive(true);
					if(!generalPriceListType.isSetAutoPriceUpdate())
						generalPriceListType.setAutoPriceUpdate(true);
				}
				
				if(generalPriceListType.isSetActive())
					generalPriceList.setActive(generalPriceListType.isActive());
				if(generalPriceListType.isSetAutoPriceUpdate())
					generalPriceList.setAutoPriceUpdate(generalPriceListType.isAutoPriceUpdate());
				
				if(generalPriceListType.isSetPriceIndexCode())
					generalPriceList.setPriceIndexCode(generalPriceListType.getPriceIndexCode());
				
				if(currencyID>0)
					generalPriceList.setCurrency(new Currency(currencyID));
				
				// Usage is set to 0 on every added or updated list.
				generalPriceList.setUsage(0);
				
				try {
					if(isUpdateMode(header, generalPriceListID))
						pdGeneralPriceList.store(generalPriceList);
										
					if(isAddMode(header, generalPriceListID))
						generalPriceListID = pdGeneralPriceList.create(generalPriceList);

				}catch (Exception e) {
					// Storage errors become a generic "Error" code, which the outer catch turns
					// into a rollback.
					if(levelLog != 2)
						ExceptionHandlerServer.handleWithLogOnly(e , "");
					
					throw new ABSWebServiceException("Error", "","Error while storing.");
				}
				// Added and updated items put their ID in the response, retrieved items the loaded
				// object.
				responseArray.add(generalPriceListID);
			}
			response = ProcessGeneralPriceList.convertToXML(responseArray, isRetrieveMode(header, generalPriceListID));
			result.setName(response);
		} catch(ABSWebServiceException webEx) {
			// Both catches mark the result as ERROR and throw so the transaction is not committed;
			// the response still holds the entries gathered before the failure.
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";
			throw new TransactionShouldNotBeCommittedException();
		} catch (Exception ex) {
			codeError = "Error";
			codeAdittion = " Error in processing";
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex , "Error !error : " + ex.getMessage());
			throw new TransactionShouldNotBeCommittedException();
		} finally {
			// After a failure the response is built here from the entries so far, with the
			// retrieve check made against ID -1.
			if (response == null || "".equals(response)) {
				try {
					response = ProcessGeneralPriceList.convertToXML(responseArray, isRetrieveMode(header, -1));
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e , "");
				}
				result.setName(response);
			}

			try {
				// The web-service log is written on every path, and a failure there is only
				// logged.
				setWebServiceLogAndMessageResponse(header,  codeError, codeAdittion, returnCode , response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex , "");
			}
		}
	}
	
	@Override
	protected boolean isNotEmpty(String obj) {
		// Null and "" count as empty, while a string of spaces does not.
		if(obj == null || obj.isEmpty())
			return false;

		return true;
	}
}
