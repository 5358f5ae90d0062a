/*
 * Reads and writes rows of the PACKINGNOTEBOXQUANTITY table, each holding the quantity of one
 * packing note line delivered in one packing note box. The constructor puts this table's SQL into
 * the inherited statement fields, and the create, store and loadInfo callbacks bind and read
 * columns in the order those statements list them. Other methods run their own queries on the
 * connection from Transaction: a per-box view of every line of a packing note, a sum of delivered
 * quantity per line, a lookup by line and box, and a step that adds or undoes one delivered unit,
 * removing boxes and containers that an undo leaves empty.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNoteBox;
import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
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
public final class PDPackingNoteBoxQuantity extends PersistenceDelegate<PackingNoteBoxQuantity> implements IPDPackingNoteBoxQuantity {

    /**
     * Box delegate used only by the undo path of updateBoxQuantityForPNLAndPNB, to check whether
     * any box remains for a packing note and container.
     */
    private IPDPackingNoteBox pdPackingNoteBox;
    
    /**
     * Fills the statement fields this class inherits with this table's SQL, one per operation, so
     * the generic create, store, remove, load and lock calls use these texts.
     */
    public PDPackingNoteBoxQuantity(){
        CREATE = getSQLInsert();
        STORE = getSQLUpdate();
        REMOVE = getSQLDelete();
        LOAD = getSQLSelectOneRecord();
        LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
    }
    
    /**
     * Returns a collection of Objects from the Data Base
     * 
     * @param sc the sc that allows an optimal search among the data
     * @return a collection of <code>PackingNoteBoxQuantity</code> that fits the search criteria
     * @exception ServerArchipelException if a problem arises when retrieving information from the Data Base
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {

        // Uses the connection held by Transaction, so the query runs inside whatever transaction
        // the caller opened.
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList list = null;

        try {
            String sqlStatement = getSQLSelectAll();
            String sqlWhere = getSQLWhere(sc);

            // The base select ends in "where 0=0", so the criteria can always be joined with AND;
            // with no criteria the whole table is read and nothing is bound.
            if( sqlWhere!=null )
               sqlStatement = sqlStatement.concat(" AND " + sqlWhere);

            stmt = con.prepareStatement( sqlStatement );
            if( sqlWhere!=null )
                doBindVariables( stmt,sc );

            rs = stmt.executeQuery();

            // The fetch size only sets the starting capacity of the list; the loop adds one object
            // per row.
            list = new ArrayList(rs.getFetchSize());
            while ( rs.next() ) {
                
                long id = rs.getLong(1);
                // Column 1 is the ID already read above, so reading starts at column 2, the box
                // ID.
                int index = 1;
                index++;
                PackingNoteBoxQuantity boxQuantity = new PackingNoteBoxQuantity(id);
                
                long boxID = rs.getLong(index++);
                // A NULL foreign key leaves the reference null, while a value gives a new object
                // that carries only its ID, with no other fields loaded.
                if (rs.wasNull()) {
                    boxQuantity.setPackingNoteBox(null);
                } else {
                    boxQuantity.setPackingNoteBox(new PackingNoteBox(boxID));
                }

                long lineID = rs.getLong(index++);
                if (rs.wasNull()) {
                    boxQuantity.setPackingNoteLine(null);
                } else {
                    boxQuantity.setPackingNoteLine(new PackingNoteLine(lineID));
                }

                // Delivered quantity, user ID and timestamp come from columns 4, 5 and 6, in the
                // order of getSQLSelectAll.
                boxQuantity.setDeliveredQuantity(rs.getLong(index++));
                boxQuantity.setSystemUserID(rs.getLong(index++));
                boxQuantity.setTimestamp(rs.getTimestamp(index++));
                list.add( boxQuantity );
            }
        } catch ( Exception e ) {
            // Errors from preparing, binding or reading go to the shared handler, and the closing
            // in finally runs on either path.
            ExceptionHandlerServer.handle(e);
        } finally {
            try {
                DbUtils.close(rs,stmt);
            } catch ( Exception e ) {
                ExceptionHandlerServer.handle(e);
            }
        }
        return list;
    }
    
    /**
     * partially loads po
     */
    @Override
    public void loadInfo(PreparedStatement stmt, PackingNoteBoxQuantity boxQuantity) throws Exception {
        ResultSet rs = null;
        int index = 1;
        try {
            stmt.setLong(index++, boxQuantity.getID());
            rs = stmt.executeQuery();
            if( !rs.next() ){
                // A missing row becomes an SQLException carrying the NO_DATA_FOUND code, so the
                // caller learns that the ID matched nothing.
                throw new SQLException( "", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Skips column 1, the ID, because the object already holds it; columns 2 to 6 follow
            // the layout of getSQLSelectOneRecord.
            index = 2;
            long boxID = rs.getLong(index++);
            if (rs.wasNull()) {
                boxQuantity.setPackingNoteBox(null);
            } else {
                boxQuantity.setPackingNoteBox(new PackingNoteBox(boxID));
            }

            long lineID = rs.getLong(index++);
            if (rs.wasNull()) {
                boxQuantity.setPackingNoteLine(null);
            } else {
                boxQuantity.setPackingNoteLine(new PackingNoteLine(lineID));
            }

            boxQuantity.setDeliveredQuantity(rs.getLong(index++));
            boxQuantity.setSystemUserID(rs.getLong(index++));
            boxQuantity.setTimestamp(rs.getTimestamp(index++));
        } finally{
            DbUtils.close(rs);
        }
    }
    
    @Override
    public void loadDetails(PackingNoteBoxQuantity boxQuantity) throws ServerArchipelException {
        if (boxQuantity != null) {
            if (boxQuantity.getPackingNoteBox() != null) {
                genericLoadInfo(boxQuantity.getPackingNoteBox());
            }
            if (boxQuantity.getPackingNoteLine() != null) {
                genericLoadInfo(boxQuantity.getPackingNoteLine());
            }
        }
    }
    
    /**
     * Shared binder for the insert and update statements. On create the new ID is bound first,
     * matching the insert column list (six placeholders); on store the ID is bound last, matching
     * the update's where clause. For example, a create binds ID, box, line, quantity, user and
     * time at positions 1 to 6, while a store binds box, line, quantity, user and time at 1 to 5
     * and the ID at 6.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {

        long id = 0;
        int index = 1;
        PackingNoteBoxQuantity boxQuantity = (PackingNoteBoxQuantity) po;

        if (createOperation) {
            try {
                // The new ID comes from getTableNextID for this table and is written back into the
                // object, so after create the caller's object carries its database ID.
                id = getTableNextID(Transaction.getConnection(), "PACKINGNOTEBOXQUANTITY");
            } catch (Exception ex) {
                // Any failure to get the ID is rethrown as an SQLException with a localized
                // message; the original exception is not attached.
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            boxQuantity.setID(id);
            stmt.setLong(index++, boxQuantity.getID());
        }
        if (boxQuantity.getPackingNoteBox() == null) {
            // A missing box or line is stored as NULL, which the loaders turn back into a null
            // reference.
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, boxQuantity.getPackingNoteBox().getID());
        }
        if (boxQuantity.getPackingNoteLine() == null) {
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        } else {
            stmt.setLong(index++, boxQuantity.getPackingNoteLine().getID());
        }
        stmt.setLong(index++, boxQuantity.getDeliveredQuantity());
        // The user is the sysUserID argument, and the timestamp is the current server time, not a
        // value from the object.
        stmt.setLong(index++, sysUserID);
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row raises NO_DATA_FOUND; a store returns 0 because id is only
        // set on create.
        if (!createOperation && rows == 0) {
            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, PackingNoteBoxQuantity po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, PackingNoteBoxQuantity po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }
   
    /**
     * Ends with "where 0=0" so callers can append any number of AND conditions; the column order
     * matches what getCollection reads.
     */
    private static String getSQLSelectAll(){
        return " select PACKINGNOTEBOXQUANTITY_ID, PACKINGNOTEBOX_ID, PACKINGNOTELINE_ID, DELIVEREDQTY, SYSTEMUSER_ID, TIMESTAMP "
        + " from PACKINGNOTEBOXQUANTITY "
        + " where 0=0";
    }

    private static String getSQLSelectOneRecord(){
        return " select PACKINGNOTEBOXQUANTITY_ID, PACKINGNOTEBOX_ID, PACKINGNOTELINE_ID, DELIVEREDQTY, SYSTEMUSER_ID, TIMESTAMP "
        + " from PACKINGNOTEBOXQUANTITY "
        + " where PACKINGNOTEBOXQUANTITY_ID = ? ";
    }

    private static String getSQLInsert(){
        return " insert into PACKINGNOTEBOXQUANTITY "
        + " (PACKINGNOTEBOXQUANTITY_ID, PACKINGNOTEBOX_ID, PACKINGNOTELINE_ID, DELIVEREDQTY, SYSTEMUSER_ID, TIMESTAMP ) "
        + " values ( "+getParams(6)+" )";
    }

    private static String getSQLUpdate(){
        return " update PACKINGNOTEBOXQUANTITY  set "
        + " PACKINGNOTEBOX_ID = ?, PACKINGNOTELINE_ID = ?, DELIVEREDQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? "
        + " where PACKINGNOTEBOXQUANTITY_ID = ? ";
    }

    private static String getSQLDelete(){
        return " delete from PACKINGNOTEBOXQUANTITY where PACKINGNOTEBOXQUANTITY_ID = ? ";
    }

    /**
     * Locks the row with FOR UPDATE for the rest of the transaction and returns its user ID and
     * timestamp.
     */
    private static String getLockAndGetUpdateInfo(){
        return " select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTEBOXQUANTITY where PACKINGNOTEBOXQUANTITY_ID = ? for update ";
    }

    @Override
    public ArrayList<PackingNoteBoxQuantity> loadAllDeliveryBoxesForDeliveryNote(long packingNoteID,
            int boxNumber, SelectionCriteria sc, int boxLabelUsage) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<PackingNoteBoxQuantity> list = null;

        try {
            // The placeholder order is language (three times), box number, packing note ID, then
            // the values of the extra criteria; the binds below must match that order.
            String sqlStatement =
"""
select box.packingnoteboxquantity_id,
       pnl.packingnoteline_id,
       box.packingnotebox_id,
       pnl.product_id,
       (select pp.code
          from product_link pp
         where pp.product_id = pnl.product_id),
       (select p.description
          from product_link_desc p
         where p.product_link_id = pnl.product_id
           and p.language_id = ?),
       (select prod.packtype
          from product prod
         where prod.product_id = pnl.product_id),
       pnl.sizedefinition_id,
       (select s.description
          from sizedefinition_link_desc s
         where s.sizedefinition_link_id = pnl.sizedefinition_id
           and s.language_id = ?),
       (select sss.code
          from sizedefinition_link sss
         where sss.sizedefinition_id = pnl.sizedefinition_id),
       pnl.finishingmethod_id,
       (select f.finishingcode
          from finishingcode f
         where f.finishingcode_id = pnl.finishingmethod_id),
       (select fd.description
          from finishingcode_desc fd
         where fd.finishingcode_id = pnl.finishingmethod_id
           and fd.language_id = ?),
       pnl.standardamount + pnl.variationamount,
       box.deliveredqty,
       pnl.deliveredamount,
       pnl.standardamount + pnl.variationamount - pnl.deliveredamount,
       box.systemuser_id,
       box.timestamp
  from packingnoteline pnl
  left outer join
  (select pnbq.packingnoteboxquantity_id,
          pnb.packingnotebox_id,
          pnbq.deliveredqty,
          pnbq.systemuser_id,
          pnbq.timestamp,
          pnbq.packingnoteline_id
   from packingnoteboxquantity pnbq,packingnotebox pnb
   where pnbq.packingnotebox_id = pnb.packingnotebox_id
     and pnb.boxnumber = ?) box on box.packingnoteline_id = pnl.packingnoteline_id\s
 where pnl.packingnote_id = ?""";

            // showOnlyOutstanding is not a table column, so it is read here and removed from the
            // caller's criteria before getSQLWhere builds the remaining conditions; this changes
            // the criteria object the caller passed in.
            boolean negativeBalance = false;
            if (sc != null && sc.getConditionForField("showOnlyOutstanding") != null) {
                SelectionCriteria.ConditionObject co = sc.getConditionForField("showOnlyOutstanding");
                // The condition value is cast to Boolean, so it must have been added with a
                // Boolean value.
                if ((Boolean) co.value) {
                    negativeBalance = true;
                }
                sc.removeCondition(co);
            }
            if (sc != null && sc.getNoConditions() > 0) {
                // The extra criteria are joined to the where conditions with AND; their values are
                // bound after the packing note ID.
                sqlStatement += " AND " + getSQLWhere(sc);
            }

            stmt = con.prepareStatement(sqlStatement);
            // The current session language is bound three times, once for each description
            // subquery.
            stmt.setLong(1, getSession().getCurrentLanguage().getID());
            stmt.setLong(2, getSession().getCurrentLanguage().getID());
            stmt.setLong(3, getSession().getCurrentLanguage().getID());
            stmt.setInt(4, boxNumber);
            stmt.setLong(5, packingNoteID);
            // The remaining criteria values start at placeholder 6, just after the packing note
            // ID.
            doBindVariables(6, stmt, sc);
            rs = stmt.executeQuery();

            list = new ArrayList(rs.getFetchSize());
            int ind = 1;
            long id =0;
            while (rs.next()) {

                ind = 1;
                id = rs.getLong(ind++);
                PackingNoteBoxQuantity box = null;
                // A line with no quantity in this box reads as NULL, and the object gets ID -1 so
                // that callers can tell it has not been saved.
                if(rs.wasNull()){
                    box = new PackingNoteBoxQuantity(-1);
                }else{
                    box = new PackingNoteBoxQuantity(id);
                }
                box.setPackingNoteLine(new PackingNoteLine(rs.getLong(ind++)));
                id = rs.getLong(ind++);
                if(rs.wasNull()){
                    box.setPackingNoteBox(new PackingNoteBox(-1));
                }else{
                    box.setPackingNoteBox(new PackingNoteBox(id));
                }
                // Every returned box gets the requested number, including the placeholder boxes
                // with ID -1.
                box.getPackingNoteBox().setBoxNumber(boxNumber);
                box.getPackingNoteLine().setProduct(new Product(rs.getLong(ind++)));
                // Column 5, the product code, goes to setCode, and column 6, the product
                // description in the session language, goes to setABCCode.
                box.getPackingNoteLine().getProduct().setCode(rs.getString(ind++));
                box.getPackingNoteLine().getProduct().setABCCode(rs.getString(ind++));
                box.getPackingNoteLine().getProduct().setPackType(rs.getInt(ind++));
                box.getPackingNoteLine().setSizeDefinition(new SizeDefinition(rs.getLong(ind++)));
                // Column 9, the size description, goes to setLegacySizeCode, and column 10, the
                // size code, goes to setCode.
                box.getPackingNoteLine().getSizeDefinition().setLegacySizeCode(rs.getString(ind++));
                box.getPackingNoteLine().getSizeDefinition().setCode(rs.getString(ind++));
                box.getPackingNoteLine().setFinishingMethod(new FinishingMethod(rs.getLong(ind++)));
                box.getPackingNoteLine().getFinishingMethod().setCode(rs.getString(ind++));
                // Column 12, the finishing code, goes to setCode, and column 13, the finishing
                // description, goes to setCreditFoapalCode.
                box.getPackingNoteLine().getFinishingMethod().setCreditFoapalCode(rs.getString(ind++));
                // The line amount is the standard amount plus the variation amount.
                box.getPackingNoteLine().setAmount(rs.getDouble(ind++));
                box.setDeliveredQuantity(rs.getLong(ind++));
                box.getPackingNoteLine().setDeliveredAmount(rs.getInt(ind++));
                // With boxLabelUsage 0 the price field takes column 17, ordered amount minus
                // delivered amount: standard 10, variation 2 and delivered 7 give 5.
                if (boxLabelUsage == 0) {
                    box.getPackingNoteLine().setPrice(rs.getDouble(ind++));
                } else {
                    
                    // In every other case the price field takes the line's delivered amount minus
                    // the sum of all box quantities for the line, found with one extra query per
                    // row: delivered 7 and box quantities 3 and 2 give 2.
                    int deliveredAmount = box.getPackingNoteLine().getDeliveredAmount();
                    double sumBoxQty = getPackingNoteBoxQuantitySum(box.getPackingNoteLine().getID());
                    
                    box.getPackingNoteLine().setPrice(deliveredAmount - sumBoxQty);
                }
                // With showOnlyOutstanding set, only rows whose computed amount is above zero are
                // kept, so 5 is kept and 0 or -1 is dropped; without it every row is kept.
                if (negativeBalance && box.getPackingNoteLine().getPrice() > 0) {
                    list.add(box);
                } else if (!negativeBalance) {
                    list.add(box);
                }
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
        return list;
    }

    @Override
    public double getPackingNoteBoxQuantitySum(long packingNoteLineID) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "select sum(PNBQ.DELIVEREDQTY) "
                + "from PACKINGNOTEBOXQUANTITY PNBQ where PNBQ.PACKINGNOTELINE_ID = ? ";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            rs = stmt.executeQuery();
            // SUM without GROUP BY returns one row even when nothing matches; its NULL value is
            // read by getDouble as 0, so a line with no box rows also gives 0.
            if (!rs.next()) {
                return 0;
            }


            return rs.getDouble(1);

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return 0;
    }

    @Override
    public PackingNoteBoxQuantity loadBoxLabelWithNumber(long packingNoteLineID, long boxLabelID) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;

        String sqlStatement = "select pbq.packingnoteboxquantity_id\n" +
                "  from packingnoteboxquantity pbq\n" +
                " where pbq.packingnoteline_id = ?\n" +
                "   and pbq.packingnotebox_id = ?";

        try {
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteLineID);
            stmt.setLong(2, boxLabelID);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            }

            PackingNoteBoxQuantity boxQty = new PackingNoteBoxQuantity(rs.getLong(1));
            // Only the ID comes from this query; the other fields are filled by the one-argument
            // loadInfo.
            loadInfo(boxQty);

            return boxQty;

        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return null;
    }

    @Override
    public void updateBoxQuantityForPNLAndPNB(long packingNoteID, 
            long uiProductID, long uiSizeDefID, long containerID, boolean forUndo) throws ServerArchipelException {

        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String sqlStatement = 
                      "SELECT PNL.PACKINGNOTELINE_ID\n"
                    + "  FROM PACKINGNOTELINE PNL\n"
                    + " WHERE PNL.PACKINGNOTE_ID = ?\n"
                    + "   AND PNL.PRODUCT_ID = ?\n"
                    + "   AND PNL.SIZEDEFINITION_ID = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            stmt.setLong(2, uiProductID);
            stmt.setLong(3, uiSizeDefID);
            rs = stmt.executeQuery();
            // Stays -1 when no line matches; if several lines have the same product and size, only
            // the first row returned is used.
            long pnlID = -1;
            if (rs.next()) {
                pnlID = rs.getLong(1);
            }
            
            // Each lookup closes its result set and statement before the variables are reused for
            // the next query.
            DbUtils.close(rs, stmt);
            
            sqlStatement = 
                      "SELECT PNB.PACKINGNOTEBOX_ID\n"
                    + "  FROM PACKINGNOTEBOX PNB\n"
                    + " WHERE PNB.PACKINGNOTE_ID = ?\n"
                    + "   AND PNB.CONTAINER_ID = ?\n";

            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, packingNoteID);
            stmt.setLong(2, containerID);
            rs = stmt.executeQuery();
            // Stays -1 when the packing note has no box for this container, and so matches no
            // quantity row in the next query.
            long pnbID = -1;
            if (rs.next()) {
                pnbID = rs.getLong(1);
            }
            
            DbUtils.close(rs, stmt);
            
            sqlStatement = 
                      "SELECT PNBQ.PACKINGNOTEBOXQUANTITY_ID\n"
                    + "  FROM PACKINGNOTEBOXQUANTITY PNBQ\n"
                    + " WHERE PNBQ.PACKINGNOTELINE_ID = ?\n"
                    + "   AND PNBQ.PACKINGNOTEBOX_ID = ?";
            
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, pnlID);
            stmt.setLong(2, pnbID);
            rs = stmt.executeQuery();
            if (!forUndo) {
                
                // An existing row is loaded, raised by one and stored, so repeated calls count
                // units one by one: 3 becomes 4.
                if (rs.next()) {
                    PackingNoteBoxQuantity pnbq = new PackingNoteBoxQuantity(rs.getLong(1)); 
                    load(pnbq);
                    pnbq.setDeliveredQuantity(pnbq.getDeliveredQuantity() + 1); //increment deliveredQty
                    store(pnbq);
                } else if (pnlID > 0 && pnbID > 0) {  //check ids
                    //create new
                    PackingNoteBoxQuantity pnbq = new PackingNoteBoxQuantity();
                    pnbq.setPackingNoteLine(new PackingNoteLine(pnlID));
                    pnbq.setPackingNoteBox(new PackingNoteBox(pnbID));
                    pnbq.setDeliveredQuantity(1L);
                    create(pnbq);
                }

            } else {  //Undo

                if (rs.next()) {
                    
                    PackingNoteBoxQuantity pnbq = new PackingNoteBoxQuantity(rs.getLong(1));
                    load(pnbq);
                    
                    // A quantity of 2 or more is only lowered by one: 4 becomes 3.
                    if (pnbq.getDeliveredQuantity() > 1) { //qty > 1, just decrement 
                        pnbq.setDeliveredQuantity(pnbq.getDeliveredQuantity() - 1);
                        store(pnbq);
                    } else { //delete PNBQ 1st; then, delete PNB; then PNC for PN and containerID if not used anymore

                        // The last unit is removed with its row first, so the box is no longer
                        // referenced when the next step checks it.
                        remove(pnbq.getID());

                        SelectionCriteria sc = new SelectionCriteria();
                        sc.addCondition("PACKINGNOTEBOX_ID", SelectionCriteria.EQUAL, pnbID, SelectionCriteria.AND);
                        // The box is removed only if no quantity row for any line still points to
                        // it.
                        List result = getCollection(sc);
                        if (result == null || result.isEmpty()) {
                            genericRemove(pnbID, PackingNoteBox.class);
                        }
                        
                        SelectionCriteria sc1 = new SelectionCriteria();
                        sc1.addCondition("PACKINGNOTE_ID", SelectionCriteria.EQUAL, packingNoteID, SelectionCriteria.AND);
                        sc1.addCondition("CONTAINER_ID", SelectionCriteria.EQUAL, containerID, SelectionCriteria.AND);
                        // The container record for the packing note and container is removed only
                        // when no box is left for that pair; only the first one found is removed.
                        if (pdPackingNoteBox.getCollection(sc1).isEmpty()) {
                            SelectionCriteria sc2 = new SelectionCriteria();
                            sc2.addCondition("PACKINGNOTE_ID", SelectionCriteria.EQUAL, packingNoteID, SelectionCriteria.AND);
                            sc2.addCondition("CONTAINER_ID", SelectionCriteria.EQUAL, containerID, SelectionCriteria.AND);
                            ArrayList<PackingNoteContainer> pncs = genericGetAll(sc2, PackingNoteContainer.class);
                            if (pncs != null && !pncs.isEmpty()) {
                                genericRemove(pncs.get(0).getID(), PackingNoteContainer.class);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures in any of the lookups or writes go to the shared handler, and finally
            // closes whichever statement is open at that point.
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
