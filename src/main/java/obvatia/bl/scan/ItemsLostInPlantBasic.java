/*
 * Base for scheduled processes that run one step per business unit of a plant. execute loads all
 * business units of the process's plant and calls the subclass's runForBU for each one. A
 * ServerArchipelException for one unit is logged and the loop carries on with the next.
 * validateSettings gates the process on the POOLITEMSLOSTINPLANTDAYS setting, and init must have
 * built the resource bundle before either method logs a message.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public abstract class ItemsLostInPlantBasic implements MethodObject,
		IScheduledProcessProcessor {
	
	private IPDBusinessUnit pdBusinessUnit;
	protected ABSResourceBundle res;

	@PostConstruct
	public void init() {
		// Uses the current session's language, read once after construction.
		this.res = ABSResourceBundle.getBundle("LostInPlant_Res", ABSStringUtils
				.getLocale(AppServer.getCurrentSession().getCurrentLanguage()
						.getCode()));
	}

	@Override
	public void execute(PlantProcess plantProcess,
			ScheduledProcessLogFile log) throws ServerArchipelException {

		List<BusinessUnit> buList = getCollectionForProcess(plantProcess
				.getPlant());

		for (BusinessUnit bu : buList){

			// Only ServerArchipelException is caught per unit; other exceptions leave the loop and
			// propagate from execute.
			try {
				runForBU(bu, log);
			} catch (ServerArchipelException e) {
				log.addMessageLine(res.getString("msgBU") + " " + bu.getCode() + "      " + e.getMessage(),
						3, false);
			}
		}
	}
	
	abstract protected void runForBU(BusinessUnit bu, ScheduledProcessLogFile log) throws ServerArchipelException;

	public List<BusinessUnit> getCollectionForProcess(Plant plant)
			throws ServerArchipelException {

		return this.pdBusinessUnit.getAllBusinessUnitsOfPlant(plant
				.getID());
	}

	@Override
	public boolean validateSettings(PlantProcess plantProcess,
			ScheduledProcessLogFile log) throws ServerArchipelException {

		if (!checkSS()) {
			log
					.addMessageLine(res.getString("msgSSnotSet"),
							3, false);
			return false;
		}
		return true;
	}

	private boolean checkSS() {

		int settingPoolItemsLostInPlantDays = 0;
		try {
			// An unreadable setting counts as 0, so validation fails instead of throwing.
			settingPoolItemsLostInPlantDays = AppServer
					.getIntSettingValue("POOLITEMSLOSTINPLANTDAYS");
		} catch (Exception e) {
			settingPoolItemsLostInPlantDays = 0;
		}
		// Zero or negative days count as not set; a value such as 14 passes.
		if (settingPoolItemsLostInPlantDays <= 0) {
			return false;
		}
		return true;
	}

}
