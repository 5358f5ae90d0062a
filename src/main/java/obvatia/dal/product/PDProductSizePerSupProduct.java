/*
 * Stores and reads rows of PRODUCTSIZEPERSUPPRODUCT, each linking one supplier product (the
 * parent) to a product and a size definition. The constructor passes the insert, update and delete
 * SQL to the PDPOChild base. loadAll joins the rows of one parent with PRODUCT and SIZEDEFINITION
 * to fill codes and current-language descriptions, while load fills one object by its ID with bare
 * IDs only. createOrStore binds parameters in the column order of the insert and update SQL.
 * linkSuppliersToProductSize deletes every link of a product/size pair, then creates one link per
 * given supplier product.
 */
package obvatia.dal.product;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSizePerSupProduct;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SupplierProduct;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
final public class PDProductSizePerSupProduct extends PDPOChild<ProductSizePerSupProduct>  implements IPDProductSizePerSupProduct {
    public PDProductSizePerSupProduct() {
        // These SQL builders run before super() returns, which is why they are static methods.
        super(getSQLInsert(), getSQLUpdate(), getSQLDelete());
        // Deletes every link row of one supplier product, keyed by the parent ID.
        REMOVE_ALL = "delete from PRODUCTSIZEPERSUPPRODUCT where SUPPLIERPRODUCT_ID = ? ";
    }

    public ArrayList<ProductSizePerSupProduct> loadAll(long parentID) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmtLoadAll = null;
        ResultSet rs = null;
        ArrayList<ProductSizePerSupProduct> al = new ArrayList<ProductSizePerSupProduct>();
        // The language ID is turned into a string so it can go into the description sub-selects
        // for both joined tables.
        String crtLanguageID = String.valueOf(getSession().getCurrentLanguage().getID());

        try {
            String sqlStatement = "SELECT PRODUCTSIZEPERSUPPRODUCT_ID, PRODUCT.PRODUCT_ID, PRODUCT.CODE, " +
                                  super.getCFsDescriptionSubSelect("PRODUCT.PRODUCT_ID", "PRODUCT", crtLanguageID) + ", " +
                                  "SIZEDEFINITION.SIZEDEFINITION_ID, SIZEDEFINITION.CODE, " +
                                  super.getCFsDescriptionSubSelect("SIZEDEFINITION.SIZEDEFINITION_ID", "SIZEDEFINITION", crtLanguageID) + ", " +
                                  "PRODUCTSIZEPERSUPPRODUCT.SYSTEMUSER_ID, PRODUCTSIZEPERSUPPRODUCT.TIMESTAMP  " +
                                  "FROM PRODUCTSIZEPERSUPPRODUCT, PRODUCT, SIZEDEFINITION  " +
                                  "WHERE PRODUCTSIZEPERSUPPRODUCT.SUPPLIERPRODUCT_ID = ? " +
                                  " and PRODUCTSIZEPERSUPPRODUCT.PRODUCT_ID = PRODUCT.PRODUCT_ID " +
                                  " and PRODUCTSIZEPERSUPPRODUCT.SIZEDEFINITION_ID = SIZEDEFINITION.SIZEDEFINITION_ID  " +
                                  "ORDER BY PRODUCT.CODE, SIZEDEFINITION.CODE ";
            stmtLoadAll = con.prepareStatement(sqlStatement);
            stmtLoadAll.setLong(1, parentID);
            rs = stmtLoadAll.executeQuery();

            while (rs.next()) {
                // Column positions follow the select list: 1 is the link ID, 2 to 4 are product
                // ID, code and description, 5 to 7 the same for the size definition, 8 the user
                // and 9 the timestamp.
                ProductSizePerSupProduct rec = new ProductSizePerSupProduct(rs.getLong(1));
                rec.setSupplierProductID(parentID);

                rec.setProduct(new Product(rs.getLong(2)));
                rec.getProduct().setCode(rs.getString(3));
                // Only the description in the session's current language is attached, because the
                // sub-selects were built for that language.
                rec.getProduct().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(4)));

