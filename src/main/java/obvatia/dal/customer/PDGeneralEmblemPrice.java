/*
 * Maps general emblem prices to and from the GENERALEMBLEMPRICE table, where each price belongs to
 * one product, one size definition and one general price list and applies from a start date. The
 * constructor passes insert, update and delete SQL to the PDPOChild base and sets its own
 * single-row LOAD query. create and store bind values to statements the caller prepares from that
 * SQL, while load and getInfoCollection open their own statements on the connection from
 * Transaction. The parent key written with each row is the general price list ID, which is taken
 * from the price list object unless it is passed in. getInfoCollection builds a filtered, ordered
 * list with localized descriptions and a flag for the price currently in effect, and
 * getDBColumnByProperty turns filter property names into columns of that query.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Child persistence delegate whose rows belong to a general price list, registered as a Spring
 * repository.
 */
@Repository
public final class PDGeneralEmblemPrice extends PDPOChild<GeneralEmblemPrice> implements IPDGeneralEmblemPrice {

    /**
     * The column order in the insert and update strings must match the bind order in create and
     * store, and the update puts generalemblemprice_id last because it is the WHERE key.
     */
    public PDGeneralEmblemPrice() {
        super(  "insert into "
                        + "GENERALEMBLEMPRICE"
                        + " ("
                        + "generalemblemprice_id, product_id, sizedefinition_id, price, startdate, generalpricelist_id, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp"
                        + ") values ("+getParams(11)+")",
                // Update stmt
                "update GENERALEMBLEMPRICE set product_id = ?, sizedefinition_id = ?, price = ?, startdate = ?, generalpricelist_id = ?, systemuser_id = ?, timestamp = ?, ratificationstartdate = ?, ratificationuser_id = ?, ratificationtimestamp = ? where generalemblemprice_id = ? ",
                // Delete stmt
                "delete from " + "GENERALEMBLEMPRICE" + " where generalemblemprice_id = ? ");

        // Unlike insert and update, LOAD also reads creationuser_id and creationtimestamp, which
        // neither of them writes, giving 13 columns with the ID first.
        LOAD = "select "
                + "generalemblemprice_id, product_id, sizedefinition_id, price, startdate, generalpricelist_id, systemuser_id, timestamp, ratificationstartdate, ratificationuser_id, ratificationtimestamp, creationuser_id, creationtimestamp"
                + " from " + "GENERALEMBLEMPRICE" + " where generalemblemprice_id = ? ";
    }

    /**
     * Takes the parent ID from the object's own general price list, so that list must be set
     * before this is called.
     */
    @Override
	public void store(PreparedStatement stmt, GeneralEmblemPrice obj, long sysUserID)
            throws Exception {
       this.store(stmt,obj.getGeneralPriceList().getID(),obj,sysUserID);
    }

