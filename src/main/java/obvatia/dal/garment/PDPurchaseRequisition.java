/*
 * Maps purchase requisitions to and from the PURCHASEREQUISITION table, using the generic
 * persistence delegate whose SQL fields the constructor sets. A row has 28 columns: the ID, 25
 * data columns and the two audit columns. Many data columns reference products, suppliers, terms,
 * customers or stock rooms. bindFields writes the data and audit columns in STORE order. The
 * static read rebuilds a requisition from column 1 on, turning each reference ID into an ID-only
 * stub, and list feeds read to the generic row query. getDBColumnByProperty lets selection
 * criteria name each data column by its property.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.PurchaseRequisition;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDPurchaseRequisition extends PersistenceDelegate<PurchaseRequisition> implements IPDPurchaseRequisition {

	/**
	 * read expects these 28 columns from column 1 in this order, and CREATE inserts them. Adding
	 * one means changing the placeholder count, STORE, bindFields, read and the property map
	 * together.
	 */
	static final String TABLE_FIELDS = "PURCHASEREQUISITION_ID, AGGREGATEPRICE, QTYTOORDER, RECALCNEEDED, SUPPLIERPRICETERMS_ID, AGGSUPPLIERPRODUCTSIZE_ID, BILLTOCOMPANY, CODEUNIQUELYBYSUPPLIER, CUSTOMER_ID, DELIVERYPOINT_ID, EXPECTEDDELIVERYDATE, LEGALENTITY, PREWASH, PREWASHBYSUPPLIER, PRODUCT_ID, PURCHASECATEGORY, PURCHASEPRICE, REQUESTEDGRADE_ID, SHIPTO, SHIPTOSTOCKROOM, SIZEDEFINITION_ID, STOCKROOM_ID, SUPPLIER_ID, SUPPLIERORDERINGTERMS_ID, SUPPLIERDELIVERYDAYS, CUSTOMEROWNED, SYSTEMUSER_ID, TIMESTAMP";

	public PDPurchaseRequisition() {
		ID_TABLE = "PURCHASEREQUISITION";
		// There are 28 placeholders, one per column of TABLE_FIELDS.
		CREATE = "insert into PURCHASEREQUISITION (" + TABLE_FIELDS + ") values (" + getParams(28) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ?";
		// The set list follows TABLE_FIELDS without the ID, the exact order bindFields uses for
		// its 27 values, with the ID last for the where clause.
		STORE = "update PURCHASEREQUISITION set AGGREGATEPRICE = ?, QTYTOORDER = ?, RECALCNEEDED = ?, SUPPLIERPRICETERMS_ID = ?, AGGSUPPLIERPRODUCTSIZE_ID = ?, BILLTOCOMPANY = ?, CODEUNIQUELYBYSUPPLIER = ?, CUSTOMER_ID = ?, DELIVERYPOINT_ID = ?, EXPECTEDDELIVERYDATE = ?, LEGALENTITY = ?, PREWASH = ?, PREWASHBYSUPPLIER = ?, PRODUCT_ID = ?, PURCHASECATEGORY = ?, PURCHASEPRICE = ?, REQUESTEDGRADE_ID = ?, SHIPTO = ?, SHIPTOSTOCKROOM = ?, SIZEDEFINITION_ID = ?, STOCKROOM_ID = ?, SUPPLIER_ID = ?, SUPPLIERORDERINGTERMS_ID = ?, SUPPLIERDELIVERYDAYS = ?, CUSTOMEROWNED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEREQUISITION_ID = ?";
		REMOVE = "delete from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ?";
		// Locks the row until the transaction ends while returning the last user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ? for update";
	}


	@Override
	protected int bindFields(PreparedStatement stmt, PurchaseRequisition po, long sysUserID, int col) throws SQLException {
		// Values are bound in TABLE_FIELDS order from AGGREGATEPRICE on, and the ID is not bound
		// here.
		stmt.setDouble(col++, po.getAggregatePrice());
		stmt.setInt(col++, po.getQtyToOrder());
		stmt.setInt(col++, po.getRecalcNeeded());
		// References go through setRef, while plain values use typed setters.
		setRef(stmt, col++, po.getSupplierPriceTerms());
		setRef(stmt, col++, po.getAggSupplierProductSize());
		stmt.setString(col++, po.getBillToCompany());
		stmt.setInt(col++, po.getCodeUniquelyBySupplier());
		setRef(stmt, col++, po.getCustomer());
		setRef(stmt, col++, po.getDeliveryPoint());
		// The expected delivery date is bound with setDate and read back with getDate.
		stmt.setDate(col++, po.getExpectedDeliveryDate());
		stmt.setString(col++, po.getLegalEntity());
		stmt.setString(col++, po.getPreWash());
		stmt.setString(col++, po.getPreWashBySupplier());
		setRef(stmt, col++, po.getProduct());
		stmt.setInt(col++, po.getPurchaseCategory());
		stmt.setDouble(col++, po.getPurchasePrice());
		setRef(stmt, col++, po.getRequestedGrade());
		stmt.setString(col++, po.getShipTo());
		stmt.setString(col++, po.getShipToStockroom());
		setRef(stmt, col++, po.getSizeDefinition());
		setRef(stmt, col++, po.getStockRoom());
		setRef(stmt, col++, po.getSupplier());
		setRef(stmt, col++, po.getSupplierOrderingTerms());
		stmt.setInt(col++, po.getSupplierdeliverydays());
		// Stored as "Y" or "N", and read accepts only "Y" as true.
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		// Audit columns take the sysUserID passed in and the current time, not the values on the
		// requisition.
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		// Returns the index after the 27 bound values, for example 28 when col starts at 1.
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseRequisition po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row raises SQLException with NO_DATA_FOUND. Only the result set is
				// closed, since the statement is the caller's.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Reads from column 1 in TABLE_FIELDS order, so any query feeding it must select those columns
	 * first.
	 */
	static void read(ResultSet rs, PurchaseRequisition po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setAggregatePrice(rs.getDouble(col++));
		po.setQtyToOrder(rs.getInt(col++));
		po.setRecalcNeeded(rs.getInt(col++));
		long supplierPriceTermsID = rs.getLong(col++);
		// A reference ID above 0 becomes a stub carrying only that ID. A value of 0, which getLong
		// also returns for NULL, leaves the reference null, and the same pattern repeats for every
		// reference below.
		po.setSupplierPriceTerms(supplierPriceTermsID > 0 ? new AggSupplierPriceTerms(supplierPriceTermsID) : null);
		long aggSupplierProductSizeID = rs.getLong(col++);
		po.setAggSupplierProductSize(aggSupplierProductSizeID > 0 ? new AggSupplierProductSize(aggSupplierProductSizeID) : null);
		po.setBillToCompany(rs.getString(col++));
		po.setCodeUniquelyBySupplier(rs.getInt(col++));
		long customerID = rs.getLong(col++);
		po.setCustomer(customerID > 0 ? new Customer(customerID) : null);
		long deliveryPointID = rs.getLong(col++);
		po.setDeliveryPoint(deliveryPointID > 0 ? new DeliveryPoint(deliveryPointID) : null);
		po.setExpectedDeliveryDate(rs.getDate(col++));
		po.setLegalEntity(rs.getString(col++));
		po.setPreWash(rs.getString(col++));
		po.setPreWashBySupplier(rs.getString(col++));
		long productID = rs.getLong(col++);
		po.setProduct(productID > 0 ? new Product(productID) : null);
		po.setPurchaseCategory(rs.getInt(col++));
		po.setPurchasePrice(rs.getDouble(col++));
		long requestedGradeID = rs.getLong(col++);
		// The REQUESTEDGRADE_ID column loads as a QualityGrade under the requestedGrade property.
		po.setRequestedGrade(requestedGradeID > 0 ? new QualityGrade(requestedGradeID) : null);
		po.setShipTo(rs.getString(col++));
		po.setShipToStockroom(rs.getString(col++));
		long sizeDefinitionID = rs.getLong(col++);
		po.setSizeDefinition(sizeDefinitionID > 0 ? new SizeDefinition(sizeDefinitionID) : null);
		long stockRoomID = rs.getLong(col++);
		po.setStockRoom(stockRoomID > 0 ? new StockRoom(stockRoomID) : null);
		long supplierID = rs.getLong(col++);
		po.setSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
		// SUPPLIERORDERINGTERMS_ID loads as AggSupplierOrderingTerms, just as
		// SUPPLIERPRICETERMS_ID loads as AggSupplierPriceTerms above.
		long supplierOrderingTermsID = rs.getLong(col++);
		po.setSupplierOrderingTerms(supplierOrderingTermsID > 0 ? new AggSupplierOrderingTerms(supplierOrderingTermsID) : null);
		po.setSupplierdeliverydays(rs.getInt(col++));
		// Only "Y" is true, and NULL or any other value gives false.
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<PurchaseRequisition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		// Without conditions the where clause is left out and all requisitions come back, ordered
		// by ID.
		return list("select " + TABLE_FIELDS + " from PURCHASEREQUISITION" + (where != null ? " where " + where : "") + " order by PURCHASEREQUISITION_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
		// Covers all 25 data columns. ID, SYSTEMUSER_ID and TIMESTAMP have no property, so naming
		// them, or any unknown property, throws IllegalArgumentException.
		switch (property) {
		case "aggregatePrice":
			return "AGGREGATEPRICE";
		case "qtyToOrder":
			return "QTYTOORDER";
		case "recalcNeeded":
			return "RECALCNEEDED";
		case "supplierPriceTerms":
			return "SUPPLIERPRICETERMS_ID";
		case "aggSupplierProductSize":
			return "AGGSUPPLIERPRODUCTSIZE_ID";
		case "billToCompany":
			return "BILLTOCOMPANY";
		case "codeUniquelyBySupplier":
			return "CODEUNIQUELYBYSUPPLIER";
		case "customer":
			return "CUSTOMER_ID";
		case "deliveryPoint":
			return "DELIVERYPOINT_ID";
		case "expectedDeliveryDate":
			return "EXPECTEDDELIVERYDATE";
		case "legalEntity":
			return "LEGALENTITY";
		case "preWash":
			return "PREWASH";
		case "preWashBySupplier":
			return "PREWASHBYSUPPLIER";
		case "product":
			return "PRODUCT_ID";
		case "purchaseCategory":
			return "PURCHASECATEGORY";
		case "purchasePrice":
			return "PURCHASEPRICE";
		case "requestedGrade":
			return "REQUESTEDGRADE_ID";
		case "shipTo":
			return "SHIPTO";
		case "shipToStockroom":
			return "SHIPTOSTOCKROOM";
		case "sizeDefinition":
			return "SIZEDEFINITION_ID";
		case "stockRoom":
			return "STOCKROOM_ID";
		case "supplier":
			return "SUPPLIER_ID";
		case "supplierOrderingTerms":
			return "SUPPLIERORDERINGTERMS_ID";
		case "supplierdeliverydays":
			return "SUPPLIERDELIVERYDAYS";
		case "customerOwned":
			return "CUSTOMEROWNED";
		default:
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	ArrayList<PurchaseRequisition> list(String sql, SelectionCriteria sc, Object... params) throws ServerArchipelException {
		// Criteria and extra parameters pass straight through to rows, and read builds each
		// requisition from its row.
		return rows(sql, sc, rs -> {
			PurchaseRequisition po = new PurchaseRequisition();
			read(rs, po);
			return po;
		}, params);
	}
}
