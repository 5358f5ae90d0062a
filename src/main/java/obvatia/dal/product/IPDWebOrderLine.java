package obvatia.dal.product;

import obvatia.bl.delivery.WebOrderLinesPerDistribPoint;
import obvatia.bl.product.WebOrderLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares the persistence contract for web order lines: besides the inherited generic operations
 * typed to WebOrderLine, it reads lines for a distribution point or reference date, counts a web
 * order's lines, updates and resets quantities and loads line details. Every method declares
 * ServerArchipelException.
 */
public interface IPDWebOrderLine extends IPersistenceDelegate<WebOrderLine> {
    
    ArrayList<WebOrderLine> getWebOrdersLinesForDistributionPoint(long webOrderID,
                long customerID, long distributionPointID, Date deliveryDate, long activityID,
                long customerServiceInternalBU, boolean internal) throws ServerArchipelException;
    
    /**
     * The public modifier is implicit for interface methods and changes nothing here.
     */
    public void updateWebOrderQuantity(ArrayList<WebOrderLine> webOrderLines) throws ServerArchipelException;
    WebOrderLine getWebOrderLineForWeb(long customerID, long webOrderPerDistributionPointID, long weighingCategoryID,
    		long productSizeID, long webOrderPerDivisionID, long productBillingGroupID) throws ServerArchipelException;
	/**
	 * Combines SelectionCriteria with a start date and four boolean switches that shape the result
	 * list.
	 */
	List<WebOrderLinesPerDistribPoint> getWebOrderLinesPerDistribPointForReferenceDate(SelectionCriteria sc,
			boolean useAdvSearch, Date dateFrom, boolean isWBCalendarDay7, boolean withActivale, 
			boolean allOpenOrders) throws ServerArchipelException ;
	int getWebOrderLinesCountForWebOrder(long webOrderID) throws ServerArchipelException ;
	/**
	 * Works on all lines of a web order by its ID, unlike updateWebOrderQuantity, which takes
	 * explicit lines.
	 */
	void resetWebOrderLinesQuantity(long webOrderID) throws ServerArchipelException ;
	List<WebOrderLine> getWebOrderLineDetailsPerDistribPoint(long webOrderID, long ID) throws ServerArchipelException ;
}
