/*
 * Reads and writes emblem template line prices in EMBLEMTEMPLATELINEPRICE over JDBC, on the
 * connection from Transaction.getConnection. The constructor fills SQL strings held in fields
 * inherited from PersistenceDelegate, and loadInfo and createOrStore read columns and bind
 * parameters in exactly the order those strings list them. loadInfo leaves the template line as an
 * id-only stub, which loadDetails then loads, so the two must run in that order. getCollection
 * stands apart: it merges these prices with general emblem prices, matched by product and size,
 * into one sorted list.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GeneralEmblemPriceExtended;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDEmblemTemplateLinePrice extends PersistenceDelegate<EmblemTemplateLinePrice> implements IPDEmblemTemplateLinePrice {

    /**
     * CREATE takes the id as its first parameter, while STORE takes it last for its where clause;
     * createOrStore relies on this difference.
     */
    public PDEmblemTemplateLinePrice() {
        CREATE = "insert into EMBLEMTEMPLATELINEPRICE (emblemtemplatelineprice_id, emblemtemplateline_id, price, startdate, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?)";
        STORE = "update EMBLEMTEMPLATELINEPRICE set emblemtemplateline_id = ?, price = ?, startdate = ?, systemuser_id = ?,  \ttimestamp = ?   where emblemtemplatelineprice_id = ?";
        LOAD = "select emblemtemplatelineprice_id, emblemtemplateline_id, price, startdate, systemuser_id, timestamp from EMBLEMTEMPLATELINEPRICE where emblemtemplatelineprice_id = ? ";
        REMOVE = "delete from EMBLEMTEMPLATELINEPRICE where emblemtemplatelineprice_id = ?";
    }

    /**
     * Returns a mix of EmblemTemplateLinePrice and GeneralEmblemPriceExtended objects. Both
     * selects produce the same ten columns in the same order, which UNION requires and which the
     * column numbers read below depend on.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        getSession().getCurrentLanguage().getID();


        // retrieve and return all records as a collection
        try {

            // Retrieve the EmblemTemplateLinePrice prices
            String sqlStatement = "select 1 EMBLEMPRICE_TYPE, A.EMBLEMTEMPLATELINEPRICE_ID EMBLEMPRICE_ID, \n" +
                    "       C.EMBLEMTEMPLATE_ID, C.CODE, C.DESCRIPTION, \n" +
                    "       B.EMBLEMTEMPLATELINE_ID, \n" +
                    "       A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP " +
                    "from   EMBLEMTEMPLATELINEPRICE A, \n" +
                    "       EMBLEMTEMPLATELINE B, \n" +
                    "       EMBLEMTEMPLATE C \n" +
                    "where  A.EMBLEMTEMPLATELINE_ID = B.EMBLEMTEMPLATELINE_ID \n" +
                    "and    B.EMBLEMTEMPLATE_ID = C.EMBLEMTEMPLATE_ID ";

            // Retrieve the GeneralEmblemTemplateLine prices
            String sqlStatement2 = "select 2 EMBLEMPRICE_TYPE, A.GENERALEMBLEMPRICE_ID EMBLEMPRICE_ID, \n" +
                    "       C.EMBLEMTEMPLATE_ID, C.CODE, C.DESCRIPTION, \n" +
                    "       B.EMBLEMTEMPLATELINE_ID, \n" +
                    "       A.PRICE, A.STARTDATE, A.SYSTEMUSER_ID, A.TIMESTAMP " +
                    "from   GENERALEMBLEMPRICE A, \n" +
                    "       GENERALPRICELIST A2, \n" +
                    "       EMBLEMTEMPLATELINE B, \n" +
                    "       EMBLEMTEMPLATE C \n" +
                    "where  A2.GENERALPRICELIST_ID = A.GENERALPRICELIST_ID \n" +
                    "and    B.PRODUCT_ID = A.PRODUCT_ID \n" +
                    "and    B.SIZEDEFINITION_ID = A.SIZEDEFINITION_ID \n" +
                    "and    B.EMBLEMTEMPLATE_ID = C.EMBLEMTEMPLATE_ID ";


            // The selection criteria parameters should be bound to the query execution

            String sqlWhere = getSQLWhere(sc);
            // A null from getSQLWhere means no filter and nothing to bind. The same condition is
            // added to both branches, so a customer filter applies to either price source; that is
            // why getDBColumnByProperty names a column of alias C, which both branches share.
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat("\n and " + sqlWhere);
                sqlStatement2 = sqlStatement2.concat("\n and " + sqlWhere);
            }


            // UNION also drops identical rows. The ORDER BY puts every type 1 row before the type
            // 2 rows, groups rows by template, and within a template lists a later start date
            // before an earlier one.
            stmt = con.prepareStatement(sqlStatement + "\n UNION \n" + sqlStatement2 + "\nORDER BY EMBLEMPRICE_TYPE, EMBLEMTEMPLATE_ID, STARTDATE DESC");

            // The where text and its placeholders occur twice in the prepared SQL, so the criteria
            // must be bound for each branch; binding only once would leave the second branch's
            // placeholders unset.
            if (sqlWhere != null) {
                doBindVariables(1, stmt, sc); // bind first Select statement
                doBindVariables(2, stmt, sc); // bind second Select statement
            }


            rs = stmt.executeQuery();

            al = new ArrayList(rs.getFetchSize());
            GenericPrice emblemPrice = null;
            // Column positions: 1 type, 2 price id, 3 template id, 4 code, 5 description, 6
            // template line id, 7 price, 8 start date, 9 user id, 10 timestamp. Each row triggers
            // its own load of the template line.
            while (rs.next()) {

                // Set Emblem Template Line instance
                EmblemTemplateLine emblemTemplateLine = new EmblemTemplateLine(rs.getLong(6));
                // Load the Emblem Template Line data
                genericLoad(emblemTemplateLine);


                // Set Emblem Template instance within Emblem Template Line
                EmblemTemplate emblemTemplate = new EmblemTemplate(rs.getLong(3));
                emblemTemplate.setCode(rs.getString(4));  // Get code
                emblemTemplate.setDescription(rs.getString(5));  // Get description

                // Replaces whatever template the load set with one built from the joined columns,
                // holding only its id, code and description.
                emblemTemplateLine.setEmblemTemplate(emblemTemplate);


                int emblemPricetype =  rs.getInt(1); // 1=> EmblemTemplateLinePrice ; 2=> GeneralEmblemPriceExtended

                // Create the price instance according to the coded type when fetching the row.
                if (emblemPricetype == 1){
                    emblemPrice = new EmblemTemplateLinePrice();
                    // Line prices keep their table id, while general prices are negated: general
                    // price 42 becomes -42 and cannot clash with line price 42 in the same list.
                    emblemPrice.setID(rs.getLong(2));
                    ((EmblemTemplateLinePrice)emblemPrice).setEmblemTemplateLine(emblemTemplateLine);
                }

                else {
                    emblemPrice = new GeneralEmblemPriceExtended();
                    // use a -1 factor to avoid having the same id between the general emblem line price and the emblem line price tables
                    emblemPrice.setID(-1*rs.getLong(2));
                    ((GeneralEmblemPriceExtended)emblemPrice).setEmblemTemplateLine(emblemTemplateLine);

                }
                    // Set through the GenericPrice reference after the branch, so both price kinds
                    // take these fields from the same columns.
                    emblemPrice.setPrice(rs.getDouble(7));
                    emblemPrice.setStartDate(rs.getDate(8));
                    emblemPrice.setSystemUserID(rs.getLong(9));
                    emblemPrice.setTimestamp(rs.getTimestamp(10));

                    al.add(emblemPrice); // Add to collection
                

            } // end of while

        } catch (Exception e) {
            // Any failure, including one from a per-row load, goes to
            // ExceptionHandlerServer.handle; if that returns instead of throwing, the partly built
            // list is returned, or null if the failure came before it was created.
            ExceptionHandlerServer.handle(e);

        } finally {
            DbUtils.close(rs, stmt);


        }
        return al;

    }

    /**
     * Expects the LOAD statement, whose only placeholder is the price id; columns come back as 1
     * id, 2 template line id, 3 price, 4 start date, 5 user id, 6 timestamp.
     */
    public void loadInfo(PreparedStatement stmt, EmblemTemplateLinePrice emblemTemplateLinePrice) throws Exception {


        // Set statement parameters
        stmt.setLong(1, emblemTemplateLinePrice.getID());

        ResultSet rs = null;

        try {
            rs = stmt.executeQuery();

            // A missing row is signalled as an SQLException with NO_DATA_FOUND as its vendor code,
            // the same signal createOrStore gives for an update that matched nothing.
            if (!rs.next()) {

                throw new SQLException(
                        "",
                        "",
                        ExceptionHandlerServer.NO_DATA_FOUND);

            }

            // Set primitive properties;
            emblemTemplateLinePrice.setEmblemTemplateLine(new EmblemTemplateLine(rs.getLong(2)));
            emblemTemplateLinePrice.setPrice(rs.getDouble(3));
            emblemTemplateLinePrice.setStartDate(rs.getDate(4));

            emblemTemplateLinePrice.setSystemUserID(rs.getLong(5));
            emblemTemplateLinePrice.setTimestamp(rs.getTimestamp(6));


        } finally {
            DbUtils.close(rs);
        }

    }

    public void loadDetails(EmblemTemplateLinePrice emblemTemplateLinePrice)
            throws
            ServerArchipelException {

        // Load the associated EmblemTemplateLine object

        genericLoad(emblemTemplateLinePrice.getEmblemTemplateLine());

    }

    /**
     * One running index serves both statements. On create it binds 1 new id, 2 line id, 3 price, 4
     * start date, 5 user, 6 timestamp; on store the same values shift to 1 to 5 and the id goes to
     * 6. The template line must be non-null. Returns the new id on create and 0 on store.
     */
    public long createOrStore(final PreparedStatement stmt,
                              final PersistentObject po, // Object to Persist
                              final long sysUserID, // System User Id
                              final boolean createOperation) // TRUE for Create  FALSE for Store
            throws
            Exception {

        long id = 0;
        int index = 1;

        EmblemTemplateLinePrice emblemTemplateLinePrice = (EmblemTemplateLinePrice) po;

        if (createOperation) {

            // perform the key generation through the persistence delegate

            // Get NextID

            id = getTableNextID(Transaction.getConnection(), "EMBLEMTEMPLATELINEPRICE"); // key table column name;
            stmt.setLong(index++, id);

            // set the new id in the instance
            po.setID(id);

        }

        // Set statement parameters
        stmt.setLong(index++, emblemTemplateLinePrice.getEmblemTemplateLine().getID());        // emblemtemplateline_id

        stmt.setDouble(index++, emblemTemplateLinePrice.getPrice());            // price

        stmt.setDate(index++, emblemTemplateLinePrice.getStartDate());            // startdate

        // The user id comes from the caller, and the timestamp below is always the current time,
        // so the object's own timestamp is never written.
        stmt.setLong(index++, sysUserID);                              // systemuser_id

        // timestamp
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));


        if (!createOperation)
            stmt.setLong(index++, po.getID());   // Id for where clause


        int rows = stmt.executeUpdate();

        // For store operations, must check that the row was really updated
        if (!createOperation && rows == 0)
            throw new SQLException(
                    "",
                    "",
                    ExceptionHandlerServer.NO_DATA_FOUND);

        return id;
    }


    public long create(PreparedStatement stmt, EmblemTemplateLinePrice po, long sysUserID) throws Exception {

        return createOrStore(stmt, po, sysUserID, true); // TRUE for Create Operation
    }


    public void store(PreparedStatement stmt, EmblemTemplateLinePrice po, long sysUserID) throws Exception {

        createOrStore(stmt, po, sysUserID, false); // FALSE for Store (Modify) Operation

    }

    /**
     * Only "customer" is mapped; any other name, including null, raises IllegalArgumentException.
     */
    public String getDBColumnByProperty(String property) {
        if ("customer".equals(property))
            return "C.CUSTOMER_ID";
        throw new IllegalArgumentException("Wrong property : " + property);
    }


	/**
	 * Rewrites the price on every row matching the template line, the start date and the exact old
	 * price. Because the doubles are compared for equality, 12.5 matches only a stored 12.5. The
	 * update count is ignored, so matching no rows is silent. Only SQLException is caught, and the
	 * statement is closed either way.
	 */
	@Override
	public void updatePriceForEmblemTemplateLineandStartDate (double newPrice, double oldPrice, Date startDate, long emblemTemplateLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;

        try {
            String sqlString = "update EMBLEMTEMPLATELINEPRICE etp\r\n" +
            "set ETP.PRICE = ? \n" +
            "where ETP.PRICE = ? \n" +
            " and ETP.STARTDATE = ? \n" +
            " and ETP.EMBLEMTEMPLATELINE_ID = ?";
            stmt = con.prepareStatement(sqlString);

            stmt.setDouble(1, newPrice);
            stmt.setDouble(2, oldPrice);
            stmt.setDate(3, startDate);
            stmt.setLong(4, emblemTemplateLineID);
            stmt.executeUpdate();
        }
        catch (SQLException sqe) {
            ExceptionHandlerServer.handle(sqe);
        } finally {
            DbUtils.close(stmt);
        }
	}

}
