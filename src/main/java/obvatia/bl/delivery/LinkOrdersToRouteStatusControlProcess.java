/*
 * Links work orders to delivery stops for a chosen set of route status control IDs, reporting each
 * step to an optional progress listener and an optional log writer. The public entry point wraps
 * the callback in a logging progress proxy and calls the core overload. The core overload prints a
 * header, loads the stops, and for each stop finds matching orders and points them at that stop
 * before storing them. All output passes through showMessage, which sends each line to whichever
 * of the listener and the FileWriter is non-null. The session and the localized resource bundle
 * are fixed when the object is constructed.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup from the Spring container a fresh instance, so each one binds
 * the session that is current when it is created.
 */
@Service
@Scope("prototype")
public class LinkOrdersToRouteStatusControlProcess implements MethodObject {
	
	private static final String LOG_FILE_NAME_PREFIX = "LinkOrdersToRouteStatusControl";
	private static final String CRLF = "\r\n";
	private static final String SPACE = " ";
	
	private static final String TAB = "\t";

	private ABSResourceBundle res;
	/**
	 * Field initializers run before the constructor body, so the session is already set when the
	 * constructor reads its language.
	 */
	private Session session =  AppServer.getCurrentSession();
	
	private IPDStop pdStop;
	private IPDWorkOrder pdWorkOrder;
	
