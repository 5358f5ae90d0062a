/*
 * Stores and reads cost price lists in the COSTPRICELIST table, each with a nullable currency and
 * three nullable business-unit references (process, internal processing, invoice). The constructor
 * hands the SQL strings to the base delegate, and create and store bind through createOrStore.
 * loadInfo fills a list with reference objects that carry only their ids. loadDetails then loads
 * those references and attaches the CostPriceListDetail rows. getCollection resolves currency and
 * unit data row by row as it reads, and actionsAfterCreatePO saves the attached details under the
 * new list id.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Currency;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.CostPriceList;
import obvatia.bl.plant.CostPriceListDetail;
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
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCostPriceList extends PersistenceDelegate<CostPriceList> implements IPDCostPriceList
{
	/**
	 * Dereferenced in getCollection for every row with a non-null unit id. Nothing in this class
	 * assigns it, so it must be set before such rows are read.
	 */
	private IPDBusinessUnit pdBusinessUnit;
	
	public PDCostPriceList()
	{
		this.CREATE = getSQLInsert();
		this.STORE = getSQLUpdate();
		this.REMOVE = getSQLDelete();
		this.LOAD = getSQLSelectOneRecord();
		this.LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con 				= Transaction.getConnection();
		PreparedStatement stmt 		= null;
		ResultSet         rs 		= null;
		ArrayList al 				= null;
		try 
		{
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			if(null != sqlWhere)
				sqlStatement = sqlStatement.concat(" AND "+sqlWhere);
	
			stmt = con.prepareStatement(sqlStatement);
			if(null != sqlWhere)
			{
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			while (rs.next()) 
			{
				long id = rs.getLong(1);
				int index =1;
				CostPriceList costpricelist = new CostPriceList(id);
				index++;
				costpricelist.setCode( rs.getString(index++) );
				costpricelist.setDescription( rs.getString(index++) );
				// Only an exact 'Y' counts as active, the same value createOrStore writes for
				// true.
				costpricelist.setActive( "Y".equals( rs.getString(index++) ));
				costpricelist.setPricetype( rs.getInt(index++) );
				long id1 = rs.getLong(index++); 
				if ( rs.wasNull() )
				{
					costpricelist.setCurrency(null);
				}
				else
				{
					Currency c  = new Currency(id1);
					genericLoadInfo( c );
					costpricelist.setCurrency( c );
				}
				costpricelist.setServiceType( rs.getInt(index++) );
				id1 = rs.getLong(index++); 
				if ( rs.wasNull() )
				{
					costpricelist.setProcessBu(null);
				}
				else
				{
					BusinessUnit businessunit = new BusinessUnit(id1);
					costpricelist.setProcessBu( businessunit );
					// The id-only unit set just before is replaced by the object
					// getBusinessUnitCodeAndDesc returns for the same id.
					costpricelist.setProcessBu(pdBusinessUnit.getBusinessUnitCodeAndDesc(costpricelist.getProcessBu().getID()));
				}
				id1 = rs.getLong(index++); 
				if ( rs.wasNull() )
				{
					costpricelist.setInternalProcessBu(null);
				}
				else
				{
					BusinessUnit businessunit = new BusinessUnit(id1);
					costpricelist.setInternalProcessBu( businessunit );
					costpricelist.setInternalProcessBu(pdBusinessUnit.getBusinessUnitCodeAndDesc(costpricelist.getInternalProcessBu().getID()));
				}
				id1 = rs.getLong(index++); 
				if ( rs.wasNull() )
				{
					costpricelist.setInvoiceBu(null);
				}
				else
				{
					BusinessUnit businessunit = new BusinessUnit(id1);
					costpricelist.setInvoiceBu( businessunit );
					costpricelist.setInvoiceBu(pdBusinessUnit.getBusinessUnitCodeAndDesc(costpricelist.getInvoiceBu().getID()));
				}
				costpricelist.setSystemUserID( rs.getLong(index++) );
				costpricelist.setTimestamp( rs.getTimestamp(index++) );
				al.add(costpricelist);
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
	public void loadInfo(PreparedStatement stmt, CostPriceList costpricelist) throws Exception
	{
		int index = 1;
		stmt.setLong(1, costpricelist.getID());
		ResultSet rs = null; 
		try
		{
			rs = stmt.executeQuery();
	
			if (!rs.next()) 
			{
				throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}		
			// Column 1 is the id already on the object, so reading starts at column 2 in
			// getSQLSelectOneRecord order.
			index= 2;
			costpricelist.setCode( rs.getString(index++) );
			costpricelist.setDescription( rs.getString(index++) );
			costpricelist.setActive( "Y".equals( rs.getString(index++) ));
			costpricelist.setPricetype( rs.getInt(index++) );
			long id2 = rs.getLong(index++); 
			if ( rs.wasNull() )
			{
				costpricelist.setCurrency(null);
			}
			else
			{
				Currency c  = new Currency(id2);
				costpricelist.setCurrency( c );
			}
			costpricelist.setServiceType( rs.getInt(index++) );
			id2 = rs.getLong(index++); 
			if ( rs.wasNull() )
			{
				costpricelist.setProcessBu(null);
			}
			else
			{
				BusinessUnit businessunit = new BusinessUnit(id2);
				costpricelist.setProcessBu( businessunit );
			}
			id2 = rs.getLong(index++); 
			if ( rs.wasNull() )
			{
				costpricelist.setInternalProcessBu(null);
			}
			else
			{
				BusinessUnit businessunit = new BusinessUnit(id2);
				costpricelist.setInternalProcessBu( businessunit );
			}
			id2 = rs.getLong(index++); 
			if ( rs.wasNull() )
			{
				costpricelist.setInvoiceBu(null);
			}
			else
			{
				BusinessUnit businessunit = new BusinessUnit(id2);
				costpricelist.setInvoiceBu( businessunit );
			}
			costpricelist.setSystemUserID( rs.getLong(index++) );
			costpricelist.setTimestamp( rs.getTimestamp(index++) );
		}
		finally
		{
			DbUtils.close(rs);
		}
	}
	@Override
	public void loadDetails(CostPriceList po) throws ServerArchipelException 
	{
		loadCostPriceListDetails(po, true);
	}
	@Override
	public void loadCostPriceListDetails(PersistentObject po, boolean loadDetails) throws ServerArchipelException
	{
		CostPriceList costpricelist  = (CostPriceList) po;
	 	Currency c = costpricelist.getCurrency();
	 	genericLoad(c);
	 	if(costpricelist.getProcessBu() != null)
	 	{
	 		genericLoad(costpricelist.getProcessBu());
	 	}
	 	if(costpricelist.getInternalProcessBu() != null)
	 	{
	 		genericLoad(costpricelist.getInternalProcessBu());
	 	}
	 	if(costpricelist.getInvoiceBu() != null)
	 	{
	 		genericLoad(costpricelist.getInvoiceBu());
	 	}
	 	if(loadDetails)
	 	{
		 	List costPriceListDetails = (List)genericLoadAll(costpricelist.getID(), CostPriceListDetail.class);
		 	costpricelist.setCostPriceListDetails(costPriceListDetails);
	 	}
	}
	/**
	 * Trace on create: the next id is bound at 1, CODE at 2, CURRENCY_ID at 6, SYSTEMUSER_ID at 11
	 * and TIMESTAMP at 12, filling the twelve insert parameters. On store the same values run from
	 * 1 to 11 and the id is bound at 12 for the where clause. It returns the new id on create and
	 * 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception
	{
		long   id   = 0;
		int    index= 1;
		CostPriceList  costpricelist  = (CostPriceList) po;
		if ( createOperation )
		{
			try 
			{
				id = getTableNextID(Transaction.getConnection(), "COSTPRICELIST"); 
			} 
			catch ( Exception ex) 
			{
				// Any failure getting the next id is rethrown as an SQLException with the
				// localized msgFail_to_get_nextID text.
				throw new SQLException( getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			costpricelist.setID( id );
			stmt.setLong(index++, costpricelist.getID()); 
		}
		stmt.setString(index++, costpricelist.getCode());
		stmt.setString(index++, costpricelist.getDescription());
		stmt.setString(index++, costpricelist.isActive() ? "Y" : "N");
		stmt.setInt(index++, costpricelist.getPricetype());
		// Both branches bind at the current index and the index advances once after them, so
		// currency always takes exactly one parameter.
		if(costpricelist.getCurrency() == null)
		{
			stmt.setNull(index, java.sql.Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, costpricelist.getCurrency().getID());
		}
		index++;
		stmt.setInt(index++, costpricelist.getServiceType());
		if(costpricelist.getProcessBu() != null)
		{
			stmt.setLong(index++, costpricelist.getProcessBu().getID());
		}
		else
		{
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		if(costpricelist.getInternalProcessBu() != null)
		{
			stmt.setLong(index++, costpricelist.getInternalProcessBu().getID());
		}
		else
		{
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		if(costpricelist.getInvoiceBu() != null)
		{
			stmt.setLong(index++, costpricelist.getInvoiceBu().getID());
		}
		else
		{
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		}
		// The audit columns take the caller's sysUserID and the current time rather than values
		// already on the object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if ( createOperation == false )
		{
			stmt.setLong(index++,  po.getID() );
		}
		int rows = stmt.executeUpdate();
		// Zero rows on store means no list has this id, reported with the NO_DATA_FOUND code; an
		// insert is not checked this way.
		if ( createOperation == false && rows == 0 )
		{
			throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}
	@Override
	public long create(PreparedStatement stmt, CostPriceList po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}
	@Override
	public void store(PreparedStatement stmt, CostPriceList po, long sysUserID) throws Exception
	{
			createOrStore(stmt, po, sysUserID, false);
	}
	/**
	 * The always-true 'where 0=0' lets getCollection append criteria with AND; column order must
	 * match its positional reads.
	 */
	private static String getSQLSelectAll() 
	{
		return 	"select "+
		"COSTPRICELIST_ID, "+
		"CODE, "+
		"DESCRIPTION, "+
		"ACTIVE, "+
		"PRICETYPE,  "+ 
		"CURRENCY_ID, "+
		"SERVICETYPE, "+
		"PROCESSBUSINESSUNIT_ID, "+
		"INTERNALPROCESSINGBU_ID, "+
		"INVOICEBUSINESSUNIT_ID, "+
		"SYSTEMUSER_ID, "+
		"TIMESTAMP "+
		"from COSTPRICELIST where 0=0";
	}
	private static String getSQLSelectOneRecord() 
	{
		return "select "+
		"COSTPRICELIST_ID, "+
		"CODE, "+
		"DESCRIPTION, "+
		"ACTIVE, "+
		"PRICETYPE,  "+ 
		"CURRENCY_ID, "+
		"SERVICETYPE, "+
		"PROCESSBUSINESSUNIT_ID, "+
		"INTERNALPROCESSINGBU_ID, "+
		"INVOICEBUSINESSUNIT_ID, "+
		"SYSTEMUSER_ID, "+
		"TIMESTAMP "+
		"from COSTPRICELIST where COSTPRICELIST_ID = ?";
	}
	/**
	 * getParams(12) must match the twelve listed columns, in the order createOrStore binds on
	 * create.
	 */
	private static String getSQLInsert() 
	{
		return "insert into COSTPRICELIST ( "+
				"COSTPRICELIST_ID, "+
				"CODE, "+
				"DESCRIPTION,  "+
				"ACTIVE, "+
				"PRICETYPE, "+
				"CURRENCY_ID, "+
				"SERVICETYPE, "+
				"PROCESSBUSINESSUNIT_ID, "+
				"INTERNALPROCESSINGBU_ID, "+
				"INVOICEBUSINESSUNIT_ID, "+
				"SYSTEMUSER_ID, "+
				"TIMESTAMP "+
				") "+
				"values ( " + getParams(12) + " )";
	}
	/**
	 * The key is last, so createOrStore binds the eleven values before the id at 12.
	 */
	private static String getSQLUpdate() 
	{
		return 	"update COSTPRICELIST set "+ 
				"CODE = ?, "+
				"DESCRIPTION = ?, "+
				"ACTIVE = ?, "+
				"PRICETYPE = ?, "+
				"CURRENCY_ID = ?, "+
				"SERVICETYPE = ?, "+
				"PROCESSBUSINESSUNIT_ID = ?, "+
				"INTERNALPROCESSINGBU_ID = ?, "+
				"INVOICEBUSINESSUNIT_ID = ?, "+
				"SYSTEMUSER_ID = ?, "+
				"TIMESTAMP = ? " + 
				" where COSTPRICELIST_ID = ? ";
	}
	private static String getSQLDelete() 
	{
		return 	"delete from COSTPRICELIST where COSTPRICELIST_ID = ? ";
	}
	/**
	 * Reads the audit columns and locks the row with FOR UPDATE for the rest of the transaction.
	 */
	private static String getLockAndGetUpdateInfo() 
	{
		return	"select SYSTEMUSER_ID, TIMESTAMP from COSTPRICELIST where COSTPRICELIST_ID = ? for update "; 	
	}
	@Override
	protected void actionsAfterCreatePO(CostPriceList costPriceList) throws ServerArchipelException
	{
		List list  = costPriceList.getCostPriceListDetails();
		genericStoreAll(costPriceList.getID(),list);
	}
	@Override
	public String getDBColumnByProperty(String property) 
	{
		if ( property.equals("active" ) ) return "ACTIVE";
		if ( property.equals("pricetype" ) ) return "PRICETYPE";
		if ( property.equals("currency" ) ) return "CURRENCY_ID";
		if ( property.equals("servicetype" ) ) return "SERVICETYPE";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