                rec.setSizeDefinition(new SizeDefinition(rs.getLong(5)));
                rec.getSizeDefinition().setCode(rs.getString(6));
                rec.getSizeDefinition().addDescription(new DescriptionObject(' ', getSession().getCurrentLanguage(), rs.getString(7)));
                rec.setSystemUserID(rs.getInt(8));
                rec.setTimestamp(rs.getTimestamp(9));
                rec.setDbFlag('X');
                al.add(rec);
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the list, which is returned if the handler
            // returns normally.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs);
                // The result set and statement are closed in finally so both are released on
                // failure too.
                if (stmtLoadAll != null) stmtLoadAll.close();
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }

        return al;
    }

    public void load(ProductSizePerSupProduct productsizepersupproduct) throws ServerArchipelException {
        Connection con;
        con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        getSysUserID();
        int index = 1;

        try {
            String sqlStatement = getSQLSelectOneRecord();
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(index++, productsizepersupproduct.getID());
            rs = stmt.executeQuery();
            // A missing row becomes an SQLException carrying NO_DATA_FOUND as its vendor code,
            // which the catch below passes to the handler.
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // The counter used to bind the ID is reset so it can walk the result columns from 1.
            index = 1;

            productsizepersupproduct.setID(rs.getLong(index++));
            productsizepersupproduct.setSupplierProductID(rs.getLong(index++));
            // Unlike loadAll, product and size definition get only their IDs here, with no code or
            // description.
            productsizepersupproduct.setProduct(new Product(rs.getLong(index++)));
            productsizepersupproduct.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
            productsizepersupproduct.setSystemUserID(rs.getLong(index++));
            productsizepersupproduct.setTimestamp(rs.getTimestamp(index++));
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Parameter order depends on the mode. On create, index 1 is the new ID and 2 to 6 are parent,
     * product, size, user and timestamp, matching the insert's six columns. On store, 1 to 5 are
     * those same values and 6 is the row ID for the update's where clause.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation)
            throws java.sql.SQLException {
        long id = 0;
        ProductSizePerSupProduct productsizepersupproduct = (ProductSizePerSupProduct) po;
        int index = 1;

        if (createOperation) {
            try {
                // The new ID comes from the table's next-ID helper. Any failure is replaced by an
                // SQLException with a localized message, and the cause is not kept.
                id = getTableNextID(Transaction.getConnection(), "PRODUCTSIZEPERSUPPRODUCT");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            productsizepersupproduct.setID(id);
            stmt.setLong(index++, productsizepersupproduct.getID());
        }

        stmt.setLong(index++, parentID);
        stmt.setLong(index++, productsizepersupproduct.getProduct().getID());
        stmt.setLong(index++, productsizepersupproduct.getSizeDefinition().getID());
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is the server's current time, not the timestamp held on the object.
        stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));

        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }

        int rows = stmt.executeUpdate();

        // A zero row count is checked only for updates, where it means the row no longer exists.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }

        // Stays 0 for store, since only create assigns an ID.
        return id;
    }

    public long create(PreparedStatement stmt, long parentID, ProductSizePerSupProduct po, long sysUserID) throws java.sql.SQLException {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    public void store(PreparedStatement stmt, long parentID, ProductSizePerSupProduct po, long sysUserID) throws java.sql.SQLException {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * For this child table the parent is the supplier product.
     */
    public long getParentID(PersistentObject po) {
        ProductSizePerSupProduct productsizepersupproduct = (ProductSizePerSupProduct) po;
        return productsizepersupproduct.getSupplierProductID();
    }

    public String getErrorMessage(PersistentObject po) {
        ProductSizePerSupProduct productsizepersupproduct = (ProductSizePerSupProduct) po;
        return "formatted message here";
    }

    private static String getSQLSelectAll() {
        return "select PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSIZEPERSUPPRODUCT where 0=0";
    }

    private static String getSQLSelectOneRecord() {

        return "select PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP from PRODUCTSIZEPERSUPPRODUCT where PRODUCTSIZEPERSUPPRODUCT_ID = ?";

    }

    private static String getSQLInsert() {
        // getParams(6) supplies the placeholders, and the count must equal the six listed columns.
        return "insert into PRODUCTSIZEPERSUPPRODUCT (PRODUCTSIZEPERSUPPRODUCT_ID, SUPPLIERPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID, SYSTEMUSER_ID, TIMESTAMP ) values ( " +
                getParams(6) + " )";

    }

    private static String getSQLUpdate() {
        return "update PRODUCTSIZEPERSUPPRODUCT set SUPPLIERPRODUCT_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?  where PRODUCTSIZEPERSUPPRODUCT_ID = ? ";

    }

    private static String getSQLDelete() {
        return "delete from PRODUCTSIZEPERSUPPRODUCT where PRODUCTSIZEPERSUPPRODUCT_ID = ? ";

    }

    /**
     * The FOR UPDATE clause locks the selected row until the surrounding transaction ends while
     * its user and timestamp are read.
     */
    private static String getLockAndGetUpdateInfo() {
        return "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTSIZEPERSUPPRODUCT where PRODUCTSIZEPERSUPPRODUCT_ID = ? for update ";

    }

    /**
     * Deletes the links of a product/size pair. A supplierProductID of zero or less adds no
     * supplier filter, so the pair's links are removed for every supplier product.
     */
    public void removeProductSizePerSupProduct(long productID, long sizeDefinitionID, long supplierProductID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        try {
            String sqlStatement = "DELETE PRODUCTSIZEPERSUPPRODUCT where PRODUCT_ID = ? and SIZEDEFINITION_ID = ?";
            // The supplier condition is appended last so that its placeholder becomes parameter 3,
            // after the product and size IDs.
            if (supplierProductID > 0) {
                sqlStatement += " and SUPPLIERPRODUCT_ID = ? ";

            }
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, productID);
            stmt.setLong(2, sizeDefinitionID);
            if (supplierProductID > 0) {
                stmt.setLong(3, supplierProductID);

            }
            stmt.execute();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(stmt);
            } catch (Exception e) {
                ExceptionHandlerServer.handle(e);
            }
        }
    }

    public void linkSuppliersToProductSize(long productID, long sizeDefinitionID, List<SupplierProduct> supplierProducts) throws ServerArchipelException {
        // Passing -1 removes every existing link of the pair first, so the given list replaces the
        // old set rather than adding to it.
        removeProductSizePerSupProduct(productID, sizeDefinitionID, -1);
        // With a null or empty list the method ends after clearing, leaving the pair with no
        // supplier links.
        if (supplierProducts == null || supplierProducts.isEmpty()) {
            return;
        }
        // One object is reused for every create, and only its supplier product ID changes between
        // iterations.
        ProductSizePerSupProduct productsizepersupproduct = new ProductSizePerSupProduct();
        productsizepersupproduct.setProduct(new Product(productID));
        productsizepersupproduct.setSizeDefinition(new SizeDefinition(sizeDefinitionID));


        for (SupplierProduct supplierProduct : supplierProducts) {
            productsizepersupproduct.setSupplierProductID(supplierProduct.getID());
            // Each call writes a link for the current supplier product, with the product and size
            // IDs set above.
            create(productsizepersupproduct);
        }
    }

}
