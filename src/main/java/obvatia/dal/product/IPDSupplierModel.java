/*
 * Persistence contract for SupplierModel, adding a criteria-driven list for purchase order lines
 * and two yes-or-no checks on terms linked to supplier products.
 */
package obvatia.dal.product;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.ArrayList;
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
import obvatia.bl.product.Supplier;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.PersistentObject;

import obvatia.bl.product.SupplierModel;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSupplierModel extends IPersistenceDelegate<SupplierModel> {

	/**
	 * Unlike the raw lists elsewhere, the result is typed as an ArrayList of SupplierModel.
	 */
	ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException;

	/**
	 * Ordering terms and price terms are checked by separate calls, each taking one supplier model
	 * id.
	 */
	boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException;

	boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException;
}
