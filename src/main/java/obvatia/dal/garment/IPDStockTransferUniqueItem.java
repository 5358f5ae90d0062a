/*
 * Persistence contract for StockTransferUniqueItem entities with three extra operations: an update
 * addressed by header, line and unique item ids together, a lookup that maps an ID code string to
 * a String result, and a rewrite of the primary id of one unique item.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.dal.PersistenceDelegate;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.applicationaccess.SysUserProfile;

import obvatia.bl.garment.StockTransferUniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockTransferUniqueItem extends IPersistenceDelegate<StockTransferUniqueItem> {

	void updateStockTransferUniqueItemAccepted(long stockTransferHeaderID, long stockTransferLineID, long uniqueItemID) throws ServerArchipelException;

	String getWOFromStockTransferUniqueItem(String IDCode) throws obvatia.exceptions.ServerArchipelException;

	/**
	 * The caller passes the current primary id as well as the new one, not only the unique item
	 * id.
	 */
	void updatePrimaryIDForStockTransferUniqueItem(long uniqueitemId, String oldPrimaryID, String newPrimaryID) throws obvatia.exceptions.ServerArchipelException;
}
