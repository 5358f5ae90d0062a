/*
 * Maps rows of PRODUCTFINISHINGMETHOD, joined with FINISHINGMETHOD for the method's code and
 * active flag, to ProductFinishingMethod objects, and writes them back through the insert, update
 * and delete statements handed to the PDPOChild constructor. Each row is keyed by the pair of
 * product id (the parent, taken from the object's product by getParentID) and finishing method id
 * (the object's own id). The create and store methods bind parameters in the exact order of those
 * statements. Every read goes through the static read mapper, either to fill an existing object in
 * load or to build new ones in the loadAll variants.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;


import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.exceptions.ExceptionHandlerServer;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.dal.PDPOChild;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate of ProductFinishingMethod (table PRODUCTFINISHINGMETHOD: the finishing methods
 * a product is offered with, one row per product and finishing method). The object's id is the
 * finishing method's; the product is the parent.
 */
@Repository
@Scope("prototype")
public class PDProductFinishingMethod extends PDPOChild<ProductFinishingMethod> implements IPDProductFinishingMethod {

	/**
	 * The column order here fixes the indexes 1 to 6 used by read. Code and active come from the
	 * joined FINISHINGMETHOD row, not from the product link. The trailing space lets callers
	 * append a where clause directly.
	 */
	private static final String SELECT = "select PFM.FINISHINGMETHOD_ID, PFM.PRODUCT_ID, FM.CODE, FM.ACTIVE, PFM.SYSTEMUSER_ID, PFM.TIMESTAMP "
			+ "from PRODUCTFINISHINGMETHOD PFM join FINISHINGMETHOD FM on FM.FINISHINGMETHOD_ID = PFM.FINISHINGMETHOD_ID ";

	public PDProductFinishingMethod() {
		// The placeholder order of each statement is what create binds (product, method, user,
		// time) and what store binds (user, time, product, method). Changing one side without the
		// other silently swaps values.
		super("insert into PRODUCTFINISHINGMETHOD (PRODUCT_ID, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)",
				"update PRODUCTFINISHINGMETHOD set SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?",
				"delete from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?");
		// Keyed on the product only, so it deletes every finishing method link of that product at
		// once.
		REMOVE_ALL = "delete from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ?";
		// Binds product id first and finishing method id second, the order load passes its
		// arguments in.
		LOAD = SELECT + "where PFM.PRODUCT_ID = ? and PFM.FINISHINGMETHOD_ID = ?";
	}

