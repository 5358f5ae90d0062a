/*
 * Completes one soil count line in a transaction and records the outcome as a web-service
 * response. processCompleteSoilCount checks update mode and finds the parent soil count from the
 * line id. It then builds a soil count holding only that line, loads it through pdSoilCount and
 * passes it to the settlement processing bean. On failure it rolls back and records ERROR, and a
 * finally logs the result codes in every case.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.SettlementAndSoilCountProcessing;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDSoilCount;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")

public class InterfaceBOSCompleteSoilCount  extends InterfaceBOSGenericWebSrv { 
  
	/**
	 * Used to load the soil count's data before processing; nothing shown here assigns it, so it
	 * must be set before processCompleteSoilCount runs.
	 */
	IPDSoilCount pdSoilCount;
	
	
	
	@AbsTransactional(doCommit=true)
	public String processCompleteSoilCount(long soilCountLineID, ABSServiceHeader header) throws ServerArchipelException {
		String codeError = "", codeAdittion = "", returnCode = "", response = "";

		// Read once, before the try, and passed on so the processing bean knows whether the
		// batch-job module is present.
		boolean useBatchJob = AppServer.getInstance().hasModule(ABSModules.BATCHJOB);

		try {
			
			returnCode = "OK";
			  
			// A request that is not in update mode is refused with ABS006 before anything is
			// loaded.
			if (!isUpdateMode(header, -1L)) {
				throw new ABSWebServiceException("ABS006"); 
			}
			
			// Looks up SOILCOUNT_ID from the SOILCOUNTLINE row whose SOILCOUNTLINE_ID is the given
			// line id.
			long soilCountID = HelperService.getIDByCode("SOILCOUNTLINE", "SOILCOUNTLINE_ID", "SOILCOUNT_ID", soilCountLineID);
			
			
			SoilCount soilCount = new SoilCount(soilCountID);
			ArrayList<SoilCountLine> soilCountLines = new ArrayList<SoilCountLine>();
			soilCountLines.add(new SoilCountLine(soilCountLineID));
			// Only the requested line is attached, so the soil count handed on carries just that
			// line.
			soilCount.setAllSoilLines(soilCountLines);
			
		
			pdSoilCount.loadInfo(soilCount);
			SettlementAndSoilCountProcessing settlementAndSoilCountProcessing = Main.getBean(SettlementAndSoilCountProcessing.class);
			settlementAndSoilCountProcessing.processCompleteSoilCount(soilCount, useBatchJob, -1L,null, false, null);
			response = "";
 		
		}  catch (ABSWebServiceException webEx) {
			codeError = webEx.getMessage();
			codeAdittion = webEx.getAditionalErrorMessage();
			returnCode = "ERROR";

			// Both error paths roll back explicitly because the exception is swallowed here. The
			// response stays empty either way, and the finally still logs ERROR.
			Transaction.rollback();
		 	return response;
			
		} catch (Exception ex) {
			codeError = "Error";
			codeAdittion = " Error in processing "+ex.getMessage();
			returnCode = "ERROR";
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error !error : "+ex.getMessage());
			Transaction.rollback();
			return response;
						
		} finally {
			try {

				// Runs after success and after both error paths. A logging failure is caught so it
				// cannot replace the returned response.
				setWebServiceLogAndMessageResponse(header, codeError, codeAdittion, returnCode, null);
				
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
		
		
		return response;
	}

	
	
	
	
	
	
}
