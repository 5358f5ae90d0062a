/*
 * Persistence of scans recorded in garment batches. It adds checks on a unique item's scans, a
 * batch's scan list and scan count, and removal of one item's scans in one batch.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Types;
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
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.product.Product;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.GarmentBatchSort;
import obvatia.bl.garment.GarmentBatch;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import obvatia.bl.garment.GarmentBatchScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGarmentBatchScan extends IPersistenceDelegate<GarmentBatchScan> {

	/**
	 * Returns an int, not a boolean; the batch and the item are given by ID, and scanType narrows
	 * the check.
	 */
	int isUniqueItemScannedIn(long batchID, long itemID, int scanType) throws ServerArchipelException;

	/**
	 * Takes the same batch and item IDs as the check above, but has no scanType filter.
	 */
	int isUniqueItemScannedInAnotherBatch(long batchID, long itemID) throws ServerArchipelException;

	ArrayList <GarmentBatchScan> getScansInGarmentBatch (long garmentBatchID) throws ServerArchipelException;

	/**
	 * Counts the scans of one batch for one scanType.
	 */
	int getNumberOfScans (long batchID, int scanType) throws ServerArchipelException;

	/**
	 * Both the item and the batch are given by ID only, so the caller does not need to load either
	 * object.
	 */
	void removeGBSForCancelledOutscan(long uniqueItemID, long garmentBatchID) throws ServerArchipelException;
}
