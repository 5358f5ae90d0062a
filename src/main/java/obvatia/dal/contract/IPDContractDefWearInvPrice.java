/*
 * Types IPersistenceDelegate to ContractDefWearInvPrice and adds a price lookup whose result comes
 * back through the IPOPrice interface.
 */
package obvatia.dal.contract;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.contract.ContractStdInventory;
import obvatia.bl.PersistentObject;

import obvatia.bl.contract.ContractDefWearInvPrice;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractDefWearInvPrice extends IPersistenceDelegate<ContractDefWearInvPrice> {

	/**
	 * Keyed by the contract standard inventory id, not by a price id; the result is typed only as
	 * IPOPrice.
	 */
	IPOPrice getActualPrice(long contractStdInventoryID) throws ServerArchipelException;
}
