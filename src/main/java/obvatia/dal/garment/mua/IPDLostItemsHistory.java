/*
 * Declares the persistence of lost item history entries: the generic delegate operations of
 * IPersistenceDelegate, plus two updates that each return an int. One update covers reports made
 * more than a week ago; the other takes a garment flag and a wearer id.
 */
package obvatia.dal.garment.mua;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.time.LocalDate;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.Flag;

import obvatia.bl.garment.mua.LostItemsHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDLostItemsHistory extends IPersistenceDelegate<LostItemsHistory> {

	int updateLostItemsReportedMoreThanAWeekAgoAsNotFound() throws ServerArchipelException;

	int updateLostItemAsFound(UniqueItemFlag uif, long wearerID) throws ServerArchipelException;
}
