/*
 * Reads and writes rows of the PRODUCTCONVERSIONSIZE table, each mapping a source size definition
 * to a destination size definition within one product conversion. The constructor hands the
 * insert, update and delete SQL to the PDPOChild base class, and create and store both go through
 * createOrStore to bind a caller-prepared statement. The load methods fill ProductConversionSize
 * objects with ID-only ProductConversion and SizeDefinition references, sometimes adding a size
 * code or a description. getSizeToConvertTo picks the target size for one wearer inventory item.
 * Every method takes its connection from Transaction.getConnection and passes any exception to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

@Repository
public final class PDProductConversionSize extends PDPOChild<ProductConversionSize> implements IPDProductConversionSize {

	/**
	 * Built once per class; its first column is the record ID, which load skips because the caller
	 * already holds it.
	 */
	private static final String LOAD = getSQLSelectOneRecord();


	public PDProductConversionSize () {
		super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
		// Overrides the inherited REMOVE_ALL statement so that it deletes every size row of one
		// parent product conversion, keyed by productconversion_id.
		REMOVE_ALL = " delete from PRODUCTCONVERSIONSIZE where productconversion_id = ? ";
	}

	@Override
	public ArrayList loadAll (long productConversionID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList al = null;
        ProductConversionSize productConversionSize;
        try {
        	String sqlStatement =
        		" select pcs.productconversionsize_id, " +
        		"        pcs.productconversion_id, " +
        		"        pcs.sourcesizedefinition_id, " +
        		"        s1.code, " +
        		"        pcs.destinationsizedefinition_id, " +
        		"        s2.code, " +
        		getCFsDescriptionSubSelect ("s2.sizedefinition_id", "sizedefinition", "?") + ", " +
                "        pcs.systemuser_id, " +
                "        pcs.timestamp " +
        		"   from productconversionsize pcs, sizedefinition s1, sizedefinition s2 " +
        		"  where productconversion_id = ? " +
                "    and s1.sizedefinition_id = pcs.sourcesizedefinition_id " +
                "    and s2.sizedefinition_id = pcs.destinationsizedefinition_id ";
            stmtLoadAll = con.prepareStatement(sqlStatement);
            int index = 1;
            // The description subselect's placeholder comes before the where clause, so the
            // language ID must be bound first and the conversion ID second.
            stmtLoadAll.setLong(index++, getSession().getCurrentLanguage().getID ());
            stmtLoadAll.setLong(index++, productConversionID);
            rs = stmtLoadAll.executeQuery();
            al = new ArrayList();
            while (rs.next()) {
                index = 1;
                long id = rs.getLong(index++);
                productConversionSize = new ProductConversionSize(id);
                productConversionSize.setProductConversion(new ProductConversion(rs.getLong(index++)));
                productConversionSize.setSourceSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                productConversionSize.getSourceSizeDefinition().setCode(rs.getString(index++));
                productConversionSize.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                productConversionSize.getDestinationSizeDefinition().setCode(rs.getString(index++));
                // The description is attached to the destination size only, tagged with the same
                // current language that was bound into the query.
                productConversionSize.getDestinationSizeDefinition().addDescription(new DescriptionObject('U', (getSession().getCurrentLanguage()), rs.getString(index++)));
                productConversionSize.setSystemUserID(rs.getLong(index++));
                productConversionSize.setTimestamp(rs.getTimestamp(index++));
                al.add(productConversionSize);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                if (stmtLoadAll != null) stmtLoadAll.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
	}


    @Override
    public void load (ProductConversionSize productConversionSize) throws ServerArchipelException {
    	int index = 1;
        Connection con = Transaction.getConnection();
        getSysUserID();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = con.prepareStatement(LOAD);
            stmt.setLong(1, productConversionSize.getID());
            index++;
            rs = stmt.executeQuery();
            if (rs.next()) {
                // Reading starts at column 2 because column 1 of LOAD is the ID that is already
                // set on the object.
                index = 2;
                productConversionSize.setProductConversion(new ProductConversion(rs.getLong(index++)));
                productConversionSize.setSourceSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                productConversionSize.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(index++)));
                productConversionSize.setSystemUserID(rs.getLong(index++));
                productConversionSize.setTimestamp(rs.getTimestamp(index++));
            }
            else throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        finally {
            try {
                DbUtils.close(rs, stmt);
            }
            catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    /**
     * Binds one row to either the insert or the update statement. Both take six parameters in a
     * different order. Insert puts the new ID first, followed by conversion, source, destination,
     * user and timestamp. Update binds the same five columns and then the ID for its where clause.
     * The method returns the new ID on create and 0 on store.
     */
    public long createOrStore (PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        ProductConversionSize productConversionSize = (ProductConversionSize) po;
        int index = 1;
        if (createOperation) {
            try {
                // The new ID is drawn before the insert runs, and any failure here is rethrown as
                // an SQLException with a localized message.
                id = getTableNextID(Transaction.getConnection(), "PRODUCTCONVERSIONSIZE");
            }
            catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            // Writing the ID back onto the object lets the caller see the key of the row it just
            // inserted.
            productConversionSize.setID(id);
            stmt.setLong(index, productConversionSize.getID());
            index++;
        }

        stmt.setLong(index, productConversionSize.getProductConversion().getID());
        index++;

        stmt.setLong(index, productConversionSize.getSourceSizeDefinition().getID());
        index++;

        stmt.setLong(index, productConversionSize.getDestinationSizeDefinition().getID());
        index++;

        stmt.setLong(index++, sysUserID);
        // The timestamp always comes from the server clock at save time, whatever value the object
        // holds.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

        if (!createOperation) stmt.setLong(index++, po.getID());

        int rows = stmt.executeUpdate();
        // An update that matches no row means the record is gone, so it is reported as
        // NO_DATA_FOUND. An insert does not check the row count.
        if (!createOperation && rows == 0) throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        return id;
    }

    @Override
    public long create (PreparedStatement stmt, long parentID, ProductConversionSize po, long sysUserID) throws SQLException {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store (PreparedStatement stmt, long parentID, ProductConversionSize po, long sysUserID) throws SQLException {
        createOrStore(stmt, po, sysUserID, false);
    }

    @Override
    public long getParentID (PersistentObject po) {
        ProductConversionSize productConversionSize = (ProductConversionSize) po;
        return -1;
    }

    @Override
    public String getErrorMessage (PersistentObject po) {
        ProductConversionSize productConversionSize = (ProductConversionSize) po;
        return "formatted message here";
    }

    static private String getSQLSelectOneRecord () {
        return "select PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = ?";
    }

    static private String getSQLInsert () {
        // getParams(6) supplies the placeholder list for the six listed columns, in the same order
        // createOrStore binds them.
        return "insert into PRODUCTCONVERSIONSIZE (PRODUCTCONVERSIONSIZE_ID, PRODUCTCONVERSION_ID, SOURCESIZEDEFINITION_ID, DESTINATIONSIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " + getParams(6) + " )";
    }

    static private String getSQLUpdate () {
        return "update PRODUCTCONVERSIONSIZE set PRODUCTCONVERSION_ID = ?, SOURCESIZEDEFINITION_ID = ?, DESTINATIONSIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PRODUCTCONVERSIONSIZE_ID = ? ";
    }

	static private String getSQLDelete () {
		return "delete from PRODUCTCONVERSIONSIZE where PRODUCTCONVERSIONSIZE_ID = ? ";
	}

	@Override
	public long getSizeToConvertTo(long productConversionID, long sourceSizeID, long wearerinventoryId) throws ServerArchipelException {
        Connection con = null ;
        PreparedStatement statement = null;
        ResultSet rs = null;
        long sizeID = -1;
        try {
            con = Transaction.getConnection();
            String sql =
					"  select wphasein.sizedefinition_id, 1\n" +
                    "  from wearerinventory         wi,\n" +
                    "       wearerinventory         wphasein,\n" +
                    "       PhaseOutWearerInventory pco,\n" +
                    "       productconversionsize   pcs,\n" +
                    "       productconversion       pc\n" +
                    " where wi.wearerinventory_id = pco.phaseoutwearerinventory_id\n" +
                    "   and pco.phaseinwearerinventory_id = wphasein.wearerinventory_id\n" +
                    "   and pc.status = ?\n" +
                    "   and pc.productconversion_id = pcs.productconversion_id\n" +
                    "   and pcs.productconversionsize_id = pco.productconversionsize_id\n" +
                    "   and wi.wearerinventory_id = ? and not exists\n" +
                    " (select 1\n" +
                    "          from PhaseOutWearerInventory p1\n" +
                    "         where p1.phaseoutwearerinventory_id = pco.phaseinwearerinventory_id)\n" +
                    " union " +
                    " select pds.destinationsizedefinition_id, 2 from productconversionsize pds" +
                    "                      where pds.productconversion_id = ?" +
                    "                       and  pds.sourcesizedefinition_id = ?" +
                    "                                          union" +
                    "                      select ? , 3" +
                    "                      from productconversionsize pds  , sizedefinition sdstar" +
                    "                      where pds.productconversion_id = ?" +
                    "                        and pds.sourcesizedefinition_id=sdstar.sizedefinition_id" +
                    "                      and pds.destinationsizedefinition_id=sdstar.sizedefinition_id" +
                    "                      and sdstar.code='*'" +
                    "                                          order by 2 " ;

	        statement = con.prepareStatement(sql);
	        int idx = 1;
	        // The six values are bound in the order their placeholders appear: conversion status
	        // 1, the inventory ID, then conversion and source size for rank 2, then the source
	        // size as the selected value and the conversion for rank 3.
	        statement.setLong(idx++, 1L);
	        statement.setLong(idx++, wearerinventoryId);
	        statement.setLong(idx++, productConversionID);
	        statement.setLong(idx++, sourceSizeID);
	        statement.setLong(idx++, sourceSizeID);
	        statement.setLong(idx++, productConversionID);
	        rs = statement.executeQuery();
	        // Only the first, lowest-ranked row is read. For example, with source size 40 mapped
	        // to 42 and no linked phase-in item, rows (42,2) and (40,3) come back and 42 is
	        // returned. With only the '*' row present, 40 is returned.
	        if (rs.next()) {
	        	sizeID = rs.getLong(1);
	        }
        }
	    catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        }
       finally {
           try {
               if (rs != null) rs.close();
               if (statement != null) statement.close();
           }
           catch (Exception e) {
               ExceptionHandlerServer.handle(e);
           }
       }
	    return sizeID;
	}

	@Override
	public ArrayList loadInfoForAllProdConversionSizes(HashMap allProdConv) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
        	String sqlStatement =
        		" select pcs.productconversion_id, " +
				"\t\t\t\t pcs.productconversionsize_id, " +
        		"        pcs.destinationsizedefinition_id, " +
        		"        sd.code " +
        		"   from productconversionsize pcs, sizedefinition sd " +
        		"  where pcs.productconversion_id in (" + getParams(allProdConv.size()) + ") " +
                "    and pcs.destinationsizedefinition_id = sd.sizedefinition_id " +
                "  order by pcs.productconversion_id asc ";
            stmt = con.prepareStatement(sqlStatement);
            int idx = 1;
            Iterator it = allProdConv.values().iterator();
            while (it.hasNext()){
            	ProductConversion pc = (ProductConversion)it.next();
            	stmt.setLong(idx++, pc.getID());
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            long lastProdConvID = -1;
            ProductConversion pc = null;
            while (rs.next()) {

                int index = 1;
                long prodConvID = rs.getLong(index++);
                if(prodConvID != lastProdConvID){
                	lastProdConvID = prodConvID;
                	// get is called with a long, which autoboxes to Long, so the map must be keyed
                	// by Long conversion IDs for the lookup to find an entry.
                	pc = (ProductConversion)allProdConv.get(prodConvID);
                }

                ProductConversionSize pcs = new ProductConversionSize(rs.getLong(index++));

                SizeDefinition sizeDefinition = new SizeDefinition(rs.getLong(index++));
                sizeDefinition.setCode(rs.getString(index++));
                pcs.setDestinationSizeDefinition(sizeDefinition);

                pc.getAllProductConversionSizes().add(pcs);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs, stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return al;
	}

	@Override
	public ProductConversionSize getProductConversionSize(long productConversionID, long sourceSizeID) throws ServerArchipelException {
		  Connection con = null;
	        PreparedStatement statement = null;
	        ResultSet rs = null;
	        ProductConversionSize productConversionSize = null;
	        try {
	        	con = Transaction.getConnection();
	            String sql = "select pds.PRODUCTCONVERSIONSIZE_ID, pds.PRODUCTCONVERSION_ID, pds.SOURCESIZEDEFINITION_ID, " +
	            		"\t pds.DESTINATIONSIZEDEFINITION_ID, pds.SYSTEMUSER_ID, pds.TIMESTAMP " +
	            		" from productconversionsize pds" +
	            		"\nwhere pds.productconversion_id = ?" +
	            		"\nand pds.sourcesizedefinition_id = ?";
	        statement = con.prepareStatement(sql);
	        statement.setLong(1, productConversionID);
	        statement.setLong(2, sourceSizeID);
	        rs = statement.executeQuery();
	        int index = 1;
            if (rs.next()) {
            	productConversionSize = new ProductConversionSize(rs.getLong(index++));
            	productConversionSize.setProductConversion(new ProductConversion(rs.getLong(index++)));
            	productConversionSize.setSourceSizeDefinition(new SizeDefinition(rs.getLong(index++)));
            	productConversionSize.setDestinationSizeDefinition(new SizeDefinition(rs.getLong(index++)));
            	productConversionSize.setSystemUserID(rs.getLong(index++));
            	productConversionSize.setTimestamp(rs.getTimestamp(index++));
            	genericLoad(productConversionSize.getDestinationSizeDefinition());
            }
           }
	        catch (Exception e) {
	            ExceptionHandlerServer.handle(e);
	        }
	       finally {
	           try {
	               if (rs != null) rs.close();
	               if (statement != null) statement.close();
	           }
	           catch (Exception e) {
	               ExceptionHandlerServer.handle(e);
	           }
	       }
	    return productConversionSize;
	 }
}
