/*
 * Reads and writes rows of the SQITEMINCIRCULATION table as SQItemInCirculation objects and runs
 * the invoicing and inventory queries built on that table joined with STATUSQUOHEADER. Single-row
 * create, load, store and delete run through statement strings set in the constructor, and
 * createOrStore binds their parameters in the same column order that getCollection and loadInfo
 * read back. The other queries are built as SQL text at call time, then bound parameter by
 * parameter in the order their placeholders appear. Every method takes its connection from the
 * current Transaction, closes only its own result set and statement, and passes any failure to
 * ExceptionHandlerServer.
 */
package obvatia.dal.garment;

import obvatia.bl.ABSModules;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.garment.DTOStatusQuoHeader;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.SQItemInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSServerUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for SQITEMINCIRCULATION. It inherits the statement slots and helpers of
 * PersistenceDelegate and adds queries that read the current business unit from the session and
 * the active modules from AppServer.
 */
@Repository
public final class PDSQItemInCirculation extends PersistenceDelegate<SQItemInCirculation> implements IPDSQItemInCirculation {

    /**
     * Supplies the special size ID, which is treated as "any size" by the invoicing query and the
     * per-product-list quantity queries. It must be non-null before those methods run.
     */
    private IPDSizeDefinition pdSizeDefinition;

    /**
     * Fills the inherited statement slots. CREATE, STORE and LOAD list the same 56 columns in the
     * same order, so every bind and read index in this class depends on that order.
     */
    public PDSQItemInCirculation() {

        // The insert names 56 columns starting with the primary key; createOrStore binds them in
        // this exact order when createOperation is true.
        CREATE = "insert into SQITEMINCIRCULATION (sqitemincirculation_id, statusquoheader_id, customer_link_id, department_link_id, distributionpoint_link_id, weareremployment_link_id \t, product_link_id, sizedefinition_link_id, finishingmethod_id, maxinv, totalcircinv, changesperweek \t, maxfreeinv, qtyrentedperpiece, qtyrentedother, freeissuedcircinv, cogcircinv, freeseasoncircinv \t, beyondlifetimecirc, variationmaxinv, variationtotalcircinv, variationchangesperweek, variationmaxfreeinv, variationrentedperpiece \t, variationrentedother, variationfreeissuedcircinv, variationcogcircinv, variationfreeseasoncircinv, variationbeyondlifetimecirc, systemuser_id \t, timestamp, qtycustomerrentstop, variationqtycustomerrentstop, qtyrentstop, variationqtyrentstop, emblemtemplate_id \t, qtyrentemblem, variationqtyrentemblem, qtyreplacement, variationqtyreplacement, qtyassigned, variationqtyassigned " +
                " , qtyRentedDepositStock, variationRentedDepositStock, qtySubstitute, variationQtySubstitute, chargeAfterDepreciation, yearweek, qtyrentedperpiecepool, variationrentedperpiecepool " +
                " , qtyrentedreturnrent, variationqtyrentedreturnrent, qtyrentedminrent, variationqtyrentedminrent" +
                " , qtyfullyamortized, variationqtyfullyamortized" +
                "\t   ) values (" +
                getParams(56) +
                ")";

        // Sets the 55 non-key columns in the CREATE order without the ID; the ID is bound last for
        // the where clause, so 56 parameters in total.
        STORE = "update SQITEMINCIRCULATION set statusquoheader_id = ?, customer_link_id = ?, department_link_id = ?, distributionpoint_link_id = ?,  " +
                "\tweareremployment_link_id = ?, product_link_id = ?, sizedefinition_link_id = ?, finishingmethod_id = ?, maxinv = ?, totalcircinv = ?,  " +
                "\tchangesperweek = ?, maxfreeinv = ?, qtyrentedperpiece = ?, qtyrentedother = ?, freeissuedcircinv = ?, cogcircinv = ?,  " +
                "\tfreeseasoncircinv = ?, beyondlifetimecirc = ?, variationmaxinv = ?, variationtotalcircinv = ?, variationchangesperweek = ?, variationmaxfreeinv = ?,  " +
                "\tvariationrentedperpiece = ?, variationrentedother = ?, variationfreeissuedcircinv = ?, variationcogcircinv = ?, variationfreeseasoncircinv = ?, variationbeyondlifetimecirc = ?,  " +
                "\tsystemuser_id = ?, timestamp = ?, qtycustomerrentstop = ?, variationqtycustomerrentstop = ?, qtyrentstop = ?, variationqtyrentstop = ?,  " +
                "\temblemtemplate_id = ?, qtyrentemblem = ?, variationqtyrentemblem = ?, qtyreplacement = ?, variationqtyreplacement = ?,  qtyassigned = ?, variationqtyassigned = ?" +
                " , qtyRentedDepositStock = ?, variationRentedDepositStock = ?,  qtySubstitute = ?, variationQtySubstitute = ?, chargeAfterDepreciation = ?, yearweek = ?, qtyrentedperpiecepool = ?, variationrentedperpiecepool = ? " +
                " , qtyrentedreturnrent = ?, variationqtyrentedreturnrent = ?, qtyrentedminrent = ?, variationqtyrentedminrent = ? " +
                " , qtyfullyamortized = ?, variationqtyfullyamortized = ? " +
                " where sqitemincirculation_id = ?";

        // Column positions here match getCollection: ID is 1, the foreign keys are 2 to 9, and the
        // last two quantity columns are 55 and 56.
        LOAD = "select sqitemincirculation_id, statusquoheader_id, customer_link_id, department_link_id, distributionpoint_link_id, weareremployment_link_id \t, product_link_id, sizedefinition_link_id, finishingmethod_id, maxinv, totalcircinv, changesperweek \t, maxfreeinv, qtyrentedperpiece, qtyrentedother, freeissuedcircinv, cogcircinv, freeseasoncircinv \t, beyondlifetimecirc, variationmaxinv, variationtotalcircinv, variationchangesperweek, variationmaxfreeinv, variationrentedperpiece \t, variationrentedother, variationfreeissuedcircinv, variationcogcircinv, variationfreeseasoncircinv, variationbeyondlifetimecirc, systemuser_id \t, timestamp, qtycustomerrentstop, variationqtycustomerrentstop, qtyrentstop, variationqtyrentstop, emblemtemplate_id \t, qtyrentemblem, variationqtyrentemblem, qtyreplacement, variationqtyreplacement, qtyassigned, variationqtyassigned " +
                " , qtyRentedDepositStock, variationRentedDepositStock, qtySubstitute, variationQtySubstitute, chargeAfterDepreciation, yearweek, qtyrentedperpiecepool, variationrentedperpiecepool " +
                " , qtyrentedreturnrent, variationqtyrentedreturnrent, qtyrentedminrent, variationqtyrentedminrent" +
                ", qtyfullyamortized, variationqtyfullyamortized" +
                " from SQITEMINCIRCULATION where sqitemincirculation_id = ? ";

        // Deletes one row by primary key only; no related rows are touched here.
        REMOVE = "delete from SQITEMINCIRCULATION where sqitemincirculation_id = ?";

    } //end_public_PDSQItemInCirculation()

    /**
     * Returns every row matching the criteria, filled like loadInfo. Foreign keys become ID-only
     * stub objects, and other related data is not loaded.
     */
    @Override
    public ArrayList<SQItemInCirculation> getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // "WHERE 0=0" is always true, so any criteria fragment can simply be appended with "
            // AND " and no check for an existing where clause is needed.
            String sqlStatement = "SELECT  SQITEMINCIRCULATION_ID,STATUSQUOHEADER_ID,CUSTOMER_LINK_ID,DEPARTMENT_LINK_ID,DISTRIBUTIONPOINT_LINK_ID,WEAREREMPLOYMENT_LINK_ID,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID,FINISHINGMETHOD_ID,MAXINV,TOTALCIRCINV,CHANGESPERWEEK,MAXFREEINV,QTYRENTEDPERPIECE, QTYRENTEDOTHER,FREEISSUEDCIRCINV,COGCIRCINV,FREESEASONCIRCINV,BEYONDLIFETIMECIRC,VARIATIONMAXINV,VARIATIONTOTALCIRCINV,VARIATIONCHANGESPERWEEK,VARIATIONMAXFREEINV,VARIATIONRENTEDPERPIECE,VARIATIONRENTEDOTHER,VARIATIONFREEISSUEDCIRCINV,VARIATIONCOGCIRCINV,VARIATIONFREESEASONCIRCINV,VARIATIONBEYONDLIFETIMECIRC,SYSTEMUSER_ID,TIMESTAMP, QTYCUSTOMERRENTSTOP, VARIATIONQTYCUSTOMERRENTSTOP, QTYRENTSTOP, VARIATIONQTYRENTSTOP, EMBLEMTEMPLATE_ID, QTYRENTEMBLEM, VARIATIONQTYRENTEMBLEM, QTYREPLACEMENT, variationqtyreplacement, qtyassigned, variationqtyassigned, qtyRentedDepositStock, variationRentedDepositStock, qtySubstitute, variationQtySubstitute, chargeAfterDepreciation, yearweek, qtyrentedperpiecepool, variationrentedperpiecepool, qtyrentedreturnrent, variationqtyrentedreturnrent, qtyrentedminrent, variationqtyrentedminrent, qtyfullyamortized, variationqtyfullyamortized FROM SQITEMINCIRCULATION WHERE 0=0 ";

