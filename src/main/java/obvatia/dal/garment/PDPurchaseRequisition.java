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
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

@Repository
@Scope("prototype")
public class PDPurchaseRequisition extends PersistenceDelegate<PurchaseRequisition> implements IPDPurchaseRequisition {

	static final String TABLE_FIELDS = "PURCHASEREQUISITION_ID, AGGREGATEPRICE, QTYTOORDER, RECALCNEEDED, SUPPLIERPRICETERMS_ID, AGGSUPPLIERPRODUCTSIZE_ID, BILLTOCOMPANY, CODEUNIQUELYBYSUPPLIER, CUSTOMER_ID, DELIVERYPOINT_ID, EXPECTEDDELIVERYDATE, LEGALENTITY, PREWASH, PREWASHBYSUPPLIER, PRODUCT_ID, PURCHASECATEGORY, PURCHASEPRICE, REQUESTEDGRADE_ID, SHIPTO, SHIPTOSTOCKROOM, SIZEDEFINITION_ID, STOCKROOM_ID, SUPPLIER_ID, SUPPLIERORDERINGTERMS_ID, SUPPLIERDELIVERYDAYS, CUSTOMEROWNED, SYSTEMUSER_ID, TIMESTAMP";

	public PDPurchaseRequisition() {
		CREATE = "insert into PURCHASEREQUISITION (" + TABLE_FIELDS + ") values (" + getParams(28) + ")";
		LOAD = "select " + TABLE_FIELDS + " from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ?";
		STORE = "update PURCHASEREQUISITION set AGGREGATEPRICE = ?, QTYTOORDER = ?, RECALCNEEDED = ?, SUPPLIERPRICETERMS_ID = ?, AGGSUPPLIERPRODUCTSIZE_ID = ?, BILLTOCOMPANY = ?, CODEUNIQUELYBYSUPPLIER = ?, CUSTOMER_ID = ?, DELIVERYPOINT_ID = ?, EXPECTEDDELIVERYDATE = ?, LEGALENTITY = ?, PREWASH = ?, PREWASHBYSUPPLIER = ?, PRODUCT_ID = ?, PURCHASECATEGORY = ?, PURCHASEPRICE = ?, REQUESTEDGRADE_ID = ?, SHIPTO = ?, SHIPTOSTOCKROOM = ?, SIZEDEFINITION_ID = ?, STOCKROOM_ID = ?, SUPPLIER_ID = ?, SUPPLIERORDERINGTERMS_ID = ?, SUPPLIERDELIVERYDAYS = ?, CUSTOMEROWNED = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PURCHASEREQUISITION_ID = ?";
		REMOVE = "delete from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PURCHASEREQUISITION where PURCHASEREQUISITION_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PurchaseRequisition po, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PURCHASEREQUISITION");
		po.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, po, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PurchaseRequisition po, long sysUserID) throws Exception {
		int col = bind(stmt, 1, po, sysUserID);
		stmt.setLong(col, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	static void setId(PreparedStatement stmt, int col, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(col, id);
		} else {
			stmt.setNull(col, Types.NUMERIC);
		}
	}

	static int bind(PreparedStatement stmt, int col, PurchaseRequisition po, long sysUserID) throws SQLException {
		stmt.setDouble(col++, po.getAggregatePrice());
		stmt.setInt(col++, po.getQtyToOrder());
		stmt.setInt(col++, po.getRecalcNeeded());
		setId(stmt, col++, po.getSupplierPriceTerms() != null ? po.getSupplierPriceTerms().getID() : -1);
		setId(stmt, col++, po.getAggSupplierProductSize() != null ? po.getAggSupplierProductSize().getID() : -1);
		stmt.setString(col++, po.getBillToCompany());
		stmt.setInt(col++, po.getCodeUniquelyBySupplier());
		setId(stmt, col++, po.getCustomer() != null ? po.getCustomer().getID() : -1);
		setId(stmt, col++, po.getDeliveryPoint() != null ? po.getDeliveryPoint().getID() : -1);
		stmt.setDate(col++, po.getExpectedDeliveryDate());
		stmt.setString(col++, po.getLegalEntity());
		stmt.setString(col++, po.getPreWash());
		stmt.setString(col++, po.getPreWashBySupplier());
		setId(stmt, col++, po.getProduct() != null ? po.getProduct().getID() : -1);
		stmt.setInt(col++, po.getPurchaseCategory());
		stmt.setDouble(col++, po.getPurchasePrice());
		setId(stmt, col++, po.getRequestedGrade() != null ? po.getRequestedGrade().getID() : -1);
		stmt.setString(col++, po.getShipTo());
		stmt.setString(col++, po.getShipToStockroom());
		setId(stmt, col++, po.getSizeDefinition() != null ? po.getSizeDefinition().getID() : -1);
		setId(stmt, col++, po.getStockRoom() != null ? po.getStockRoom().getID() : -1);
		setId(stmt, col++, po.getSupplier() != null ? po.getSupplier().getID() : -1);
		setId(stmt, col++, po.getSupplierOrderingTerms() != null ? po.getSupplierOrderingTerms().getID() : -1);
		stmt.setInt(col++, po.getSupplierdeliverydays());
		stmt.setString(col++, po.isCustomerOwned() ? "Y" : "N");
		stmt.setLong(col++, sysUserID);
		stmt.setTimestamp(col++, new Timestamp(System.currentTimeMillis()));
		return col;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseRequisition po) throws Exception {
		stmt.setLong(1, po.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	static void read(ResultSet rs, PurchaseRequisition po) throws SQLException {
		int col = 1;
		po.setID(rs.getLong(col++));
		po.setAggregatePrice(rs.getDouble(col++));
		po.setQtyToOrder(rs.getInt(col++));
		po.setRecalcNeeded(rs.getInt(col++));
		long supplierPriceTermsID = rs.getLong(col++);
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
		po.setRequestedGrade(requestedGradeID > 0 ? new QualityGrade(requestedGradeID) : null);
		po.setShipTo(rs.getString(col++));
		po.setShipToStockroom(rs.getString(col++));
		long sizeDefinitionID = rs.getLong(col++);
		po.setSizeDefinition(sizeDefinitionID > 0 ? new SizeDefinition(sizeDefinitionID) : null);
		long stockRoomID = rs.getLong(col++);
		po.setStockRoom(stockRoomID > 0 ? new StockRoom(stockRoomID) : null);
		long supplierID = rs.getLong(col++);
		po.setSupplier(supplierID > 0 ? new Supplier(supplierID) : null);
		long supplierOrderingTermsID = rs.getLong(col++);
		po.setSupplierOrderingTerms(supplierOrderingTermsID > 0 ? new AggSupplierOrderingTerms(supplierOrderingTermsID) : null);
		po.setSupplierdeliverydays(rs.getInt(col++));
		po.setCustomerOwned("Y".equals(rs.getString(col++)));
		po.setSystemUserID(rs.getLong(col++));
		po.setTimestamp(rs.getTimestamp(col++));
	}

	@Override
	public ArrayList<PurchaseRequisition> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String where = getSQLWhere(sc);
		return list("select " + TABLE_FIELDS + " from PURCHASEREQUISITION" + (where != null ? " where " + where : "") + " order by PURCHASEREQUISITION_ID", sc);
	}

	/** Property names map to the columns of the same name in upper case (object properties to NAME_ID). */
	@Override
	public String getDBColumnByProperty(String property) {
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
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PurchaseRequisition> result = new ArrayList<>();
		try {
			stmt = con.prepareStatement(sql);
			if (sc != null && getSQLWhere(sc) != null) {
				doBindVariables(stmt, sc);
			}
			for (int i = 0; i < params.length; i++) {
				stmt.setObject(i + 1, params[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurchaseRequisition po = new PurchaseRequisition();
				read(rs, po);
				result.add(po);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
