/*
 * Tests the current plant's Hungarian tax web service credentials by requesting a token, returns a
 * localized result message and records it in the database message log. After each attempt, whether
 * it succeeded, failed or threw, the request sequence number held by the settings object is saved
 * in its own transaction.
 */
package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.plant.IPDPlantTaxExportSettings;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.ws.taxhu.clientrestws.RestClientTaxHU;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class HungarianTaxExportTest implements MethodObject {
	
	private Session session = AppServer.getCurrentSession();
	private IPDPlantTaxExportSettings pdPlantTaxExportSettings;
		
	/**
	 * Writes level 1 when the token decodes and level 3 when it does not or the call throws; a
	 * failure adds the service's error code and message.
	 */
	@AbsTransactional(doCommit = true)
    public String testToken(PlantTaxExportSettings plantTaxExportSettings) throws ServerArchipelException {
		
		String message = "";
		ABSResourceBundle res = ABSResourceBundle.getBundle("HungarianTaxExport_Res",
        		ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
		Plant plant = session.getCurrentBusinessUnit().getPlant();
		// The settings object is changed in place, so the caller's instance carries the plant code
		// afterward.
		plantTaxExportSettings.setPlantCode(plant.getCode()); //attach plant code
		RestClientTaxHU wsClient = new RestClientTaxHU(plantTaxExportSettings,plant);
		try{
			HuTaxToken token = wsClient.getToken();
			if(token.getDecodedToken() != null){
				message = res.getString("msgCredentialsSuccessfullTested");
				ExceptionHandlerServer.writeMessageToDatabase(1,session.getSysUserProfile().getName(), message, null, null);
			}else{
				message = res.getString("msgCredentialsTestFailed")+" "+token.getErrorCode()+" "+token.getMessage();
				ExceptionHandlerServer.writeMessageToDatabase(3,session.getSysUserProfile().getName(), message, null, null);
			}
		}catch(Exception e){
			message = res.getString("msgUnableTOGetToken")+" "+e.getMessage();
			ExceptionHandlerServer.writeMessageToDatabase(3,session.getSysUserProfile().getName(), message, null, null);
			return message;
		}finally{
			// Runs in every case, including the early return from the catch.
			self(this).updatereqSeqNoINDB(plantTaxExportSettings);
		}
		return message;
	}
	
	/**
	 * REQUIRES_NEW keeps this update in a transaction separate from the one testToken runs in.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void updatereqSeqNoINDB(PlantTaxExportSettings plantTaxExportSettings) throws ServerArchipelException {
		pdPlantTaxExportSettings.updateReqSeqNo(plantTaxExportSettings.getRequestSequenceNR(),plantTaxExportSettings.getID());
	}
	
}
