/*
 * Persistence contract for ShipmentListLineORPack. Beyond the generic operations, it returns
 * DTOShipmentListLineORPack rows of unique items, either for a list of shipment-list line IDs or
 * for one shipment list and transport unit number.
 */
package obvatia.dal.ors;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSSystemUtils;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.garment.DTOShipmentListLineORPack;
import obvatia.dto.DTOCode;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.scan.UniqueORPack;
import obvatia.bl.garment.ShipmentListLineOR;

import obvatia.bl.ors.ShipmentListLineORPack;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDShipmentListLineORPack extends IPersistenceDelegate<ShipmentListLineORPack> {

	/**
	 * Accepts several shipment-list line IDs in one call and returns one flat list for all of
	 * them.
	 */
	List<DTOShipmentListLineORPack> getUniqueItemsForShipmentListLinesOR(List<Long> shipmentListLineORIDs) throws ServerArchipelException;

	/**
	 * Narrows the shipment list to the given transport unit number.
	 */
	List<DTOShipmentListLineORPack> getUniqueItemsForShipmentListOR(long shipmentListORID, int transportUnitNumber) throws ServerArchipelException;
}
