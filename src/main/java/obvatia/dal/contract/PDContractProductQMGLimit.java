/*
 * Reads and writes the per-contract-product limits of a contract QM group (maximum circulating
 * inventory, billing quantity and delivery quantity) stored in CONTRACTPRODUCTQMGLIMIT. The
 * constructor hands the insert, update and delete SQL to the PDPOChild superclass and fills the
 * inherited LOAD and TABLE_FIELDS strings; create, store and remove then bind values into
 * statements the caller supplies, in the exact column order of those strings. Loading either joins
 * the limits onto every contract product of a contract or reads single rows by ID or by product
 * and group. Each query takes its connection from Transaction.getConnection, sends any failure to
 * ExceptionHandlerServer.handle and closes its result set and statement in a finally block.
 */
package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractProduct;
import obvatia.bl.contract.ContractProductQMGLimit;
import obvatia.bl.contract.ContractQM;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ra.RSContractProdQMGLDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractProductQMGLimit extends PDPOChild<ContractProductQMGLimit> implements IPDContractProductQMGLimit {
	/**
	 * TABLE_FIELDS starts with the ID column, unlike the one-record select, so getUnique must read
	 * the ID itself before handing the row on to readDataIntoObject.
	 */
	public PDContractProductQMGLimit() {
		super(PDContractProductQMGLimit.getSQLInsert(), PDContractProductQMGLimit.getSQLUpdate(), PDContractProductQMGLimit.getSQLDelete());
		LOAD = getSQLSelectOneRecord();
		TABLE_FIELDS = " CONTRACTPRODUCTQMGLIMIT_ID, CONTRACTPRODUCT_ID, CONTRACTQMGROUP_ID, MAXCIRCULATINGINVENTORY, "
		        + " MAXBILLINGQUANTITY, MAXDELIVERYQUANTITY, SYSTEMUSER_ID, TIMESTAMP ";
	}

	@Override
	public ArrayList<ContractProductQMGLimit> getCollection(final SelectionCriteria sc) throws ServerArchipelException {
		// The contract and QM group conditions are taken out of the caller's SelectionCriteria, so
		// that object is changed by this call. Any other conditions are ignored, and a missing
		// condition leaves its ID at 0.
		final SelectionCriteria.ConditionObject co = sc.getConditionForField("contractID");
		long contractID = 0;
		long contractQMID = 0;
		if (co != null) {
			sc.removeCondition(co);
			// The condition value has to be a Long here, because the cast does not convert other
			// number types.
			contractID = (Long) co.value;
		}

		final SelectionCriteria.ConditionObject co1 = sc.getConditionForField("CONTRACTQMGROUP_ID");
		if (co1 != null) {
			sc.removeCondition(co1);
			contractQMID = (Long) co1.value;
		}

		return loadAll(contractQMID, contractID);
	}

	@Override
	public ArrayList<ContractProductQMGLimit> loadAll(final long qmID, final long contractID) throws ServerArchipelException {
		final Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList<ContractProductQMGLimit> al = null;

		// Result columns in select order; the reading loop below consumes them strictly by
		// position, so adding or reordering a column means changing both lists.
		try {
			// 1. CONTRACTPRODUCTQMGLIMIT_ID
			// 2. CONTRACTQMGROUP_ID
			// 3. CONTRACTPRODUCT.CONTRACTPRODUCT_ID
			// 4. CONTRACTPRODUCT.PRODUCT_ID
			// 5. CONTRACTPRODUCT.PRODUCT_CODE
			// 6. CONTRACTPRODUCT.PRODUCT_DESC
			// 7. CONTRACTPRODUCT.PRODUCTGROUP_CODE
			// 8. CONTRACTPRODUCT.PRODUCTGROUP_DESC
			// 9. CONTRACTPRODUCT.SIZEDEF_ID
			// 10. CONTRACTPRODUCT.SIZEDEF_CODE
			// 11. CONTRACTPRODUCT.SIZEDEF_DESC
			// 12. CONTRACTPRODUCT.FINISHINGMETHOD_ID
			// 13. CONTRACTPRODUCT.FINISHINGMETHOD_CODE
			// 14. CONTRACTPRODUCT.FINISHINGMETHOD_DESC
			// 15. CONTRACTPRODUCT.RELEASED
			// 16. CONTRACTPRODUCT.STARTDATE
			// 17. CONTRACTPRODUCT.ENDDATE
			// 18. MAXCIRCULATINGINVENTORY
			// 19. MAXBILLINGQUANTITY
			// 20. MAXDELIVERYQUANTITY
			// 21. SYSTEMUSER_ID
			// 22. TIMESTAMP

			final String loadAll = "select CPB.CONTRACTPRODUCTQMGLIMIT_ID, "
			        + " CPB.CONTRACTQMGROUP_ID, "
			        + " CP.CONTRACTPRODUCT_ID, "
			        + " CP.PRODUCT_ID, "
			        + " (select P.CODE "
			        + " from PRODUCT P "
			        + " where P.PRODUCT_ID = CP.PRODUCT_ID)"
			        + " PRODUCT_CODE, "
			        + getCFsDescriptionSubSelect("CP.PRODUCT_ID", "PRODUCT")
			        + ", "
			        + " PG.CODE "
			        + ", "
			        + getCFsDescriptionSubSelect("PG.PRODUCTGROUP_ID", "PRODUCTGROUP")
			        + ", "
			        + " CP.SIZEDEFINITION_ID, "
			        + " (select SD.CODE "
			        + " from SIZEDEFINITION SD "
			        + " where SD.SIZEDEFINITION_ID = CP.SIZEDEFINITION_ID)"
			        + " SIZE_CODE, "
			        + getCFsDescriptionSubSelect("CP.SIZEDEFINITION_ID", "SIZEDEFINITION")
			        + ", "
			        + " CP.FINISHINGMETHOD_ID, "
			        + " (select FM.CODE "
			        + " from FINISHINGMETHOD FM "
			        + " where FM.FINISHINGMETHOD_ID = CP.FINISHINGMETHOD_ID)"
			        + " FM_CODE, "
			        + getCFsDescriptionSubSelect("CP.FINISHINGMETHOD_ID", "FINISHINGMETHOD")
			        + ", "
			        + " CP.RELEASED, "
			        + " CP.STARTDATE, "
			        + " CP.ENDDATE, "
			        + " CPB.MAXCIRCULATINGINVENTORY, "
			        + " CPB.MAXBILLINGQUANTITY, "
			        + " CPB.MAXDELIVERYQUANTITY, "
			        + " CPB.SYSTEMUSER_ID, "
			        + " CPB.TIMESTAMP "
			        + " from CONTRACTPRODUCT CP "
			        + "  left outer join CONTRACTPRODUCTQMGLIMIT CPB "
			        + "    on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID and CPB.CONTRACTQMGROUP_ID = ? "
			        + "  join PRODUCT PR "
			        + "    on PR.PRODUCT_ID = CP.PRODUCT_ID "
			        + "   and PR.TYPEOFMERCHANDISE = 1 "
			        + " join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = PR.PRODUCTGROUP_ID "
			        + " where CP.CONTRACT_ID = ? ";

			// The four getCFsDescriptionSubSelect parts come earlier in the SQL text than the join
			// and where clauses, so their placeholders are bound first.
			stmtLoadAll = con.prepareStatement(loadAll);
			final long languageID = getSession().getCurrentLanguage().getID();
			int index = 1;

			// Four language bindings, one for each description subselect (product, product group,
			// size definition, finishing method). qmID follows for the join condition and
			// contractID for the where clause.
			stmtLoadAll.setLong(index++, languageID);
			stmtLoadAll.setLong(index++, languageID);
			stmtLoadAll.setLong(index++, languageID);
			stmtLoadAll.setLong(index++, languageID);
			stmtLoadAll.setLong(index++, qmID);
			stmtLoadAll.setLong(index++, contractID);

			rs = stmtLoadAll.executeQuery();
			// The list is created only after the query has run, and it stays empty when the
			// contract has no matching products.
			al = new ArrayList<ContractProductQMGLimit>();
			while (rs.next()) {
				index = 1;
				final ContractProductQMGLimit contractproductQMGLimit = new ContractProductQMGLimit(rs.getLong(index++));
				contractproductQMGLimit.setContractQM(new ContractQM(rs.getLong(index++)));
				contractproductQMGLimit.setContractProduct(new ContractProduct(rs.getLong(index++)));

				contractproductQMGLimit.setProduct(new Product(rs.getLong(index++)));
				contractproductQMGLimit.getProduct().setCode(rs.getString(index++));
				contractproductQMGLimit.getProduct().setDescription(rs.getString(index++));
				contractproductQMGLimit.getProduct().setProductGroup(new ProductGroup());
				contractproductQMGLimit.getProduct().getProductGroup().setCode(rs.getString(index++));
				contractproductQMGLimit.getProduct().getProductGroup().setDescription(rs.getString(index++));

				contractproductQMGLimit.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
				contractproductQMGLimit.getSizeDefinition().setCode(rs.getString(index++));
				contractproductQMGLimit.getSizeDefinition().setDescription(rs.getString(index++));

				contractproductQMGLimit.setFinishingMethod(new FinishingMethod(rs.getLong(index++)));
				contractproductQMGLimit.getFinishingMethod().setCode(rs.getString(index++));
				contractproductQMGLimit.getFinishingMethod().setDescription(rs.getString(index++));
				// RELEASED is stored as a flag string, and any value other than "Y", including
				// null, reads as false.
				contractproductQMGLimit.setReleased("Y".equals(rs.getString(index++)));
				contractproductQMGLimit.setStartDate(rs.getDate(index++));
				contractproductQMGLimit.setEndDate(rs.getDate(index++));
				contractproductQMGLimit.setMaxCirculatingInventory(rs.getInt(index++));
				contractproductQMGLimit.setMaxBillingQuantity(rs.getInt(index++));
				contractproductQMGLimit.setMaxDeliveryQuantity(rs.getInt(index++));
				contractproductQMGLimit.setSystemUserID(rs.getLong(index++));
				contractproductQMGLimit.setTimestamp(rs.getTimestamp(index++));

				al.add(contractproductQMGLimit);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmtLoadAll);
		}

		return al;
	}

	@Override
	public void load(final ContractProductQMGLimit contractproductQM) throws ServerArchipelException {
		int index = 1;
		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			final String sqlStatement = getSQLSelectOneRecord();
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(index++, contractproductQM.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			index = 1;
			// Reading starts at column 1 because the one-record select leaves out the ID column.
			readDataIntoObject(rs, contractproductQM, index);
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * On create, the new ID is drawn from the table's sequence, written back onto the object and
	 * bound as the first insert value. On store, the ID is bound last, to match the update's where
	 * clause. In both cases exactly eight values are bound. The timestamp is always the current
	 * server time and never the object's own timestamp. Store returns 0, and an update that
	 * changes no row raises NO_DATA_FOUND.
	 */
	public long createOrStore(final PreparedStatement stmt, final ContractProductQMGLimit contractproductQM, final long sysUserID,
	        final boolean createOperation)
	        throws SQLException {
		long id = 0;
		int index = 1;

		if (createOperation) {
			try {
				id = getTableNextID(Transaction.getConnection(), "CONTRACTPRODUCTQMGLIMIT");
			} catch (final Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			contractproductQM.setID(id);
			stmt.setLong(index++, id);
		}

		stmt.setLong(index++, contractproductQM.getContractProduct().getID());
		stmt.setLong(index++, contractproductQM.getContractQM().getID());
		stmt.setInt(index++, contractproductQM.getMaxCirculatingInventory());
		stmt.setInt(index++, contractproductQM.getMaxBillingQuantity());
		stmt.setInt(index++, contractproductQM.getMaxDeliveryQuantity());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		if (!createOperation) {
			stmt.setLong(index++, contractproductQM.getID());
		}

		final int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	@Override
	public long create(final PreparedStatement stmt, final long parentID, final ContractProductQMGLimit contractproductQM,
	        final long sysUserID) throws SQLException {
		// parentID is not used; the group ID is taken from the object itself.
		return createOrStore(stmt, contractproductQM, sysUserID, true);
	}

	@Override
	public void store(final PreparedStatement stmt, final long parentID, final ContractProductQMGLimit contractproductQM,
	        final long sysUserID) throws SQLException {
		createOrStore(stmt, contractproductQM, sysUserID, false);
	}

	@Override
	public long getParentID(final PersistentObject po) {
		final ContractProductQMGLimit contractproductbrand = (ContractProductQMGLimit) po;
		return contractproductbrand.getContractQM().getID();
	}

	@Override
	public String getErrorMessage(final PersistentObject po) {
		final ContractProductQMGLimit contractproductQM = (ContractProductQMGLimit) po;
		return contractproductQM.toString();
	}

	@Override
	protected void remove(final PreparedStatement stmt, final long parentID, final ContractProductQMGLimit po)
	        throws SQLException {
		// Matching on both the ID and the group means a row that belongs to another group is not
		// deleted, and that case is reported as NO_DATA_FOUND.
		stmt.setLong(1, po.getID());
		stmt.setLong(2, parentID);

		final int result = stmt.executeUpdate();
		if (result < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private static String getSQLSelectOneRecord() {
		// The column order must match readDataIntoObject, which starts with CONTRACTPRODUCT_ID.
		return " select "
		        + " CONTRACTPRODUCT_ID, CONTRACTQMGROUP_ID, MAXCIRCULATINGINVENTORY, "
		        + " MAXBILLINGQUANTITY, MAXDELIVERYQUANTITY, SYSTEMUSER_ID, TIMESTAMP "
		        + " from CONTRACTPRODUCTQMGLIMIT "
		        + " where CONTRACTPRODUCTQMGLIMIT_ID = ? ";
	}

	private static String getSQLInsert() {
		return " insert into CONTRACTPRODUCTQMGLIMIT "
		        + " (CONTRACTPRODUCTQMGLIMIT_ID, CONTRACTPRODUCT_ID, CONTRACTQMGROUP_ID, MAXCIRCULATINGINVENTORY, "
		        + " MAXBILLINGQUANTITY, MAXDELIVERYQUANTITY, SYSTEMUSER_ID, TIMESTAMP) "
		        + " values ( " + getParams(8) + " )";
	}

	private static String getSQLUpdate() {
		return " update CONTRACTPRODUCTQMGLIMIT "
		        + " set CONTRACTPRODUCT_ID = ?, "
		        + " CONTRACTQMGROUP_ID = ?, MAXCIRCULATINGINVENTORY = ?, "
		        + " MAXBILLINGQUANTITY = ?, MAXDELIVERYQUANTITY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
		        + " where CONTRACTPRODUCTQMGLIMIT_ID = ? ";
	}

	private static String getSQLDelete() {
		return " delete from CONTRACTPRODUCTQMGLIMIT where CONTRACTPRODUCTQMGLIMIT_ID = ? and CONTRACTQMGROUP_ID = ? ";
	}

	@Override
	public int readDataIntoObject(final ResultSet rs, final ContractProductQMGLimit cpQMGLimit, final int i) throws SQLException {
		int index = i;
		cpQMGLimit.setContractProduct(new ContractProduct(rs.getLong(index++)));
		cpQMGLimit.setContractQM(new ContractQM(rs.getLong(index++)));
		cpQMGLimit.setMaxCirculatingInventory(rs.getInt(index++));
		cpQMGLimit.setMaxBillingQuantity(rs.getInt(index++));
		cpQMGLimit.setMaxDeliveryQuantity(rs.getInt(index++));
		cpQMGLimit.setSystemUserID(rs.getLong(index++));
		cpQMGLimit.setTimestamp(rs.getTimestamp(index++));

		return index;

	}

    /**
     * Returns null when this product has no limit for the group; if several rows match, only the
     * first is used.
     */
    public ContractProductQMGLimit getUnique(final long prodID, final long qmgID) throws
	        ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ContractProductQMGLimit ccQMGlimit = null;
		try {

			final Connection con = Transaction.getConnection();
			final String sqlStatement = " SELECT " + TABLE_FIELDS + " FROM CONTRACTPRODUCTQMGLIMIT WHERE CONTRACTPRODUCT_ID = ? AND CONTRACTQMGROUP_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			stmt.setLong(idx++, prodID);
			stmt.setLong(idx++, qmgID);

			rs = stmt.executeQuery();

			if (rs.next()) {
				idx = 1;
				ccQMGlimit = new ContractProductQMGLimit(rs.getLong(idx++));

				// Reading continues at column 2, since column 1 held the ID.
				readDataIntoObject(rs, ccQMGlimit, idx, false);
			}
		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return ccQMGlimit;
	}

	@Override
	public int getSpecifcLimit(final long plpcID, final int specificLimit) throws ServerArchipelException {
		if (specificLimit < 0 || specificLimit > 2) {
			return 0;
		}

		PreparedStatement stmt = null;
		ResultSet rs = null;
		int limit = 0;
		String limitStr = "";
		switch (specificLimit) {
			case 0:
				limitStr = "MAXCIRCULATINGINVENTORY";
				break;
			case 1:
				limitStr = "MAXBILLINGQUANTITY";
				break;
			default:
				limitStr = "MAXDELIVERYQUANTITY";
				break;

		}
		try {
			final Connection con = Transaction.getConnection();
			// The column name in this string is always one of the three constants chosen by the
			// switch, never text from the caller.
			final String sqlStatement = "select CPQMGLIM."
			        + limitStr
			        + "   from CONTRACTPRODUCTQMGLIMIT CPQMGLIM,\n"
			        + "       CONTRACTPRODUCTPLPC     CPPLPC,\n"
			        + "       CONTRACTCUSTOMERQMGROUP CUSTQMG,\n"
			        + "       CONTRACTCUSTOMER        CC,\n"
			        + "       PRODUCTLISTPERCUSTOMER  PLPC\n"
			        + " where CPQMGLIM.CONTRACTPRODUCT_ID = CPPLPC.CONTRACTPRODUCT_ID\n"
			        + "   and CPQMGLIM.CONTRACTQMGROUP_ID = CUSTQMG.CONTRACTQMGROUP_ID\n"
			        + "   and CUSTQMG.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n"
			        + "   and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n"
			        + "   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n"
			        + "   and CPPLPC.PRODUCTLISTPERCUSTOMER_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, plpcID);
			rs = stmt.executeQuery();
			// Only the first row counts, and a missing row or a null column leaves the result at
			// 0.
			if (rs.next()) {
				limit = rs.getInt(1);
			}

		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return limit;
	}

	@Override
	public ArrayList<ContractProductQMGLimit> loadAll(final long parentID) throws ServerArchipelException {
		// parentID is passed through as the QM group ID for the join, together with -1 as the
		// contract ID.
		return loadAll(parentID, -1);
	}

	@Override
	public List<RSContractProdQMGLDTO> getAllQMGLimitsForRA(final List<Long> contractProductIds) throws ServerArchipelException {
		// A null or empty list returns a new empty list without any query being run.
		if (contractProductIds == null || contractProductIds.isEmpty()) {
			return new ArrayList<>();
		}

		final Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<RSContractProdQMGLDTO> contractProdQMGLDTOs = new ArrayList<>();

		try {

			final String sqlStatement = "select CPQL.CONTRACTPRODUCT_ID,\r\n"
			        + "       CPQL.CONTRACTQMGROUP_ID,\r\n"
			        + "       CPQL.MAXCIRCULATINGINVENTORY,\r\n"
			        + "       CPQL.MAXBILLINGQUANTITY,\r\n"
			        + "       CPQL.MAXDELIVERYQUANTITY\r\n"
			        + "  from CONTRACTPRODUCTQMGLIMIT CPQL\r\n"
			        + " where "
			        + prepareConditionsForSqlInSplitted("CPQL.CONTRACTPRODUCT_ID", contractProductIds, contractProductIds.size());

			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();

			while (rs.next()) {
				int index = 1;
				final RSContractProdQMGLDTO contractProdQMGLDTO = new RSContractProdQMGLDTO();
				contractProdQMGLDTO.setContractProdId(rs.getLong(index++));
				contractProdQMGLDTO.setContractQMGroupId(rs.getLong(index++));
				contractProdQMGLDTO.setMaxCirculatingInventory(rs.getInt(index++));
				// Only the limit values and the two IDs are copied; the DTO gets no limit ID, user
				// or timestamp.
				contractProdQMGLDTO.setMaxBillingQantity(rs.getInt(index++));
				contractProdQMGLDTO.setMaxDeliveryQuantity(rs.getInt(index++));
				contractProdQMGLDTOs.add(contractProdQMGLDTO);
			}

		} catch (final Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return contractProdQMGLDTOs;
	}
}
