/*
 * Declares the persistence contract for SortingCabinetBox. It inherits the generic operations of
 * IPersistenceDelegate for that type and adds look-ups and one update keyed by workstation,
 * customer and unique-residential-item IDs, each reporting failure as ServerArchipelException.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.pwb.DTOSortingCabinetBox;
import obvatia.dto.customer.DTOCustomerInfo;
import obvatia.dto.DTOCodeDesc;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.pwb.SortingCabinetBoxContents;
import obvatia.bl.customer.Customer;
import obvatia.bl.applicationaccess.Workstation;

import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSortingCabinetBox extends IPersistenceDelegate<SortingCabinetBox> {

	void updateSortingCabinetBoxForUniqueResidentialItemID(long uriID) throws ServerArchipelException;

	SortingCabinetBox getSortingCabinetBox(long workstationID, long custID) throws ServerArchipelException;

	/**
	 * The box numbers come back boxed as Integer in an ArrayList, not as a primitive array.
	 */
	ArrayList<Integer> loadAllBoxNumbers(long workstationID) throws ServerArchipelException;

	/**
	 * Only the item ID is passed here; a workstation ID is not a parameter of this look-up.
	 */
	SortingCabinetBox getSortingBoxForUriAndWs(long uriID) throws ServerArchipelException;

	/**
	 * Besides the two IDs it takes a brandType String, and its answer is only yes or no.
	 */
	boolean areAllSCBInUse(long workstationID, long customerID, String brandType) throws ServerArchipelException;
}
