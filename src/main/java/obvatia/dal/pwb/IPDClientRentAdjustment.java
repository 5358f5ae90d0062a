/*
 * Declares the persistence contract for ClientRentAdjustment by binding IPDPOChild to that class
 * and adding deletions, screen loads, existence and negative-rent checks, price lookup and invoice
 * grouping. Most methods are keyed by a client ID, often followed by product, size and finishing
 * method IDs in that order. Results are domain objects, ClientRentAdjustmentView rows, a double
 * price, booleans or a raw HashMap. Each method declares only ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.ClientRentAdjustment;
import obvatia.bl.pwb.ClientRentAdjustmentView;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IPDClientRentAdjustment extends IPDPOChild<ClientRentAdjustment>
{
    public void deleteRentAdjustmentForClient(long clientId) throws ServerArchipelException;

    /**
     * The product, size and finishing method IDs follow the client ID in the same order as in the
     * existence check and the screen load.
     */
    public void deleteRentAdjustmentForClientAndProduct(long clientId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException;

    public ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientId) throws ServerArchipelException;

    public ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientId,
                                                                                 long productId, long sizeId, long finishingMethodId) throws ServerArchipelException;

    public boolean existsClientRentAdjustment(long clientId, long productId, long sizeId, long finishingMethodId) throws ServerArchipelException;

    public ClientRentAdjustmentView loadClientRentAdjustmentView(long clientId) throws ServerArchipelException;

    /**
     * Returns a raw HashMap, so its key and value types are not fixed here; the three dates arrive
     * as fromDate, endDate and billingDate, in that order and all as java.sql.Date.
     */
    public HashMap getClientRentAdjustmentsForInvoicePerPSFMYearWeek(long clientId, long plantId, Date fromDate,
                                                                     Date endDate, long productId, Date billingDate) throws ServerArchipelException;

    /**
     * Takes a java.sql.Date together with a separate int month.
     */
    public boolean verifyNegativeRent(long clientId, long productId, long sizeId, long finishingMethodId, Date fromDate, long plantId, int month) throws ServerArchipelException;

    public ClientRentAdjustment loadClientRentAdjustment(long clientId) throws ServerArchipelException;

    /**
     * Returns a double, and puts clientId last, unlike most methods in this interface, which take
     * the client ID first.
     */
    public double findPriceForClientRentAdjustment(long productId, long sizeId, long finishingMethodId, long clientId) throws ServerArchipelException;

    public List<ClientRentAdjustment> getDistinctProductSizeFm(long productId, long clientId) throws ServerArchipelException;

    /**
     * Takes rentAdjId together with product and size IDs but no finishing method ID.
     */
    public List<ClientRentAdjustmentView> loadAllForProductSizeFM(long rentAdjId, long productId, long sizeId) throws ServerArchipelException;

}
