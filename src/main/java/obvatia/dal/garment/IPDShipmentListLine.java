/*
 * Persistence delegate contract for ShipmentListLine. It adds loaders keyed by a parent shipment
 * list ID, with an overload narrowed by transport unit number, a related work order query per
 * customer, and a bulk update over a list of line IDs. It also adds ID-list filters by department
 * and distribution point, and a source of new transport unit numbers per shipment list. Most
 * returns are raw ArrayLists, while the ID queries return List<Long>.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dto.DTONumber;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.ShipmentList;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.delivery.Route;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Customer;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import obvatia.bl.garment.ShipmentListLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDShipmentListLine extends IPersistenceDelegate<ShipmentListLine> {

	ArrayList loadAllWithWOExtraInfo(long parentID) throws ServerArchipelException;

	/**
	 * Same as the overload above, plus an int transport unit number that matches the type returned
	 * by getNewTransportUnitNumber.
	 */
	ArrayList loadAllWithWOExtraInfo(long parentID, int transportUnitNumber) throws ServerArchipelException;

	ArrayList loadRelatedWorkOrders(long shipmentListID, long customerID) throws ServerArchipelException;

	/**
	 * Takes a raw ArrayList of shipment list line IDs and returns nothing, so the element type is
	 * not checked at compile time.
	 */
	void updateShipmentListLineDNGenerated(ArrayList sllIDs) throws ServerArchipelException;

	/**
	 * Takes a list of shipment list line IDs and returns another List<Long> for one department and
	 * one distribution point.
	 */
	List<Long> getShipmentListLineForDepartment(List<Long> shipmentListLineIDs, long departmentID, long distributionPointID) throws ServerArchipelException;

	/**
	 * Takes DTONumber wrappers rather than plain Long IDs, although it returns List<Long>.
	 */
	List<Long> getShipmentListLineListFromShipmentListWorkOrderLine(List<DTONumber> shipmentListIDs) throws ServerArchipelException;

	/**
	 * Returns an int per shipment list ID, the same type as the transportUnitNumber parameter of
	 * loadAllWithWOExtraInfo.
	 */
	int getNewTransportUnitNumber(long shipmentListID) throws ServerArchipelException;
}
