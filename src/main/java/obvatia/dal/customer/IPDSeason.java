/*
 * Declares the Season persistence contract as an IPDPOChild. It covers loading season weeks, week
 * availability per season type, and seasons for a customer's product, size and finishing method.
 * It also looks up the current season, or the season that holds a week number.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonWeek;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for season records.
 */
public interface IPDSeason extends IPDPOChild<Season> {

	ArrayList<SeasonWeek> loadAllSeasonWeeks(long seasonID) throws ServerArchipelException;
	ArrayList getAvailableWeeksForSeasonType(long seasontypeID, long seasonID) throws ServerArchipelException;
	List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
	/**
	 * Overload chain: this form adds filterDate, and the next adds checkSize.
	 */
	List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID,
                    long finishingMethodID, boolean filterDate) throws ServerArchipelException;
	List<Season> getSeasonsForProductSizeFM(long customerID, long productID, long sizeID,
                    long finishingMethodID, boolean filterDate, boolean checkSize) throws ServerArchipelException;
	/**
	 * Takes the same parameters as the longest getSeasonsForProductSizeFM form.
	 */
	List<Season> getSeasonsForPLPC(long customerID, long productID, long sizeID, long finishingMethodID,
                    boolean filterDate, boolean checkSize) throws ServerArchipelException;
	/**
	 * Unlike loadAllSeasonWeeks, the caller supplies an already prepared PreparedStatement; the
	 * result is a raw list.
	 */
	ArrayList loadAllSeasonWeeksAsInts(PreparedStatement stmtLoadAll, long seasonID) throws ServerArchipelException;
	boolean isWeekDefinedForSeasonType(long seasonTypeID, int weekNumber) throws ServerArchipelException;
	void loadSeasonMinInfo(PersistentObject obj) throws ServerArchipelException;
	long getCurrentSeasonFromSeasonType(long seasonTypeID) throws ServerArchipelException;
	Season getSeasonForSeasonTypeAndWeek(long seasonTypeID, int weekNumber) throws ServerArchipelException;
}