            // A null fragment means no filter. The unfiltered query then returns the whole table.
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            // Variables are bound only when a fragment was added, because the base query itself
            // has no placeholders.
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the list's initial capacity; the list still grows as rows
            // are added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                // Column 1 is the primary key and becomes the object's ID through the constructor.
                long id = rs.getLong(1);
                SQItemInCirculation sqitemincirculation = new SQItemInCirculation(id);
                // Nullable foreign keys follow one pattern: getLong returns 0 for SQL NULL, so
                // wasNull is checked right after it and the reference is set to null instead of a
                // stub with ID 0.
                long statusQuoHeaderID = rs.getLong(2);
                if (rs.wasNull()) {
                    sqitemincirculation.setStatusQuoHeader(null);
                } else {
                    sqitemincirculation.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));
                }
                long customerID = rs.getLong(3);
                if (rs.wasNull()) {
                    sqitemincirculation.setCustomer(null);
                } else {
                    sqitemincirculation.setCustomer(new Customer(customerID));
                }
                long departmentID = rs.getLong(4);
                if (rs.wasNull()) {
                    sqitemincirculation.setDepartment(null);
                } else {
                    sqitemincirculation.setDepartment(new Department(departmentID));
                }
                long distributionPointID = rs.getLong(5);
                if (rs.wasNull()) {
                    sqitemincirculation.setDistributionPoint(null);
                } else {
                    sqitemincirculation.setDistributionPoint(new DistributionPoint(distributionPointID));
                }
                long wearerEmploymentID = rs.getLong(6);
                if (rs.wasNull()) {
                    sqitemincirculation.setWearerEmployment(null);
                } else {
                    sqitemincirculation.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
                }
                long productID = rs.getLong(7);
                if (rs.wasNull()) {
                    sqitemincirculation.setProduct(null);
                } else {
                    sqitemincirculation.setProduct(new Product(productID));
                }
                // The size link has no wasNull check, so a NULL column would yield a
                // SizeDefinition with ID 0 rather than null.
                sqitemincirculation.setSizeDefinition(new SizeDefinition(rs.getLong(8)));
                long finishingMethodID = rs.getLong(9);
                if (rs.wasNull()) {
                    sqitemincirculation.setFinishingMethod(null);
                } else {
                    sqitemincirculation.setFinishingMethod(new FinishingMethod(finishingMethodID));
                }
                // Quantity columns are read with getLong and no null check, so a NULL quantity
                // arrives as 0.
                sqitemincirculation.setMaxInv(rs.getLong(10));
                sqitemincirculation.setTotalCircInv(rs.getLong(11));
                sqitemincirculation.setChangesPerWeek(rs.getLong(12));
                sqitemincirculation.setMaxFreeInv(rs.getLong(13));
                sqitemincirculation.setQtyRentedPerPiece(rs.getLong(14));
                sqitemincirculation.setQtyRentedOther(rs.getLong(15));
                sqitemincirculation.setFreeIssuedCircInv(rs.getLong(16));
                sqitemincirculation.setCogCircInv(rs.getLong(17));
                sqitemincirculation.setFreeSeasonCircInv(rs.getLong(18));
                sqitemincirculation.setBeyondLifeTimeCirc(rs.getLong(19));
                sqitemincirculation.setVariationMaxInv(rs.getLong(20));
                sqitemincirculation.setVariationTotalCircInv(rs.getLong(21));
                sqitemincirculation.setVariationChangesPerWeek(rs.getLong(22));
                sqitemincirculation.setVariationMaxFreeInv(rs.getLong(23));
                sqitemincirculation.setVariationRentedPerPiece(rs.getLong(24));
                sqitemincirculation.setVariationRentedOther(rs.getLong(25));
                sqitemincirculation.setVariationFreeIssuedCircInv(rs.getLong(26));
                sqitemincirculation.setVariationCogCircInv(rs.getLong(27));
                sqitemincirculation.setVariationFreeSeasonCircInv(rs.getLong(28));
                sqitemincirculation.setVariationBeyondLifeTimeCirc(rs.getLong(29));
                sqitemincirculation.setSystemUserID(rs.getLong(30));
                // This timestamp is the one createOrStore wrote at the last save, not the time of
                // this read.
                sqitemincirculation.setTimestamp(rs.getTimestamp(31));
                sqitemincirculation.setQtyCustomerRentStop(rs.getLong(32));
                sqitemincirculation.setVariationQtyCustomerRentStop(rs.getLong(33));
                sqitemincirculation.setQtyRentStop(rs.getLong(34));
                sqitemincirculation.setVariationQtyRentStop(rs.getLong(35));
                long emblemTemplateID = rs.getLong(36);
                if (rs.wasNull()) {
                    sqitemincirculation.setEmblemTemplate(null);
                } else {
                    sqitemincirculation.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
                }
                sqitemincirculation.setQtyRentEmblem(rs.getLong(37));
                sqitemincirculation.setVariationQtyRentEmblem(rs.getLong(38));
                sqitemincirculation.setQtyReplacement(rs.getLong(39));
                sqitemincirculation.setVariationQtyReplacement(rs.getLong(40));
                sqitemincirculation.setQtyAssigned(rs.getLong(41));
                sqitemincirculation.setVariationQtyAssigned(rs.getLong(42));

                sqitemincirculation.setQtyRentedDepositStock(rs.getLong(43));
                sqitemincirculation.setVariationRentedDepositStock(rs.getLong(44));

                sqitemincirculation.setQtySubstitute(rs.getLong(45));
                sqitemincirculation.setVariationQtySubstitute(rs.getLong(46));

                // Only the exact string "Y" yields true; "N", NULL or any other value gives false.
                sqitemincirculation.setChargeAfterDepreciation("Y".equals(rs.getString(47)));
                // yearweek is read as an int, unlike the surrounding long quantities.
                sqitemincirculation.setYearWeek(rs.getInt(48));
                sqitemincirculation.setQtyRentedPerPiecePool(rs.getLong(49));
                sqitemincirculation.setVariationRentedPerPiecePool(rs.getLong(50));
                sqitemincirculation.setQtyRentedReturnRent(rs.getLong(51));
                sqitemincirculation.setVariationQtyRentedReturnRent(rs.getLong(52));
                sqitemincirculation.setQtyRentedMinRent(rs.getLong(53));
                sqitemincirculation.setVariationQtyRentedMinRent(rs.getLong(54));
                sqitemincirculation.setQtyFullyAmortized(rs.getLong(55));
                sqitemincirculation.setVariationQtyFullyAmortized(rs.getLong(56));
                al.add(sqitemincirculation);
            }
        } catch (Exception e) {
            // If the handler returns instead of throwing, the method goes on to return whatever
            // was collected: null if the failure came before the list was made, otherwise the rows
            // read so far.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // The connection belongs to the current Transaction and stays open; only the result set
        // and statement were closed above.
        return al;
    } //end_public_ArrayList_getCollection(SelectionCriteria)

    /**
     * Fills an existing object from one row. The statement must take the ID as its single
     * parameter, as LOAD does, and return the columns in LOAD order. Column 1 is not read back, so
     * the object keeps its own ID.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, SQItemInCirculation sqitemincirculation) throws Exception {
        // The object's current ID is the lookup key, so it must be set before the call.
        stmt.setLong(1, sqitemincirculation.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            // A missing row throws NoDataFoundException before any setter runs, so the object is
            // left unchanged.
            if (!rs.next()) {
                throw new NoDataFoundException("", "");
            }
            //statusQuoHeader
            long statusQuoHeaderID = rs.getLong(2);
            if (rs.wasNull()) {
                sqitemincirculation.setStatusQuoHeader(null);
            } else {
                sqitemincirculation.setStatusQuoHeader(new StatusQuoHeader(statusQuoHeaderID));
            }
            //customer
            long customerID = rs.getLong(3);
            if (rs.wasNull()) {
                sqitemincirculation.setCustomer(null);
            } else {
                sqitemincirculation.setCustomer(new Customer(customerID));
            }
            //department
            long departmentID = rs.getLong(4);
            if (rs.wasNull()) {
                sqitemincirculation.setDepartment(null);
            } else {
                sqitemincirculation.setDepartment(new Department(departmentID));
            }
            //distributionPoint
            long distributionPointID = rs.getLong(5);
            if (rs.wasNull()) {
                sqitemincirculation.setDistributionPoint(null);
            } else {
                sqitemincirculation.setDistributionPoint(new DistributionPoint(distributionPointID));
            }
            //wearerEmployment
            long wearerEmploymentID = rs.getLong(6);
            if (rs.wasNull()) {
                sqitemincirculation.setWearerEmployment(null);
            } else {
                sqitemincirculation.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
            }
            //product
            long productID = rs.getLong(7);
            if (rs.wasNull()) {
                sqitemincirculation.setProduct(null);
            } else {
                sqitemincirculation.setProduct(new Product(productID));
            }
            //sizeDefinition
            sqitemincirculation.setSizeDefinition(new SizeDefinition(rs.getLong(8)));
            //finishingMethod
            long finishingMethodID = rs.getLong(9);
            if (rs.wasNull()) {
                sqitemincirculation.setFinishingMethod(null);
            } else {
                sqitemincirculation.setFinishingMethod(new FinishingMethod(finishingMethodID));
            }
            // Same reads as getCollection columns 10 to 56; NULL quantities become 0, and the
            // foreign keys above come out null or as stubs.
            sqitemincirculation.setMaxInv(rs.getLong(10));
            sqitemincirculation.setTotalCircInv(rs.getLong(11));
            sqitemincirculation.setChangesPerWeek(rs.getLong(12));
            sqitemincirculation.setMaxFreeInv(rs.getLong(13));
            sqitemincirculation.setQtyRentedPerPiece(rs.getLong(14));
            sqitemincirculation.setQtyRentedOther(rs.getLong(15));
            sqitemincirculation.setFreeIssuedCircInv(rs.getLong(16));
            sqitemincirculation.setCogCircInv(rs.getLong(17));
            sqitemincirculation.setFreeSeasonCircInv(rs.getLong(18));
            sqitemincirculation.setBeyondLifeTimeCirc(rs.getLong(19));
            sqitemincirculation.setVariationMaxInv(rs.getLong(20));
            sqitemincirculation.setVariationTotalCircInv(rs.getLong(21));
            sqitemincirculation.setVariationChangesPerWeek(rs.getLong(22));
            sqitemincirculation.setVariationMaxFreeInv(rs.getLong(23));
            sqitemincirculation.setVariationRentedPerPiece(rs.getLong(24));
            sqitemincirculation.setVariationRentedOther(rs.getLong(25));
            sqitemincirculation.setVariationFreeIssuedCircInv(rs.getLong(26));
            sqitemincirculation.setVariationCogCircInv(rs.getLong(27));
            sqitemincirculation.setVariationFreeSeasonCircInv(rs.getLong(28));
            sqitemincirculation.setVariationBeyondLifeTimeCirc(rs.getLong(29));
            sqitemincirculation.setSystemUserID(rs.getLong(30));
            sqitemincirculation.setTimestamp(rs.getTimestamp(31));
            sqitemincirculation.setQtyCustomerRentStop(rs.getLong(32));
            sqitemincirculation.setVariationQtyCustomerRentStop(rs.getLong(33));
            sqitemincirculation.setQtyRentStop(rs.getLong(34));
            sqitemincirculation.setVariationQtyRentStop(rs.getLong(35));
            //emblemTemplate
            long emblemTemplateID = rs.getLong(36);
            if (rs.wasNull()) {
                sqitemincirculation.setEmblemTemplate(null);
            } else {
                sqitemincirculation.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
            }
            sqitemincirculation.setQtyRentEmblem(rs.getLong(37));
            sqitemincirculation.setVariationQtyRentEmblem(rs.getLong(38));
            sqitemincirculation.setQtyReplacement(rs.getLong(39));
            sqitemincirculation.setVariationQtyReplacement(rs.getLong(40));
            sqitemincirculation.setQtyAssigned(rs.getLong(41));
            sqitemincirculation.setVariationQtyAssigned(rs.getLong(42));
            sqitemincirculation.setQtyRentedDepositStock(rs.getLong(43));
            sqitemincirculation.setVariationRentedDepositStock(rs.getLong(44));

            sqitemincirculation.setQtySubstitute(rs.getLong(45));
            sqitemincirculation.setVariationQtySubstitute(rs.getLong(46));

            // Stored as "Y" or "N" by createOrStore; anything other than "Y" reads as false.
            sqitemincirculation.setChargeAfterDepreciation("Y".equals(rs.getString(47)));
            sqitemincirculation.setYearWeek(rs.getInt(48));
            sqitemincirculation.setQtyRentedPerPiecePool(rs.getLong(49));
            sqitemincirculation.setVariationRentedPerPiecePool(rs.getLong(50));
            sqitemincirculation.setQtyRentedReturnRent(rs.getLong(51));
            sqitemincirculation.setVariationQtyRentedReturnRent(rs.getLong(52));
            sqitemincirculation.setQtyRentedMinRent(rs.getLong(53));
            sqitemincirculation.setVariationQtyRentedMinRent(rs.getLong(54));
            sqitemincirculation.setQtyFullyAmortized(rs.getLong(55));
            sqitemincirculation.setVariationQtyFullyAmortized(rs.getLong(56));

        } finally {
            // Only the result set is closed here, because the statement was passed in and stays
            // with the caller.
            DbUtils.close(rs);
        }
    }

    /**
     * Shared binding for insert and update. index starts at 1 and rises by one per bind, so each
     * bind must follow the CREATE or STORE column order. On create it fetches a new ID and returns
     * it. On update it binds the object's ID last and returns 0.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        SQItemInCirculation sqitemincirculation = (SQItemInCirculation) po;
        // Only the insert starts with the key column, so the ID is bound first only here.
        if (createOperation) {
            // The next ID comes from the table-level sequence helper, using the same Transaction
            // connection as the statement.
            id = getTableNextID(obvatia.dal.Transaction.getConnection(), "SQITEMINCIRCULATION");
            stmt.setLong(index++, id);
            // The new ID is set on the object before execute, so if the insert fails the object
            // still holds an ID that was never written.
            po.setID(id);
        }
        // Each nullable reference binds SQL NULL of type NUMERIC when absent, or the referenced
        // object's ID when present, and still advances index by one.
        if (sqitemincirculation.getStatusQuoHeader() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getStatusQuoHeader().getID());
        }
        if (sqitemincirculation.getCustomer() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getCustomer().getID());
        }
        if (sqitemincirculation.getDepartment() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getDepartment().getID());
        }
        if (sqitemincirculation.getDistributionPoint() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getDistributionPoint().getID());
        }
        if (sqitemincirculation.getWearerEmployment() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getWearerEmployment().getID());
        }
        if (sqitemincirculation.getProduct() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getProduct().getID());
        }
        // The size definition has no null check, so it must be set before saving or getID throws
        // NullPointerException.
        stmt.setLong(index++, sqitemincirculation.getSizeDefinition().getID());
        if (sqitemincirculation.getFinishingMethod() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getFinishingMethod().getID());
        }
        // The plain quantities follow the column list from maxinv through
        // variationbeyondlifetimecirc, ten values and then their ten variations.
        stmt.setLong(index++, sqitemincirculation.getMaxInv()); //maxInv
        stmt.setLong(index++, sqitemincirculation.getTotalCircInv()); //totalCircInv
        stmt.setLong(index++, sqitemincirculation.getChangesPerWeek()); //changesPerWeek
        stmt.setLong(index++, sqitemincirculation.getMaxFreeInv()); //maxFreeInv
        stmt.setLong(index++, sqitemincirculation.getQtyRentedPerPiece()); //qtyRentedPerPiece
        stmt.setLong(index++, sqitemincirculation.getQtyRentedOther()); //qtyRentedOther
        stmt.setLong(index++, sqitemincirculation.getFreeIssuedCircInv()); //freeIssuedCircInv
        stmt.setLong(index++, sqitemincirculation.getCogCircInv()); //cogCircInv
        stmt.setLong(index++, sqitemincirculation.getFreeSeasonCircInv()); //freeSeasonCircInv
        stmt.setLong(index++, sqitemincirculation.getBeyondLifeTimeCirc()); //beyondLifeTimeCirc
        stmt.setLong(index++, sqitemincirculation.getVariationMaxInv()); //variationMaxInv
        stmt.setLong(index++, sqitemincirculation.getVariationTotalCircInv()); //variationTotalCircInv
        stmt.setLong(index++, sqitemincirculation.getVariationChangesPerWeek()); //variationChangesPerWeek
        stmt.setLong(index++, sqitemincirculation.getVariationMaxFreeInv()); //variationMaxFreeInv
        stmt.setLong(index++, sqitemincirculation.getVariationRentedPerPiece()); //variationRentedPerPiece
        stmt.setLong(index++, sqitemincirculation.getVariationRentedOther()); //variationRentedOther
        stmt.setLong(index++, sqitemincirculation.getVariationFreeIssuedCircInv()); //variationFreeIssuedCircInv
        stmt.setLong(index++, sqitemincirculation.getVariationCogCircInv()); //variationCogCircInv
        stmt.setLong(index++, sqitemincirculation.getVariationFreeSeasonCircInv()); //variationFreeSeasonCircInv
        stmt.setLong(index++, sqitemincirculation.getVariationBeyondLifeTimeCirc()); //variationBeyondLifeTimeCirc
        // The saving user comes from the parameter, not from the object, so the object's own
        // systemUserID is overwritten in the row.
        stmt.setLong(index++, sysUserID); //systemUserID
        // The row's timestamp is the server clock at save time; the object's timestamp field is
        // ignored.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); //timestamp
        stmt.setLong(index++, sqitemincirculation.getQtyCustomerRentStop()); //qtyCustomerRentStop
        stmt.setLong(index++, sqitemincirculation.getVariationQtyCustomerRentStop()); //variationQtyCustomerRentStop
        stmt.setLong(index++, sqitemincirculation.getQtyRentStop()); //qtyRentStop
        stmt.setLong(index++, sqitemincirculation.getVariationQtyRentStop()); //variationQtyRentStop
        // The emblem template is nullable like the links above and takes the position of
        // emblemtemplate_id, between the rent-stop and rent-emblem quantities.
        if (sqitemincirculation.getEmblemTemplate() == null) {
            stmt.setNull(index++, Types.NUMERIC);
        } else {
            stmt.setLong(index++, sqitemincirculation.getEmblemTemplate().getID());
        }
        stmt.setLong(index++, sqitemincirculation.getQtyRentEmblem()); //qtyRentEmblem
        stmt.setLong(index++, sqitemincirculation.getVariationQtyRentEmblem()); //variationQtyRentEmblem
        stmt.setLong(index++, sqitemincirculation.getQtyReplacement()); //qtyReplacement
        stmt.setLong(index++, sqitemincirculation.getVariationQtyReplacement()); //variationQtyReplacement
        stmt.setLong(index++, sqitemincirculation.getQtyAssigned()); //qtyAssigned
        stmt.setLong(index++, sqitemincirculation.getVariationQtyAssigned()); //variationQtyAssigned

        stmt.setLong(index++, sqitemincirculation.getQtyRentedDepositStock()); //qtyRentedDepositStock
        stmt.setLong(index++, sqitemincirculation.getVariationRentedDepositStock()); //variationRentedDepositStock

        stmt.setLong(index++, sqitemincirculation.getQtySubstitute()); //qtySubstitute
        stmt.setLong(index++, sqitemincirculation.getVariationQtySubstitute()); //variationQtySubstitute

        // The boolean is stored as a one-character flag, the form getCollection and loadInfo read
        // back.
        stmt.setString(index++, sqitemincirculation.isChargeAfterDepreciation() ? "Y" : "N"); //chargeAfterDepreciation
        // After this, the remaining eight quantities fill positions 49 to 56, ending the shared
        // column list.
        stmt.setInt(index++, sqitemincirculation.getYearWeek());
        stmt.setLong(index++, sqitemincirculation.getQtyRentedPerPiecePool());
        stmt.setLong(index++, sqitemincirculation.getVariationRentedPerPiecePool());
        stmt.setLong(index++, sqitemincirculation.getQtyRentedReturnRent());
        stmt.setLong(index++, sqitemincirculation.getVariationQtyRentedReturnRent());
        stmt.setLong(index++, sqitemincirculation.getQtyRentedMinRent());
        stmt.setLong(index++, sqitemincirculation.getVariationQtyRentedMinRent());
        stmt.setLong(index++, sqitemincirculation.getQtyFullyAmortized());
        stmt.setLong(index++, sqitemincirculation.getVariationQtyFullyAmortized());
        // For an update the next index is 56, which matches the "where sqitemincirculation_id = ?"
        // placeholder in STORE.
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        // execute is used rather than executeUpdate, so the affected row count is not checked and
        // an update matching no row passes silently.
        stmt.execute();
        // The result is 0 for an update and the newly assigned key for an insert.
        return id;
    }

    /**
     * Insert entry point. The statement must be prepared from CREATE so that the ID comes first.
     */
    @Override
    public long create(PreparedStatement stmt, SQItemInCirculation po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    /**
     * Update entry point. The statement must be prepared from STORE so that the ID comes last.
     */
    @Override
    public void store(PreparedStatement stmt, SQItemInCirculation po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * Maps a property name to its column. Only "statusQuoHeader" is known; any other name throws
     * IllegalArgumentException, and a null name throws NullPointerException at equals.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("statusQuoHeader")) {
            return "STATUSQUOHEADER_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Passing null activities turns off the per-activity product filter in the full overload.
     */
    @Override
    public ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, int forYear, int forWeek, ArrayList subTypes) throws ServerArchipelException {
        return getLinesToInvoiceForCustomer(customerID, invoiceBusinessUnitID, fromDate, toDate, forYear, forWeek, subTypes, null);
    }

    /**
     * Loads invoice lines for one customer from headers of STATUSQUOTYPE 1. The header is chosen
     * either by date range or by year and week, with optional filters for invoicing business unit,
     * header subtypes and product-group activities. Rows come back as DTOs ordered for grouping by
     * distribution point, product, size, finishing method and wearer.
     */
    @Override
    public ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, int forYear, int forWeek, ArrayList subTypes, ArrayList customerActivities) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // An empty activity list counts as no activity filter, the same as null.
        boolean isInvoicedPerActivity = customerActivities != null && !customerActivities.isEmpty();
        try {
            // The "--+" text is an Oracle optimizer hint. When textile controlling or budget
            // invoicing is active, a correlated count is selected as column 42, and its single
            // placeholder stands for the special size, so that parameter is bound before all
            // where-clause parameters.
            String sqlStatement = " select --+index(SQH XIE4STATUSQUOHEADER) index(SQIC XIF1SQITEMINCIRCULATION) \n" +
                    "SQIC.SQITEMINCIRCULATION_ID, SQIC.DISTRIBUTIONPOINT_LINK_ID, DIP.COSTCENTER_ID, SQIC.PRODUCT_LINK_ID, SQIC.SIZEDEFINITION_LINK_ID, SQIC.FINISHINGMETHOD_ID, SQIC.QTYRENTEDPERPIECE, SQIC.BEYONDLIFETIMECIRC, SQH.STATUSQUOHEADER_ID, SQH.YEAR, SQH.WEEK, SQH.STATUSQUODATE, SQIC.EMBLEMTEMPLATE_ID, ET.CODE, ET.DESCRIPTION, SQIC.QTYRENTEMBLEM, ET.RENTEMBLEM, SQIC.WEAREREMPLOYMENT_LINK_ID, SQIC.TOTALCIRCINV, SQIC.VARIATIONMAXINV, SQIC.VARIATIONTOTALCIRCINV,  SQIC.VARIATIONCHANGESPERWEEK, SQIC.VARIATIONMAXFREEINV,  SQIC.VARIATIONRENTEDPERPIECE, SQIC.VARIATIONFREEISSUEDCIRCINV,  SQIC.VARIATIONCOGCIRCINV, SQIC.VARIATIONFREESEASONCIRCINV, SQIC.VARIATIONBEYONDLIFETIMECIRC, SQIC.VARIATIONRENTEDOTHER, SQIC.VARIATIONQTYCUSTOMERRENTSTOP, SQIC.VARIATIONQTYRENTSTOP, SQIC.VARIATIONQTYRENTEMBLEM, SQIC.VARIATIONQTYREPLACEMENT, SQIC.VARIATIONQTYASSIGNED, SQIC.MAXINV, SQIC.MAXFREEINV, SQIC.QTYRENTEDDEPOSITSTOCK, SQIC.COGCIRCINV, SQH.PROCESSBUSINESSUNIT_ID " +
                    ", SQIC.QTYRENTEDPERPIECEPOOL, SQIC.VARIATIONRENTEDPERPIECEPOOL " +
                    (hasTextileControlling() ?
                            " ,(select count(1) from nobudgetdepartment nb, productlistpercustomer plpc \n" +
                                    "                                     where nb.customerbudgetdefinition_id = plpc.customerbudgetdefinition_id\n" +
                                    "                                      and plpc.product_id = SQIC.Product_Link_Id\n" +
                                    "                                      and plpc.customer_id = SQIC.Customer_Link_Id\n" +
                                    "                                      and plpc.finishingmethod_id = SQIC.Finishingmethod_Id\n" +
                                    "                                      and (plpc.sizedefinition_id = SQIC.Sizedefinition_Link_Id or plpc.sizedefinition_id = ?)\n" +
                                    "                                                                 and nb.department_id = SQIC.DEPARTMENT_LINK_ID) "
                            : ", 0 ") + ", SQIC.FREEISSUEDCIRCINV, SQIC.FREESEASONCIRCINV, SQIC.QTYCUSTOMERRENTSTOP, SQIC.QTYRENTSTOP " +
                    "from SQITEMINCIRCULATION SQIC left outer join EMBLEMTEMPLATE ET on SQIC.EMBLEMTEMPLATE_ID = ET.EMBLEMTEMPLATE_ID, STATUSQUOHEADER SQH, DISTRIBUTIONPOINT DIP ";
            // PRODUCT and PRODUCTGROUP are joined only when filtering by activity; otherwise they
            // would multiply rows for nothing.
            sqlStatement = sqlStatement + (isInvoicedPerActivity ? " ,PRODUCT P ,PRODUCTGROUP PG " : " ");
            // A non-null fromDate selects the date-range form and ignores year and week; a null
            // one uses year and week. An invoiceBusinessUnitID of -1 or less drops the
            // business-unit condition.
            sqlStatement = sqlStatement + " where SQIC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID  and " +
                    (fromDate != null ? "SQH.STATUSQUODATE >= ? and SQH.STATUSQUODATE <= ? and " : "SQH.YEAR = ? and SQH.WEEK = ? and ") +
                    "SQIC.CUSTOMER_LINK_ID = ? and SQH.STATUSQUOTYPE = 1 and " +
                    (invoiceBusinessUnitID > -1 ? "SQH.INVOICEBUSINESSUNIT_ID = ? and " : "") +
                    "SQIC.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_ID ";
            // Builds one placeholder per subtype. For three subtypes, "in ( ?" gets ", ?" added
            // twice, giving "in ( ? , ? , ? )".
            if (subTypes != null && !subTypes.isEmpty()) {
                sqlStatement = sqlStatement + " and SQH.subtype in ( ? ";
                StringBuilder sb = new StringBuilder(sqlStatement);
                for (int i = 1; i <= subTypes.size() - 1; i++) {
                    sb.append(", ? ");
                }
                sqlStatement = sb.toString() + " ) ";
            }
            // The activity list is matched against the product group's activity. The bind loop
            // binds one activity ID per element, so the marks generated here must number
            // customerActivities.size().
            sqlStatement = sqlStatement +
                    (isInvoicedPerActivity ?
                            " and SQIC.PRODUCT_LINK_ID  = P.PRODUCT_ID and PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and\n PG.ACTIVITY_ID in " +
                                    addMarksInSQLStatement(customerActivities.size())
                            : " ");
            // The sort keeps rows of the same distribution point, business unit, product, size,
            // finishing method and wearer together, ordered by status-quo date within each group.
            sqlStatement = sqlStatement + " order by SQIC.DISTRIBUTIONPOINT_LINK_ID, SQH.INVOICEBUSINESSUNIT_ID, SQIC.PRODUCT_LINK_ID, SQIC.SIZEDEFINITION_LINK_ID, SQIC.FINISHINGMETHOD_ID, SQIC.WEAREREMPLOYMENT_LINK_ID, SQH.STATUSQUODATE ";
            // The cursor is read-only and scroll-insensitive, though the loop below only moves
            // forward with next.
            stmt = con.prepareStatement(sqlStatement, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            ArrayList result = new ArrayList();
            int index = 1;
            // hasTextileControlling is called again here, so it must give the same answer as when
            // the SQL was built, or the placeholders and binds fall out of step.
            if (hasTextileControlling()) {
                stmt.setLong(index++, pdSizeDefinition.getSpecialSizeID());
            }
            // In date mode toDate is bound even when it is null; the upper bound then compares
            // against NULL.
            if (fromDate != null) {
                stmt.setDate(index++, fromDate);
                stmt.setDate(index++, toDate);
            } else {
                stmt.setInt(index++, forYear);
                stmt.setInt(index++, forWeek);
            }
            stmt.setLong(index++, customerID);
            // The same > -1 test as in the SQL text keeps this bind in step with its placeholder.
            if (invoiceBusinessUnitID > -1) {
                stmt.setLong(index++, invoiceBusinessUnitID);
            }
            // Elements must be Integer; any other type fails the cast and goes to the exception
            // handler.
            if (subTypes != null && !subTypes.isEmpty()) {
                for (int i = 0; i <= subTypes.size() - 1; i++) {
                    stmt.setInt(index++, (Integer) subTypes.get(i));
                }
            }
            // Bound in iteration order to the marks appended above; each element must be a
            // CustomerActivities with a non-null activity.
            if (isInvoicedPerActivity) {
                Iterator cua = customerActivities.iterator();
                while (cua.hasNext()) {
                    stmt.setLong(index++, ((CustomerActivities) cua.next()).getActivity().getID());
                }
            }
            rs = stmt.executeQuery();
            // idx restarts at 1 for every row, and its position must track the select list
            // exactly, including the four skipped emblem columns.
            int idx = 0;
            while (rs.next()) {
                idx = 1;
                // Columns 1 to 8 hold the item ID, distribution point, cost center, product, size,
                // finishing method, rented-per-piece and beyond-lifetime quantities.
                DTOSQItemsInCirculation sqic = new DTOSQItemsInCirculation(rs.getLong(idx++));
                sqic.setDistributionPointID(rs.getLong(idx++));
                sqic.setCostCenterID(rs.getLong(idx++));
                sqic.setProductID(rs.getLong(idx++));
                sqic.setSizeDefID(rs.getLong(idx++));
                sqic.setFinishingMethodID(rs.getLong(idx++));

                //qtyRentedPerPiece
                sqic.setQtyRentedPerPiece(rs.getLong(idx++));
                //beyondLifeTimeCirc
                sqic.setBeyondLifeTimeCirc(rs.getLong(idx++));

                //statusQuoHeader
                sqic.setStatusQuoHeader(new DTOStatusQuoHeader(rs.getLong(idx++)));
                // Columns 10 to 12 come from the joined header: year, week and status-quo date.
                sqic.getStatusQuoHeader().setYear(rs.getInt(idx++));
                sqic.getStatusQuoHeader().setWeek(rs.getInt(idx++));
                sqic.getStatusQuoHeader().setStatusQuoDate(rs.getDate(idx++));
                //emblemTemplate
                long etID = rs.getLong(idx++);
                // Columns 14 to 17 are read only when an emblem template is linked. That includes
                // QTYRENTEMBLEM, which is left unset on the DTO when there is no template.
                if (!rs.wasNull()) {
                    sqic.setEmblemTemplate(new EmblemTemplate(etID));
                    sqic.getEmblemTemplate().setCode(rs.getString(idx++));
                    sqic.getEmblemTemplate().setDescription(rs.getString(idx++));
                    sqic.setQtyRentEmblem(rs.getLong(idx++));
                    sqic.getEmblemTemplate().setRentEmblem("Y".equals(rs.getString(idx++)));
                } else {
                    // Skipping the four emblem columns moves idx from 14 to 18, so the
                    // wearer-employment read still lands on column 18.
                    idx = idx + 4;
                }
                //wearerEmployment
                sqic.setWearerEmploymentID(rs.getLong(idx++));
                // totalCircInv
                sqic.setTotalCircInv(rs.getLong(idx++));
                //variations
                sqic.setVariationMaxInv(rs.getLong(idx++));
                sqic.setVariationTotalCircInv(rs.getLong(idx++));
                sqic.setVariationChangesPerWeek(rs.getLong(idx++));
                sqic.setVariationMaxFreeInv(rs.getLong(idx++));
                sqic.setVariationRentedPerPiece(rs.getLong(idx++));
                sqic.setVariationFreeIssuedCircInv(rs.getLong(idx++));
                sqic.setVariationCogCircInv(rs.getLong(idx++));
                sqic.setVariationFreeSeasonCircInv(rs.getLong(idx++));
                sqic.setVariationBeyondLifeTimeCirc(rs.getLong(idx++));
                sqic.setVariationRentedOther(rs.getLong(idx++));
                sqic.setVariationQtyCustomerRentStop(rs.getLong(idx++));
                sqic.setVariationQtyRentStop(rs.getLong(idx++));
                sqic.setVariationQtyRentEmblem(rs.getLong(idx++));
                sqic.setVariationQtyReplacement(rs.getLong(idx++));
                sqic.setVariationQtyAssigned(rs.getLong(idx++));
                // MAXINV and MAXFREEINV follow the variation block at columns 35 and 36.
                sqic.setMaxInv(rs.getLong(idx++));
                sqic.setMaxFreeInv(rs.getLong(idx++));
                //rented deposit stock
                sqic.setQtyRentedDepositStock(rs.getLong(idx++));
                //cog circ inv
                sqic.setCogCircInv(rs.getLong(idx++));
                //processBusinessUnit
                sqic.getStatusQuoHeader().setProcessBusinessUnitID(rs.getLong(idx++));
                // Columns 40 and 41 hold the pool quantities, followed by the no-budget count in
                // column 42.
                sqic.setQtyRentedPerPiecePool(rs.getLong(idx++));
                sqic.setVariationRentedPerPiecePool(rs.getLong(idx++));
                // Any matching no-budget department row (count above 0) marks the line; without
                // the modules the selected constant 0 gives false.
                sqic.setNoDepartmentBudget(rs.getInt(idx++) > 0);
                // The last four quantities are read with getInt, so they pass through int before
                // reaching the setters.
                sqic.setFreeIssuedCircInv(rs.getInt(idx++));
                sqic.setFreeSeasonCircInv(rs.getInt(idx++));
                sqic.setQtyCustomerRentStop(rs.getInt(idx++));
                sqic.setQtyRentStop(rs.getInt(idx++));
                result.add(sqic);
            }
            // The list is empty, never null, when nothing matches.
            return result;
        } catch (Exception e) {
            // Null is returned only if the handler returns after a failure.
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Column 4 of the inventory query is MAXINV minus COG circulation for the latest header.
     */
    @Override
    public int getMaxInventoryForCustomer(long customerID, Date date) throws ServerArchipelException {
        return getInfoFromInventoryForCustomer(customerID, date, 4);
    }

    /**
     * Column 3 of the inventory query is total circulation minus COG circulation for the latest
     * header.
     */
    @Override
    public int getInCircInventoryForCustomer(long customerID, Date date) throws ServerArchipelException {
        return getInfoFromInventoryForCustomer(customerID, date, 3);
    }

    /**
     * Sums one customer's items per status-quo header dated on or before date. The newest header
     * comes first, and only that first row is read. columnNo picks the column: 3 for circulating
     * stock, 4 for maximum stock.
     */
    protected int getInfoFromInventoryForCustomer(long customerID, Date date, int columnNo) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Example: a latest header with TOTALCIRCINV sums of 120 and COGCIRCINV sums of 20
            // gives 100 in column 3. Older headers are grouped too, but they are never read.
            String sqlStatement = "select SQH.STATUSQUOHEADER_ID, SQH.STATUSQUODATE, sum(SQIC.TOTALCIRCINV) - sum(SQIC.COGCIRCINV), sum(SQIC.MAXINV) - sum(SQIC.COGCIRCINV) from SQITEMINCIRCULATION SQIC, STATUSQUOHEADER SQH where SQIC.CUSTOMER_LINK_ID = ? and SQIC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and SQH.STATUSQUODATE <= ? group by SQH.STATUSQUOHEADER_ID, SQH.STATUSQUODATE order by 2 desc ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setDate(2, date);

            rs = stmt.executeQuery();
            // A customer with no header on or before the date gives 0, the same value as an empty
            // inventory.
            if (!rs.next()) {
                return 0;
            } else {
                // The sum is read as an int; a NULL sum yields 0.
                return rs.getInt(columnNo);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            // Returns 0 if the handler returns instead of throwing.
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Per product, size and finishing method totals of circulating stock on the latest status-quo
     * date.
     */
    @Override
    public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM(long customerID, Date date) throws ServerArchipelException {
        return getLinesToInvoiceForCustomerPerPSFMForColumn(customerID, date, 1);
    }

    /**
     * Same grouping as the circulating-stock variant, but summing MAXINV.
     */
    @Override
    public ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM_MaxQty(long customerID, Date date) throws ServerArchipelException {
        return getLinesToInvoiceForCustomerPerPSFMForColumn(customerID, date, 2);
    }

    /**
     * columnNo 1 sums TOTALCIRCINV, and any other value sums MAXINV. The subquery finds the latest
     * status-quo date on or before date for this customer in the session's current business unit,
     * and the outer query groups every item of headers on exactly that date.
     */
    private ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFMForColumn(long customerID, Date date, int columnNo) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList arrayList = new ArrayList();
        try {
            // When two headers of the same business unit share the latest date, both are summed
            // together in each group.
            String sqlStatement = "select SQIC.PRODUCT_LINK_ID, SQIC.SIZEDEFINITION_LINK_ID, SQIC.FINISHINGMETHOD_ID, " +
                    (columnNo == 1 ? "sum(SQIC.TOTALCIRCINV) " : "sum(SQIC.MAXINV) ") +
                    "from SQITEMINCIRCULATION SQIC, STATUSQUOHEADER SQH where SQIC.CUSTOMER_LINK_ID = ? and SQIC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and SQH.INVOICEBUSINESSUNIT_ID = ? and SQH.STATUSQUODATE = (select max(SQH1.STATUSQUODATE)    from SQITEMINCIRCULATION SQIC1, STATUSQUOHEADER SQH1  " +
                    "where SQIC1.CUSTOMER_LINK_ID = ? and SQIC1.STATUSQUOHEADER_ID = SQH1.STATUSQUOHEADER_ID and SQH1.INVOICEBUSINESSUNIT_ID = ? and SQH1.STATUSQUODATE <= ?) group by SQIC.PRODUCT_LINK_ID, SQIC.SIZEDEFINITION_LINK_ID, SQIC.FINISHINGMETHOD_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // The current business unit is bound twice, once for the outer query and once for the
            // subquery, so both look at the same unit.
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(3, customerID);
            stmt.setLong(4, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(5, date);

            rs = stmt.executeQuery();
            while (rs.next()) {
                // Each group becomes a CustomerProdSizeFM of stubs holding only IDs, plus the
                // summed quantity read as an int.
                CustomerProdSizeFM custProdSizeFM = new CustomerProdSizeFM(new Customer(customerID), new Product(rs.getLong(1)), new SizeDefinition(rs.getLong(2)), new FinishingMethod(rs.getLong(3)), rs.getInt(4));
                arrayList.add(custProdSizeFM);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        // Empty when nothing matches, or when a failure happens and the handler returns.
        return arrayList;
    }

    /**
     * Returns summed rented-per-piece, total-circulation and beyond-lifetime quantities for one
     * distribution point, product, size, finishing method and wearer. The headers come from the
     * SQL condition the helper builds, and results are cached on the helper. Null is returned when
     * no week ends between the invoice dates.
     */
    @Override
    public SQItemInCirculation getCurrentOrPreviousRecord(SQProcessHelper sqProcessHelper, int year, int week, WearerEmployment wearerEmployment, long wearerEmplID, long dipID, long productID, long sizeDefID, long finMethID, boolean alsoCurrent, long invoiceBusinessUnitID, ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice, boolean useReference, Date invoiceStartDate, Date invoiceEndDate)
            throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // The default result holds zeros for the three quantities; it is also what gets cached
        // when the query finds nothing.
        SQItemInCirculation sqItemInCirculation = new SQItemInCirculation();
        sqItemInCirculation.setQtyRentedPerPiece(0);
        sqItemInCirculation.setBeyondLifeTimeCirc(0);
        sqItemInCirculation.setTotalCircInv(0);
        try {
            // The helper is called before the week-count check, so it runs even when the method
            // then returns null. It receives the start date only when alsoCurrent is true.
            Object sqHeaderInClauseOrSQItemInCirculation = sqProcessHelper.getSQHeaderInClause(sqItemInCirculation, alsoCurrent, invoiceBusinessUnitID, year, week, firstWeekMonthlyInvoice, useReference, alsoCurrent ? invoiceStartDate : null);
            // When the invoice period contains no week end, or a negative count, the method
            // returns null without querying.
            if (ABSServerUtils.getNoWeeksEndsInBetween(invoiceStartDate, invoiceEndDate) <= 0)
                return null;
            //the helper returned a record instead of an IN clause
            if (sqHeaderInClauseOrSQItemInCirculation instanceof SQItemInCirculation)
                return (SQItemInCirculation) sqHeaderInClauseOrSQItemInCirculation;
            // Any other return is taken as SQL text. It is pasted right after "where", so it must
            // end with its own trailing conjunction.
            String sqHeaderInClause = (String) sqHeaderInClauseOrSQItemInCirculation;
            // The cache key joins the clause and the five IDs with "*", for example
            // clause*10*20*30*40*-1. Calls differing only in sizesAlreadyInvoiced therefore share
            // one entry.
            String key = sqHeaderInClause+"*"+dipID+"*"+productID+"*"+sizeDefID+"*"+finMethID+"*"+wearerEmplID;
            // A cached hit returns the very instance stored earlier, so changes a caller makes to
            // it affect later hits.
            if (sqProcessHelper.sqItemIncirculationCurrentOrnextRecordCache.containsKey(key))
                return (SQItemInCirculation)sqProcessHelper.sqItemIncirculationCurrentOrnextRecordCache.get(key);
            // A sizeDefID of -1 means any size, optionally limited by the sizes-already-invoiced
            // condition. A wearerEmplID of -1 matches only rows without a wearer.
            String sqlStatement = "select --+ index(sqitemincirculation XAK1SQITEMINCIRCULATION) \n " +
                    " sum(QTYRENTEDPERPIECE), sum(TOTALCIRCINV), sum(BEYONDLIFETIMECIRC) " +
                    "from SQITEMINCIRCULATION where " + sqHeaderInClause +
                    "DISTRIBUTIONPOINT_LINK_ID = ? and PRODUCT_LINK_ID = ? and " +
                    (sizeDefID != -1 ? "SIZEDEFINITION_LINK_ID = ? and " : ((sizesAlreadyInvoiced != null && !sizesAlreadyInvoiced.isEmpty()) ? getEquivalentINStatement("SIZEDEFINITION_LINK_ID", sizesAlreadyInvoiced, true, false) + " AND " : " ")) +
                    "FINISHINGMETHOD_ID = ? and " +
                    (wearerEmplID != -1 ? "WEAREREMPLOYMENT_LINK_ID = ?" : "WEAREREMPLOYMENT_LINK_ID is null");
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, dipID);
            stmt.setLong(index++, productID);
            // The bind order follows the text: distribution point, product, then either one size
            // or one ID per listed size, then finishing method and optionally wearer.
            if (sizeDefID != -1) {
                stmt.setLong(index++, sizeDefID);
            } else {
                if (sizesAlreadyInvoiced != null && !sizesAlreadyInvoiced.isEmpty()) {
                    for (int i = 0; i < sizesAlreadyInvoiced.size(); i++) {
                        stmt.setLong(index++, ((SizeDefinition) sizesAlreadyInvoiced.get(i)).getID());
                    }
                }
            }
            stmt.setLong(index++, finMethID);
            // No bind for -1 because that case uses "is null" in the text.
            if (wearerEmplID != -1)
                stmt.setLong(index++, wearerEmplID);
            rs = stmt.executeQuery();
            // An aggregate with no group by returns one row even when nothing matches; the NULL
            // sums then read as 0 through getLong.
            if (rs.next()) {
                sqItemInCirculation.setQtyRentedPerPiece(rs.getLong(1));
                sqItemInCirculation.setTotalCircInv(rs.getLong(2));
                sqItemInCirculation.setBeyondLifeTimeCirc(rs.getLong(3));
            }
            // The computed record is cached under the key before it is returned, so repeated
            // lookups in the same helper skip the query.
            sqProcessHelper.sqItemIncirculationCurrentOrnextRecordCache.put(key, sqItemInCirculation);
            return sqItemInCirculation;
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Finds the newest status-quo date strictly before the given item's header date, for the same
     * distribution point, product, size and finishing method in the session's current business
     * unit. Returns null when there is none. The item's header, date and four links must all be
     * non-null.
     */
    public Date getMaxStatusQuoDate(SQItemInCirculation sqItemInCirculation) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The strict "<" keeps the item's own header out of the result.
            String sqlStatement = "select SQH.STATUSQUODATE from SQITEMINCIRCULATION SQIC, STATUSQUOHEADER SQH " +
                    "where SQIC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and SQH.STATUSQUODATE < ? and SQH.INVOICEBUSINESSUNIT_ID = ? " +
                    "and SQIC.DISTRIBUTIONPOINT_LINK_ID = ? and SQIC.PRODUCT_LINK_ID = ? and SQIC.SIZEDEFINITION_LINK_ID = ? and SQIC.FINISHINGMETHOD_ID = ? order by SQH.STATUSQUODATE desc";
            stmt = con.prepareStatement(sqlStatement);
            ArrayList result = new ArrayList();
            // The item's header must carry its status-quo date, because a stub header holding only
            // an ID would bind null.
            stmt.setDate(1, sqItemInCirculation.getStatusQuoHeader().getStatusQuoDate());
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(3, sqItemInCirculation.getDistributionPoint().getID());
            stmt.setLong(4, sqItemInCirculation.getProduct().getID());
            stmt.setLong(5, sqItemInCirculation.getSizeDefinition().getID());
            stmt.setLong(6, sqItemInCirculation.getFinishingMethod().getID());
            rs = stmt.executeQuery();
            // Only the first row is read; the descending sort makes it the newest earlier date.
            if (!rs.next())
                return null;
            else
                return rs.getDate(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return null;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * Asks a database function whether wearer-level data exists for the customer between two
     * packed year-week bounds.
     */
    @Override
    public boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Year and week are packed as yyyyww, for example year 2 and week 7 give 207; both bounds
        // are passed to the database function in this form.
        int startYearWeek = startYear * 100 + startWeek;
        int endYearWeek = endYear * 100 + endWeek;
        try {
            // "from dual" is the Oracle one-row table used to call a scalar function.
            stmt = con.prepareStatement("select ExistsSQItemInfoOnWearerLevel(?, ?, ?) from dual");
            stmt.setLong(1, customerID);
            stmt.setInt(2, startYearWeek);
            stmt.setInt(3, endYearWeek);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return false;
            } else {
                // Only a function result of exactly 1 counts as true; no row, 0, NULL or a failure
                // after the handler all give false.
                return rs.getInt(1) == 1;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return false;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }


    /**
     * For a customer about to be recorded as lost, lists each product with non-zero
     * rented-per-piece stock on the latest status-quo date on or before date in the current
     * business unit, sorted by product code.
     */
    @Override
    public ArrayList getLinesToRecordLostCustomer(long customerID, Date date) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList arrayList = new ArrayList();
        try {
            // Rows with QTYRENTEDPERPIECE 0 are filtered out before summing, so a product appears
            // only if at least one of its rows is non-zero, though the sum can still come out 0.
            String sqlStatement = "select SQIC.PRODUCT_LINK_ID, P.CODE, sum(SQIC.QTYRENTEDPERPIECE) from SQITEMINCIRCULATION SQIC, STATUSQUOHEADER SQH, PRODUCT P where" +
                    " SQIC.CUSTOMER_LINK_ID = ? and SQIC.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and SQH.INVOICEBUSINESSUNIT_ID = ? and" +
                    " SQIC.PRODUCT_LINK_ID = P.PRODUCT_ID AND SQIC.QTYRENTEDPERPIECE != 0 and SQH.STATUSQUODATE = (select max(SQH1.STATUSQUODATE)    from SQITEMINCIRCULATION SQIC1, STATUSQUOHEADER SQH1  " +
                    "where SQIC1.CUSTOMER_LINK_ID = ? and SQIC1.STATUSQUOHEADER_ID = SQH1.STATUSQUOHEADER_ID and SQH1.INVOICEBUSINESSUNIT_ID = ? and SQH1.STATUSQUODATE <= ?)" +
                    " group by SQIC.PRODUCT_LINK_ID, P.CODE order by P.CODE";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            stmt.setLong(2, getSession().getCurrentBusinessUnit().getID());
            stmt.setLong(3, customerID);
            stmt.setLong(4, getSession().getCurrentBusinessUnit().getID());
            stmt.setDate(5, date);

            rs = stmt.executeQuery();
            while (rs.next()) {
                SQItemInCirculation sqItemInCirculation = new SQItemInCirculation();
                sqItemInCirculation.setProduct(new Product(rs.getLong(1)));
                sqItemInCirculation.getProduct().setCode(rs.getString(2));
                // The summed quantity is read as an int and stored in the rented-per-piece field
                // of an otherwise empty item.
                sqItemInCirculation.setQtyRentedPerPiece(rs.getInt(3));
                arrayList.add(sqItemInCirculation);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return arrayList;
    }

    /**
     * Returns a two-element list: element 0 is a Long with the quantity in the most recent
     * year-week, and element 1 holds every matching row with distribution point, department,
     * wearer and size-code details. When the list's size is the special size, the matching covers
     * sizes not listed for the customer instead of one size.
     */
    @Override
    public ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date showFrom, Date showTo, long distributionPointID) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        ArrayList currentQtyAndAllRealQtyInCirculationPerPLPC = null;
        try {
            // The special size is compared with the product list's size to choose the size
            // condition here and again when binding, so both choices agree.
            long sizeStarId = pdSizeDefinition.getSpecialSizeID();
            String sqlStatementSize = " and sq.sizedefinition_link_id = ?";
            // For the special size, rows whose size is listed in a product-list entry for the same
            // customer, product and finishing method active on the bound date are excluded. Both
            // date placeholders take the same date.
            if (sizeStarId == plpc.getSizeDefinition().getID()) {
                sqlStatementSize = " and sq.sizedefinition_link_id not in (select plpc.sizedefinition_id from productlistpercustomer plpc where plpc.customer_id = ? and plpc.product_id = ? and plpc.finishingmethod_id = ? and plpc.dateactive <= ? and plpc.dateinactive >= ?)";
            }
            // The wearer is outer-joined, so rows without a wearer stay; the other joins require
            // matching distribution point, department and size rows.
            String sqlStatement = "select sq.sqitemincirculation_id, sq.statusquoheader_id, sq.department_link_id, sq.distributionpoint_link_id, " +
                    "      sq.weareremployment_link_id, sq.qtyrentedperpiece, sq.beyondlifetimecirc, sq.yearweek, dip.distributionpointnumber, d.departmentnumber, " +
                    "      wel.wearername, wel.wearernumber, sd.code from sqitemincirculation sq left outer join weareremployment_link wel on sq.weareremployment_link_id = wel.weareremployment_link_id,  distributionpoint_link dip, department_link d, sizedefinition_link sd" +
                    (showFrom != null ? ", statusquoheader sqh" : "") +
                    " where sq.distributionpoint_link_id = dip.distributionpoint_link_id and sq.department_link_id = d.department_link_id and " +
                    " sq.sizedefinition_link_id = sd.sizedefinition_link_id and " +
                    " sq.customer_link_id = ? and sq.product_link_id = ? and sq.finishingmethod_id = ?" +
                    (distributionPointID > 0 ? " and sq.distributionpoint_link_id = ? " : " ") + sqlStatementSize;
            // The status-quo header is joined only when showFrom is set; showTo adds an upper
            // bound only together with showFrom.
            if (showFrom != null) {
                sqlStatement = sqlStatement + " and sqh.statusquoheader_id = sq.statusquoheader_id and sqh.statusquodate >= ?" + (showTo != null ? " and sqh.statusquodate <= ?" : "");
            }
            sqlStatement = sqlStatement + " order by yearweek desc";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            // The bind order is customer, product, finishing method, optional distribution point,
            // the size parameters, then the show dates.
            stmt.setLong(index++, plpc.getCustomer().getID());
            stmt.setLong(index++, plpc.getProduct().getID());
            stmt.setLong(index++, plpc.getFinishingMethod().getID());
            if (distributionPointID > 0) {
                stmt.setLong(index++, distributionPointID);
            }
            // This test matches the one that chose sqlStatementSize, so the bind count equals the
            // placeholder count.
            if (sizeStarId != plpc.getSizeDefinition().getID()) {
                stmt.setLong(index++, plpc.getSizeDefinition().getID());
            } else {
                stmt.setLong(index++, plpc.getCustomer().getID());
                stmt.setLong(index++, plpc.getProduct().getID());
                stmt.setLong(index++, plpc.getFinishingMethod().getID());
                // With no showTo the active-date check uses today; otherwise it uses showFrom, for
                // both the dateactive and dateinactive placeholders.
                stmt.setDate(index++, (showTo == null ? new Date(System.currentTimeMillis()) : showFrom));
                stmt.setDate(index++, (showTo == null ? new Date(System.currentTimeMillis()) : showFrom));
            }
            // These binds run only when the header join and its conditions were added above.
            if (showFrom != null) {
                stmt.setDate(index++, showFrom);
                if (showTo != null)
                    stmt.setDate(index++, showTo);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the list's initial capacity.
            al = new ArrayList(rs.getFetchSize());
            int yearweek = 0;
            long qty = 0;
            // Each row becomes a stub item with department, distribution point, numbers, wearer
            // and size code filled in; the size carries only its code, not an ID.
            while (rs.next()) {
                long id = rs.getLong(1);
                SQItemInCirculation sqitemincirculation = new SQItemInCirculation(id);
                sqitemincirculation.setStatusQuoHeader(new StatusQuoHeader(rs.getLong(2)));
                sqitemincirculation.setDepartment(new Department(rs.getLong(3)));
                sqitemincirculation.setDistributionPoint(new DistributionPoint(rs.getLong(4)));

                // Wearer name and number come from columns 11 and 12 of the outer join and are set
                // only when the row has a wearer.
                long wearerEmploymentID = rs.getLong(5);
                if (rs.wasNull()) {
                    sqitemincirculation.setWearerEmployment(null);
                } else {
                    sqitemincirculation.setWearerEmployment(new WearerEmployment(wearerEmploymentID));
                    sqitemincirculation.getWearerEmployment().setWearer(new Wearer());
                    sqitemincirculation.getWearerEmployment().getWearer().setWearerNumber(rs.getLong(12));
                    sqitemincirculation.getWearerEmployment().getWearer().setFullName(rs.getString(11));
                }
                sqitemincirculation.setQtyRentedPerPiece(rs.getLong(6));
                sqitemincirculation.setBeyondLifeTimeCirc(rs.getLong(7));
                sqitemincirculation.setYearWeek(rs.getInt(8));
                sqitemincirculation.getDistributionPoint().setDistributionPointNumber(rs.getLong(9));
                sqitemincirculation.getDepartment().setNumber(rs.getLong(10));
                sqitemincirculation.setSizeDefinition(new SizeDefinition());
                sqitemincirculation.getSizeDefinition().setCode(rs.getString(13));
                // rows are ordered by yearweek desc; only the most recent week counts towards qty
                if (yearweek == 0)
                    yearweek = sqitemincirculation.getYearWeek();
                // Example: rows with yearweek 207 (qty 5, beyond 1), 207 (3, 0) and 206 (4, 0)
                // give qty 9, since the 206 row is listed but not counted.
                if (yearweek == sqitemincirculation.getYearWeek()) {
                    qty = qty + sqitemincirculation.getQtyRentedPerPiece() + sqitemincirculation.getBeyondLifeTimeCirc();
                }
                al.add(sqitemincirculation);
            }
            // The pair is built only after the loop finishes, so a failure leaves the result null.
            currentQtyAndAllRealQtyInCirculationPerPLPC = new ArrayList();
            currentQtyAndAllRealQtyInCirculationPerPLPC.add(0, qty);
            currentQtyAndAllRealQtyInCirculationPerPLPC.add(1, al);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return currentQtyAndAllRealQtyInCirculationPerPLPC;
    }

    /**
     * Returns the rented-per-piece sum plus the beyond-lifetime sum for one product-list entry,
     * optionally limited to a distribution point and to headers dated from date to endDate. It
     * uses the same special-size rule as the listing method above, with endDate as the active-date
     * check.
     */
    @Override
    public int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date date, Date endDate, long distributionPointID) throws ServerArchipelException {
        Connection con = obvatia.dal.Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The special-size comparison here decides both the size condition and its binds
            // below.
            long sizeStarId = pdSizeDefinition.getSpecialSizeID();
            String sqlStatementSize = " and sq.sizedefinition_link_id = ?";
            if (sizeStarId == plpc.getSizeDefinition().getID()) {
                sqlStatementSize = " and sq.sizedefinition_link_id not in (select plpc.sizedefinition_id from productlistpercustomer plpc where plpc.customer_id = ? and plpc.product_id = ? and plpc.finishingmethod_id = ? and plpc.dateactive <= ? and plpc.dateinactive >= ?)";
            }
            // The header join is added only when both dates are given; with one date missing, no
            // date filter applies at all.
            String sqlStatement = "select sum(qtyrentedperpiece), sum(beyondlifetimecirc)  from sqitemincirculation sq" + (date != null && endDate != null ? ", statusquoheader sqh" : "") +
                    " where sq.customer_link_id = ? and sq.product_link_id = ? and sq.finishingmethod_id = ?" + (distributionPointID > 0 ? " and sq.distributionpoint_link_id = ? " : " ") + sqlStatementSize;
            // The same both-dates test as in the from clause keeps the join condition in step with
            // the added table.
            if (date != null && endDate != null) {
                sqlStatement = sqlStatement + " and sqh.statusquoheader_id = sq.statusquoheader_id and sqh.statusquodate >= ? and sqh.statusquodate <= ?";
            }
            sqlStatement = sqlStatement + " order by yearweek desc";
            stmt = con.prepareStatement(sqlStatement);
            int index = 1;
            stmt.setLong(index++, plpc.getCustomer().getID());
            stmt.setLong(index++, plpc.getProduct().getID());
            stmt.setLong(index++, plpc.getFinishingMethod().getID());
            if (distributionPointID > 0)
                stmt.setLong(index++, distributionPointID);
            // The special size binds customer, product, finishing method and endDate twice for the
            // exclusion subquery; any other size binds its own ID.
            if (sizeStarId != plpc.getSizeDefinition().getID())
                stmt.setLong(index++, plpc.getSizeDefinition().getID());
            else {
                stmt.setLong(index++, plpc.getCustomer().getID());
                stmt.setLong(index++, plpc.getProduct().getID());
                stmt.setLong(index++, plpc.getFinishingMethod().getID());
                // endDate serves as the product-list active date, so entries active on the last
                // day of the range are the ones excluded.
                stmt.setDate(index++, endDate);
                stmt.setDate(index++, endDate);
            }
            if (date != null && endDate != null) {
                stmt.setDate(index++, date);
                stmt.setDate(index++, endDate);
            }
            rs = stmt.executeQuery();
            // -999 marks a missing row, which the aggregate query does not normally produce.
            if (!rs.next()) {
                return -999;
            } else {
                // Example: sums of 40 rented per piece and 5 beyond lifetime return 45; NULL sums
                // read as 0.
                return rs.getInt(1) + rs.getInt(2);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
            return 0;
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * True when either the textile-controlling or the budget-management invoicing module is active
     * on the application server. It decides whether the invoicing query selects the no-budget
     * count and binds the special size.
     */
    private boolean hasTextileControlling() {
        boolean hasTextileControlling = AppServer.getInstance().hasModule(ABSModules.TEXTILECONTROLLING);
        boolean hasBUDGETMGMTINVOICING = AppServer.getInstance().hasModule(ABSModules.BUDGETMGMTINVOICING);
        hasTextileControlling = hasTextileControlling || hasBUDGETMGMTINVOICING;
        return hasTextileControlling;
    }
}
