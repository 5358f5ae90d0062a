/*
 * Fills a stock-room table from a list of printing-reception sticker IDs fetched from pdStockRoom
 * for the new or existing case. fillTable passes each index to innerFillTable through self(this),
 * and innerFillTable carries an AbsTransactional annotation with doCommit and REQUIRES_NEW
 * propagation. getPRGenLockingWorkstation carries the same annotation and returns the workstation
 * that pdStockRoom reports as holding the lock for the stock room.
 */
package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class StockRoomProcessor implements MethodObject {
    
    private IPDStockRoom pdStockRoom;
    
    public void fillTable(boolean isNew ,long stockRoomID) throws ServerArchipelException {         
        ArrayList<Long> printingReceptionStickers = pdStockRoom.getStockRoomPrintingStickers(isNew);  
        // An empty sticker list does nothing; innerFillTable receives the list and index rather
        // than the element and reads element i itself.
        for(int i=0; i< printingReceptionStickers.size(); i++) {       
             self(this).innerFillTable(stockRoomID,printingReceptionStickers,i);
        }
        
    }

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void innerFillTable(long stockRoomID, ArrayList<Long> printingReceptionStickers, int i) throws ServerArchipelException {
        pdStockRoom.fillTable(printingReceptionStickers.get(i),stockRoomID);                      
    }
    
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public Workstation getPRGenLockingWorkstation(long stockRoomID, long workstationID) throws ServerArchipelException {
        return pdStockRoom.getPRGenLockingWorkstation(stockRoomID,workstationID);
    }
}