	public LinkOrdersToRouteStatusControlProcess() throws ServerArchipelException {
		// The bundle locale follows the session user's language code, so every message in the
		// output comes out in that language.
		res = ABSResourceBundle.getBundle("LinkOrdersToRouteStatusControlProcess_Res", ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));
	}
	
	/**
	 * A null callback runs the whole process without progress reporting. Exceptions from the core
	 * are handed to ExceptionHandlerServer and are not rethrown. The finally block ends the proxy
	 * even when processing fails. logProcessing is still null when passed on, so output reaches
	 * only the listener.
	 */
	public void startProcess(CallbackObject pl, ArrayList routeStatusControlIDs, String dialogCode) throws ServerArchipelException {
		FileWriter logProcessing = null;
		ProxyCallbackProgressListenerWithLogger proxyPL = null;
		try{
			if(pl != null) {
				proxyPL = new ProxyCallbackProgressListenerWithLogger(pl, dialogCode, "LinkOrdersToRouteStatusControl", session, true);
				proxyPL.startProcess();
			} else { 
				proxyPL = null;
			}
			startProcess(proxyPL, logProcessing, routeStatusControlIDs);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);			
		} finally {
			if(proxyPL != null) {
				proxyPL.endProcess(session);
			}
		}
	}
	
	/**
	 * Writes the run header: title, start time, user name and the selected IDs wrapped over
	 * several lines. Each ID is cast to Long, so a list holding any other type fails with
	 * ClassCastException.
	 */
	private void writeSelectionInfo(ProxyCallbackProgressListener proxyPL, FileWriter logProcessing, ArrayList routeStatusControlIDs) {
		showMessage(logProcessing, proxyPL, res.getString("msgProcessTitle"));
		showMessage(logProcessing, proxyPL, SPACE);
		
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy'_'HH:mm:ss");
		showMessage(logProcessing, proxyPL, res.getString("msgStartDateTime")+SPACE+sdf.format(new Timestamp(System.currentTimeMillis())));
		showMessage(logProcessing, proxyPL, res.getString("msgUser") + SPACE + session.getSysUserProfile().getName());
		showMessage(logProcessing, proxyPL, SPACE);
		showMessage(logProcessing, proxyPL, res.getString("msgSelectedRoutes"));
		
		if(routeStatusControlIDs != null && !routeStatusControlIDs.isEmpty()) {
			StringBuilder line = new StringBuilder("");
			ArrayList lines = new ArrayList();
			Iterator itRoute = routeStatusControlIDs.iterator();
			while(itRoute.hasNext()) {
				line = new StringBuilder("");
				// The length is checked before each append, so a line can pass 80 characters by up
				// to one ID plus its separator before it is closed.
				while(line.length() < 80 && itRoute.hasNext()) {
					ABSStringUtils.concatenateStringsToStringBuilder(line, String.valueOf(((Long)itRoute.next()).longValue()), ",", " ");
				}				
				lines.add(line);
			}
			itRoute = null;
			for(int i = 0; i < lines.size(); i ++) {
				line = (StringBuilder)lines.get(i);
				// Trimming before the cut below means the last line loses its final visible
				// character rather than trailing whitespace.
				line = new StringBuilder(line.toString().trim());
				if(i == lines.size()-1) {
					// drop the trailing comma of the last line
					line.setLength(line.length()-1);
				}
				showMessage(logProcessing, proxyPL, line.toString());
			}			
		}
		showMessage(logProcessing, proxyPL, SPACE);
	}
	
	/**
	 * Core run. It can be called directly with any listener and writer, either of which may be
	 * null.
	 */
	public void startProcess(ProxyCallbackProgressListenerWithLogger proxyPL, FileWriter logProcessing, ArrayList routeStatusControlIDs) throws Exception {
		writeSelectionInfo(proxyPL, logProcessing, routeStatusControlIDs);
		// The group header below is printed whenever the route control ID changes between
		// consecutive stops. It repeats if stops of one route control are not adjacent in this
		// list.
		ArrayList stops = pdStop.getStopsForLinkOrdersToRouteControl(routeStatusControlIDs);
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		String order = null;
		if(stops != null && !stops.isEmpty()) {
			if(proxyPL != null) {
				proxyPL.setNoOfUnitsBar(stops.size());
			}
			Stop stop = null;
			Stop stopToProcess = null;
			ArrayList orders = null;
			Iterator ordersIt = null;
			WorkOrder wo = null;
			// The -1 start value makes the first stop print a group header, assuming no real ID is
			// -1.
			long prevRscId = -1;
			Iterator stopIt = stops.iterator();
			while(stopIt.hasNext()) {
				stop = (Stop)stopIt.next();
				if(stop.getRouteControl().getID() != prevRscId) {
					showMessage(logProcessing, proxyPL, " ");
					showMessage(logProcessing, proxyPL, res.getString("msgDrivingDate") + SPACE + 
												sdf.format(stop.getRouteControl().getDrivingDate()) + 
												SPACE + res.getString("msgRoute") + SPACE + 
												stop.getRouteControl().getRoute().getRouteNumber() + SPACE + 
												stop.getRouteControl().getRoute().getDescription());
					prevRscId = stop.getRouteControl().getID();
				}
				// stops with status 3 were moved; orders are looked up via the stop they were moved from
				if(stop.getStatus() == 3) {
					// If no origin stop is found, the continue skips linking, the stop removal and
					// incrementBar for this stop.
					stopToProcess = pdStop.getMoveOutStopForLinkOrdersToRouteStatusControl(stop.getID());
					if(stopToProcess == null) {
						showMessage(logProcessing, proxyPL, TAB + res.getString("msgStop") + SPACE +
												stop.getStopNumber() + SPACE + 
												res.getString("msgCustomer") + SPACE + 
												stop.getCustomer().getNumber() + SPACE + 
												stop.getCustomer().getName() + CRLF + 
												TAB + res.getString("msgNoMovedStopFound"), true);	
						continue;
					} else {
						showMessage(logProcessing, proxyPL, TAB + res.getString("msgStop") + SPACE +
												stop.getStopNumber() + SPACE + 
												res.getString("msgCustomer") + SPACE + 
												stop.getCustomer().getNumber() + SPACE + 
												stop.getCustomer().getName() + CRLF + 
												TAB + "(" + res.getString("movedInFrom") + SPACE + res.getString("msgDrivingDate") + SPACE +
												sdf.format(stopToProcess.getRouteControl().getDrivingDate()) + SPACE + 
												res.getString("msgRoute") + SPACE +
												stopToProcess.getRouteControl().getRoute().getRouteNumber() + SPACE +
												res.getString("msgStop") + SPACE + stopToProcess.getStopNumber() + ")");
					}
				} else {
					stopToProcess = stop;
					showMessage(logProcessing, proxyPL, TAB + res.getString("msgStop") + SPACE +
									stop.getStopNumber() + SPACE + 
									res.getString("msgCustomer") + SPACE + 
									stop.getCustomer().getNumber() + SPACE + 
									stop.getCustomer().getName());
				}
				
				// -1 is sent as the delivery point when the stop has none.
				long delPointID = -1;
				if(stop.getDeliveryPoint() != null) {
					delPointID = stop.getDeliveryPoint().getID();
				}
				// Customer and delivery point come from the current stop, but route and driving
				// date come from stopToProcess. For a moved stop this finds orders planned on the
				// original route and date.
				orders = pdWorkOrder.getAllOrdersToLinkToRouteStatusControl(stop.getCustomer().getID(), 
																		delPointID, 
																		stopToProcess.getRouteControl().getRoute().getID(), 
																		stopToProcess.getRouteControl().getDrivingDate());
				if(orders != null && !orders.isEmpty()) {
					if(proxyPL != null) {
						proxyPL.setNoOfSubunitsBar(orders.size());
					}
					ordersIt = orders.iterator();
					while(ordersIt.hasNext()) {
						wo = (WorkOrder)ordersIt.next();
						// Each order is pointed at the current stop and its route control, never
						// at stopToProcess. Moved-in orders therefore end up on the new stop.
						wo.setRouteControl(stop.getRouteControl());
						wo.setStop(stop);
						wo.setStopNumber(stop.getStopNumber());
						wo.setRoute(stop.getRouteControl().getRoute());
						wo.setRouteStop(stop.getRouteStop());
						// Resetting the label makes an origin code other than 6, 10 or 11 print an
						// empty order type.
						order = "";
						switch (wo.getOrigin()) {
							case 6:
								order = res.getString("msgSalesNote");
								break;
							case 10:
								order = res.getString("msgMountingOrder");
								break;
							case 11:
								order = res.getString("msgDismountingOrder");
								break;
						}
						
						// A failed store is logged and reported, and the loop continues with the
						// next order. One bad order does not stop the run.
						try {
							pdWorkOrder.store(wo);
							showMessage(logProcessing, proxyPL, TAB + TAB + order + SPACE + wo.getWorkOrderNumber() + SPACE + 
									res.getString("msgWasLinkedTo") + SPACE + res.getString("msgRoute2") + SPACE + 
									wo.getRoute().getRouteNumber() + 
									res.getString("msgStop2") + SPACE + wo.getStopNumber().intValue());
									
						} catch (Exception e) {
							ExceptionHandlerServer.handleWithLogOnly(e, "");
							showMessage(logProcessing, proxyPL, TAB + TAB + res.getString("msgCouldNotLink") + SPACE + order + SPACE + 
										wo.getWorkOrderNumber() + SPACE + res.getString("msgRoute2") + SPACE + 
										wo.getRoute().getRouteNumber() + 
										res.getString("msgStop2") + SPACE + wo.getStopNumber().intValue());
							// The exception text is shown as a second error line only when it is
							// non-blank.
							if(e != null && e.getMessage() != null && !"".equals(e.getMessage().trim()))
								showMessage(logProcessing, proxyPL, TAB + TAB + e.getMessage(), true);
						}
						
						// Removing through the iterator empties the orders list as it is
						// processed, without a ConcurrentModificationException.
						ordersIt.remove();
						if(proxyPL != null) {
							proxyPL.incrementSubUnitsBar();
						}
					}
				} else {
					showMessage(logProcessing, proxyPL, TAB + TAB + res.getString("msgNoOrdersFoundForStop"));
				}
				
				// Processed stops are removed from the list returned by pdStop in the same way.
				stopIt.remove();
				if(proxyPL != null) {
					proxyPL.incrementBar();
				}
			}
			if(proxyPL != null) {
				proxyPL.incrementBar();
			}			
		} else {
			// With no stops, the bar is sized to one unit and completed, so the listener still
			// reaches its end state.
			showMessage(logProcessing, proxyPL, TAB + res.getString("msgStopsFound"));
			if(proxyPL != null) {
				proxyPL.setNoOfUnitsBar(1);
				proxyPL.incrementBar();
			}
		}
	}
	
	/**
	 * The name has minute precision, for example
	 * LinkOrdersToRouteStatusControl_yyyyMMdd_14h05.log. Two runs in the same minute map to the
	 * same file. The processes folder is created first if missing.
	 */
	private File createLogFile() {
		Calendar cal = ABSCalendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		String logMask = sdf.format(cal.getTime());
		String fileName = LOG_FILE_NAME_PREFIX+"_"+logMask+".log";			
		String folder = ABSFolders.getInstance().getLogFolder()+File.separatorChar+"processes";
		HelperTools.makeFolder(folder);
		return new File(folder, fileName);
	}
	
	/**
	 * Close failures are only logged, so cleanup never throws.
	 */
	private void closeLog(FileWriter fw) {
		try {
			if(fw != null) {
				fw.close();
			}
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("cannotCloseLogFile"));
		}
	}
	
	private void showMessage(FileWriter fw, ProxyCallbackProgressListener proxyPL, String message) {
		showMessage(fw, proxyPL, message, false);
	}
	
	/**
	 * The listener gets the text as an error or a normal message depending on isError. When a
	 * writer is given, the same text is also appended to it. Write failures are logged and do not
	 * interrupt processing.
	 */
	private void showMessage(FileWriter fw, ProxyCallbackProgressListener proxyPL, String message, boolean isError) {
		if(proxyPL != null ) {
			if(isError) {
				proxyPL.setErrorMessage(message);
			} else {
				proxyPL.setMessage(message);
			}
		} 
		if(fw != null ) {
			try {
				addToLog(fw, message);
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
		}
	}
	
	private void addToLog(FileWriter fw, String message) throws IOException {
		// Each entry ends with CRLF whatever the platform's line separator.
		fw.write(message+CRLF);
	}
		
}
