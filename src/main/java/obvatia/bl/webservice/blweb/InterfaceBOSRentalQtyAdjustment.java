/*
 * Handles a web-service request that creates, updates or retrieves rental quantity adjustments,
 * each keyed by a product-list-per-distribution-point, a reason code and an adjustment date.
 * processRentalQtyAdjustment reads the mode from the header, rejects deletes, and passes each
 * request item through processOneRQA. processOneRQA validates the PLPDP, reason code and date,
 * loads any existing record with loadRQA, checks the quantity against running totals in
 * validateQty, and then creates or stores the record. The processed records are gathered in one
 * list and turned into the XML response, which is logged on success and on failure. An error rolls
 * back the transaction and ends the whole request with a single error code.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.webservice.process.ProcessRentalQtyAdjustment;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.garment.IPDStatusQuoHeader;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp;
import obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType;
import obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentRequest;
import obvatia.webservice.generated.xmlbindings.rentalqtyadjustmentrequest.RentalQtyAdjustmentType;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope has Spring create a new instance each time one is requested from the container.
 */
@Service
@Scope(value = "prototype")
public class InterfaceBOSRentalQtyAdjustment extends InterfaceBOSGenericPLPD {
	
	/**
	 * Data access for adjustments: loading a found record, the dismounting sum, the collection
	 * read by validateQty, and create and store.
	 */
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	
	/**
	 * Used only by validateAdjustmentDate to look for a status quo between the adjustment date and
	 * the maximum date.
	 */
	private IPDStatusQuoHeader pdStatusQuoHeader;
	
	/**
	 * Sentinel for minimum in validateQty: while minimum holds this value, no adjustment dated
	 * after the new one has been seen.
	 */
	private static final int maxint = Integer.MAX_VALUE;
	
