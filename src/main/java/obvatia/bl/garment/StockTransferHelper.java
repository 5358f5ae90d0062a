/*
 * Records the receipt of goods against stock transfers by raising accepted quantities on transfer
 * lines. updateTransferStock picks the path: uniquely coded items handled item by item are
 * accepted through their unique-item record by primary id, and everything else is spread as a
 * quantity over open transfer lines, customer-owned lines first and supplier lines second. After a
 * quantity receipt, a count query over related headers decides whether the given header is marked
 * accepted. The injected data access objects do all loading, storing and raw SQL selects.
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDStockTransferHeader;
import obvatia.dal.garment.IPDStockTransferLine;
import obvatia.dal.garment.IPDStockTransferUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class StockTransferHelper implements MethodObject {

    /**
     * Captured at construction; its locale selects the bundle for receipt error messages.
     */
    private Session session = AppServer.getCurrentSession();

    private IPDStockTransferHeader pdStockTransferHeader;
    private IPDStockTransferLine pdStockTransferLine;
    private IPDStockTransferUniqueItem pdStockTransferUniqueItem;

    
    /**
     * Returns false at once for header id 0. Uniquely coded items that are not being generated
     * take the unique-item path when polUniqueItem is set, and otherwise count as a quantity of
     * exactly 1 on the non-unique path; all other calls use the quantity as given.
     */
    public boolean updateTransferStock(int quantity, long customerId, long productID, long sizeDefinitionID,
                                       long qualityGradeID, long stockTransferHeaderID,
                                       String primaryID, boolean isUnique, boolean isBillToCustomerRelated, boolean isGenerate,
                                       boolean polUniqueItem) throws ServerArchipelException {
    	boolean ret = false;
        if(stockTransferHeaderID == 0L){
            return ret;
        }
        if (isUnique && !isGenerate && polUniqueItem) {
            ret = updateTransferStockUnique(stockTransferHeaderID, primaryID);
        }else {
            if (isUnique && !isGenerate && !polUniqueItem) {
                quantity = 1;
            }
            ret = updateTransferStockNonUnique(quantity, customerId, productID, sizeDefinitionID, qualityGradeID, stockTransferHeaderID, isBillToCustomerRelated);
        }
        return ret;
    }

    /**
     * Returns true only when exactly one not-yet-accepted unique item matches the header and
     * primary id; that item is marked accepted whether or not its line can be updated.
     */
    private boolean updateTransferStockUnique(long stockTransferHeaderID, String primaryID) throws ServerArchipelException {
        // find line to use
        boolean ret  = false;
        // Single quotes inside the primary id are doubled before it is placed in the SQL string
        // literal.
        String sql = "Select StockTransferLine_ID  from STOCKTRANSFERUNIQUEITEM STU  where STU.StockTransferHeader_ID =  " + String.valueOf(stockTransferHeaderID)
                + " and STU.Primary_ID = " + String.valueOf("'" + (primaryID == null ? null : primaryID.replace("'", "''")) + "'"); 
        // A missing or non-numeric result becomes 0, which skips the line update below.
        int lineId =  ABSNumberUtils.toInt(pdStockTransferUniqueItem.selectOneColumnGeneric(sql),0);
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("accepted", SelectionCriteria.EQUAL, "N", SelectionCriteria.AND);
        sc.addCondition("stocktransferheader_id", SelectionCriteria.EQUAL, String.valueOf(stockTransferHeaderID), SelectionCriteria.AND);
        sc.addCondition("primary_id", SelectionCriteria.EQUAL, primaryID, SelectionCriteria.AND);
        ArrayList stuList = pdStockTransferUniqueItem.getCollection(sc);
        if (stuList.size() == 1) {
            StockTransferUniqueItem stockTransferUniqueItem = (StockTransferUniqueItem) (stuList.get(0));
            stockTransferUniqueItem.setAccepted(true);
            pdStockTransferUniqueItem.store(stockTransferUniqueItem);
            //then update the stocktransferline
           if  (lineId >  0){
              StockTransferLine stl = new StockTransferLine(lineId);
              pdStockTransferLine.load(stl);
              // Adds one only while accepted plus rejected stays within shipped: with shipped 5,
              // accepted 3 and rejected 1, the check 4 <= 4 passes and accepted becomes 4; a
              // further receipt fails 5 <= 4 and leaves the line unchanged.
              if (((stl.getQtyAccepted() + stl.getQtyRejected() <= (stl.getQtyShipped() - 1.0)))){
                  stl.setQtyAccepted(stl.getQtyAccepted() + 1.0);
                  pdStockTransferLine.store(stl);
              }
           }
           ret = true;
        }
        return ret;
    }

    /**
     * Customer-owned lines (type 2) are tried first when customerId is not negative; because the
     * or short-circuits, supplier lines (type 1) are processed only when that pass matched no
     * lines. Either pass can throw for an already received or too large quantity, which stops
     * before the header check.
     */
    private boolean updateTransferStockNonUnique(int quantity, long customerId, long productID, long sizeDefinitionID,
                                                 long qualityGradeID, long stockTransferHeaderID, boolean isBillToCustomerRelated
                                                 ) throws ServerArchipelException {
       boolean result = false;
        // first seek lines that match the customer
       if(customerId >-1){
          result = processLinesForTransferStockNonUnique(quantity, customerId, productID, sizeDefinitionID, qualityGradeID,
                    stockTransferHeaderID, 2,
                  isBillToCustomerRelated);
       }
        //IF we have not found any lines yet, check for lines that are not customer owned
        result = (result || processLinesForTransferStockNonUnique(quantity, customerId, productID, sizeDefinitionID, qualityGradeID,
                stockTransferHeaderID, 1,
                isBillToCustomerRelated));
        
        // we want to close the List of stockTransfer Headers (Y -Accepted) 
        // This is when the stockTransferLine_ID when All quantityAccepted + quantityRejected
        // are bigger than or equal to the quantityShipped for Each stockTransferLine_ID.
        
        String sqlCount =  " Select count(*) lines_not_complete from STOCKTRANSFERHEADER STH, STOCKTRANSFERLINE STL Where   STH.StockTransferHeader_ID  in ("
                + "    Select sth.stocktransferheader_id\n" +
                "    from stocktransferheader sthint, stocktransferheader sth\n" +
                "   where sth.stocktransferheader_id = STL.Stocktransferheader_Id \n" + 
                "   and sthint.INTERNALPURCHASEORDERHEADER_ID = sth.INTERNALPURCHASEORDERHEADER_ID\n" +
                "    and sthint.stocktransferheader_id =  "+ String.valueOf(stockTransferHeaderID) + "  )" +
        "  And STL.StockTransferHeader_ID = STH.StockTransferHeader_ID And STH.Accepted = 'N' And (STL.QtyAccepted + STL.QtyRejected) < STL.QtyShipped";
        // The count covers not fully accepted or rejected lines on every unaccepted header that
        // shares this header's internal purchase order, so this header closes only when that whole
        // group is complete.
        int linesNotComplete =  ABSNumberUtils.toInt(pdStockTransferUniqueItem.selectOneColumnGeneric(sqlCount),0);
        if (linesNotComplete == 0 ) {
            // loadInfo fills the header first, so the store writes the loaded values back with
            // only the accepted flag changed.
            StockTransferHeader sth = new StockTransferHeader(stockTransferHeaderID);
            pdStockTransferHeader.loadInfo(sth);
            sth.setAccepted(true);
            pdStockTransferHeader.store(sth);
            
        }
        return result;
    }



    /**
     * Spreads the quantity over matching transfer lines that are not uniquely coded. Type 1
     * selects lines with no customer link that are not customer owned, type 2 lines linked to and
     * owned by the customer; the result is true when any line matched, even if none was stored.
     */
    private boolean processLinesForTransferStockNonUnique(int quantity, long customerId, long productID,
            long sizeDefinitionID, long qualityGradeID, long stockTransferHeaderID, int stockType,
            boolean isBillToCustomerRelated) throws ServerArchipelException {
        ABSResourceBundle res2 = null;
        res2 = ABSResourceBundle.getBundle("ReceiveItemsInStock_Res", session.getLocale());
        int qtyRemaining = quantity;
        int qtyOutstanding = 0;
        int qtyToFill = 0;
        boolean result = false;
        int quantitySTL = -1;
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("sth.INTERNALPURCHASEORDERHEADER_ID", SelectionCriteria.EQUAL,
                String.valueOf(stockTransferHeaderID), SelectionCriteria.AND);
        sc.addCondition("PRODUCT_LINK_ID", SelectionCriteria.EQUAL, String.valueOf(productID), SelectionCriteria.AND);
        sc.addCondition("SIZEDEFINITION_LINK_ID", SelectionCriteria.EQUAL, String.valueOf(sizeDefinitionID), SelectionCriteria.AND);
        sc.addCondition("QUALITYGRADE_ID", SelectionCriteria.EQUAL, String.valueOf(qualityGradeID), SelectionCriteria.AND);
        sc.addCondition("UNIQUELYCODED", SelectionCriteria.EQUAL, 0L, SelectionCriteria.AND);
        if (stockType == 1) { //  == 1 SUPPLIER
            sc.addCondition("CUSTOMER_LINK_ID", SelectionCriteria.IS_NULL, "null", SelectionCriteria.AND);
            sc.addCondition("CUSTOMEROWNED", SelectionCriteria.EQUAL, "N", SelectionCriteria.AND);
        } else {   // 2 == QTY CUSTOMER related
            sc.addCondition("CUSTOMER_LINK_ID", SelectionCriteria.EQUAL, String.valueOf(customerId), SelectionCriteria.AND);
            sc.addCondition("CUSTOMEROWNED", SelectionCriteria.EQUAL, "Y", SelectionCriteria.AND);
        }
        // The order-by expression on outstanding quantity is passed to the collection query as
        // condition text.
        sc.addCondition("order by QTYSHIPPED - (QTYACCEPTED + QTYREJECTED)"
                , SelectionCriteria.EQUAL, "order by QTYSHIPPED - (QTYACCEPTED + QTYREJECTED)", SelectionCriteria.AND);
        ArrayList stLinesList = pdStockTransferLine.getCollection(sc);
        if (!stLinesList.isEmpty()) {
            result = true;
            quantitySTL = 0;
            Iterator it = stLinesList.iterator();
            while (it.hasNext()) {
                StockTransferLine stl = (StockTransferLine) it.next();
                // Outstanding is shipped minus accepted and rejected, truncated to int;
                // quantitySTL sums it over every matched line.
                qtyOutstanding = (int) (stl.getQtyShipped() - (stl.getQtyAccepted() + stl.getQtyRejected()));
                quantitySTL += qtyOutstanding;
                // Example: receiving 5 over lines with 3 and 4 outstanding fills 3, then 2; any
                // later line gets 0, so its accepted quantity stays the same although it may still
                // be stored.
                if (qtyRemaining <= qtyOutstanding) {
                    qtyToFill = qtyRemaining;
                    qtyRemaining = 0;
                } else {
                    qtyToFill = qtyOutstanding;
                    qtyRemaining -= qtyToFill;
                }
                //we iterate over all the STL's, but only update and store them if this is supplier stock not billed to the customer
                //OR customer stock billed to the customer
                if((stockType==1 && !isBillToCustomerRelated)  ||
                   (stockType==2 && isBillToCustomerRelated)){
                       // Skips the increase when it would take accepted plus rejected past
                       // shipped.
                       if (((stl.getQtyAccepted() + stl.getQtyRejected() <= (stl.getQtyShipped() - qtyToFill)))) {
                            stl.setQtyAccepted(stl.getQtyAccepted() + qtyToFill);
                       }
                       pdStockTransferLine.store(stl);  
                }
            }
        }
            // With no matched lines quantitySTL stays -1 and nothing is thrown. Matched lines with
            // nothing outstanding are reported as already received; with some outstanding but less
            // than requested, for example 3 for a quantity of 5, the message carries the 3.
            if (quantitySTL == 0) {
                throw new ServerArchipelException(res2.getString("msgAlreadyReceived"));
            } else {
                if (quantitySTL > 0 && quantitySTL < quantity) {
                    throw new ServerArchipelException(res2.getString("msgLargerQuantity")
                            + " " + quantitySTL);
                }
            }
        
        return result;
    }
}
