/*
 * Reads and writes catalogue rows in the CATALOGUE table, together with their translated texts,
 * which go through a description helper bound to CATALOGUE_DESC. The constructor fills the
 * inherited CREATE, STORE, REMOVE, LOAD and LOCK_AND_GET_UPD_INFO fields with the SQL built by the
 * static builders at the bottom. createOrStore and loadInfo then bind and read parameters and
 * columns in exactly the order those strings list them. getCollection runs a joined list query,
 * with extra conditions taken from SelectionCriteria, and getDBColumnByProperty supplies the
 * column aliases that those conditions may use.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Catalogue;
import obvatia.bl.product.CatalogueType;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.Supplier;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Spring repository bean; its one dependency is passed in through the constructor.
 */
@Repository
public final class PDCatalogue extends PersistenceDelegate<Catalogue> implements IPDCatalogue
{
	/**
	 * Loads and stores the descriptions of a catalogue in all languages, keyed by the catalogue
	 * ID.
	 */
	private final DescriptionObjectPDHelper pdDescriptionObject;

	@Autowired
	public PDCatalogue(DescriptionObjectPDHelper pdDescriptionObject)
	{
		this.pdDescriptionObject=pdDescriptionObject;
		// Each string is fixed at construction, so later changes to a column list must be made in
		// the matching builder and in the binding code together.
		CREATE=getSQLInsert();
		STORE=getSQLUpdate();
		REMOVE=getSQLDelete();
		LOAD=getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO=getLockAndGetUpdateInfo();
	}

	/**
	 * Runs after injection, so the helper knows its table before any method here asks it to load
	 * or store descriptions.
	 */
	@PostConstruct
	public void initialize()
	{
		pdDescriptionObject.initialize("CATALOGUE_DESC");
	}

