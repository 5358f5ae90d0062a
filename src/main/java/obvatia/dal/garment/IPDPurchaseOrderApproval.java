/*
 * Persistence delegate contract for PurchaseOrderApproval. Its one extra query returns
 * DTOPurchaseOrderApproval objects, not the PurchaseOrderApproval type the delegate is
 * parameterised with.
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
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PDPOChild;
import obvatia.dal.DbUtils;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.DTOPurchaseOrderApproval;
import obvatia.bl.PersistentObject;

import obvatia.bl.garment.PurchaseOrderApproval;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPurchaseOrderApproval extends IPersistenceDelegate<PurchaseOrderApproval> {

	/**
	 * There is no purchase order ID parameter, so any restriction to one purchase order has to be
	 * carried inside the SelectionCriteria passed in.
	 */
	List<DTOPurchaseOrderApproval> getPurchaseOrderApprovalCollectionForPO(SelectionCriteria conditions) throws ServerArchipelException;
}
