package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.GenericService;
import obvatia.bl.customer.DistributionPoint;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDInternetOrder;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Processes the stock counts (internet orders) of the customers into delivery variations.
 */
@Service
@Scope("prototype")
public class StockCountingService extends GenericService {

  /**
   * Both are used inside the loop, so each must be set before the method runs.
   */
  private IPDInternetOrder pdInternetOrder;
  private IPDDeliveryVariations pdDeliveryVariations;

  /**
   * Processes the customer's confirmed internet orders (status 2; of the delivery date and distribution point when
   * given, else all) inside the caller's transaction: each line with a quantity becomes a delivery variation of its
   * product for the order's point and date, and the order is sent (status 3). A counted line (type 1) varies the
   * delivery by what the count lacks of the norm stock beyond the standard delivery (norm stock - counted - standard
   * delivery); an ordered line (type 2) adds its quantity, or with a fixed amount delivers just that quantity.
   * The Linen Assistant calls it for a customer with the other arguments null (unused: object5-object8, flag, flag9).
   */
  public void processInternetOrdersWithTrans(Date deliveryDate, long customerID, DistributionPoint distributionPoint, long webUser, boolean flag, Object object5, Object object6, Object object7, Object object8, boolean flag9)
      throws ServerArchipelException {
    // -1 is passed when no distribution point is given.
    for (InternetOrder io : pdInternetOrder.getNotProcessedForCustomer(customerID, distributionPoint != null ? distributionPoint.getID() : -1, true)) {
      // Dates are compared as text. java.sql.Date.toString gives yyyy-mm-dd, so io.getDate() must
      // print the same way to match. A null deliveryDate keeps every order.
      if (deliveryDate != null && !deliveryDate.toString().equals(String.valueOf(io.getDate()))) {
        continue;
      }
      // This runs before the lines are read, so the amounts below come from the loaded details.
      pdInternetOrder.loadInternetOrderLineReferenceDetails(io);
      for (InternetOrderLine line : io.getLines()) {
        // Example of a counted line: norm 20, counted 5 and standard 10 give 20 - 5 - 10 = 5
        // extra. Counted 15 gives -5, which lowers the delivery.
        int amount = line.getType() == 1 ? line.getNormStockAmount() - line.getQuantity() - line.getStandardDeliveryAmount() : line.getQuantity();
        // A zero amount skips the line unless it is an ordered fixed-amount line, where a fixed 0
        // is still recorded.
        if (amount == 0 && !(line.getType() != 1 && line.isFixedAmount())) {
          continue;
        }
        DeliveryVariations dv = new DeliveryVariations();
        dv.setDistributionPoint(io.getDistributionPoint());
        dv.setProduct(line.getProduct());
        dv.setSizeDefinition(line.getSizeDefinition());
        dv.setFinishingMethod(line.getFinishingMethod());
        dv.setAmount(amount);
        dv.setFixedAmount(line.getType() != 1 && line.isFixedAmount());
        dv.setDeliveryDate(io.getDate());
        dv.setOrigin(2);
        dv.setProcessed(false);
        // The new variation's id is kept on the line, and the line is then stored with that id.
        line.setDeliveryVariationID((int) pdDeliveryVariations.create(dv));
        pdInternetOrder.createOrStoreLine(io.getID(), line, false);
      }
      // This is set after all lines, even when every line was skipped.
      io.setStatus(3);
      // An existing web user is kept. A webUser of 0 or below leaves it null.
      if (io.getWebUser() == null && webUser > 0) {
        io.setWebUser(new obvatia.bl.customer.WEBUser(webUser));
      }
      pdInternetOrder.store(io);
    }
  }
}
