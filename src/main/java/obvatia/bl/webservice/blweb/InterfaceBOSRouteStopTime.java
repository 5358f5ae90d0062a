/*
 * Applies a web-service request that changes the times of one stop on a delivery route. It checks
 * the plant, day number, route, stop number and the optional customer and delivery point. Then,
 * for each matching route stop, it writes opening and closing hours to a delivery point's record
 * for the route's driving day and/or writes travel and service minutes to the stop. Each check is
 * a validate method that looks up an ID by code and turns a miss into its own error code.
 * processRouteStopTime commits once every step passes, rolls back on any exception, and reports
 * the outcome through the web-service log and response.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryPointOpeningHour;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessRouteStopTime;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryPointOpeningHour;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.routestoptimerequest.RouteStopTimeRequest;

import java.sql.Date;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container hand out a new instance on every retrieval instead of
 * one shared singleton.
 */
@Service
@Scope(value = "prototype")
public class InterfaceBOSRouteStopTime extends InterfaceBOSGenericWebSrv
{
	/**
	 * Loads delivery points and finds a customer's single delivery point when a route stop carries
	 * none.
	 */
	private IPDDeliveryPoint pdDeliveryPoint;
	/**
	 * Fetches the route stops that match a request and stores their travel and service minutes.
	 */
	private IPDRouteStop pdRouteStop;
	/**
	 * Creates or updates the opening and closing hours kept per delivery point and day.
	 */
	private IPDDeliveryPointOpeningHour pdDelPointOpeningHour;
	
