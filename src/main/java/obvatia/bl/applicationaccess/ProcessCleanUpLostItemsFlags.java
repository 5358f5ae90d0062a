/*
 * A scheduled processor that removes unique item flags no longer needed for lost items, then
 * updates the lost-item history, logging each step.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.mua.IPDLostItemsHistory;
import obvatia.dal.garment.mua.PDMyUniformAssistant;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessCleanUpLostItemsFlags implements MethodObject, IScheduledProcessProcessor {

	private IPDLostItemsHistory pdLostItemsHistory;
	private PDMyUniformAssistant pdMyUniformAssistant;
	private IPDUniqueItemFlag pdUniqueItemFlag;
	
	private ABSResourceBundle res;
	
	
	@PostConstruct
	public void init(){
		// The bundle is chosen once, at construction, using the language code of the current
		// session.
		res = ABSResourceBundle.getBundle(
				"ProcessCleanUpLostItemsFlags_Res", 
				ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
	}
	
	
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
		// Settings are never checked, so validation always succeeds.
		return true;
	}


	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		//Remove no longer used flags
		Map<String, UniqueItemFlag> uniqueItemFlagsToRemove = pdMyUniformAssistant.getUniqueItemFlagsToRemoveForLostItems();
		// Each flag is removed and then logged with its map key and its ID, both turned into
		// strings for the message.
		for (Map.Entry<String,UniqueItemFlag> entry : uniqueItemFlagsToRemove.entrySet()) {
		    // Removal uses the flag object held as the map value, not its key.
		    pdUniqueItemFlag.remove(entry.getValue());
		    processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgRemoveUniqueItemFlagFor"), String.valueOf(entry.getKey()), String.valueOf(entry.getValue().getID())), 1);
		}
		//Mark lost items reported more than a week ago as not found
		int lostitemsUpdated = pdLostItemsHistory.updateLostItemsReportedMoreThanAWeekAgoAsNotFound();
		// The count returned by the lost-items history update is logged after every flag has been
		// removed.
		processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgNumberOfLostItemsUpdated"), lostitemsUpdated), 1);
	}
}
