/*
 * Maps rows of the IMP_CONTRACTPO table to ImpContractPO objects and back. The constructor stores
 * insert, update, delete, single-row select and lock SQL in inherited fields, while loadInfo,
 * create and store receive an already prepared statement and bind or read columns by position. The
 * column order of the select, insert and update strings must therefore match the index order in
 * getCollection, loadInfo and createOrStore. getCollection builds its own filtered query on the
 * transaction's connection, and the last two methods reset rows for reprocessing or run one row
 * through a stored function.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ImpContractPO;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDImpContractPO extends PersistenceDelegate<ImpContractPO> implements IPDImpContractPO
{
	/**
	 * Each statement string is built once per instance here and kept in the inherited fields, so
	 * any column change must be made in the matching getSQL method and in the binding or reading
	 * code.
	 */
	public PDImpContractPO()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	/**
	 * Pulls the pseudo-fields statusNew, statusError, statusImported, fromDate and toDate out of
	 * the criteria before building the WHERE clause. getSQLWhere, doBindVariables and
	 * getNoConditions therefore see only the remaining real conditions.
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		java.sql.Connection con = Transaction.getConnection();

		java.sql.PreparedStatement stmt = null;
		java.sql.ResultSet rs = null;
		ArrayList al = null;
		boolean isNew = false;
		boolean isError = false;
		boolean isImported = false;

		try
		{
			String sqlStatement = getSQLSelectAll();
			if (sc.getConditionForField("statusNew") != null)
			{
				SelectionCriteria.ConditionObject co = sc.getConditionForField("statusNew");
				isNew = ((Boolean) (co.value)).booleanValue();
				sc.removeCondition(co);
			}
			if (sc.getConditionForField("statusError") != null)
			{
				SelectionCriteria.ConditionObject co = sc.getConditionForField("statusError");
				isError = ((Boolean) (co.value)).booleanValue();
				sc.removeCondition(co);
			}
			if (sc.getConditionForField("statusImported") != null)
			{
				SelectionCriteria.ConditionObject co = sc.getConditionForField("statusImported");
				isImported = ((Boolean) (co.value)).booleanValue();
				sc.removeCondition(co);
			}

			// Builds a literal IN list from the chosen flags. With isNew and isError set, status
			// goes "(" then "(0" then "(0,3, -1" and finally "(0,3, -1)". The length()==1 test
			// only decides whether a comma is needed. When no flag is set, no status filter is
			// added.
			if (isNew || isError || isImported)
			{
				String status = "(";
				if (isNew)
				{
					status += (status.length()==1?"":",")+"0";
				}
				if (isError)
				{
					status += (status.length()==1?"":",")+"3, -1";				
				}
				if (isImported)
				{
					status += (status.length()==1?"":",")+"1";
				}
				status += ")";
				sqlStatement += " AND STATUS IN " + status;
			}
			
			java.sql.Date fromDate = null;
			java.sql.Date toDate = null;
			// The values are converted from java.util.Date to java.sql.Date so they can be bound
			// with setDate.
			if (sc.getConditionForField("fromDate") != null || sc.getConditionForField("toDate") != null)
			{
				SelectionCriteria.ConditionObject coStartDate = sc.getConditionForField("fromDate");
				SelectionCriteria.ConditionObject coExpirationDate = sc.getConditionForField("toDate");

				fromDate = (coStartDate != null ? new java.sql.Date(((java.util.Date) coStartDate.value).getTime()) : null);
				toDate = (coExpirationDate != null ? new java.sql.Date(((java.util.Date) coExpirationDate.value).getTime()) : null);

				if (coStartDate != null)
				{
					sc.removeCondition(coStartDate);
				}

				if (coExpirationDate != null)
				{
					sc.removeCondition(coExpirationDate);
				}
			}

			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

			// trunc compares by day only, and rows whose Processingtimestamp is null pass the date
			// filter whatever the bounds are.
			if (fromDate != null && toDate != null)
				sqlStatement += " AND ((trunc(Processingtimestamp) >=  ?  AND trunc(Processingtimestamp) <= ? ) OR Processingtimestamp is null) "; 
			else if (fromDate != null)
				sqlStatement += " AND (trunc(Processingtimestamp) >=  ?  OR Processingtimestamp is null) ";
			else if (toDate != null)
				sqlStatement += " AND (trunc(Processingtimestamp) <=  ?  OR Processingtimestamp is null) ";

			stmt = con.prepareStatement(sqlStatement);

			if (sqlWhere != null)
				doBindVariables(stmt, sc);

			// Date placeholders come after those bound by doBindVariables, and the offset assumes
			// one placeholder per remaining condition. For example, with 2 conditions left,
			// fromDate binds at 3 and toDate at 4.
			if (fromDate != null && toDate != null)
			{
				stmt.setDate(sc.getNoConditions() + 1, fromDate);
				stmt.setDate(sc.getNoConditions() + 2, toDate);
			}
			else if (fromDate != null)
			{
				stmt.setDate(sc.getNoConditions() + 1, fromDate);
			}
			else if (toDate != null)
			{
				stmt.setDate(sc.getNoConditions() + 1, toDate);
			}

			rs = stmt.executeQuery();

			// The fetch size only sets the list's initial capacity, and the list grows as rows are
			// added.
			al = new ArrayList(rs.getFetchSize());

			int index;

			while (rs.next())
			{
				// Column 1 is the id, read before the object exists, so field reading starts at
				// index 2.
				long id = rs.getLong(1);
				index = 1;
				index++;
				ImpContractPO impContractPO = new ImpContractPO(id);

				impContractPO.setStatus(rs.getInt(index++));
				impContractPO.setMessage(rs.getString(index++));
				impContractPO.setProcessingTimestmap(rs.getTimestamp(index++));
				impContractPO.setPoNumber(rs.getString(index++));
				impContractPO.setContractCode(rs.getString(index++));
				impContractPO.setCustomerNumber(rs.getLong(index++));
				impContractPO.setBusinessUnitCode(rs.getString(index++));
				impContractPO.setStartDate(rs.getDate(index++));
				impContractPO.setExpirationDate(rs.getDate(index++));
				impContractPO.setValue(rs.getInt(index++));
				impContractPO.setWarnLevel(rs.getDouble(index++));
				impContractPO.setCloseAction(rs.getInt(index++));
				impContractPO.setMaxPercentage(rs.getDouble(index++));
				impContractPO.setProductCode(rs.getString(index++));
				impContractPO.setSizeCode(rs.getString(index++));
				impContractPO.setFinishingMethodCode(rs.getString(index++));
				impContractPO.setPrice(rs.getDouble(index++));
				impContractPO.setSystemUserID(rs.getLong(index++));
				impContractPO.setTimestamp(rs.getTimestamp(index++));
				impContractPO.setCustomerLegacyCode(rs.getString(index++));
				impContractPO.setManualPO("Y".equals(rs.getString(index++)));
				impContractPO.setLineType(rs.getInt(index++));
				impContractPO.setLineNumber(rs.getInt(index++));
				// wasNull separates a NULL wearer number from a stored 0. NULL becomes -999, which
				// createOrStore writes back as NULL.
				int wearerNo = rs.getInt(index++);
				if (!rs.wasNull())
					impContractPO.setWearerNumber(wearerNo);
				else 
					impContractPO.setWearerNumber(-999);
				impContractPO.setQuantity(rs.getInt(index++));
				al.add(impContractPO);
			}

		}
		catch (Exception e)
		{
			// If the handler returns instead of throwing, al is returned as it stands: null if the
			// failure came before the list was created, otherwise holding the rows read so far.
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			try
			{
				// The connection belongs to Transaction and stays open, so only the result set and
				// statement are closed.
				DbUtils.close(rs, stmt);
			}
			catch (Exception e)
			{
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;

	}

	/**
	 * Fills an existing object in place from the prepared single-row select. It binds the object's
	 * id as parameter 1 and throws a SQLException carrying NO_DATA_FOUND when no row matches.
	 * Columns are read in the same order as in getCollection.
	 */
	@Override
	public void loadInfo(java.sql.PreparedStatement stmt, ImpContractPO impContractPO) throws Exception
	{
		int index = 1;
		java.sql.ResultSet rs = null;

		try
		{
			stmt.setLong(1, impContractPO.getID());

			rs = stmt.executeQuery();

			if (!rs.next())
				throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			index = 2;

			impContractPO.setStatus(rs.getInt(index++));
			impContractPO.setMessage(rs.getString(index++));
			impContractPO.setProcessingTimestmap(rs.getTimestamp(index++));
			impContractPO.setPoNumber(rs.getString(index++));
			impContractPO.setContractCode(rs.getString(index++));
			impContractPO.setCustomerNumber(rs.getLong(index++));
			impContractPO.setBusinessUnitCode(rs.getString(index++));
			impContractPO.setStartDate(rs.getDate(index++));
			impContractPO.setExpirationDate(rs.getDate(index++));
			impContractPO.setValue(rs.getInt(index++));
			impContractPO.setWarnLevel(rs.getDouble(index++));
			impContractPO.setCloseAction(rs.getInt(index++));
			impContractPO.setMaxPercentage(rs.getDouble(index++));
			impContractPO.setProductCode(rs.getString(index++));
			impContractPO.setSizeCode(rs.getString(index++));
			impContractPO.setFinishingMethodCode(rs.getString(index++));
			impContractPO.setPrice(rs.getDouble(index++));
			impContractPO.setSystemUserID(rs.getLong(index++));
			impContractPO.setTimestamp(rs.getTimestamp(index++));
			impContractPO.setCustomerLegacyCode(rs.getString(index++));
			impContractPO.setManualPO("Y".equals(rs.getString(index++)));
			impContractPO.setLineType(rs.getInt(index++));
			impContractPO.setLineNumber(rs.getInt(index++));
			int wearerNo = rs.getInt(index++);
			if (!rs.wasNull())
				impContractPO.setWearerNumber(wearerNo);
			else 
				impContractPO.setWearerNumber(-999);
			impContractPO.setQuantity(rs.getInt(index++));
		}
		finally
		{
			DbUtils.close(rs);
		}

	}

	/**
	 * Shared by create and store. On insert, a new id comes from getTableNextID, is set on the
	 * object and bound at 1, so the fields start at 2 and the id is returned. On update, the
	 * fields start at 1 and the id is bound last; in that case 0 is returned.
	 */
	public long createOrStore(java.sql.PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		ImpContractPO impContractPO = (ImpContractPO) po;

		if (createOperation)
		{
			try
			{
				id = getTableNextID(Transaction.getConnection(), "IMP_CONTRACTPO");
			}
			catch (Exception ex)
			{
				// Any failure from the id lookup is replaced by a SQLException with the bundle's
				// msgFail_to_get_nextID text.
				throw new java.sql.SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			impContractPO.setID(id);
			stmt.setLong(1, impContractPO.getID());
			index++;
		}

		stmt.setInt(index++, impContractPO.getStatus());
		stmt.setString(index++, impContractPO.getMessage());
		stmt.setTimestamp(index++, impContractPO.getProcessingTimestmap());
		stmt.setString(index++, impContractPO.getPoNumber());
		stmt.setString(index++, impContractPO.getContractCode());
		stmt.setLong(index++, impContractPO.getCustomerNumber());
		stmt.setString(index++, impContractPO.getBusinessUnitCode());
		stmt.setDate(index++, impContractPO.getStartDate());
		stmt.setDate(index++, impContractPO.getExpirationDate());
		stmt.setInt(index++, impContractPO.getValue());
		stmt.setDouble(index++, impContractPO.getWarnLevel());
		stmt.setInt(index++, impContractPO.getCloseAction());
		stmt.setDouble(index++, impContractPO.getMaxPercentage());
		stmt.setString(index++, impContractPO.getProductCode());
		stmt.setString(index++, impContractPO.getSizeCode());
		stmt.setString(index++, impContractPO.getFinishingMethodCode());
		stmt.setDouble(index++, impContractPO.getPrice());
		// SYSTEMUSER_ID and TIMESTAMP are filled from the sysUserID argument and the current time,
		// not from the object. The lock query reads these same two columns.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setString(index++, impContractPO.getCustomerLegacyCode());
		// Stored as Y or N. When reading, anything other than "Y", including NULL, becomes false.
		stmt.setString(index++, impContractPO.isManualPO() ? "Y" : "N");
		stmt.setInt(index++, impContractPO.getLineType());
		stmt.setInt(index++, impContractPO.getLineNumber());
		// -999 marks a missing wearer number, stored as NULL
		if (impContractPO.getWearerNumber()!=-999)
			stmt.setInt(index++, impContractPO.getWearerNumber());
		else
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		stmt.setInt(index++, impContractPO.getQuantity());
		
		// After the 25 field parameters, index is 26, which matches the update's trailing id
		// placeholder.
		if (!createOperation)
			stmt.setLong(index, po.getID());

		int rows = stmt.executeUpdate();

		// An update that touches no row means the id is gone, and it is reported as NO_DATA_FOUND.
		// An insert does no such check.
		if (!createOperation && rows == 0)
			throw new java.sql.SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

		return id;
	}

	/**
	 * Returns the id generated inside createOrStore, which has also been set on po.
	 */
	@Override
	public long create(java.sql.PreparedStatement stmt, ImpContractPO po, long sysUserID) throws Exception
	{

		return this.createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(java.sql.PreparedStatement stmt, ImpContractPO po, long sysUserID) throws Exception
	{

		this.createOrStore(stmt, po, sysUserID, false);
	}

	/**
	 * "where 0=0" lets getCollection append every filter with " AND ". The column order here is
	 * the reading order used by getCollection and loadInfo.
	 */
	private static String getSQLSelectAll()
	{
		return (
			" select IMP_CONTRACTPO_ID, STATUS, MESSAGE, PROCESSINGTIMESTAMP, PONUMBER, CONTRACTCODE, CUSTOMERNUMBER, BUSINESSUNITCODE, STARTDATE, EXPIRATIONDATE, VALUE, WARNLEVEL, CLOSEACTION, MAXPERCENTAGE, PRODUCTCODE, SIZECODE, FINISHINGMETHODCODE, PRICE, SYSTEMUSER_ID, TIMESTAMP "+
			"       , CUSTOMERLEGACYCODE, MANUALPO, LINETYPE, LINENUMBER, WEARERNUMBER, QUANTITY " +
			" from IMP_CONTRACTPO " +
			" where 0=0");
	}

	/**
	 * Same columns as getSQLSelectAll, restricted by the single id parameter that loadInfo binds
	 * at 1.
	 */
	private static String getSQLSelectOneRecord()
	{
		return (
			" select IMP_CONTRACTPO_ID, STATUS, MESSAGE, PROCESSINGTIMESTAMP, PONUMBER, CONTRACTCODE, CUSTOMERNUMBER, BUSINESSUNITCODE, STARTDATE, EXPIRATIONDATE, VALUE, WARNLEVEL, CLOSEACTION, MAXPERCENTAGE, PRODUCTCODE, SIZECODE, FINISHINGMETHODCODE, PRICE, SYSTEMUSER_ID, TIMESTAMP "+
			"       , CUSTOMERLEGACYCODE, MANUALPO, LINETYPE, LINENUMBER, WEARERNUMBER, QUANTITY "+
			"from IMP_CONTRACTPO " + " where IMP_CONTRACTPO_ID = ? ");
	}

	/**
	 * The 26 passed to getParams matches the 26 columns listed, with the id first, as
	 * createOrStore binds them on insert.
	 */
	private static String getSQLInsert()
	{
		return (
			" insert into IMP_CONTRACTPO " +
			" (IMP_CONTRACTPO_ID, STATUS, MESSAGE, PROCESSINGTIMESTAMP, PONUMBER, CONTRACTCODE, CUSTOMERNUMBER, " +
			"BUSINESSUNITCODE, STARTDATE,  " +
			" EXPIRATIONDATE, VALUE, WARNLEVEL, CLOSEACTION, MAXPERCENTAGE, PRODUCTCODE, SIZECODE, FINISHINGMETHODCODE, " +
			"PRICE, SYSTEMUSER_ID, TIMESTAMP, CUSTOMERLEGACYCODE, MANUALPO, LINETYPE, LINENUMBER, WEARERNUMBER, QUANTITY ) " + 
			" values ( " +
			getParams(26) + " )");
	}

	/**
	 * Twenty-five SET placeholders followed by the id at 26, which is the order createOrStore uses
	 * when createOperation is false.
	 */
	private static String getSQLUpdate()
	{
		return (
			" update IMP_CONTRACTPO " +
			" set " +
			" STATUS = ?, MESSAGE = ?, PROCESSINGTIMESTAMP = ?, PONUMBER = ?, CONTRACTCODE = ?, CUSTOMERNUMBER = ?, BUSINESSUNITCODE = ?, "+
			"STARTDATE = ?, EXPIRATIONDATE = ?, VALUE = ?, WARNLEVEL = ?, CLOSEACTION = ?, MAXPERCENTAGE = ?, "+
			"PRODUCTCODE = ?, SIZECODE = ?, FINISHINGMETHODCODE = ?, PRICE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "+
			"      , CUSTOMERLEGACYCODE = ?, MANUALPO = ?, LINETYPE = ?, LINENUMBER = ?, WEARERNUMBER = ?, QUANTITY = ? "+
			" where IMP_CONTRACTPO_ID = ? ");
	}

	private static String getSQLDelete()
	{
		return (" delete from IMP_CONTRACTPO where IMP_CONTRACTPO_ID = ? ");
	}

	/**
	 * "for update" locks the row until the transaction ends and returns the user and timestamp
	 * columns that createOrStore writes.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return (" select SYSTEMUSER_ID, TIMESTAMP from IMP_CONTRACTPO where IMP_CONTRACTPO_ID = ? for update ");
	}

	/**
	 * Maps exact lowercase property keys, including "processingtimestmap" as spelled, to qualified
	 * column names. Only the 17 listed keys are accepted, the comparison is case-sensitive, and
	 * any other key throws IllegalArgumentException.
	 */
	public static String getDBColumnByPropertyName(String property)
	{
		if (property.equals("status"))
			return "imp_contractpo.status";
		if (property.equals("message"))
			return "imp_contractpo.message";
		if (property.equals("processingtimestmap"))
			return "imp_contractpo.Processingtimestamp";
		if (property.equals("ponumber"))
			return "imp_contractpo.ponumber";
		if (property.equals("contractcode"))
			return "imp_contractpo.contractcode";
		if (property.equals("customernumber"))
			return "imp_contractpo.customernumber";
		if (property.equals("businessunitcode"))
			return "imp_contractpo.businessunitcode";
		if (property.equals("startdate"))
			return "imp_contractpo.startdate";
		if (property.equals("expirationdate"))
			return "imp_contractpo.expirationdate";
		if (property.equals("value"))
			return "imp_contractpo.value";
		if (property.equals("warnlevel"))
			return "imp_contractpo.warnlevel";
		if (property.equals("closeaction"))
			return "imp_contractpo.closeaction";
		if (property.equals("maxpercentage"))
			return "imp_contractpo.maxpercentage";
		if (property.equals("productcode"))
			return "imp_contractpo.productcode";
		if (property.equals("sizecode"))
			return "imp_contractpo.sizecode";
		if (property.equals("finishingmethodcode"))
			return "imp_contractpo.finishingmethodcode";
		if (property.equals("price"))
			return "imp_contractpo.price";
		throw new IllegalArgumentException("Wrong column property "+property);
	}

	@Override
	public String getDBColumnByProperty(String property)
	{
		return getDBColumnByPropertyName(property);
	}

	/**
	 * Puts the listed rows back to status 0, which is the value getCollection's statusNew filter
	 * selects, and clears their message and processing timestamp. The SQL text is built first but
	 * is prepared only after the id list passes the check.
	 */
	@Override
	public void reprocessImp_ContractPO(String ids) throws ServerArchipelException
	{

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		String sqlStatement = " update imp_contractpo " +
			"   set imp_contractpo.status              = 0, " +
			"       imp_contractpo.message             = null, " +
			"       imp_contractpo.Processingtimestamp = null " +
			" where imp_contractpo.imp_contractpo_id in " + ids;

		try
		{
			// ids is spliced into the SQL, so only an id list such as "(1, 2, 3)" is accepted
			if (!ids.matches("[0-9\\s,()\\-]*"))
				throw new IllegalArgumentException("Invalid id list");
			stmt = con.prepareStatement(sqlStatement);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Calls the database function with the row id and user id and returns its integer result.
	 * Result stays -1 if the call fails and the handler returns instead of throwing.
	 */
	@Override
	public int processDirectImp_ContractPO(long id, long systemUserID) throws ServerArchipelException {

		Connection conn = Transaction.getConnection();
		CallableStatement stmt = null;
		int result = -1;

		try
		{
			// In the JDBC escape syntax, the return value is placeholder 1 and the two arguments
			// are 2 and 3.
			stmt = conn.prepareCall("{? = call pack_imp_pocontract.imp_contractpo_btn(?, ?)}");

			stmt.registerOutParameter(1, java.sql.Types.INTEGER);

			stmt.setLong(2, id);
			stmt.setLong(3, systemUserID);

			stmt.execute();
			
			result = stmt.getInt(1);
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(stmt);
		}
		return result;
	}	
}