	/**
	 * Exceptions raised while processing are caught here and reported through the response log
	 * with returnCode ERROR, not thrown to the caller.
	 */
	@AbsTransactional(doCommit = true)
	public String processRentalQtyAdjustment(RentalQtyAdjustmentRequest rqaReq, 
											 ABSServiceHeader header) throws ServerArchipelException {
		
		// These values are read only in the finally block, which logs them with the response.
		String returnCode = ""; 
		String codeError = ""; 
		// Collects each processed adjustment in request order; if a later item fails, the finally
		// block still converts the ones collected before the failure.
		ArrayList responseArray = new ArrayList(); 
		String codeAdittion = "";
		String response = "";
		
		try {
			
			returnCode = "OK";
			
			initializeWebServiceForUsage(hasWS_CPL, ABSModules.WS_CPL);
			
			// A non-null result returns at once; the finally block still runs and logs an empty
			// adjustment list, but the reissue string is what the caller gets.
			String reissue = reIssue(header);
			
			if ( reissue != null ) {
				
				return reissue;
				
			} else {
			
				// Initializing create / update features
				boolean isJustCreate = isAddMode(header, 1L);
				boolean isJustUpdate = isUpdateMode(header, -1L);
				// This combined flag is passed only to validateAndLoadPLPDP.
				boolean isAnyFormOfCreateOrUpdate = isJustCreate || isJustUpdate || isCreateOrUpdateMode(header);
				
				boolean isRetrieve = isRetrieveMode(header, 1L);
				
				if ( isDeleteMode(header) ) {
					
					// Deletion is not supported by this service
					throw new ABSWebServiceException("ABS006");
					
				} else {
					
					List rqaList = rqaReq.getRentalQtyAdjustment();
					Iterator rqaIt = rqaList.iterator();
					
					while ( rqaIt.hasNext() ) {
						
						RentalQtyAdjustmentType rqaType = (RentalQtyAdjustmentType)rqaIt.next();
						UniquePLPDPType uniquePlpdp = rqaType.getProductListPerDistributionPoint();
						
						// The first item that throws ends the loop, so no later item is processed.
						RentalQuantityAdjustment rqa = processOneRQA(uniquePlpdp, rqaType, header, isJustCreate, 
																	 isJustUpdate, isAnyFormOfCreateOrUpdate, 
																	 ( isJustUpdate ? 
																			true : // Always ignore Not Found error if update
																			isRetrieve ));
						
						responseArray.add(rqa);
					}
					
					response = ProcessRentalQtyAdjustment.convertToXML(responseArray, isRetrieveMode(header, -1L) );
				}
			}
			
		} catch ( ABSWebServiceException webEx ) {
			
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage() ;
			returnCode = "ERROR";
			// Rollback is called on both failure paths before the finally block builds and logs
			// the response.
			Transaction.rollback();
		
		} catch ( Exception ex ) {
			
			// Unexpected exceptions get a generic code and are logged; their message is not
			// returned to the caller.
			codeError = "Error";
			codeAdittion = " Error in processing";
			returnCode = "ERROR";
			
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : " + ex.getMessage());
			Transaction.rollback();
		
		} finally {
			
			// Covers the error paths and the reissue return, where response was never set; a
			// conversion failure here is only logged and leaves response empty.
			if ( response == null || "".equals(response)) {
				
				try {
					
					response = ProcessRentalQtyAdjustment.convertToXML(responseArray, isRetrieveMode(header, -1L));
					
				} catch (Exception e) {
					
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}	
			}
			
			try {
				
				// A failure while logging is only logged, so it cannot replace the response being
				// returned.
				setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, response);
				
			} catch (Exception ex) {
				
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		
		return response;
	}
	
	/**
	 * The steps run in a fixed order: the PLPDP must exist, or be created, before loadRQA uses its
	 * ID, and the quantity is checked before any write. isRetrieve arrives true for plain updates
	 * too, so the checks below pair it with isJustUpdate to tell the two apart. In retrieve mode
	 * nothing is written and the loaded record is returned.
	 */
	private RentalQuantityAdjustment processOneRQA(UniquePLPDPType plpdType, 
												   RentalQtyAdjustmentType rqaType,
												   ABSServiceHeader header,
												   boolean isJustCreate, 
												   boolean isJustUpdate, 
												   boolean isAnyFormOfCreateOrUpdate, 
												   boolean isRetrieve)
															throws Exception {
		
		// 1. Process the XML elements 
		ProductListPerDistributionPoint prodListPerDistribPoint = validateAndLoadPLPDP	(plpdType, false, 
																				 		 isJustUpdate, isAnyFormOfCreateOrUpdate, 
																				 		 isRetrieve);
		
		ReasonCode rc = validateReasonCode(rqaType.getReasonCode());
		
		// The flag is false for updates, so a later status quo blocks updates as well as creates.
		Date adjustmentDate = validateAdjustmentDate(rqaType.getAdjustmentDate(), isRetrieve && ! isJustUpdate);
		
		// 2. If the PLPDP is new to the system create it
		if ( isCreateOrUpdateMode(header) || isJustCreate ) {
			
			// A negative ID means the PLPDP was not found, so it is created before the adjustment
			// refers to it.
			if ( prodListPerDistribPoint.getID() < 0L ) {
				
				createPLPD(null, prodListPerDistribPoint);
			}
		}
		
		// 3. Setting operatoins
		// 3.1 Loading RQA
		RentalQuantityAdjustment rqa = loadRQA(prodListPerDistribPoint, rc.getID(), adjustmentDate, 
											   (isJustUpdate || isRetrieve), isJustCreate);
		
		// 3.2 Validating quantity
		if ( ! isRetrieve || isJustUpdate ) {
			
			// Quantity is optional in the XML but required for every write.
			if ( ! rqaType.isSetQuantity() ) {
				
				throw new ABSWebServiceException("ABS007", "", " Quantity !");
				
			} else {
				
				// Set before validateQty, which reads it from rqa; setValuesFromRequest sets it
				// again before the write.
				rqa.setQuantity(rqaType.getQuantity().intValue());
				validateQty(rqa, prodListPerDistribPoint.getID());
			}
		}
		
		// 3.3 Create or update
		if ( isCreateOrUpdateMode(header) ) {
			
			// In create-or-update mode the loaded ID decides: a positive ID means the record
			// exists and is stored, otherwise a new one is created.
			if ( rqa.getID() > 0L ) {
				
				storeRQA(rqaType, rqa);
				
			} else {
				
				createRQA(rqaType, rqa);
			}
		} else if ( isJustUpdate ) {
				
			storeRQA(rqaType, rqa);
			
		} else if ( isJustCreate ) {
			
			createRQA(rqaType, rqa);	
		} else if ( ! isRetrieveMode(header, -1L) ) {
			
			// Reached only when no write mode applies and the header is not a retrieve.
			throw new ABSWebServiceException("ABS999"); 
		}
		
		return rqa;
	}
	
	/**
	 * shouldExist turns a missing record into ABS002 and shouldNotExist turns a found one into
	 * ABS001; with both false, either outcome is accepted. The returned object carries the given
	 * keys and, for a found record, the fields filled by loadInfo.
	 */
	protected RentalQuantityAdjustment loadRQA(ProductListPerDistributionPoint plpdp, long rcID, 
											   Date adjustmentDate, boolean shouldExist, 
											   boolean shouldNotExist)
									throws ABSWebServiceException {
		
		RentalQuantityAdjustment rqa = null;
		
		String[] fieldNames = {
							   "PRODUCTLISTPERDISTRIBPOINT_ID",
							   "REASONCODE_ID",
							   "ADJUSTMENTDATE"
							 };
		
		Object[] values = {
		        			plpdp.getID(),		
		        			rcID,
		        			adjustmentDate
		        		   };
		
		try {
			
			long rqaID = -1L;
			
			try {

				// No match is signalled by ExhaustedResultSetException and becomes -1.
				rqaID = HelperService.getIDByCode("RENTALQTYADJUSTMENT", "RENTALQTYADJUSTMENT_ID", 
						3, fieldNames, values);
				
			} catch ( ExhaustedResultSetException erse ) {
				
				rqaID = -1L;
			}
			
			rqa = new RentalQuantityAdjustment(rqaID);
			rqa.setProductListPerDistributionPoint(plpdp);
			rqa.setReasonCode(new ReasonCode(rcID));
			rqa.setAdjustmentDate(adjustmentDate);
			
			// If record should exist but was not found
			if ( rqaID <= 0L && shouldExist ) {
				
				throw new ABSWebServiceException("ABS002");
			
			// If record should not exist but we found it. No deal
			} else if ( rqaID > 0L ) {
				
				if ( shouldNotExist ) {
					
					throw new ABSWebServiceException("ABS001");
					
				} else {
					
					pdRentalQuantityAdjustment.loadInfo(rqa);
					// Re-attaches the caller's PLPDP object after loadInfo, so the sum below uses
					// its ID.
					rqa.setProductListPerDistributionPoint(plpdp); 
				}
			}
			
			// The dismounting total for this PLPDP and date is put on the record through
			// setSystemUserID, whether or not the record exists.
			long sum = pdRentalQuantityAdjustment.getRentalQuantitiesForDismounting(rqa.getProductListPerDistributionPoint().getID(), rqa.getAdjustmentDate());
			rqa.setSystemUserID(sum);
			
		} catch (Exception ex) {
			
			// When levelLog is 2, unexpected exceptions are not logged but still end in ABS999.
			// ABSWebServiceException is always rethrown.
			if ( levelLog != 2 && ! (ex instanceof ABSWebServiceException)) {
				
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
				
			} else {
				
				if ( ex instanceof ABSWebServiceException ) {
					
					throw (ABSWebServiceException)ex;
				}
			}
			throw new ABSWebServiceException("ABS999");
		}
		
		return rqa;
	}
	
	/**
	 * Returns the loaded reason code; an unknown code gives CPL015 and one that is not a linen
	 * reason gives CPL016. Errors follow the same rethrow rules as loadRQA.
	 */
	private ReasonCode validateReasonCode(String rCode) throws ABSWebServiceException {
		
		ReasonCode rc = null;
		
		try {
			
			long rcID = -1L;
			
			try {
				
				rcID = HelperService.getIDByCode("REASONCODE", "CODE", "REASONCODE_ID", rCode);
				
			} catch ( ExhaustedResultSetException erse ) {
				
				rcID = -1L;
			}
			
			if ( rcID <= 0L ) {
				
				throw new ABSWebServiceException("CPL015");
				
			} else {
				
				rc = new ReasonCode(rcID);
				pdReasonCode.loadInfo(rc);
				
				if ( ! rc.isLinenReason() ) {
					
					throw new ABSWebServiceException("CPL016");
				}
			}
			
		} catch (Exception ex) {
			
			if ( levelLog != 2 && ! (ex instanceof ABSWebServiceException)) {
				
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				throw new ABSWebServiceException("ABS999");
				
			} else {
				
				if ( ex instanceof ABSWebServiceException ) {
					
					throw (ABSWebServiceException)ex;
				}
			}
			throw new ABSWebServiceException("ABS999");
		}
		
		return rc;
	}
	
	/**
	 * With isRetrieve true, an existing status quo is ignored; on any other call it raises CPL017.
	 */
	private Date validateAdjustmentDate(DateTimeStamp dateType, boolean isRetrieve) 
			throws Exception {
		
		Date adjustmentDate = convertFromDateTimaStampToDate(dateType);
		
		// Check for a Status Quo after this date. We should't allow Creates
		StatusQuoHeader sqh = pdStatusQuoHeader.getLastSQForSQType(7, 
				   													-1L, adjustmentDate, 
				   													ABSDateUtils.getABSMaxDate(), null);
		
		if ( sqh != null && ! isRetrieve ) {
			
			throw new ABSWebServiceException("CPL017");
		}
		
		return adjustmentDate;
	}
	
	private void validateQty(RentalQuantityAdjustment rentalQtyAdj, long plpdpID) throws Exception {
		
		// Bounds are inclusive: -99999 and 99999 pass, 100000 fails with ABS005.
		if ( rentalQtyAdj.getQuantity() < -99999 || rentalQtyAdj.getQuantity() > 99999) {
			
			throw new ABSWebServiceException("ABS005", "", "Quantity");	
			
		} else {
			
			// Adjustments of this PLPDP, ordered by adjustment date
			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("productListPerDistributionPoint", SelectionCriteria.EQUAL, Long.valueOf(plpdpID), SelectionCriteria.AND);
			sc.addCondition("addOrderByQtyDesc", SelectionCriteria.EQUAL, "", SelectionCriteria.AND);
			
			ArrayList all = pdRentalQuantityAdjustment.getCollection(sc);
			
			Iterator it = all.iterator();
			
			// minimum ends as the lowest running total from the first later-dated entry on, in the
			// order the collection returns them. Example: dates d1<d2<d3 with +10, -4, -3 and a
			// new -5 dated between d1 and d2: partialSum is 10 after d1, at d2 minimum becomes 10
			// then 6, and at d3 it becomes 3.
			int partialSum = 0;
			int minimum = maxint;
			
			while ( it.hasNext() ) {
				
				RentalQuantityAdjustment rqa = (RentalQuantityAdjustment)it.next();
			
				// The existing rqa is identical with the new one, skip it
				if ( ABSDateUtils.compareSQLDates(rqa.getAdjustmentDate(), rentalQtyAdj.getAdjustmentDate()) == 0
						&& rqa.getReasonCode().getID() == rentalQtyAdj.getReasonCode().getID() ) {
					
					// A record with the same date and reason code has the new one's key, so its
					// old quantity is left out of the totals.
					continue;
				}
				
				// Only a strictly later date counts, so entries on the same date as the new one
				// are summed as coming before it.
				boolean reachedPointOfInsert = ABSDateUtils.compareSQLDates(rentalQtyAdj.getAdjustmentDate(), rqa.getAdjustmentDate()) < 0;
				
				// At the first later entry, minimum starts as the total of everything before it.
				if ( reachedPointOfInsert && minimum == maxint ) {
				
					minimum = partialSum;
				}
				
				partialSum += rqa.getQuantity();
				
				if ( reachedPointOfInsert && minimum > partialSum ) {
					
					minimum = partialSum;
				}
			}
			
			// If the maximum has been reached before the insertion date 
			// or if we never reached the insertion date
			if ( minimum != maxint && rentalQtyAdj.getQuantity() < -minimum ||
							minimum == maxint && rentalQtyAdj.getQuantity() < -partialSum) {
				
				// The new quantity must not pull any running total below zero; in the example -5 <
				// -3 raises CPL018 while -3 passes. With no later entry, the final total is the
				// limit.
				throw new ABSWebServiceException("CPL018");
			}
			 
		}
	}
	
	/**
	 * Remark keeps its loaded value when the request omits it; quantity is always taken from the
	 * request.
	 */
	private void setValuesFromRequest(RentalQtyAdjustmentType rqaType, RentalQuantityAdjustment rqa) {
		
		if ( rqaType.isSetRemark() ) {
			
			rqa.setRemark(rqaType.getRemark());
		}
		
		rqa.setQuantity(rqaType.getQuantity().intValue());		
	}
	
	/**
	 * Reached only when loadRQA found no record, either in create-or-update mode or because
	 * shouldNotExist rejected a found one.
	 */
	private void createRQA(RentalQtyAdjustmentType rqaType, RentalQuantityAdjustment rqa) throws Exception {
		
		setValuesFromRequest(rqaType, rqa);	
		pdRentalQuantityAdjustment.create(rqa);
	}
	
	/**
	 * Reached only for a found record: a positive ID in create-or-update mode, or shouldExist in
	 * update mode.
	 */
	private void storeRQA(RentalQtyAdjustmentType rqaType, RentalQuantityAdjustment rqa) throws Exception {
		
		setValuesFromRequest(rqaType, rqa);	
		pdRentalQuantityAdjustment.store(rqa);
		
	}
}
