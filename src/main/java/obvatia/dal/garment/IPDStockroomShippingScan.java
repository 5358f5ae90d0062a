/*
 * Persistence contract for StockroomShippingScan entities whose extra operations are keyed on
 * workstation, work order, work order line or unique item ids. Two bulk removals clear scans per
 * workstation or per work order. A count and a list of DTOStockroomShippingDetails read the scans
 * back, and an existence check tests one unique item at one workstation.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.garment.DTOStockroomShippingDetails;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.session.AppServer;
import obvatia.bl.scan.UniqueItemLink;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.PersistentObject;

import obvatia.bl.garment.StockroomShippingScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDStockroomShippingScan extends IPersistenceDelegate<StockroomShippingScan> {

	void removeStockroomShippingScansForWS(long workstationID) throws ServerArchipelException;

	void removeStockroomShippingScansForWorkOrder(long workOrderID) throws ServerArchipelException;

	/**
	 * Both the line and the workstation narrow the count, so the result is for that pair, not for
	 * the line across workstations.
	 */
	int getScannedShippingQtyForWOL(long workOrderLineID, long workstationID) throws ServerArchipelException;

	List<DTOStockroomShippingDetails> getAllShippingDetails(long workOrderID, long workstationID, long languageID) throws ServerArchipelException;

	boolean existsStockroomShippingScan(long workstationID, long uniqueItemID) throws ServerArchipelException;
}