	/**
	 * Builds a fresh object whose id is the finishing method id; the product is only an id stub,
	 * not a loaded Product. ACTIVE counts as true only for exactly "Y", so "N", lower case "y" or
	 * NULL all give false.
	 */
	private static ProductFinishingMethod read(ResultSet rs) throws SQLException {
		ProductFinishingMethod pfm = new ProductFinishingMethod(rs.getLong(1));
		pfm.setProduct(new Product(rs.getLong(2)));
		pfm.setCode(rs.getString(3));
		pfm.setActive("Y".equals(rs.getString(4)));
		pfm.setSystemUserID(rs.getLong(5));
		pfm.setTimestamp(rs.getTimestamp(6));
		return pfm;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ProductFinishingMethod po, long sysUserID) throws Exception {
		// Nothing is generated: the row's key is the parent id plus the object's id, so the
		// object's own id is returned unchanged. The timestamp is the application server's clock
		// at the moment of the write.
		stmt.setLong(1, parentID);
		stmt.setLong(2, po.getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return po.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ProductFinishingMethod po, long sysUserID) throws Exception {
		// Only the audit columns change; the key columns are the where clause. If no row matches,
		// for example after the link was removed, zero rows are updated and an SQLException
		// carrying NO_DATA_FOUND as its vendor code is thrown.
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, po.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// With no product set the parent id is 0, so queries and deletes then look for product id
		// 0.
		Product product = ((ProductFinishingMethod) po).getProduct();
		return product == null ? 0 : product.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// For example, code "LAM" on product 12 gives "Finishing method LAM of product 12".
		return "Finishing method " + ((ProductFinishingMethod) po).getCode() + " of product " + getParentID(po);
	}

	@Override
	public void load(ProductFinishingMethod po) throws ServerArchipelException {
		// Fills the given object in place instead of replacing it, so its id and product stay as
		// the caller set them. An empty result raises NoDataFoundException; otherwise only the
		// first row is read.
		ArrayList<ProductFinishingMethod> al = rows(LOAD, PDProductFinishingMethod::read, getParentID(po), po.getID());
		if (al.isEmpty()) {
			throw new obvatia.exceptions.NoDataFoundException("" + ExceptionHandlerServer.NO_DATA_FOUND, getErrorMessage(po) + ": no data found");
		}
		ProductFinishingMethod read = al.get(0);
		po.setCode(read.getCode());
		po.setActive(read.isActive());
		po.setSystemUserID(read.getSystemUserID());
		po.setTimestamp(read.getTimestamp());
	}

	/** The finishing methods of the product, ordered by code. */
	@Override
	public ArrayList<ProductFinishingMethod> loadAll(long productID) throws ServerArchipelException {
		// The where clause is appended straight after SELECT's trailing space.
		return rows(SELECT + "where PFM.PRODUCT_ID = ? order by FM.CODE", PDProductFinishingMethod::read, productID);
	}

	/** As loadAll(productID): the tags and user-defined fields are not kept per product finishing method here. */
	@Override
	public ArrayList<ProductFinishingMethod> loadAll(long productID, boolean getTags) throws ServerArchipelException {
		return loadAll(productID);
	}

	@Override
	public ArrayList<ProductFinishingMethod> loadAll(long productID, boolean getTags, boolean loadUserDefinedFields) throws ServerArchipelException {
		return loadAll(productID);
	}

	@Override
	public List<ProductFinishingMethod> getAllProductFinishingMethods(long productID) throws ServerArchipelException {
		return loadAll(productID);
	}

	@Override
	public void removeProductFinishingMethod(long productID, long finishingMethodID) throws ServerArchipelException {
		// The same delete as the constructor's remove statement, bound with product id first and
		// finishing method id second.
		execute("delete from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?", productID, finishingMethodID);
	}

	/** True when the product is offered with the finishing method (arguments as the web services pass them: product, method). */
	@Override
	public boolean existsFinMethodSize(long productID, long finishingMethodID) throws ServerArchipelException {
		// True as soon as the select returns any row; the selected value itself is never looked
		// at.
		return !column("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?", productID, finishingMethodID).isEmpty();
	}

	@Override
	public void updateRelatedSpecialCharges(String key, String value, long keyType, long objectID, java.util.List userDefinedFields) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.updateRelatedSpecialCharges not written yet");
	}

	@Override
	public ArrayList<ProductFinishingMethod> loadAll(long referID, boolean getTags, boolean loadUserDefinedFields, long referTypeID, long referenceID) throws ServerArchipelException {
		// As loadAll(productID): the tags, user-defined fields and references are not kept per
		// product finishing method here.
		return loadAll(referID);
	}

	@Override
	public ArrayList loadRelatedSpecialCharges(long productID, long custID, int forForm) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.loadRelatedSpecialCharges not written yet");
	}

	@Override
	public void insertProductFinishingMethodCharge(long productID, long finishingMethodID, long specialChargeID) throws Exception {
		throw new UnsupportedOperationException("PDProductFinishingMethod.insertProductFinishingMethodCharge not written yet");
	}

	@Override
	public FinishingMethod getFirstFinMethod(long productSizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.getFirstFinMethod not written yet");
	}

	@Override
	public int getExpirationDays(long productID, long productSizeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.getExpirationDays not written yet");
	}

	@Override
	public boolean isFinMethodDefinedForProductConversion(long productID, long fmID, long custID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.isFinMethodDefinedForProductConversion not written yet");
	}

	@Override
	public ArrayList loadRelatedSpecialCharges(long productID, long productSizeID, int activityProcessingBranchID, boolean showInactives) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.loadRelatedSpecialCharges not written yet");
	}

	@Override
	public int getQtyDeliveredForSpecialChargeFromDeliveryNote(long deliveryNoteDetailID, long specialChargeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.getQtyDeliveredForSpecialChargeFromDeliveryNote not written yet");
	}

	@Override
	public ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long configurationID, long plantID, long branchID, long personID, long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.getFinishingMethodsForWeb not written yet");
	}

	@Override
	public List<ProductFinishingMethod> getAvailableProductFMPerCustomer(long customerID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDProductFinishingMethod.getAvailableProductFMPerCustomer not written yet");
	}
}
