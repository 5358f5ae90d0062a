/*
 * Extends the generic delegate for Day with several lookups. These are a criteria query, a full
 * load, an ID lookup by byte day number, two day lists per plant and a description lookup.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.Day;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate contract for day records.
 */
public interface IPDDay extends IPersistenceDelegate<Day> {

	ArrayList<Day> getCollection(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList<Day> getAllDaysFullInfo() throws ServerArchipelException;
	/**
	 * The day number is a byte, so callers that pass an int need an explicit cast.
	 */
	long getID(byte dayNumber) throws ServerArchipelException;
	List<Day> getDeliveryDaysForOrderDeadLine(long plantID) throws ServerArchipelException;
	List<Day> getDaysForPlantOperatingHours(long plantID) throws ServerArchipelException;
	/**
	 * Keyed on the long day ID, the same type that getID returns.
	 */
	String getDayDescription(long dayID) throws ServerArchipelException;
}
