/*
 * Reads and writes budget-protection settings for contract products in table
 * CONTRACTPRODUCTBGPROTECTION, one row per CONTRACTPRODUCT_ID. The constructor installs SQL
 * templates into inherited statement fields; create and store both delegate to createOrStore, and
 * loadInfo and getCollection map result columns to the entity in the same order. Flags are held as
 * "Y"/"N" strings and a NULL compliancy rule is carried in memory as 999. The remaining methods
 * open their own statements on the connection from Transaction, pass any exception to
 * ExceptionHandlerServer and close resources through DbUtils. The contract-level methods push
 * restrictions or resets down to every product row of one contract.
 */
package obvatia.dal.contract;

import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.bl.contract.ContractProductBgProtection;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractProductBgProtection
	extends PersistenceDelegate<ContractProductBgProtection> implements IPDContractProductBgProtection
{

	//-----------------------------------------------------
	//   	 Section:   Constructors
	//-----------------------------------------------------

	public PDContractProductBgProtection()
	{
		// The placeholder order in each template must match the binding order in createOrStore and
		// loadInfo; reordering a column in one place but not the other silently shifts values into
		// the wrong columns.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	//-----------------------------------------------------
	//   	 Section:   Methods
	//-----------------------------------------------------

	@Override
	public ArrayList<ContractProductBgProtection> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		// Uses the connection bound to the current transaction, so the statement joins that
		// transaction rather than committing on its own.
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractProductBgProtection> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// getSQLSelectAll ends in "where 0=0", so any criteria can be appended with a plain "
			// AND " without checking whether a WHERE already exists.
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}

			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when criteria produced a clause; with no clause the
			// statement has no placeholders.
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}

			rs = stmt.executeQuery();
			// The fetch size serves only as an initial capacity hint; the list still grows to hold
			// every row.
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				long id = rs.getLong(1);
				int index = 1;

				// Skips column 1 (CONTRACTPRODUCT_ID, already read into id), so the first setter
				// reads column 2.
				index++;
				ContractProductBgProtection contractproductbgprotection = new ContractProductBgProtection(id);
				contractproductbgprotection.setMmpSpecificPercentage(rs.getDouble(index++));
				// A flag is true only for an exact "Y"; "N", NULL or any other text reads as
				// false.
				contractproductbgprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
				contractproductbgprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
				contractproductbgprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
				contractproductbgprotection.setGarmentRepair("Y".equals(rs.getString(index++)));
				int compliancyRule = rs.getInt(index++);
				// getInt returns 0 for SQL NULL, so wasNull is the only way to tell NULL from a
				// real 0; NULL is mapped to 999, the value createOrStore writes back as NULL.
				if (rs.wasNull()) {
					compliancyRule = 999;
				}
				contractproductbgprotection.setCompliancyRule(compliancyRule);
				contractproductbgprotection.setSystemUserID(rs.getLong(index++));
				contractproductbgprotection.setTimestamp(rs.getTimestamp(index++));	
				contractproductbgprotection.setMBYOPercentage(rs.getDouble(index++));
				contractproductbgprotection.setGarmentLossPercentage(rs.getDouble(index++));
				contractproductbgprotection.setGarmentEmblem("Y".equals(rs.getString(index++)));
				// Last column, so index is not incremented.
				contractproductbgprotection.setMLPSpecificPercentage(rs.getDouble(index));
				al.add(contractproductbgprotection);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductBgProtection contractproductbgprotection) throws SQLException
	{
		// The same counter serves as the parameter index and then the column index: after binding
		// the ID at 1 it becomes 2, which skips CONTRACTPRODUCT_ID in the result and starts
		// reading at MMPSPECIFICPERCENTAGE.
		int index = 1;
		ResultSet rs = null;
		try {
			stmt.setLong(index++, contractproductbgprotection.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported as an SQLException carrying the NO_DATA_FOUND code, so
				// callers can tell it apart from other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}

			contractproductbgprotection.setMmpSpecificPercentage(rs.getDouble(index++));
			contractproductbgprotection.setGarmentSetup("Y".equals(rs.getString(index++)));
			contractproductbgprotection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
			contractproductbgprotection.setGarmentLoss("Y".equals(rs.getString(index++)));
			contractproductbgprotection.setGarmentRepair("Y".equals(rs.getString(index++)));
			int compliancyRule = rs.getInt(index++);
			if (rs.wasNull()) {
				compliancyRule = 999;
			}
			contractproductbgprotection.setCompliancyRule(compliancyRule);
			contractproductbgprotection.setSystemUserID(rs.getLong(index++));
			contractproductbgprotection.setTimestamp(rs.getTimestamp(index++));	
			contractproductbgprotection.setMBYOPercentage(rs.getDouble(index++));
			contractproductbgprotection.setGarmentLossPercentage(rs.getDouble(index++));
			contractproductbgprotection.setGarmentEmblem("Y".equals(rs.getString(index++)));
			contractproductbgprotection.setMLPSpecificPercentage(rs.getDouble(index));
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Loads nothing further; every column is already set by loadInfo.
	 */
	@Override
	public void loadDetails(ContractProductBgProtection contractproductbgprotection) throws ServerArchipelException
	{
	}

	/**
	 * Binds one statement for both the insert and update templates. For create the ID is parameter
	 * 1, matching the insert column list; for update it is parameter 13, matching the WHERE
	 * clause. Either way there are 13 parameters.
	 */
	public long createOrStore(PreparedStatement stmt, ContractProductBgProtection contractproductbgprotection, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0;
		int index = 1;
		if (createOperation) {
			stmt.setLong(index++, contractproductbgprotection.getID());
		}
		stmt.setDouble(index++, contractproductbgprotection.getMmpSpecificPercentage());
		stmt.setString(index++, contractproductbgprotection.isGarmentSetup() ? "Y" : "N");
		stmt.setString(index++, contractproductbgprotection.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(index++, contractproductbgprotection.isGarmentLoss() ? "Y" : "N");
		stmt.setString(index++, contractproductbgprotection.isGarmentRepair() ? "Y" : "N");
		// Mirrors the read side: a rule of 999 is stored as SQL NULL and any other value as the
		// number itself, e.g. 3 is written as 3 and read back as 3.
		if (contractproductbgprotection.getCompliancyRule() == 999) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setInt(index++, contractproductbgprotection.getCompliancyRule());
		}
		// The audit user comes from the caller and the timestamp from the server clock, not from
		// the entity, so those entity values are ignored on write.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setDouble(index++, contractproductbgprotection.getMBYOPercentage());
		stmt.setDouble(index++, contractproductbgprotection.getGarmentLossPercentage());
		stmt.setString(index++, contractproductbgprotection.isGarmentEmblem() ? "Y" : "N");
		stmt.setDouble(index++, contractproductbgprotection.getMLPSpecificPercentage());
		if(!createOperation) {
			stmt.setLong(index++, contractproductbgprotection.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row raises NO_DATA_FOUND; an insert relies on the driver to
		// report its own failure.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public int getBgProtectionCompliancyRuleForContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Returns -1 when the contract product has no row, 999 when the row exists but
		// COMPLIANCYRULE is NULL, and the stored value otherwise.
		int compliancyRule = -1;
		try {
			String sqlStatement =                      "\tselect CPBP.COMPLIANCYRULE " +
											"from CONTRACTPRODUCTBGPROTECTION CPBP " +
											"where CPBP.CONTRACTPRODUCT_ID = ?";
			stmt = con.prepareStatement(sqlStatement);	
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				compliancyRule = rs.getInt(1);
				if (rs.wasNull()) {
						compliancyRule = 999;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return compliancyRule;
	}


	@Override
	public long create(PreparedStatement stmt, ContractProductBgProtection contractproductbgprotection, long sysUserID) throws SQLException
	{
		// Returns what createOrStore returns; the ID is taken from the entity, not generated here.
		return createOrStore(stmt, contractproductbgprotection, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductBgProtection contractproductbgprotection, long sysUserID) throws SQLException
	{
		createOrStore(stmt, contractproductbgprotection, sysUserID, false);
	}

	private static String getSQLSelectAll()
	{
		// Column order here is the order getCollection reads them; MBYOPPERCENTAGE is spelled
		// MBYOPPERCENTAGE in the table.
		return " select CONTRACTPRODUCT_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP, " +
			   "MBYOPPERCENTAGE, GARMENTLOSSPERCENTAGE, GARMENTEMBLEM, MLPSPECIFICPERCENTAGE " +
			   " from CONTRACTPRODUCTBGPROTECTION " + 
			   " where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		// Same columns and order as getSQLSelectAll, restricted to one ID so loadInfo can bind it
		// as parameter 1.
		return " select CONTRACTPRODUCT_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP, " +
			   "MBYOPPERCENTAGE, GARMENTLOSSPERCENTAGE, " +
			   " GARMENTEMBLEM, MLPSPECIFICPERCENTAGE " +
			   " from CONTRACTPRODUCTBGPROTECTION " + 
			   " where CONTRACTPRODUCT_ID = ? ";
	}

	private static String getSQLInsert()
	{
		// The count passed to getParams matches the 13 listed columns, with CONTRACTPRODUCT_ID
		// first, which is why createOrStore binds the ID first on create.
		return " insert into CONTRACTPRODUCTBGPROTECTION " + 
			   " (CONTRACTPRODUCT_ID, MMPSPECIFICPERCENTAGE, GARMENTSETUP, GARMENTMAINTENANCE, GARMENTLOSS, GARMENTREPAIR, COMPLIANCYRULE, SYSTEMUSER_ID, TIMESTAMP, " +
			   "MBYOPPERCENTAGE, GARMENTLOSSPERCENTAGE, " +
			   " GARMENTEMBLEM, MLPSPECIFICPERCENTAGE) " +
			   " values ( " + getParams(13) + " )";
	}

	private static String getSQLUpdate()
	{
		// Twelve SET placeholders followed by the key, which is why createOrStore binds the ID
		// last on update.
		return " update CONTRACTPRODUCTBGPROTECTION " + 
			   " set  MMPSPECIFICPERCENTAGE = ?, GARMENTSETUP = ?, GARMENTMAINTENANCE = ?, GARMENTLOSS = ?, GARMENTREPAIR = ?, COMPLIANCYRULE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, " +
			   "\t\t\tMBYOPPERCENTAGE = ?, GARMENTLOSSPERCENTAGE = ?, GARMENTEMBLEM = ?, MLPSPECIFICPERCENTAGE = ? " +
			   " where CONTRACTPRODUCT_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo()
	{
		// FOR UPDATE locks the row until the surrounding transaction ends while returning the last
		// writer and write time.
		return " select SYSTEMUSER_ID, TIMESTAMP from CONTRACTPRODUCTBGPROTECTION where CONTRACTPRODUCT_ID = ? for update ";
	}

	@Override
	public boolean getGarmentLossForContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays false when no row exists or the stored value is not exactly "Y".
		boolean garmentLoss = false;
		try {
			String sqlStatement =                      "\tselect CPBP.GARMENTLOSS " +
										"from CONTRACTPRODUCTBGPROTECTION CPBP " +
										"where CPBP.CONTRACTPRODUCT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);	
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				garmentLoss = "Y".equals(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return garmentLoss;
	}

	@Override
	public boolean getGarmentMaintenanceForContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Stays false when no row exists or the stored value is not exactly "Y".
		boolean garmentLoss = false;
		try {
			String sqlStatement =                      "\tselect CPBP.GARMENTMAINTENANCE " +
										"from CONTRACTPRODUCTBGPROTECTION CPBP " +
										"where CPBP.CONTRACTPRODUCT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);	
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				garmentLoss = "Y".equals(rs.getString(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return garmentLoss;
	}

	@Override
	public boolean getMBYOForContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// True only for a positive percentage; SQL NULL reads as 0.0 via getDouble and therefore
		// yields false, as does a missing row.
		boolean garmentLoss = false;
		try {
			String sqlStatement =                      "\tselect CPBP.MBYOPPERCENTAGE " +
										"from CONTRACTPRODUCTBGPROTECTION CPBP " +
										"where CPBP.CONTRACTPRODUCT_ID = ? ";
			stmt = con.prepareStatement(sqlStatement);	
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				garmentLoss = rs.getDouble(1) > 0;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return garmentLoss;
	}

	@Override
	public void clearMBYOForContractProduct(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// The extra condition MBYOPPERCENTAGE > 0 means rows already at 0 or NULL are left
			// untouched, so their user and timestamp are not overwritten.
			String sqlStatement = 	"\tupdate CONTRACTPRODUCTBGPROTECTION CPBP " + 
									"\t\t set CPBP.MBYOPPERCENTAGE = ?, " +
									"\t\t \t\t CPBP.SYSTEMUSER_ID = ?, " + 
									"\t\t \t\t CPBP.TIMESTAMP = ? " + 
									"  where CPBP.CONTRACTPRODUCT_ID = ? " +
									"\t\t and CPBP.MBYOPPERCENTAGE > ? ";

			stmt = con.prepareStatement(sqlStatement);

			int index = 1;
			stmt.setInt(index++, 0);
			// The audit user is taken from the session's user profile here, not passed in by the
			// caller.
			stmt.setLong(index++, this.getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(index++, contractProductID);
			stmt.setLong(index++, 0);
			stmt.executeUpdate();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	
	@Override
	public void storeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection contractBGP) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// avoid updating if all values are set to true
			if (!contractBGP.isGarmentSetup() || !contractBGP.isGarmentMaintenance() || 
				!contractBGP.isGarmentLoss() || !contractBGP.isGarmentRepair() || 
				contractBGP.getMaterialMaintenancePercentage() <= 0 || contractBGP.getMBYOPercentage() <= 0 ||
				!contractBGP.isGarmentEmblem() || contractBGP.getMaterialLossPercentage() <= 0) {
				// Each optional SET fragment is included under the same test as the matching bind
				// below, so the placeholder count and order agree. Example: only garment setup
				// disabled and MBYO 0 gives SYSTEMUSER_ID, GARMENTSETUP, MBYOPPERCENTAGE,
				// TIMESTAMP and CONTRACT_ID as parameters 1 to 5.
				String sqlStatement = "update CONTRACTPRODUCTBGPROTECTION CPBP " + 
						" set CPBP.SYSTEMUSER_ID         = ?, " +
						(!contractBGP.isGarmentSetup() ? " CPBP.GARMENTSETUP  = ?, "  : "") +
						(!contractBGP.isGarmentMaintenance() ? " CPBP.GARMENTMAINTENANCE  = ?, "  : "") +
						(!contractBGP.isGarmentLoss() ? 
								" CPBP.GARMENTLOSS           = ?, " + " CPBP.GARMENTLOSSPERCENTAGE = ?, " 
								: "") +
						(!contractBGP.isGarmentRepair() ? " CPBP.GARMENTREPAIR  = ?, "  : "") +
						(contractBGP.getMaterialMaintenancePercentage() <= 0 ? " CPBP.MMPSPECIFICPERCENTAGE = ?, "  : "") +
						(contractBGP.getMBYOPercentage() <= 0 ? " CPBP.MBYOPPERCENTAGE           = ?, "  : "") + 
						(!contractBGP.isGarmentEmblem() ? " CPBP.GARMENTEMBLEM  = ?, "  : "") +
						(contractBGP.getMaterialLossPercentage() <= 0 ?   " CPBP.MLPSPECIFICPERCENTAGE = ?, "  : "") + 
						" CPBP.TIMESTAMP             = ? " +
						" where CPBP.CONTRACTPRODUCT_ID in" + 
						" (select CP.CONTRACTPRODUCT_ID " +
						"  from CONTRACTPRODUCT CP " + 
						" where CP.CONTRACT_ID = ?) ";
		
				stmt = con.prepareStatement(sqlStatement);
				int idx = 1;
				// Binds must follow the fragment order exactly: user first, then the optional
				// fields in the order they appear in the SET list, then timestamp and contract ID.
				stmt.setLong(idx++, getSysUserID());
				if (!contractBGP.isGarmentSetup()) {
					stmt.setString(idx++, "N");
				}
				if (!contractBGP.isGarmentMaintenance()) {
					stmt.setString(idx++, "N");
				}
				if (!contractBGP.isGarmentLoss()) {
					// Turning garment loss off also sets the loss percentage to 100.0, two
					// placeholders from one condition, matching the two fragments in the SQL.
					stmt.setString(idx++, "N");
					stmt.setDouble(idx++, 100.0);
				}
				if (!contractBGP.isGarmentRepair()) {
					stmt.setString(idx++, "N");
				}
				if (contractBGP.getMaterialMaintenancePercentage() <= 0) {
					stmt.setDouble(idx++, 0.0);
				}
				if (contractBGP.getMBYOPercentage() <= 0) {
					stmt.setDouble(idx++, 0.0);
				}
				if (!contractBGP.isGarmentEmblem()) {
					stmt.setString(idx++, "N");
				}
				if (contractBGP.getMaterialLossPercentage() <= 0) {
					stmt.setDouble(idx++, 0.0);
				}
				stmt.setTimestamp(idx++, java.sql.Timestamp.valueOf(java.time.LocalDateTime.now()));
				// The component's own ID is matched against CONTRACT_ID in the subquery, so every
				// product row of that contract is updated.
				stmt.setLong(idx++, contractBGP.getID());
				stmt.executeUpdate();
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void removeAllProductBudgetProtectionForContractProduct(ContractComponentBgProtection contractBGP) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Unconditionally switches every flag to "N" and the three specific percentages to 0
			// for all products of the contract, with the same 100.0 loss percentage used when
			// garment loss is disabled.
			String sqlStatement = "update CONTRACTPRODUCTBGPROTECTION CPBP " + 
					" set CPBP.SYSTEMUSER_ID     = ?, " + 
					" CPBP.TIMESTAMP             = ?, " +
					" CPBP.GARMENTSETUP          = ?, " + 
					" CPBP.GARMENTMAINTENANCE    = ?, " + 
					" CPBP.GARMENTLOSS           = ?, " + 
					" CPBP.GARMENTLOSSPERCENTAGE = ?, " + 
					" CPBP.GARMENTREPAIR         = ?, " +
					" CPBP.MMPSPECIFICPERCENTAGE = ?, " +
					" CPBP.MBYOPPERCENTAGE       = ?, " + 
					" CPBP.GARMENTEMBLEM         = ?, " +
					" CPBP.MLPSPECIFICPERCENTAGE = ? " +
					" where CPBP.CONTRACTPRODUCT_ID in" + 
					" (select CP.CONTRACTPRODUCT_ID " +
					"  from CONTRACTPRODUCT CP " + 
					" where CP.CONTRACT_ID = ?) ";
	
			stmt = con.prepareStatement(sqlStatement);
			int idx = 1;
			// Eleven SET values then the contract ID, bound in the exact order of the SET list
			// above.
			stmt.setLong(idx++, getSysUserID());
			stmt.setTimestamp(idx++, java.sql.Timestamp.valueOf(java.time.LocalDateTime.now()));
			stmt.setString(idx++, "N");
			stmt.setString(idx++, "N");
			stmt.setString(idx++, "N");
			stmt.setDouble(idx++, 100.0);
			stmt.setString(idx++, "N");
			stmt.setDouble(idx++, 0.0);
			stmt.setDouble(idx++, 0.0);
			stmt.setString(idx++, "N");
			stmt.setDouble(idx++, 0.0);
			// As in the store method, the component ID is matched against CONTRACT_ID to reach
			// each product row of the contract.
			stmt.setLong(idx++, contractBGP.getID());
			
			stmt.executeUpdate();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
}
