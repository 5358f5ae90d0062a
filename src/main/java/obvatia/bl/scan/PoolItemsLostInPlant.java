package obvatia.bl.scan;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The lost-in-plant processing of the pool items (plant process POOLITEMSLOSTINPLANT), per business unit of
 * the plant: the pool items that came into the plant and were not scanned since for POOLITEMSLOSTINPLANTDAYS
 * days get the flag of the automatic flag "Lost in plant", once.
 */
@Service
@Scope("prototype")
public class PoolItemsLostInPlant extends ItemsLostInPlantBasic {

	/** The automatic flag type of the event "Lost in plant". */
	private static final int AUTOMATIC_FLAG_LOST_IN_PLANT = 33;

	private IPDUniqueItem pdUniqueItem;
	private IPDUniqueItemFlag pdUniqueItemFlag;

	@Override
	protected void runForBU(BusinessUnit bu, ScheduledProcessLogFile log) throws ServerArchipelException {
		// The flag is looked up per plant of the unit, so every plant needs its own automatic flag
		// of this type. Without one, the unit is only logged and nothing is flagged.
		Flag flag = AppServer.getInstance().getAutoFlag(AUTOMATIC_FLAG_LOST_IN_PLANT, bu.getPlant().getID());
		if (flag == null) {
			log.addMessageLine(res.getString("msgBU") + " " + bu.getCode() + "      " + res.getString("msgNoLostInPlantFlag"), 3, false);
			return;
		}
		int days = AppServer.getIntSettingValue("POOLITEMSLOSTINPLANTDAYS");
		List<Long> lostItems = pdUniqueItem.getPoolItemsLostInPlant(bu.getID(), days, flag.getID());
		// One date for the whole run, so every item flagged in this call gets the same start date
		// even if the run passes midnight.
		Date today = new Date(System.currentTimeMillis());
		try {
			// An SQLException on one item ends the loop. The items after it are not flagged and
			// the count message is not written.
			for (Long uniqueItemID : lostItems) {
				pdUniqueItemFlag.createUniqueItemFlag(uniqueItemID, new UniqueItemFlag(flag, today, ""));
			}
		} catch (SQLException e) {
			throw new ServerArchipelException(e.getMessage(), e);
		}
		// Counts the IDs found, not the flags written. It is reached only when every create
		// succeeded, so the two are equal here.
		log.addMessageLine(res.getString("msgBU") + " " + bu.getCode() + "      "
				+ MessageFormat.format(res.getString("msgItemsLostInPlant"), lostItems.size()), 1, false);
	}
}
