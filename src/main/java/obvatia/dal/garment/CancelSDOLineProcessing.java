/*
 * Cancels quantities on work order lines and carries the cancellation through to the linked
 * purchase order line, its details and the order statuses. cancelSDOLines handles each line in
 * turn: cancelled quantity on the work order line and its detail, the work order status via
 * updateSDO, the purchase order line quantity, then either cancelling all the line's details or
 * adding to its first one, then updateIPO. Work order IDs are gathered in a set, so the final
 * approval and deliver-from step runs once per order after every line is done. The session is read
 * once, when the object is created, and supplies the locale for status lookups.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.HashSet;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class CancelSDOLineProcessing implements MethodObject {
    
  private Session session = AppServer.getCurrentSession();
  private IPDWorkOrder pdWorkOrder;
  private IPDWorkOrderLine pdWorkOrderLine;
  private IPDSDOrderLineDetail pdSDOrderLineDetail;
  private IPDIPOLineSDOLine pdIPOLineSDOLine;
  private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
  private IPDPurchaseOrderLine pdPurchaseOrderLine;
  private IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;
  private IPDWorkOrderLineReservation pdWorkOrderLineReservation;

  public void cancelSDOLines(List<DTOWorkOrderLineApproval> sdoLines) throws ServerArchipelException 
  {
      HashSet<Long> workOrderIDs = new HashSet<Long>();      
      
      for(DTOWorkOrderLineApproval sdoLine : sdoLines)
      {
          // The set keeps each work order once even when several lines share it.
          workOrderIDs.add(sdoLine.getWorkOrderID());
  	// update workorderline cancelled quantity
          pdWorkOrderLine.updateCancelledQuantity(sdoLine.getWolID(), sdoLine.getToCancelQty());
  	// update sdorderlinedetail cancelled quantity
	  pdSDOrderLineDetail.updateCancelledQuantity(sdoLine.getWolID(), sdoLine.getToCancelQty());
  	// update sdo (deliveryorder status)
	  updateSDO(sdoLine.getWorkOrderID());

  	// update ipo line quantitycancelled
	PurchaseOrderLine ipoLine = pdIPOLineSDOLine.getIPOLine(sdoLine.getWolID());
          // The purchase order line found for this work order line is loaded before its ID and
          // header are used below.
          pdPurchaseOrderLine.loadInfo(ipoLine);          
          pdPurchaseOrderLine.updateQuantity(ipoLine.getID(), "quantityCancelled", sdoLine.getToCancelQty());
     
          
          // Uses the DTO's quantities as passed in: requested 10, cancelled 4 and to cancel 6
          // cancels all details of the line, while to cancel 2 adds 2 to the first detail through
          // updatePOLD.
          if(sdoLine.getRequestedQty()-sdoLine.getCancelledQty() == sdoLine.getToCancelQty())
          {
              // cancel all pold on polline and set cancelled status
              Main.getBean(PurchaseOrderProcessing.class).cancelAllPurchaseOrderLineDetails(ipoLine);                            
          }
          else
          {
            updatePOLD(sdoLine, ipoLine);
          }
          
  	// update po (purchaseorderstatus)
          updateIPO(ipoLine);
      }
      
      // Runs only after every line is processed, so each order is judged on its final line states.
      for(Long workOrderID: workOrderIDs)
      {
        //deliverFrom             
        if(!pdWorkOrder.hasOpenWOL(workOrderID) && pdWorkOrder.hasApprovedWOL(workOrderID))            
        {
            pdWorkOrder.updateWorkOrderStatusToApproved(workOrderID);
            // Deliver-from is 2 when a reservation with quantity exists for the work order,
            // otherwise 1.
            long dlvfrom = (pdWorkOrderLineReservation.existWorkOrderlineReservationWithQty(workOrderID))?2:1;
            //update workorder delivery from
            pdWorkOrder.updateWorkOrderDeliverFromToStock(workOrderID, dlvfrom);
        }
      }
  }
  
  private void updateSDO(long workOrderID) throws ServerArchipelException
  {
    // With no open and no approved lines left, the order gets the "WO" status with code "40",
    // looked up in the session's locale.
    if(!pdWorkOrder.hasOpenWOL(workOrderID) && !pdWorkOrder.hasApprovedWOL(workOrderID))
    {        
        WorkOrder wo = new WorkOrder(workOrderID);        
        long statusCancelledID  = AppServer.getInstance().getStatusID("WO", "40", session.getLocale());
        wo.setStatus(new Status(statusCancelledID));        
        pdWorkOrder.updateWorkOrderStatus(wo);              
    }
  }
  
  private void updateIPO(PurchaseOrderLine ipoLine) throws ServerArchipelException
  {  	
  	// Acts only once no line of the header is left not completed: all lines cancelled gives the
  	// cancelled status, otherwise the "PO" status with code "40".
  	if(!pdPurchaseOrderLine.existsLinesNotCompleted(ipoLine.getPurchaseOrderHeader().getID()))
    {
     
            if(pdPurchaseOrderHeader.hasAllPOLinesCancelled(ipoLine.getPurchaseOrderHeader().getID()))                   
            {
                pdPurchaseOrderHeader.updateStatusToCancelled(ipoLine.getPurchaseOrderHeader().getID());
            }
            else
            {
                long statusCompletedID  = AppServer.getInstance().getStatusID("PO", "40", session.getLocale());
                pdPurchaseOrderHeader.updateStatus("PURCHASEORDERHEADER", ipoLine.getPurchaseOrderHeader().getID(), statusCompletedID);
            }             
    }
  	
  }
  
  private void updatePOLD(DTOWorkOrderLineApproval sdoLine, PurchaseOrderLine ipoLine) throws ServerArchipelException
  {
      // Only the first detail found gets the cancelled quantity; with no detail, nothing is
      // changed.
      PurchaseOrderLineDetail pold = getPOLD(ipoLine.getID());
      if(pold != null)
      {
          pold.setPurchaseOrderLine(ipoLine);
          pold.setQuantityCancelled(pold.getQuantityCancelled()+sdoLine.getToCancelQty());
          Main.getBean(PurchaseOrderProcessing.class).updatePurchaseOrderLineDetail(pold);
      }
  }
  
  private PurchaseOrderLineDetail getPOLD(long ipoLineID) throws ServerArchipelException
  {
     PurchaseOrderLineDetail pold = null;
     SelectionCriteria sc = new SelectionCriteria();
     // Matches details of the given purchase order line; which one is first depends on the order
     // getCollection returns.
     sc.addCondition("purchaseorderline", SelectionCriteria.EQUAL, Long.valueOf(ipoLineID), SelectionCriteria.AND);
     List<PurchaseOrderLineDetail> polds = pdPurchaseOrderLineDetail.getCollection(sc);     
     if(polds != null && !polds.isEmpty())
        pold = polds.get(0);
     return pold;
  }
}
