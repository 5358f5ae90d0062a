/*
 * Declares the persistence contract for web orders: besides the inherited generic operations typed
 * to WebOrder, it covers listing orders by stock, customer, date or page, creating orders and
 * their lines for a distribution point, updating info and status, revoking confirmation and ID
 * generation. Every method declares ServerArchipelException.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Department;
import obvatia.bl.product.WebOrder;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDWebOrder extends IPersistenceDelegate<WebOrder> {
	/**
	 * Dates here are long values plus an int start shift, while most other methods take
	 * java.sql.Date.
	 */
	ArrayList getAllWebOrders(long productStockID, long startDate, int startShift, long endDate) throws ServerArchipelException;
	
	ArrayList<WebOrder> getAllWebOrdersMinInfoForCustomerAndDate(long customerID, Date deliveryDate) throws ServerArchipelException;
	ArrayList<Department> getAllWebOrderDepartmentsMinInfoForWeb(long customerID, long stockRoomID, Date deliveryDate) throws ServerArchipelException;
	/**
	 * Takes the orders to revoke together with the acting userID and returns a list of WebOrder.
	 */
	ArrayList<WebOrder> revokeConfirmationPerWebOrders(ArrayList<WebOrder> webOrders, long userID) throws ServerArchipelException;
	/**
	 * Paged listing: pageSize and pageNumber are passed as long alongside an end date.
	 */
	ArrayList<WebOrder> getAllWebOrdersForOrderByDatePage(long endDate, long pageSize, long pageNumber) throws ServerArchipelException;
	long getNextIDForWebOrder(long customerID) throws ServerArchipelException;
	long getWebOrderIDForDeliveryDate(long customerID, long distributionPointID, Date deliveryDate) throws ServerArchipelException;
	/**
	 * The size is passed as a String here rather than as an ID; the method returns a long.
	 */
	long createWebOrdersLinesForDistributionPoint(long webOrderID, long departmentID, long productID, String size, Date deliveryDate, 
                long quantityOrdered, boolean processFlowNR) throws ServerArchipelException;
	void updateInfoForWebOrder(long customerID, long webOrderID, Date date, String info) throws ServerArchipelException;
	/**
	 * Overloaded at the later createWebOrder, which adds the processWebOrderBalanceRuleNR flag.
	 */
	WebOrder createWebOrder(WebOrder wo) throws ServerArchipelException;
	ArrayList<String> getCountedWebOrderCustomersForLogOff(long webOrderID) throws ServerArchipelException;
	WebOrder createWebOrder(WebOrder wo, boolean processWebOrderBalanceRuleNR) throws ServerArchipelException;
	WebOrder getWebOrderForWeb(long customerID, long webOrderID, long useFlag) throws ServerArchipelException;
	void resetWebOrderStatus(long webOrderID) throws ServerArchipelException;
}