	@AbsTransactional(doCommit = true)
	public String processRouteStopTime(Session session, Object objType,
			ABSServiceHeader header) throws ServerArchipelException, ABSWebServiceException
	{
		logger.debug(objType);
		// Stays empty unless the finally block fills it with the XML reply, so the caller gets an
		// empty string when createWebServiceLog is false.
		String response = "";
		String returnCode = "OK";
		String errorCode = null;
		String errorMessageDetailed = null;
		
		try
		{
			// Only update transactions are accepted; any other transaction type stops with ABS006
			// before the request is even cast.
			boolean isModifyMode = isUpdateModeOnly(header);			
			if (!isModifyMode)
			{
				throw new ABSWebServiceException("ABS006", "Transaction " + header.getTransactionType() + " not allowed!");
			}
						
			RouteStopTimeRequest routeStopTimeRequest = (RouteStopTimeRequest) objType;
			Plant plant = validatePlant(routeStopTimeRequest.getPlantCode());
			
			//check send code for Day entity
			long day_id = validateDay(routeStopTimeRequest.getDayNumber());
						
			//if route doesn't exist, return error code RSC001.
			Route route = validateRoute(routeStopTimeRequest.getRouteNumber(), plant.getID(), day_id);
			// Attaches the already validated plant to the loaded route object.
			route.setPlant(plant);
			
			// The stop number is required because both the existence check and the route-stop
			// query below are keyed on it.
			if (!routeStopTimeRequest.isSetStopNumber())
				throw new ABSWebServiceException("ABS007"); 
			
			// Fails with RSC003 when the route has no stop with this number.
			validateRouteStop(route.getID(), routeStopTimeRequest.getStopNumber().intValue());
			// -1 marks "no customer sent"; it is passed to the route-stop query as is and switches
			// off the ownership check inside the loop.
			long customerID = -1;
			if (routeStopTimeRequest.isSetCustomerNumber())
			{
				//validate the Customer Number
				customerID = validateCustomer(routeStopTimeRequest.getCustomerNumber()).getID();
			}
			DeliveryPoint deliveryPointFromCode = null;
			// A delivery point code is resolved only within a customer, so a code sent without a
			// customer number is ignored and null is passed on.
			if (routeStopTimeRequest.isSetDeliveryPointCode() && customerID > -1)
			{
				deliveryPointFromCode = validateDeliveryPoint(routeStopTimeRequest.getDeliveryPointCode(), customerID);
			}	
			
			ArrayList listOfRouteStops = pdRouteStop.getRouteStopForCustRouteDelPoint(routeStopTimeRequest.getStopNumber().intValue(), 
					route.getID(), customerID, deliveryPointFromCode);
									
			if (listOfRouteStops != null && !listOfRouteStops.isEmpty())
			{
				Iterator it = listOfRouteStops.iterator();
				RouteStop routeStop = null;
				Date currentDate = new Date(System.currentTimeMillis());
				// Counts stops owned by another customer; the request fails with RSC005 only when
				// every stop in the list is of that kind, e.g. with three stops it takes three
				// mismatches, while any matching stop is still processed.
				int noOfRSNotBelongingToCust = 0;
				while (it.hasNext())
				{
					routeStop = (RouteStop) it.next();
					
					if (customerID > -1 && routeStop.getCustomer().getID() != customerID)
					{
						noOfRSNotBelongingToCust++;
						if (noOfRSNotBelongingToCust == listOfRouteStops.size())
							throw new ABSWebServiceException("RSC005");
						
						continue;
					}					
					
					// A stop whose active date lies after today or whose inactive date lies before
					// today fails the whole request with RSC004, which also rolls back updates
					// already made for earlier stops in the list.
					if (ABSDateUtils.compareSQLDates(routeStop.getActiveDate(), currentDate) > 0 || 
							ABSDateUtils.compareSQLDates(routeStop.getInactiveDate(), currentDate) < 0)
					{
						throw new ABSWebServiceException("RSC004");
					}
					
					// The hours block and the minutes block are independent; a request may carry
					// either, both or neither.
					if (routeStopTimeRequest.isSetOpeningHours() || routeStopTimeRequest.isSetClosingHours())
					{
						Time openingHours = null;
						Time closingHours = null;
						
						if (routeStopTimeRequest.isSetOpeningHours())
							openingHours = getTimeFromCalendarNoSeconds(routeStopTimeRequest.getOpeningHours().toGregorianCalendar());
						if (routeStopTimeRequest.isSetClosingHours())
						{
							closingHours = getTimeFromCalendarNoSeconds(routeStopTimeRequest.getClosingHours().toGregorianCalendar());
							// With only a closing time, that time is used as the opening time too;
							// with only an opening time, the closing time stays null.
							if (openingHours == null)
								openingHours = closingHours;
						}
						
						// Example of the choice below: request point 12 and stop point 12 gives
						// 12; request point 12 and stop point 15 gives 15; no point on the stop
						// uses the customer's only point, else RSCW001.
						long deliveryPointID_tobeUpdated = -1;
						
						//use the requested deliveryPoint if it matches the routestop's, otherwise the routestop's own deliveryPoint,
						//otherwise the only deliveryPoint of the routestop's customer.
						if (deliveryPointFromCode != null && routeStop.getDeliveryPoint() != null && deliveryPointFromCode.getID() == routeStop.getDeliveryPoint().getID())						
						{
							deliveryPointID_tobeUpdated = deliveryPointFromCode.getID();
						}
						else if (routeStop.getDeliveryPoint() != null)
						{
							deliveryPointID_tobeUpdated = routeStop.getDeliveryPoint().getID();
						}
						else if (routeStop.getCustomer() == null)
							throw new ABSWebServiceException("RSCW001");
						else
						{
							// The found point is stored in deliveryPointFromCode, so later
							// iterations compare against it in the first branch.
							deliveryPointFromCode = pdDeliveryPoint.getOnlyUniqueDeliveryPoint(routeStop.getCustomer().getID());
							if (deliveryPointFromCode == null)
								throw new ABSWebServiceException("RSCW001"); //there is no unique deliveryPoint related to the customer of the routeStop (and no deliveryPoint is present on routeStop)
							
							deliveryPointID_tobeUpdated = deliveryPointFromCode.getID();
						}
						
						// The delivery point and day objects carry only their IDs, which is what
						// the opening-hour write is keyed on.
						DeliveryPointOpeningHour deliverypointopeninghour = new DeliveryPointOpeningHour();
						deliverypointopeninghour.setDeliveryPoint(new DeliveryPoint(deliveryPointID_tobeUpdated));
						// The hours are stored against the route's driving day, the day that was
						// used to pick the route.
						deliverypointopeninghour.setDay(new Day(route.getDrivingDay().getID()));
						pdDelPointOpeningHour.createOrUpdateInfoForWS(deliverypointopeninghour, openingHours, closingHours);																			
					}
					if (routeStopTimeRequest.isSetTravelMinutes() || routeStopTimeRequest.isSetServiceMinutes())
					{	
						routeStopTimeRequest.getTravelMinutes();
						
						// A value that was not sent stays 0 and is passed as 0, e.g. sending only
						// 5 service minutes updates the stop with 0 travel and 5 service minutes.
						int travelMinutes = 0;
						int serviceMinutes = 0;
						if (routeStopTimeRequest.isSetTravelMinutes())
							travelMinutes = routeStopTimeRequest.getTravelMinutes().getMinutes();
						if (routeStopTimeRequest.isSetServiceMinutes())
							serviceMinutes = routeStopTimeRequest.getServiceMinutes().getMinutes();
						pdRouteStop.updateTravelAndServiceMinutes(routeStop.getID(), travelMinutes, serviceMinutes);
					}
				}
			}						
			// Reached only after every stop in the list passed its checks and updates, so all
			// changes commit together.
			Transaction.commit();
		}
		catch (ABSWebServiceException wex) {
			// The exception message carries the error code, e.g. RSC004, and the additional
			// message becomes the detailed text.
			Transaction.rollback();
			errorCode = wex.getMessage();

			errorMessageDetailed=wex.getAditionalErrorMessage();

			returnCode = "ERROR";
		}catch (Exception ex) {
			// Any other failure is rolled back, logged, and reported with the generic code Error
			// plus the exception message.
			Transaction.rollback();
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error! "
					+ ex.getMessage());
			errorCode = "Error";
			errorMessageDetailed = "Error in processing: "
				+ ex.getMessage();
			returnCode = "ERROR";
		}finally {
			// The XML reply is built only when logging is on and no response exists yet; failures
			// here and in the log call are only logged, so the outcome decided above is not
			// replaced.
			if (createWebServiceLog && (response == null || "".equals(response)))
			{
				try {
					response=ProcessRouteStopTime.convertToXML();
				} catch (Exception e) {
					ExceptionHandlerServer.handleWithLogOnly(e, "");
				}
			}
			try {
				setWebServiceLogAndMessageResponse(header, errorCode, errorMessageDetailed, returnCode, response);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			} 
		}
		return response;
	}
	
	/**
	 * Resolves a day number to its DAY_ID; no row (ExhaustedResultSetException) or an ID of 0 or
	 * less gives CPL005.
	 */
	protected long validateDay(int day) throws ABSWebServiceException {
		long day_id=-1;
		try{
			try{
				day_id=HelperService.getIDByCode("DAY", "DAYNUMBER", "DAY_ID", day);
			}catch(ExhaustedResultSetException erse){
				day_id=-1;
			}
			if (day_id<=0)
				throw new ABSWebServiceException("CPL005");
			
		}catch(Exception ex){
			// Exceptions other than ABSWebServiceException are turned into ABS999, and logged
			// unless levelLog is 2.
			if (levelLog != 2) {
				if (ex instanceof ABSWebServiceException){
					;
				}else {
					ExceptionHandlerServer.handleWithLogOnly(ex, "");
					throw new ABSWebServiceException("ABS999");
				}
			}
			if (ex instanceof ABSWebServiceException)
				throw (ABSWebServiceException)ex;
			throw new ABSWebServiceException("ABS999");
		}
		return day_id;
	}
       
    /**
     * The route is matched on number, plant and driving day together, so the same route number on
     * another plant or day gives RSC001, and a found but inactive route gives RSC002. Other
     * failures follow the same levelLog handling and end as ABS999.
     */
    @Override
    protected Route validateRoute(long routeNumber, long plantID, long day_id) throws ABSWebServiceException {
    	Route route=null;
    	String[] fieldNames={"ROUTENUMBER", "PLANT_ID", "DRIVINGDAY_ID"};
    	Object[] values={routeNumber, plantID, day_id};
        try{
            long routeID=-1;
            try{
                routeID=HelperService.getIDByCode("ROUTE", "ROUTE_ID", 3, fieldNames, values);
            }catch(ExhaustedResultSetException erse){
                routeID=-1;
            }
            if (routeID<=0)
                throw new ABSWebServiceException("RSC001");
            
            route=new Route(routeID);
            pdRoute.loadInfo(route);
            
            if (!route.isActive())
            	throw new ABSWebServiceException("RSC002");
        }catch(Exception ex){
            // The same levelLog handling as in validateDay applies.
            if (levelLog != 2) {
                if (ex instanceof ABSWebServiceException){
                    ;
                }else {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    throw new ABSWebServiceException("ABS999");
                }
            }
            if (ex instanceof ABSWebServiceException)
                throw (ABSWebServiceException)ex;
            throw new ABSWebServiceException("ABS999");
        }
        return route;
    }
    
    /**
     * The code is matched only among the given customer's delivery points: no match gives CUS005,
     * an inactive point gives CUS008, otherwise the loaded point is returned.
     */
    protected DeliveryPoint validateDeliveryPoint(String deliveryPointCode, long customerID) throws ABSWebServiceException {
        DeliveryPoint dp=new DeliveryPoint();
    	String[] fieldNames={"CODE", "CUSTOMER_ID"};
    	Object[] values={deliveryPointCode, customerID};
        try{
            long dpID=-1;
            try{
                dpID=HelperService.getIDByCode("DELIVERYPOINT", "DELIVERYPOINT_ID", 2, fieldNames, values);
            }catch(ExhaustedResultSetException erse){
                dpID=-1;
            }
            if (dpID<=0)
                throw new ABSWebServiceException("CUS005");
            
            dp.setID(dpID);
            pdDeliveryPoint.loadInfo(dp);
                    
            if (!dp.isActive())
            	throw new ABSWebServiceException("CUS008");
        }catch(Exception ex){
            if (levelLog != 2) {
                if (ex instanceof ABSWebServiceException){
               
                }else {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    throw new ABSWebServiceException("ABS999");
                }
            }
            if (ex instanceof ABSWebServiceException)
                throw (ABSWebServiceException)ex;
            throw new ABSWebServiceException("ABS999");
        }
        return dp;
    }
    
    /**
     * Looks the customer number up in CUSTOMER_LINK (CUS001 when absent), loads the customer, and
     * gives CUS002 when today lies after its inactive date or before its active date.
     */
    protected Customer validateCustomer(long customerNumber) throws ABSWebServiceException
   	{
   		Customer customer=null;
   		try {
   			long id = -1;
   			try {
   				id = HelperService.getIDByCode("CUSTOMER_LINK", "CUSTOMERNUMBER", "CUSTOMER_ID", customerNumber);
   			}catch (ExhaustedResultSetException erse) {
   				id = -1;
   			}
   			if (id <=0 )
   				throw new ABSWebServiceException("CUS001") ;
   			
   			
   			customer=new Customer(id);
   			pdCustomer.loadInfo(customer);
        	Date currentDate = new Date(System.currentTimeMillis());
   			if (customer.getDateInactive().compareTo(currentDate) < 0 || 
   					customer.getDateActive().compareTo(currentDate) > 0)
   				throw new ABSWebServiceException("CUS002");
   		}
           catch(Exception ex){
               if (levelLog != 2) {
                   if (ex instanceof ABSWebServiceException){
                       
                   }else {
                       ExceptionHandlerServer.handleWithLogOnly(ex, "");
                       throw new ABSWebServiceException("ABS999");
                   }
               }
               if (ex instanceof ABSWebServiceException)
                   throw (ABSWebServiceException)ex;
               throw new ABSWebServiceException("ABS999");
           }
           return customer;
   	}
    
    /**
     * Only checks that the route has a stop with this number and returns nothing; a lookup with no
     * row is logged, the ID stays -1 and RSC003 follows.
     */
    protected void validateRouteStop(long routeID, int stopNumber) throws ABSWebServiceException 
    {
    	long routeStop_ID = -1;
    	String[] fieldNames={"ROUTE_ID", "STOPNUMBER"};
    	Object[] values={routeID, stopNumber};
    	
        try{
            try{
                routeStop_ID=HelperService.getIDByCode("ROUTESTOP", "ROUTESTOP_ID", 2, fieldNames, values);
            }catch(ExhaustedResultSetException erse){
            	ExceptionHandlerServer.handleWithLogOnly(erse, "");
            }
            if (routeStop_ID<=0)
                throw new ABSWebServiceException("RSC003");            
        }catch(Exception ex){
            if (levelLog != 2) {
                if (ex instanceof ABSWebServiceException){

                }else {
                    ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    throw new ABSWebServiceException("ABS999");
                }
            }
            if (ex instanceof ABSWebServiceException)
                throw (ABSWebServiceException)ex;
            throw new ABSWebServiceException("ABS999");
        }
    }
    
    /**
     * Changes the calendar passed in, e.g. 08:30:45.500 becomes 08:30:00.000; the Time keeps the
     * calendar's full millisecond value, date part included.
     */
    private Time getTimeFromCalendarNoSeconds(Calendar calendarDate) 
	{
    	calendarDate.set(Calendar.MILLISECOND, 0); //resetting milisecond and second to 0
    	calendarDate.set(Calendar.SECOND, 0);
    	Time time = new Time(calendarDate.getTimeInMillis());
    			
		return time;
	}
    
    /**
     * Resolves the plant code to its ID (PAS001 when there is no row or the ID is 0 or less) and
     * returns the loaded plant; the missing-row case is also logged.
     */
    @Override
    protected Plant validatePlant(String plantCode) throws ABSWebServiceException {
   	 long id=-1;
   	 Plant plant=null;
       	try{
   		try{
   			id=HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode);
   		}catch(ExhaustedResultSetException erse){
   			ExceptionHandlerServer.handleWithLogOnly(erse, "");
   			id=-1;
   		}
   		if (id<=0)
   			throw new ABSWebServiceException("PAS001");
   		
   		plant=new Plant(id);
   		pdPlant.loadInfo(plant);
       	}catch(Exception ex){
       		if (levelLog != 2) {
       			if (ex instanceof ABSWebServiceException){
                	;
                }else {
                	ExceptionHandlerServer.handleWithLogOnly(ex, "");
                    throw new ABSWebServiceException("ABS999");
                }
            }
       		if (ex instanceof ABSWebServiceException)
       				throw (ABSWebServiceException)ex;
       		throw new ABSWebServiceException("ABS999");
       			
       	 }
   	 return plant;
    }
}