    @Override
	public void store(PreparedStatement stmt, long parentID,GeneralEmblemPrice gep, long sysUserID) throws SQLException
    {
        // Binds parameters 1 to 10 in the update's SET order, then the object's ID as parameter 11
        // for the WHERE clause.
        int idx = 1;

        stmt.setLong(idx++, gep.getProduct().getID());
        stmt.setLong(idx++, gep.getSizeDefinition().getID());
        stmt.setDouble(idx++, gep.getPrice());
        stmt.setDate(idx++, gep.getStartDate());
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, sysUserID);
        // The timestamp column always gets the server's current time, not a value from the object.
        stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));

        stmt.setDate(idx++, gep.getRatificationStartDate());
        // No ratification user is stored as NULL (java.sql.Types.NUMERIC)
        if (gep.getRatificationUserID() != 0)
            stmt.setLong(idx++, gep.getRatificationUserID());
        else
            stmt.setNull(idx++, Types.NUMERIC);
        stmt.setTimestamp(idx++, gep.getRatificationTimestamp());

        stmt.setLong(idx++, gep.getID());

        int rows = stmt.executeUpdate();

        // Zero updated rows means no row has this ID, and that case is raised as an SQLException
        // carrying the NO_DATA_FOUND code from ExceptionHandlerServer.
        if (rows==0)
            throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

    }


    @Override
	public void load(GeneralEmblemPrice gep) throws  ServerArchipelException
    {
    	Connection conn = null;
		PreparedStatement stmt = null;
		long sysUserID=0;
		ResultSet rs = null;

		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);


            int idx = 1;

            // After this single bind idx is 2, so the reads below start at column 2 and skip the
            // ID column that the object already holds.
            stmt.setLong(idx++, gep.getID());

            rs = stmt.executeQuery();

            if (rs.next() == false)
     			throw new SQLException("","",ExceptionHandlerServer.NO_DATA_FOUND);

            // Product, size definition and price list are built from their IDs alone, and product
            // and size are then filled in by genericLoadInfo.
            gep.setProduct(new Product(rs.getLong(idx++)));
            gep.setSizeDefinition(new SizeDefinition(rs.getLong(idx++)));
            gep.setPrice(rs.getDouble(idx++));
            gep.setStartDate(rs.getDate(idx++));
            gep.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
            gep.setSystemUserID(rs.getLong(idx++));
            gep.setTimestamp(rs.getTimestamp(idx++));
            gep.setRatificationStartDate(rs.getDate(idx++));
            // A NULL ratification user reads back as 0 from getLong, which matches how store and
            // create write 0 as NULL.
            gep.setRatificationUserID(rs.getLong(idx++));
            gep.setRatificationTimestamp(rs.getTimestamp(idx++));
            gep.setCreationUserID(rs.getLong(idx++));
            gep.setCreationTimestamp(rs.getTimestamp(idx++));
            this.genericLoadInfo(gep.getProduct());
            this.genericLoadInfo(gep.getSizeDefinition());
        } catch (Exception ex)
        {
          // Any failure, including the missing-row SQLException, is passed to the shared handler
          // instead of being thrown from here.
          ExceptionHandlerServer.handle(ex);
        }
		finally
		{
			DbUtils.close(rs, stmt);
		}
	}


    @Override
	public long create(PreparedStatement stmt,GeneralEmblemPrice gep, long sysUserID)throws Exception
    {
        return this.create(stmt,gep.getGeneralPriceList().getID(),gep,sysUserID);
    }

    @Override
	public long create(PreparedStatement stmt, long parentID,GeneralEmblemPrice gep, long sysUserID) throws SQLException
    {
        long id=0;

        try {
            // The new key comes from getTableNextID for this table, and any failure there is
            // rethrown as an SQLException with the localized msgFail_to_get_nextID text.
            id = getTableNextID(Transaction.getConnection(), "GENERALEMBLEMPRICE");
         }
        catch (Exception ex) {
           throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
        }

        int idx = 1;
        // Binds all 11 insert columns in the order the constructor lists them, with the new ID
        // first.
        stmt.setLong(idx++, id);
        // The ID is set on the object before the insert runs, so the object holds the new ID even
        // if execute then fails.
        gep.setID(id);
        stmt.setLong(idx++, gep.getProduct().getID());
        stmt.setLong(idx++, gep.getSizeDefinition().getID());
        stmt.setDouble(idx++, gep.getPrice());
        stmt.setDate(idx++, gep.getStartDate());
        stmt.setLong(idx++, parentID);
        stmt.setLong(idx++, sysUserID);
        stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));

        stmt.setDate(idx++, gep.getRatificationStartDate());
        // No ratification user is stored as NULL (java.sql.Types.NUMERIC)
        if (gep.getRatificationUserID() != 0)
            stmt.setLong(idx++, gep.getRatificationUserID());
        else
            stmt.setNull(idx++, Types.NUMERIC);
        stmt.setTimestamp(idx++, gep.getRatificationTimestamp());

        stmt.execute();

        return id;
    }



    @Override
    public ArrayList getCollection(SelectionCriteria obj) throws ServerArchipelException
    {
        return null;
    }

    /**
     * Same as the two-argument form, with no extra selection criteria.
     */
    public ArrayList getInfoCollection(long generalPriceListID)
            throws ServerArchipelException
    {
        return getInfoCollection(generalPriceListID, null);
    }

	public ArrayList getInfoCollection(long generalPriceListID, SelectionCriteria sc) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList al=null;
        getSession().getCurrentLanguage().getID();

		try {
            // The final column is 1 when the row's start date equals the latest start date not
            // after SYSDATE for the same product, size and price list, and 0 otherwise. For
            // example, if a product and size pair has two past start dates and one future one,
            // only the later past row gets 1.
            String sqlStatement = "SELECT A.GENERALEMBLEMPRICE_ID, "
                    + " A.PRODUCT_ID,PRODUCT.CODE, " + getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT") + ", "
                    + " A.SIZEDEFINITION_ID,SIZEDEFINITION.CODE, " + getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION")
                    + ", A.STARTDATE, A.PRICE,A.SYSTEMUSER_ID,A.TIMESTAMP, "
                    + "A.RATIFICATIONSTARTDATE, A.RATIFICATIONUSER_ID, A.RATIFICATIONTIMESTAMP, A.CREATIONUSER_ID, A.CREATIONTIMESTAMP"
                    +", CASE  A.STARTDATE \n"
                    +"                          WHEN "
					+ " (SELECT MAX(GPS.STARTDATE)\n"
					+"                                FROM GENERALEMBLEMPRICE GPS\n"
					+"                                WHERE GPS.STARTDATE <= SYSDATE\n"
					+"                                AND GPS.PRODUCT_ID = PRODUCT.PRODUCT_ID\n"
                    +"                                AND GPS.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID\n"
					+"                                AND GPS.GENERALPRICELIST_ID =A.GENERALPRICELIST_ID\n"
                    +"                                ) \n"
					+"                           THEN 1\n"
					+"                           ELSE 0\n"
					+"                           END FROM GENERALEMBLEMPRICE A "
                    +",PRODUCT, SIZEDEFINITION WHERE A.PRODUCT_ID = PRODUCT.PRODUCT_ID AND A.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID AND A.GENERALPRICELIST_ID = ? ";

			// getSQLWhere turns the criteria into extra conditions, which are ANDed onto the fixed
			// join and price list filter; a null result adds nothing.
			String sqlWhere = getSQLWhere(sc);

			if (sqlWhere != null)
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            // Within each product and size pair, the newest start date comes first.
            sqlStatement = sqlStatement + " ORDER BY PRODUCT.CODE,SIZEDEFINITION.CODE,A.STARTDATE DESC";
            stmt = con.prepareStatement(sqlStatement);

			// Placeholders 1 and 2 sit in the product and size description subselects and both
			// take the current language ID; placeholder 3 is the price list.
			stmt.setLong(1,getSession().getCurrentLanguage().getID());
			stmt.setLong(2,getSession().getCurrentLanguage().getID());
            stmt.setLong(3,generalPriceListID);

			if (sqlWhere != null)
			{
				// Criteria values are bound from placeholder 4 onward, after the three fixed
				// placeholders.
				doBindVariables(4, stmt, sc);
			}

			rs = stmt.executeQuery();

			// The driver's fetch size only sets the list's starting capacity, and the list still
			// grows to hold every row.
			al = new ArrayList(rs.getFetchSize());

            // A single GeneralPriceList instance, holding only the ID, is shared by every returned
            // price.
            GeneralPriceList gpl=new GeneralPriceList(generalPriceListID);

            while (rs.next()) {
                int idx = 1;

                GeneralEmblemPrice gep = new GeneralEmblemPrice(rs.getLong(idx++));
                gep.setGeneralPriceList(gpl);

                Product product=new Product(rs.getLong(idx++));
                product.setCode(rs.getString(idx++));
                // Each description is tagged with the session's current language, the same
                // language bound into the subselect.
                product.addDescription(new DescriptionObject('U',getSession().getCurrentLanguage(),rs.getString(idx++)));
                gep.setProduct(product);

                SizeDefinition size=new SizeDefinition(rs.getLong(idx++));
                size.setCode(rs.getString(idx++));
                size.addDescription(new DescriptionObject('U',getSession().getCurrentLanguage(),rs.getString(idx++)));
                gep.setSizeDefinition(size);

                gep.setStartDate(rs.getDate(idx++));
                gep.setPrice(rs.getDouble(idx++));
                gep.setSystemUserID(rs.getLong(idx++));
                gep.setTimestamp(rs.getTimestamp(idx++));
                gep.setRatificationStartDate(rs.getDate(idx++));
                gep.setRatificationUserID(rs.getLong(idx++));
                gep.setRatificationTimestamp(rs.getTimestamp(idx++));
                gep.setCreationUserID(rs.getLong(idx++));
                gep.setCreationTimestamp(rs.getTimestamp(idx++));
                // The CASE column, read last, becomes the last-active-defined-price flag.
                gep.setLastActiveDefinedPrice((rs.getInt(idx++) == 1));
                al.add (gep);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			DbUtils.close(rs, stmt);
		}

		return al;
	}

    @Override
    public ArrayList loadAll(long customerID) throws ServerArchipelException
    {
         // The argument is passed through as the general price list ID that getInfoCollection
         // filters on.
         return getInfoCollection(customerID,null);
    }

    @Override
    public ArrayList loadAll(long customerID,SelectionCriteria sc) throws ServerArchipelException
    {
         return getInfoCollection(customerID,sc);
    }

    @Override
	protected String getErrorMessage(PersistentObject po)
    {
       GeneralEmblemPrice gep=(GeneralEmblemPrice)po;
       // Produces the localized msgGeneralEmblemPrice text followed by product code, size code,
       // start date and price separated by slashes, for example the prefix then P1/XL/start
       // date/12.5.
       return getResourceBundle().getString("msgGeneralEmblemPrice")+gep.getProduct().getCode()+"/"+gep.getSizeDefinition().getCode()+"/"+gep.getStartDate()+"/"+ gep.getPrice();
    }

    @Override
	protected long getParentID (PersistentObject po)
    {
        GeneralEmblemPrice gep=(GeneralEmblemPrice)po;

        // The price list ID is the parent key, the same ID that the three-argument store and
        // create pass on.
        return gep.getGeneralPriceList().getID();
    }

    @Override
	public String getDBColumnByProperty(String property)
	{
        // Maps selection property names to expressions in the getInfoCollection query, where A is
        // the price row and PRODUCT and SIZEDEFINITION are the joined tables. Size code and start
        // date accept both an underscore and a space spelling.
        String dbColumn;
		// The first four checks are null-safe, but a null property reaches property.equals below
		// and throws NullPointerException rather than the IllegalArgumentException at the end.
		if (  "Code".equals(property))
			dbColumn = "PRODUCT.CODE";
        else if (  "Size_Code".equals(property) || "Size Code".equals(property))
            dbColumn = "SIZEDEFINITION.CODE";
		else if (  "Price".equals(property))
            dbColumn = "A.PRICE";
        else if (  "Start_Date".equals(property) || "Start Date".equals(property))
            dbColumn = "A.STARTDATE";
        else if (property.equals("ratificationstartdate"))
			dbColumn = "A.RATIFICATIONSTARTDATE";
		else if (property.equals("ratificationuser_id"))
			dbColumn = "A.RATIFICATIONUSER_ID";
		else if (property.equals("ratificationtimestamp"))
			dbColumn = "A.RATIFICATIONTIMESTAMP";
		else if (property.equals("creationuser_id"))
			dbColumn = "A.CREATIONUSER_ID";
		else if (property.equals("creationtimestamp"))
			dbColumn = "A.CREATIONTIMESTAMP";
        else if (property.equals ("productgroup_id"))
            dbColumn = "PRODUCT.PRODUCTGROUP_ID";
        else if (property.equals ("Description"))
            dbColumn = PersistenceDelegate.getCFsDescriptionSubSelect("A.PRODUCT_ID", "PRODUCT",String.valueOf(getSession().getCurrentLanguage().getID()));
        else if (property.equals("Finishing Method Code"))
            dbColumn = "F.CODE";
        else{
            // Matching is exact and case-sensitive, so names such as "price" or "Start date" end
            // up here.
            throw new IllegalArgumentException("Wrong property : " + property);
        }
        return dbColumn;
	}

}