	/**
	 * The two LEFT OUTER JOINs keep catalogues that have no description in the current language;
	 * for those, the description comes back as null rather than dropping the row.
	 */
	@Override
	public ArrayList<Catalogue> getCollection(SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index;
		ArrayList<Catalogue> al = null;
		long languageID = getSession().getCurrentLanguage().getID();
		try
		{
            String sqlStatement =
                "select C.CATALOGUE_ID, \t\t\t\tC.CODE, \t\t\t\tCD.DESCRIPTION, \t\t\t\tC.STARTDATE, \t\t\t\tC.ENDDATE, " +
                "\t\t\tC.SYSTEMUSER_ID, \t\t\t\tC.TIMESTAMP, " +
                "       CT.CATALOGUETYPE_ID, " +
                "       CT.CODE, \t\t\t\tCTD.DESCRIPTION, " +
                "       CT.ACTIVE \t from CATALOGUE C \t \t\t\tLEFT OUTER JOIN CATALOGUE_DESC CD ON CD.CATALOGUE_ID = C.CATALOGUE_ID AND CD.LANGUAGE_ID = ?, \t\t\t\tCATALOGUETYPE CT " +
			    "\t\t\t\tLEFT OUTER JOIN CATALOGUETYPE_DESC CTD ON CTD.CATALOGUETYPE_ID = CT.CATALOGUETYPE_ID AND CTD.LANGUAGE_ID = ?," +
			    "\t\t\t\tSYSTEMUSER SU " +
                "\twhere CT.CATALOGUETYPE_ID = C.CATALOGUETYPE_ID  \tAND SU.SYSTEMUSER_ID = C.SYSTEMUSER_ID ";
			// Criteria placeholders come after the two language placeholders, so when sqlWhere is
			// present doBindVariables starts binding at index 3.
			String sqlWhere = getSQLWhere(sc);
			if ( sqlWhere != null )
			{
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
            index = 1;
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			if ( sqlWhere != null )
			{
				doBindVariables(index, stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size only sets the starting capacity; the list grows as rows are added,
			// and a value of zero is allowed.
			al = new ArrayList<>(rs.getFetchSize());
			while( rs.next() )
			{
				long id = rs.getLong(1);
				// Column 1 was already read as the ID, so index steps to 2 before reading CODE;
				// the reads then follow the select list in order, from column 2 to column 11.
				index = 1;
				index++;
				Catalogue catalogue = new Catalogue(id);
				catalogue.setCode(rs.getString(index++));
				catalogue.addDescription(
					new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				catalogue.setStartDate(rs.getDate(index++));
				catalogue.setEndDate(rs.getDate(index++));
				catalogue.setSystemUserID(rs.getLong(index++));
				catalogue.setTimestamp(rs.getTimestamp(index++));
				catalogue.setCatalogueType(new CatalogueType(rs.getLong(index++)));
				catalogue.getCatalogueType().setCode(rs.getString(index++));
				catalogue.getCatalogueType().addDescription(
					new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				// Only "Y" in any case counts as active; null or any other value gives false.
				catalogue.getCatalogueType().setActive("Y".equalsIgnoreCase(rs.getString(index++)));
				// Replaces the single current-language description added above with the full set
				// from the helper, loaded once for each row.
				catalogue.setAllDescriptions(pdDescriptionObject.loadDescriptions(catalogue.getID()));
				al.add(catalogue);
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			// Runs whatever happens in handle(e), so the result set and statement are closed on
			// failure too.
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Maps a property name from SelectionCriteria to a column in getCollection's query, using its
	 * aliases C, CD, SU, CT and CTD, so the mapping is valid only inside that query. Names must
	 * match exactly and are case-sensitive; any other name throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property)
	{
		if ( property.equals("code") )
		{
			return "C.CODE";
		}
		else if ( property.equals("description") )
		{
			return "CD.DESCRIPTION";
		}
		else if ( property.equals("startDate") )
		{
			return "C.STARTDATE";
		}
		else if ( property.equals("endDate") )
		{
			return "C.ENDDATE";
		}
		else if ( property.equals("systemUser") )
		{
			return "SU.USERNAME";
		}
		else if ( property.equals("timeStamp") )
		{
			return "C.TIMESTAMP";
		}
		else if ( property.equals("catalogueType.Code") )
		{
			return "CT.CODE";
		}
		else if ( property.equals("catalogueType.description") )
		{
			return "CTD.DESCRIPTION";
		}
		else if ( property.equals("catalogueType.active") )
		{
			return "CT.ACTIVE";
		}
		else
		{
			throw new IllegalArgumentException("Wrong property : " + property);
		}
	}

	@Override
	public ArrayList getAllProductsByCatalogue(long catalogueID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index;
		ArrayList al = null;
		long languageID = getSession().getCurrentLanguage().getID();
		try
		{
            // The plain joins leave out any product whose group, supplier, color or fabric row is
            // missing, for example one with a null color_id.
            String sqlStatement =
"      select p.product_id, " +
"             p.code, " +
getCFsDescriptionSubSelect("p.product_id","product") +
", " +
"             p.typeofmerchandise, " +
"             pg.productgroup_id, " +
"             pg.code, " +
getCFsDescriptionSubSelect("pg.productgroup_id","productgroup") +
", " +
"             s.supplier_id, " +
"             s.suppliernumber, " +
"             s.name, " +
"             c.color_id, " +
"             c.code, " +
getCFsDescriptionSubSelect("c.color_id","color") +
", " +
"             f.fabric_id, " +
"             f.code, " +
getCFsDescriptionSubSelect("f.fabric_id","fabric") +
"        from productcatalogue pc, product p, productgroup pg, " +
"              supplier s, color c, fabric f " +
"       where pc.catalogue_id = ? " +
"         and p.product_id = pc.product_id " +
"         and pg.productgroup_id = p.productgroup_id " +
"         and s.supplier_id = p.supplier_id " +
"         and c.color_id = p.color_id " +
"         and f.fabric_id = p.fabric_id ";
			index = 1;
			stmt = con.prepareStatement(sqlStatement);
			// The four language bindings come before the catalogue ID, so this order assumes that
			// each description sub-select adds exactly one placeholder and that they appear in
			// select-list order.
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, languageID);
			stmt.setLong(index++, catalogueID);
			rs = stmt.executeQuery();
			al = new ArrayList(rs.getFetchSize());
			Product prod = null;
			while( rs.next() )
			{
				// Sixteen columns are read in select order: the product's four, then three for the
				// group, three for the supplier, three for the color and three for the fabric.
				index = 1;
				prod = new Product(rs.getLong(index++));
				prod.setCode(rs.getString(index++));
				prod.addDescription(
					new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				prod.setTypeOfMerchandise(rs.getInt(index++));
				prod.setProductGroup(
					new ProductGroup(
						rs.getLong(index++),
						rs.getString(index++),
						new DescriptionObject('U',getSession().getCurrentLanguage(), rs.getString(index++))));
				prod.setSupplier(
					new Supplier(rs.getLong(index++), true, rs.getInt(index++), rs.getString(index++)));
				prod.setColor(
						new Color(
								rs.getLong(index++),
								rs.getString(index++),
							new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++))));
				prod.setFabric(new Fabric(rs.getLong(index++)));
				prod.getFabric().setCode(rs.getString(index++));
				prod.getFabric().addDescription(
					new DescriptionObject('U', getSession().getCurrentLanguage(), rs.getString(index++)));
				al.add(prod);
			}
		}
		catch ( Exception e )
		{
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * The caller owns stmt and expects it to select the columns of getSQLSelectOneRecord; only the
	 * result set is closed here.
	 */
	@Override
	public void loadInfo(PreparedStatement stmt, Catalogue catalogue) throws Exception
	{
		ResultSet rs = null;
		try
		{
            int index = 1;
			stmt.setLong(1, catalogue.getID());
			rs = stmt.executeQuery();
			if ( ! rs.next() )
			{
				// The vendor code NO_DATA_FOUND marks a missing catalogue so that
				// ExceptionHandlerServer can tell it apart from other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Skips column 1 (CATALOGUE_ID), which is already known from the catalogue.
			index = 2;
			catalogue.setCode(rs.getString(index++));
			// Only the type ID is set here; loadDetails fills in the rest of the type. A SQL NULL
			// type ID reads as 0 through getLong.
			catalogue.setCatalogueType(new CatalogueType(rs.getLong(index++)));
			catalogue.setStartDate(rs.getDate(index++));
			catalogue.setEndDate(rs.getDate(index++));
			catalogue.setSystemUserID(rs.getLong(index++));
			catalogue.setTimestamp(rs.getTimestamp(index++));
             catalogue.setAllDescriptions(
                 pdDescriptionObject.loadDescriptions(catalogue.getID()));
		}
		finally
		{
			if ( rs != null ) rs.close();
		}
	}

	@Override
	public void loadDetails(Catalogue catalogue) throws ServerArchipelException
	{
		if (   catalogue.getCatalogueType() != null )
		{
			genericLoadInfo(catalogue.getCatalogueType());
		}
	}

	/**
	 * On create, the statement is the insert: ID at 1, then CODE at 2 through TIMESTAMP at 7. On
	 * store, CODE is at 1 through TIMESTAMP at 6, and the ID is at 7 for the where clause. Returns
	 * the new ID on create and 0 on store.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po,
			long sysUserID, boolean createOperation) throws Exception
	{
		long id = 0;
		int index = 1;
		Catalogue catalogue = (Catalogue)po;
		if ( createOperation )
		{
			try
			{
				id = getTableNextID(Transaction.getConnection(), "CATALOGUE");
			}
			catch ( Exception ex )
			{
				// The original exception is replaced by a message from the resource bundle and is
				// not attached as the cause.
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			// The ID is set on the object before binding, so both the row and the descriptions
			// stored below use it.
			catalogue.setID(id);
			stmt.setLong(1, catalogue.getID());
			index++;
		}
		stmt.setString(index++, catalogue.getCode());
		if ( catalogue.getCatalogueType() == null )
		{
			// With no catalogue type, the column is written as SQL NULL.
			stmt.setNull(index, Types.NUMERIC);
		}
		else
		{
			stmt.setLong(index, catalogue.getCatalogueType().getID());
		}
		index++;
		stmt.setDate(index++, catalogue.getStartDate());
		stmt.setDate(index++, catalogue.getEndDate());
		stmt.setLong(index++, sysUserID);
		// The stored timestamp is the server's current time, not the object's timestamp, and the
		// object is not updated with it.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if ( ! createOperation )
		{
			stmt.setLong(index++, po.getID());
		}
		int rows = stmt.executeUpdate();
		// An update that matches no row reports NO_DATA_FOUND, and the descriptions are then not
		// stored.
		if ( ! createOperation && rows == 0 )
		{
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescriptionObject.storeDescriptions(
				catalogue.getID(),
				sysUserID,
				catalogue.getAllDescriptions());
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Catalogue po, long sysUserID) throws Exception
	{
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Catalogue po, long sysUserID) throws Exception
	{
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectOneRecord()
	{
		return	"select CATALOGUE_ID, CODE, CATALOGUETYPE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP from CATALOGUE where CATALOGUE_ID = ?";
	}

	private static String getSQLInsert()
	{
		// getParams(7) must agree with the seven columns listed, whose order createOrStore follows
		// when binding.
		return	"insert into CATALOGUE (" +
				"CATALOGUE_ID, CODE, CATALOGUETYPE_ID, STARTDATE, ENDDATE, SYSTEMUSER_ID, TIMESTAMP " +
				") values ( " +
				getParams(7) +
				" )";
	}

	private static String getSQLUpdate()
	{
		return	"update CATALOGUE set " +
				"CODE = ?, CATALOGUETYPE_ID = ?, STARTDATE = ?, ENDDATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? " +
				" where CATALOGUE_ID = ? ";
	}

	private static String getSQLDelete()
	{
		return	"delete from CATALOGUE where CATALOGUE_ID = ? ";
	}

	/**
	 * FOR UPDATE locks the catalogue row until the transaction ends, and returns the last writer
	 * and timestamp stored with it.
	 */
	private static String getLockAndGetUpdateInfo()
	{
		return	"select SYSTEMUSER_ID, TIMESTAMP from CATALOGUE " +
				"where CATALOGUE_ID = ? for update ";
	}
}
