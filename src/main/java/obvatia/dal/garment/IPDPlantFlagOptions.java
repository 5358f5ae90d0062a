/*
 * Persistence delegate contract for PlantFlagOptions whose extra operations mostly work on a flag
 * ID and plant ID pair. The read methods return ArrayLists, one typed to PlantFlagOptions and one
 * raw, while removal and table filling return nothing.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.Iterator;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.plant.Plant;
import obvatia.bl.garment.Flag;
import obvatia.bl.customer.Language;
import obvatia.bl.applicationaccess.Dialogs;
import obvatia.bl.ServerMgr;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import java.util.ArrayList;
import obvatia.bl.garment.PlantFlagOptions;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantFlagOptions extends IPersistenceDelegate<PlantFlagOptions> {

	ArrayList<PlantFlagOptions> getPlantFlagOptionsForFlag(long flagID) throws ServerArchipelException;

	/**
	 * Takes the same flag and plant ID pair as fillTable but no flag type.
	 */
	void removeAllPlantFlagOptions(long idFlag, long idPlant) throws ServerArchipelException;

	/**
	 * Takes the flag and plant ID pair plus the short flag type that
	 * getAllFlagsForPlantFlagOptions also receives.
	 */
	void fillTable(long idFlag, long idPlant, short flagType) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, so callers must cast its elements, whose type only the
	 * implementation fixes.
	 */
	ArrayList getAllFlagsForPlantFlagOptions(long plantID, short flagType) throws ServerArchipelException;
}
