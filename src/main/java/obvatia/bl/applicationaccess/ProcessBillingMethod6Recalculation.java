/*
 * Runs a scheduled recalculation through a processor whose settings check always passes, handing
 * the plant process and its log straight to the product-group data object that does the work.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.billing.bm6.IPDProductGroupBM6;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessBillingMethod6Recalculation implements MethodObject, IScheduledProcessProcessor {

	private IPDProductGroupBM6 pdProductGroupBM6;

	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {

		// No settings are checked, so a run is never rejected at this step.
		return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
		pdProductGroupBM6.processScheduledRecalculation(plantProcess, processingLog);
	}
}
