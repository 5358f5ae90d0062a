package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence delegate of PackContents (table PACKCONTENTS): the contents of a pack product
 * (PRODUCT_ID), each an amount of a product (CONTENTSPRODUCT_ID) in a size and finishing method, in
 * pack sequence. The labels of a pack (a unique item of the pack product) list them.
 */
@Repository
@Scope("prototype")
public class PDPackContents extends PersistenceDelegate<PackContents> implements IPDPackContents {

	/**
	 * Queries select by the pack's PRODUCT_ID, which is not read back. The product of a
	 * PackContents is its CONTENTSPRODUCT_ID.
	 */
	private static final String COLUMNS = "PACKCONTENTS_ID, CONTENTSPRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, AMOUNT, PACKSEQUENCE,"
			+ " UNIQUELYCODED, REMARK, LOCATION, SYSTEMUSER_ID, TIMESTAMP";

	private IPDProduct pdProduct;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDFinishingMethod pdFinishingMethod;

	public PDPackContents() {
		TABLE_FIELDS = COLUMNS;
		ID_TABLE = "PACKCONTENTS";
		// Eleven placeholders, one per column of COLUMNS.
		CREATE = "insert into PACKCONTENTS (" + COLUMNS + ") values (" + getParams(11) + ")";
		STORE = "update PACKCONTENTS set CONTENTSPRODUCT_ID = ?, SIZEDEFINITION_ID = ?, FINISHINGMETHOD_ID = ?, AMOUNT = ?, PACKSEQUENCE = ?,"
				+ " UNIQUELYCODED = ?, REMARK = ?, LOCATION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKCONTENTS_ID = ?";
		REMOVE = "delete from PACKCONTENTS where PACKCONTENTS_ID = ?";
		LOAD = "select " + COLUMNS + " from PACKCONTENTS where PACKCONTENTS_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKCONTENTS where PACKCONTENTS_ID = ? for update";
	}

	@Override
	protected int bindFields(PreparedStatement stmt, PackContents po, long sysUserID, int i) throws SQLException {
		// getProduct is the contents product (CONTENTSPRODUCT_ID), not the pack product.
		setRef(stmt, i++, po.getProduct());
		setRef(stmt, i++, po.getSizeDefinition());
		setRef(stmt, i++, po.getFinishingMethod());
		stmt.setInt(i++, po.getAmount());
		stmt.setInt(i++, po.getPackSequence());
		stmt.setString(i++, po.isUniquelyCoded() ? "Y" : "N");
		stmt.setString(i++, po.getRemark());
		stmt.setString(i++, po.getLocation());
		stmt.setLong(i++, sysUserID);
		stmt.setTimestamp(i++, new Timestamp(System.currentTimeMillis()));
		return i;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PackContents po, int i) throws SQLException {
		po.setID(rs.getLong(i++));
		// getLong gives 0 for NULL, so a NULL or 0 reference becomes null. Only ids above 0 become
		// objects, and they are not loaded here.
		long id = rs.getLong(i++);
		po.setProduct(id > 0 ? new Product(id) : null);
		id = rs.getLong(i++);
		po.setSizeDefinition(id > 0 ? new SizeDefinition(id) : null);
		id = rs.getLong(i++);
		po.setFinishingMethod(id > 0 ? new FinishingMethod(id) : null);
		po.setAmount(rs.getInt(i++));
		po.setPackSequence(rs.getInt(i++));
		po.setUniquelyCoded("Y".equals(rs.getString(i++)));
		po.setRemark(rs.getString(i++));
		po.setLocation(rs.getString(i++));
		po.setSystemUserID(rs.getLong(i++));
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	/** The pack product of the criteria (productID); the pack (uniqueItemID) holds the contents of its product. */
	private static Object packProductID(SelectionCriteria sc) {
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField("productID");
		// Without a productID condition the pack product is -1. The value of a condition is bound
		// as it is.
		return co == null ? Long.valueOf(-1) : co.value;
	}

	/**
	 * The contents of the pack for its label with product, size and finishing method (codes and
	 * descriptions) loaded: in pack sequence, or with compressSort the lines of the same product,
	 * size and finishing method added up, by product code.
	 */
	@Override
	public ArrayList<PackContents> getPackContentForLabelPrinting(SelectionCriteria sc, boolean compressSort) throws ServerArchipelException {
		// The aggregates keep the positions of COLUMNS so readDataIntoObject can read them. The
		// lowest id stands for the group and the amounts add up. Two lines of one product, size
		// and method with amounts 3 and 2 at sequences 4 and 1 become one line of amount 5 at
		// sequence 1. P.CODE is grouped so that it can order the result. In pack sequence, ties
		// are ordered by id.
		String sql = compressSort
				? "select min(PC.PACKCONTENTS_ID), PC.CONTENTSPRODUCT_ID, PC.SIZEDEFINITION_ID, PC.FINISHINGMETHOD_ID, sum(PC.AMOUNT), min(PC.PACKSEQUENCE),"
						+ " max(PC.UNIQUELYCODED), max(PC.REMARK), max(PC.LOCATION), max(PC.SYSTEMUSER_ID), max(PC.TIMESTAMP)"
						+ " from PACKCONTENTS PC join PRODUCT P on P.PRODUCT_ID = PC.CONTENTSPRODUCT_ID where PC.PRODUCT_ID = ?"
						+ " group by PC.CONTENTSPRODUCT_ID, PC.SIZEDEFINITION_ID, PC.FINISHINGMETHOD_ID, P.CODE order by P.CODE, min(PC.PACKSEQUENCE)"
				: "select " + COLUMNS + " from PACKCONTENTS where PRODUCT_ID = ? order by PACKSEQUENCE, PACKCONTENTS_ID";
		ArrayList<PackContents> contents = read(sql, packProductID(sc));
		for (PackContents pc : contents) {
			// Size and finishing method are loaded only for lines that reference them.
			if (pc.getSizeDefinition() != null) {
				pdSizeDefinition.load(pc.getSizeDefinition());
			}
			if (pc.getFinishingMethod() != null) {
				pdFinishingMethod.load(pc.getFinishingMethod());
			}
		}
		return contents;
	}

	/** The contents of the pack added up per product (size and finishing method left out), in pack sequence. */
	@Override
	public ArrayList<PackContents> getCollectionForAssembleOrPackGroupByProduct(SelectionCriteria sc) throws ServerArchipelException {
		// The nulls hold the places of SIZEDEFINITION_ID and FINISHINGMETHOD_ID in COLUMNS, so
		// every line comes back without size or finishing method.
		return read("select min(PACKCONTENTS_ID), CONTENTSPRODUCT_ID, null, null, sum(AMOUNT), min(PACKSEQUENCE), max(UNIQUELYCODED), max(REMARK),"
				+ " max(LOCATION), max(SYSTEMUSER_ID), max(TIMESTAMP) from PACKCONTENTS where PRODUCT_ID = ?"
				+ " group by CONTENTSPRODUCT_ID order by min(PACKSEQUENCE)", packProductID(sc));
	}

	/** The rows with their products (code and descriptions) loaded. */
	private ArrayList<PackContents> read(String sql, Object packProductID) throws ServerArchipelException {
		ArrayList<PackContents> contents = rows(sql, rs -> {
			PackContents pc = new PackContents();
			readDataIntoObject(rs, pc, 1);
			return pc;
		}, packProductID);
		// Every line loads its product anew, also when several lines share one.
		for (PackContents pc : contents) {
			if (pc.getProduct() != null) {
				pdProduct.load(pc.getProduct());
			}
		}
		return contents;
	}
}
