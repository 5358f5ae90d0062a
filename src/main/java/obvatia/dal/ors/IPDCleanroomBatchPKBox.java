/*
 * Persistence contract for CleanroomBatchPKBox. Beyond the generic delegate operations, it
 * declares how to obtain the next box-label number of a clean-room batch and the product
 * quantities that belong on one box label.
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
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.ors.CleanroomBatchPKBoxQty;
import obvatia.bl.ors.CleanroomBatchCustomer;
import obvatia.bl.ors.CleanroomBatch;

import obvatia.bl.ors.CleanroomBatchPKBox;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCleanroomBatchPKBox extends IPersistenceDelegate<CleanroomBatchPKBox> {

	/**
	 * Takes the clean-room batch ID only; numbering is per batch as far as the signature shows.
	 */
	int getNextBoxLabelNumber(long cleanroomBatchID)throws ServerArchipelException;

	/**
	 * Selects by batch, distribution point and box number; the boolean flag is passed through to
	 * the implementing query.
	 */
	List<CleanroomBatchPKBoxQty> getProductsForBoxLabel(long cleanroomBatchID, long distributionPointID, int boxNumber, boolean showAdditionalBatches) throws ServerArchipelException;
}
