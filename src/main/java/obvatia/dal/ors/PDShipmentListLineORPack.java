/*
 * Maps rows of the SHIPMENTLISTLINEORPACK table to ShipmentListLineORPack objects, and reads
 * joined, language-aware views of those rows as DTOShipmentListLineORPack objects. The constructor
 * fills the inherited SQL statement fields, and the base class prepares and runs them, passing the
 * statement to loadInfo, create or store for binding and reading. create and store share
 * createOrStore, which lines its parameter order up with the insert and update strings. The two
 * getUniqueItems queries join line, pack and unique-item rows and bind the session language five
 * times, before their own filter values.
 */
package obvatia.dal.ors;

import obvatia.bl.garment.ShipmentListLineOR;
import obvatia.bl.ors.ShipmentListLineORPack;
import obvatia.bl.scan.UniqueORPack;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.DTOCode;
import obvatia.dto.garment.DTOShipmentListLineORPack;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSSystemUtils;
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
public final class PDShipmentListLineORPack extends PersistenceDelegate<ShipmentListLineORPack> implements IPDShipmentListLineORPack
{
	/**
	 * Each inherited statement field is set once here from a static builder, so the column order
	 * in those strings is what loadInfo and createOrStore bind and read against.
	 */
	public PDShipmentListLineORPack()
	{
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ShipmentListLineORPack> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ShipmentListLineORPack> al = null;
		try
		{
			// The select ends in "where 0=0", so any criteria clause can be appended with " AND "
			// without checking whether a where already exists.
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null)
				sqlStatement = sqlStatement + " AND " + sqlWhere;
			stmt = con.prepareStatement(sqlStatement);
			// Variables are bound only when a where clause was produced, because the base select
			// has no placeholders of its own.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity of the list; the list grows as rows
			// are added.
			al = new ArrayList<ShipmentListLineORPack>(rs.getFetchSize());
			while (rs.next())
			{
				long id = rs.getLong(1);
				// Column 1 is the ID read above, and the pre-increments below read columns 2 to 5
				// in select order: line ID, unique item ID, user ID, timestamp.
				int index = 1;	// id is already fetched
				ShipmentListLineORPack shipmentlistlineorpack = new ShipmentListLineORPack(id);
				// Only the IDs of the referenced line and unique item are set; their other fields
				// are not read by this query.
				shipmentlistlineorpack.setShipmentListLineOR(new ShipmentListLineOR(rs.getLong(++index))); 
				shipmentlistlineorpack.setUniqueItem(new UniqueORPack(rs.getLong(++index))); 
				shipmentlistlineorpack.setSystemUserID(rs.getLong(++index));
				shipmentlistlineorpack.setTimestamp(rs.getTimestamp(++index));
				al.add(shipmentlistlineorpack);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Expects stmt to be the single-record select, whose only placeholder is the pack ID.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, ShipmentListLineORPack shipmentListLineORPack) throws SQLException
	{
		int index = 1;
		ResultSet rs = null;
		try
		{
			stmt.setLong(index, shipmentListLineORPack.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
			{
				// No data found, the operation will be cancelled
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Column 1 is the ID already known from the object, so reading starts at 2;
			// post-increment reads columns 2 to 5, the same columns getCollection reads with
			// pre-increment from 1.
			index = 2;
			shipmentListLineORPack.setShipmentListLineOR(new ShipmentListLineOR(rs.getLong(index++))); 
			shipmentListLineORPack.setUniqueItem(new UniqueORPack(rs.getLong(index++))); 
			shipmentListLineORPack.setSystemUserID(rs.getLong(index++));
			shipmentListLineORPack.setTimestamp(rs.getTimestamp(index++));
		}
		finally
		{
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(ShipmentListLineORPack shipmentListLineORPack) throws ServerArchipelException
	{
		// No details to load
	}

	/**
	 * Binds the insert when createOperation is true and the update otherwise. Insert order is ID,
	 * line ID, unique item ID, user ID, timestamp (parameters 1 to 5); update order is the same
	 * four values (1 to 4) followed by the ID for the where clause (5). Returns the new ID for an
	 * insert and 0 for an update.
	 */
	public long createOrStore(PreparedStatement stmt, ShipmentListLineORPack shipmentListLineORPack, long sysUserID, boolean createOperation) throws SQLException
	{
		long id = 0;
		int index = 1;
		if(createOperation)
		{
			try
			{
				// A new ID is taken from the table sequence and written back into the object
				// before binding, so the caller's object carries its database ID after a
				// successful create.
				id = getTableNextID("SHIPMENTLISTLINEORPACK");			
			}
			catch (Exception ex)
			{
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			shipmentListLineORPack.setID(id);
			stmt.setLong(index++, shipmentListLineORPack.getID());
		}
		// Both referenced objects must be set, as their IDs are read here.
		stmt.setLong(index++, shipmentListLineORPack.getShipmentListLineOR().getID());
		stmt.setLong(index++, shipmentListLineORPack.getUniqueItem().getID());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is always the current time, not the object's own timestamp value.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if(!createOperation)
			stmt.setLong(index++, shipmentListLineORPack.getID());
		int rows = stmt.executeUpdate();

	
		// No row was updated
		if(!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, ShipmentListLineORPack shipmentListLineORPack, long sysUserID) throws SQLException
	{
			return createOrStore(stmt, shipmentListLineORPack, sysUserID,true);
	}

	@Override
	public  void store(PreparedStatement stmt, ShipmentListLineORPack shipmentListLineORPack, long sysUserID ) throws SQLException
	{
			 createOrStore(stmt, shipmentListLineORPack, sysUserID, false);
	}

	private static String getSQLSelectAll()
	{
		return " select SHIPMENTLISTLINEORPACK_ID, SHIPMENTLISTLINEOR_ID, UNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP " +
			" from SHIPMENTLISTLINEORPACK " +
			" where 0=0";
	}

	private static String getSQLSelectOneRecord()
	{
		return " select SHIPMENTLISTLINEORPACK_ID, SHIPMENTLISTLINEOR_ID, UNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP " +
			" from SHIPMENTLISTLINEORPACK " +
			" where SHIPMENTLISTLINEORPACK_ID = ? ";
	}

	/**
	 * Five columns are listed, so five placeholders are generated to match the five values
	 * createOrStore binds.
	 */
	private static String getSQLInsert()
	{
		return " insert into SHIPMENTLISTLINEORPACK " +
			" (SHIPMENTLISTLINEORPACK_ID, SHIPMENTLISTLINEOR_ID, UNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP ) " +
			" values ( " + getParams(5) + " )";
	}

	private static String getSQLUpdate()
	{
		return " update SHIPMENTLISTLINEORPACK " +
			" set SHIPMENTLISTLINEOR_ID = ?, UNIQUEITEM_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
			" where SHIPMENTLISTLINEORPACK_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return " delete from SHIPMENTLISTLINEORPACK where SHIPMENTLISTLINEORPACK_ID = ? ";
	}

	/**
	 * The "for update" clause locks the selected row for the rest of the transaction while
	 * returning its user ID and timestamp.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return " select SYSTEMUSER_ID, TIMESTAMP from SHIPMENTLISTLINEORPACK where SHIPMENTLISTLINEORPACK_ID = ? for update ";
	}
	
	@Override
	public List<DTOShipmentListLineORPack> getUniqueItemsForShipmentListLinesOR(List<Long> shipmentListLineORIDs)
			throws ServerArchipelException
	{
		// An empty ID list returns null instead of an empty list, and no statement is run.
		if (ABSSystemUtils.isEmpty(shipmentListLineORIDs))
			return null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOShipmentListLineORPack> al = null;
		try
		{
			// Each code-bearing reference yields three columns (ID, code, description), which the
			// reader below turns into one DTOCode per triple. The only placeholders before the
			// where clause are in the five description sub-selects, which is why the language is
			// bound first.
			String sqlStatement =	"select SLLORP.SHIPMENTLISTLINEORPACK_ID," +
									"       UI.UNIQUEITEM_ID," +
									"       UI.PRIMARYID, " +
									"				UI.BUSINESSUNIT_ID," +
									"       UI.STATUS_ID," +
									"       (select S.CODE " +
									"          from STATUS S " +
									"         where S.STATUS_ID = UI.STATUS_ID), " + getCFsDescriptionSubSelect("UI.STATUS_ID", "STATUS") +
									",       UI.STAY_ID," +
									"       (select S.STAYNR " +
									"          from STAY S " +
									"         where S.STAY_ID = UI.STAY_ID), " + getCFsDescriptionSubSelect("UI.STAY_ID", "STAY") +
									",       (select UORP.DEPOSITSTOCKLOCATION " +
									"          from UNIQUEORPACK UORP " +
									"         where UORP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID)," +
									"       SLLOR.PRODUCT_LINK_ID," +
									"       (select P.CODE " +
									"          from PRODUCT_LINK P " +
									"         where P.PRODUCT_LINK_ID = SLLOR.PRODUCT_LINK_ID), " + getCFsDescriptionSubSelect("SLLOR.PRODUCT_LINK_ID", "PRODUCT_LINK") +
									",       SLLOR.SIZEDEFINITION_LINK_ID," +
									"       (select SD.CODE " +
									"          from SIZEDEFINITION_LINK SD " +
									"         where SD.SIZEDEFINITION_LINK_ID = SLLOR.SIZEDEFINITION_LINK_ID), " + getCFsDescriptionSubSelect("SLLOR.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK") +
									",       SLLOR.FINISHINGMETHOD_ID," +
									"       (select F.CODE " +
									"          from FINISHINGMETHOD F " +
									"         where F.FINISHINGMETHOD_ID = SLLOR.FINISHINGMETHOD_ID), " + getCFsDescriptionSubSelect("SLLOR.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
									",       SLLOR.STERILE," +
									"       SLLORP.SYSTEMUSER_ID," +
									"       SLLORP.TIMESTAMP, SLLOR.SHIPMENTLISTLINEOR_ID " +
									"  from SHIPMENTLISTLINEOR SLLOR " +
									"  join SHIPMENTLISTLINEORPACK SLLORP " +
									"    on SLLOR.SHIPMENTLISTLINEOR_ID = SLLORP.SHIPMENTLISTLINEOR_ID " +
									"  join UNIQUEITEM UI " +
									"    on SLLORP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " +
									" where " +
									(	shipmentListLineORIDs.size() == 1
										?	" SLLOR.SHIPMENTLISTLINEOR_ID = ? "
										:	prepareConditionsForSqlInSplitted("SLLOR.SHIPMENTLISTLINEOR_ID", shipmentListLineORIDs.size())
									);
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The same session language ID fills the five description placeholders, in the order
			// status, stay, product, size definition, finishing method.
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			
			if(shipmentListLineORIDs.size() == 1)
				stmt.setLong(index++, shipmentListLineORIDs.get(0));
			else
			{
				for (Long id : shipmentListLineORIDs)
					stmt.setLong(index++, id);
			}
			
			rs = stmt.executeQuery();
			al = new ArrayList<DTOShipmentListLineORPack>();
			
			while (rs.next())
			{
				// Reads 24 columns in select order; for example, the status triple is read from
				// columns 5, 6 and 7, and the line ID comes last at column 24.
				index = 1;
				DTOShipmentListLineORPack dto = new DTOShipmentListLineORPack(rs.getLong(index++));
				dto.setUniqueItemID(rs.getLong(index++));
				dto.setPrimaryID(rs.getString(index++));
				dto.setBuID(rs.getLong(index++));
				dto.setStatus(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setStay(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setDepositStockLocation(rs.getString(index++));
				dto.setProduct(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setSizeDefinition(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setFinishingMethod(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				// STERILE maps to true only when it equals 1; any other value, including a null
				// that getInt returns as 0, maps to false.
				dto.setSterile(1 == rs.getInt(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				dto.setShipmentlistlineORId(rs.getLong(index++));
				
				al.add(dto);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} 
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public List<DTOShipmentListLineORPack> getUniqueItemsForShipmentListOR(long shipmentListORID,	int transportUnitNumber) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOShipmentListLineORPack> al = null;
		try
		{
			String sqlStatement =	"select SLLORP.SHIPMENTLISTLINEORPACK_ID," +
									"       UI.UNIQUEITEM_ID," +
									"       UI.PRIMARYID, " +
									"				UI.BUSINESSUNIT_ID," +
									"       UI.STATUS_ID," +
									"       (select S.CODE " +
									"          from STATUS S " +
									"         where S.STATUS_ID = UI.STATUS_ID), " + getCFsDescriptionSubSelect("UI.STATUS_ID", "STATUS") +
									",       UI.STAY_ID," +
									"       (select S.STAYNR " +
									"          from STAY S " +
									"         where S.STAY_ID = UI.STAY_ID), " + getCFsDescriptionSubSelect("UI.STAY_ID", "STAY") +
									",       (select UORP.DEPOSITSTOCKLOCATION " +
									"          from UNIQUEORPACK UORP " +
									"         where UORP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID)," +
									"       SLLOR.PRODUCT_LINK_ID," +
									"       (select P.CODE " +
									"          from PRODUCT_LINK P " +
									"         where P.PRODUCT_LINK_ID = SLLOR.PRODUCT_LINK_ID), " + getCFsDescriptionSubSelect("SLLOR.PRODUCT_LINK_ID", "PRODUCT_LINK") +
									",       SLLOR.SIZEDEFINITION_LINK_ID," +
									"       (select SD.CODE " +
									"          from SIZEDEFINITION_LINK SD " +
									"         where SD.SIZEDEFINITION_LINK_ID = SLLOR.SIZEDEFINITION_LINK_ID), " + getCFsDescriptionSubSelect("SLLOR.SIZEDEFINITION_LINK_ID", "SIZEDEFINITION_LINK") +
									",       SLLOR.FINISHINGMETHOD_ID," +
									"       (select F.CODE " +
									"          from FINISHINGMETHOD F " +
									"         where F.FINISHINGMETHOD_ID = SLLOR.FINISHINGMETHOD_ID), " + getCFsDescriptionSubSelect("SLLOR.FINISHINGMETHOD_ID", "FINISHINGMETHOD") +
									",       SLLOR.STERILE," +
									"       SLLORP.SYSTEMUSER_ID," +
									"       SLLORP.TIMESTAMP, SLLOR.SHIPMENTLISTLINEOR_ID " +
									"  from SHIPMENTLISTLINEOR SLLOR " +
									"  join SHIPMENTLISTLINEORPACK SLLORP " +
									"    on SLLOR.SHIPMENTLISTLINEOR_ID = SLLORP.SHIPMENTLISTLINEOR_ID " +
									"  join UNIQUEITEM UI " +
									"    on SLLORP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID " +
									" where SLLOR.SHIPMENTLISTOR_ID = ? " +
									(transportUnitNumber > 0  ? "   and SLLOR.TRANSPORTUNITNUMBER = ? " : "");
			
			stmt = con.prepareStatement(sqlStatement);
			
			int index = 1;
			long languageID = getSession().getCurrentLanguage().getID();
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			
			// The shipment list ID is parameter 6, after the five language placeholders.
			stmt.setLong(index++, shipmentListORID);
			
			// This condition must match the one that built the SQL, otherwise the parameter count
			// and the placeholders would differ.
			if(transportUnitNumber > 0)
				stmt.setInt(index++, transportUnitNumber);
			
			rs = stmt.executeQuery();
			al = new ArrayList<DTOShipmentListLineORPack>();
			
			while (rs.next())
			{
				index = 1;
				DTOShipmentListLineORPack dto = new DTOShipmentListLineORPack(rs.getLong(index++));
				dto.setUniqueItemID(rs.getLong(index++));
				dto.setPrimaryID(rs.getString(index++));
				dto.setBuID(rs.getLong(index++));
				dto.setStatus(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setStay(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setDepositStockLocation(rs.getString(index++));
				dto.setProduct(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setSizeDefinition(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setFinishingMethod(new DTOCode(rs.getLong(index++), rs.getString(index++), rs.getString(index++)));
				dto.setSterile(1 == rs.getInt(index++));
				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				dto.setShipmentlistlineORId(rs.getLong(index++));
				al.add(dto);
			}
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
		} 
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
