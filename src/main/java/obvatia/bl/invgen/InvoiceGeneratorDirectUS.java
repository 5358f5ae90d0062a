/*
 * Generates invoices for the stops of one route control in the direct US run. doGenerate commits
 * invoice generation status 2, locks the route control and fetches its route stops. It keeps only
 * the stops whose invoice business unit is this one and invoices each in its own nested session
 * and transaction, through processRouteStop and processStop. With the Vertex tax module it then
 * records the tax batch ID and tax status in the route control's extra info. Its finally block
 * sets status 3 unless the keep-in-progress flag is set, and stores the route control. The flags
 * invoices and routeList keep their default false until initializeFixedData reads them from the
 * global parameters.
 */
package obvatia.bl.invgen;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.bl.billing.Stop;
import obvatia.bl.billing.VertexTransactionLog;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorRouteControlUS;
import obvatia.bl.invgen.cust.SoilTicketGenetaror;
import obvatia.bl.invgen.line.InvoiceLineUtilityBean;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.exceptions.NoDatabaseConnectionException;
import obvatia.exceptions.ResourceBusyException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorDirectUS extends AbstractInvoiceGenerator<RouteControl> {
	/**
	 * Set from the driving date in doGenerate and read by processStop as the start date, end date
	 * and default invoice date, so processStop relies on doGenerate having run first.
	 */
	private Date invoiceDate;

	/**
	 * When true, validateParameters rejects a route control that already has invoices of another
	 * business unit.
	 */
	private boolean invoices;
	/**
	 * When true, the route list is marked printed after a run or when no customer was visited, and
	 * it is passed on to soil ticket generation.
	 */
	private boolean routeList;

  @Override
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public ArrayList doGenerate (RouteControl routeControl) throws ServerArchipelException {
	  // Status 2 is stored by doUpdateStatusOfPersistentObject, which is annotated REQUIRES_NEW
	  // with commit.
	  self(this).doUpdateStatusOfPersistentObject(routeControl);
	  // The lock is taken before the try, so if it fails the finally block below never sets status
	  // 3.
	  pdRouteControl.lockAndGetUpdateInfo(routeControl, "NOWAIT");
	  try {
		  this.invoiceDate = routeControl.getDrivingDate();
		  if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.TRADE)) {
			  pdRouteControl.loadSalesNoteCustomerList(routeControl,session.getCurrentBusinessUnit().getID());
		  }
		  
		  // The stops to invoice for this route control and business unit.
		  List<RouteStop> routeStops = (List<RouteStop>) getInitialGlobalCollection(routeControl, GlobalCollection.ROUTESTOP, invoiceParametersForGlobalUseDTO);
		  // The check fails when no stops were found or none belongs to this business unit. The
		  // method filters a private list, so updateOrCreateRouteControlExtraInfo gets an
		  // unfiltered list, finds no stop of this business unit and sets keep-in-progress. With
		  // no stops at all, status 3 was already set on the object and is stored by the finally
		  // block. With other-unit stops only, status 2 is stored.
		  if (!checkRouteStopsAndFilterOnInvoiceBU(routeStops, routeControl)) {
			  updateOrCreateRouteControlExtraInfo(routeControl, 0, 2, routeStops);
			  return new ArrayList();
		  }
		  
		  // Filtered again here because the check's filtered list stays local to it.
		  routeStops = routeStops.stream().filter(t -> t.isInvoiceBuThisBu()).collect(Collectors.toList());
		  
		  this.setCurrentNoOfUnitsBar(0);
		  this.setNoOfUnitsBar(routeStops.size());		
	  
		  for (RouteStop routeStop : routeStops) {
			  try {
				  // Each stop runs in a nested copy of the current session, which the finally
				  // block below always ends.
				  AppServer.startNestedSession(AppServer.getInstance().createNewDummySessionFromSession(AppServer.getCurrentSession()));
				  // Each stop gets its own committed transaction, so earlier stops stay invoiced
				  // if a later one fails.
				  self(this).processRouteStop(routeStop, routeControl);
				  this.incrementProgressBar();
  
			  } catch (ResourceBusyException | NoDatabaseConnectionException e) {
				  /* this is important!!! because it leads to a rollback of the whole transaction!!! */
				  writeErrorLOG(e.getMessage());
				  // Rethrowing leaves the remaining stops unprocessed, but the outer finally still
				  // stores the route control.
				  throw e;
			  } catch (ServerArchipelException ex) {
				  // Any other failure is logged, the stop is skipped without advancing the
				  // progress bar, and the loop goes on.
				  writeErrorLOG(ex.getMessage());
			  } finally {
				  AppServer.endNestedSession();
			  }
		  }
		  
		  if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.VERTEXTAX)) {
			  InvoiceLineUtilityBean utility = Main.getBean(InvoiceLineUtilityBean.class);
			  List<VertexTransactionLog> vertexTransactionLogList = null;
			  try {
				  vertexTransactionLogList = utility.getVertexTransactionLogList(routeControl,1,true,null);
			  } catch (ServerArchipelException se) {
				  writeErrorLOG(se.getMessage());
				  // The unchecked exception skips the extra-info update; the outer finally still
				  // runs.
				  throw new RuntimeException("Vertex processing stopped Invoice Generation Status back to In Progress");
			  }
			  long batchId = 0;
			  if (vertexTransactionLogList != null && !vertexTransactionLogList.isEmpty()) {
				  // The batch ID is taken from the first log entry. It stays 0 when the list is
				  // null or empty.
				  batchId = vertexTransactionLogList.get(0).getBatchID();
				  writeProcessLOG("Created batch ID: " + batchId);
			  }
			  // Tax status is 0 with a batch and 2 without, for example batch 57 gives 0 and batch
			  // 0 gives 2. The stops passed here are non-empty, so keep-in-progress is not set.
			  updateOrCreateRouteControlExtraInfo(routeControl, 
					  batchId, batchId > 0 ? 0 : 2, routeStops);		  
		  }
		  
		  if (routeList) {
			  routeControl.setRouteListPrinted(true);
		  }
	  } finally {
			  // This runs even when an exception is leaving the method, so the route control is
			  // stored in every case once the lock succeeded.
			  if (!routeControl.isKeepInProgressStatus()) {
				  routeControl.setInvoicesGenStatus(3);
			  }
			  pdRouteControl.storeInfo(routeControl); 
			  writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
	  }
  // Always an empty list; generated invoices are not returned here.
  return new ArrayList();
  }

  /**
   * Updates TAXSTATUS and VERTEXQUOTEBATCHID on the existing extra-info row for this route
   * control, or creates one with both values. It then sets keep-in-progress when the given stops
   * are null or none belongs to this business unit, so doGenerate will not mark the route control
   * status 3.
   */
  private void updateOrCreateRouteControlExtraInfo(RouteControl routeControl, long batchId, int status, List<RouteStop> routeStops) throws ServerArchipelException{
		if(pdRouteControlExtraInfo.existsRouteControlExtraInfo(routeControl.getID())) {
			pdRouteControlExtraInfo.updateColumn("ROUTECONTROLEXTRAINFO",
					"ROUTECONTROL_ID",
					routeControl.getID(),
					"TAXSTATUS",
					status,
					1);
			pdRouteControlExtraInfo.updateColumn("ROUTECONTROLEXTRAINFO",
					"ROUTECONTROL_ID",
					routeControl.getID(),
					"VERTEXQUOTEBATCHID",
					batchId,
					1);
		} else {
			RouteControlExtraInfo rcExtraInfo = new RouteControlExtraInfo(routeControl.getID());
			rcExtraInfo.setTaxStatus(status);
			rcExtraInfo.setVertexQuoteBatchId(batchId);
			pdRouteControlExtraInfo.create(rcExtraInfo);
		}				  
	  
		if (routeStops != null) {
			// Reassigns only the parameter; the caller's list is unchanged.
			routeStops = routeStops.stream().filter(t -> t.isInvoiceBuThisBu()).collect(Collectors.toList());
		}
		if (routeStops == null || routeStops.isEmpty()) {
			routeControl.setKeepInProgressStatus(true);
		}
  }
	  
  /**
   * Called once per route control by endOperations when soil tickets are requested. It needs the
   * global parameters to be an InvoiceParametersForDirectDTO.
   */
  @Override
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void doGenerateAndExportSoilTickets (RouteControl routeControl) throws ServerArchipelException {
    SoilTicketGenetaror soilTicketGenerator = Main.getBean(SoilTicketGenetaror.class);
    soilTicketGenerator.doGenerate(this, routeControl, routeList,
    		(InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO);
  }
  
  @Override
  protected void lockSequences() throws ServerArchipelException {
	  // Locks the current business unit's SEQ_CONSIGNMENT sequence.
	  PlantService.lockBUSequence(session.getCurrentBusinessUnit(),"SEQ_CONSIGNMENT");
  }
	  
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public void processRouteStop (RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {
	  // The customer is locked first, so the duplicate check and generation run with that lock
	  // held.
	  pdCustomer.lockAndGetUpdateInfo(routeStop.getCustomer());
	  // Skips a customer that already has a generated invoice for this business unit and route
	  // control, so reruns do not invoice twice.
	  if (checkIfExistAlreadyAnInvoiceForTheSameRoute(routeStop, routeControl))
		  return;
	  
	  // The stop is loaded by the route stop's system user ID, then linked to this route control
	  // and customer.
	  Stop stop = new Stop(routeStop.getSystemUserID());
	  pdStop.loadInfo(stop);
	  stop.setRouteControl(routeControl);
	  stop.setCustomer(routeStop.getCustomer());
	  routeStop.setRoute(routeControl.getRoute());
	  // A stop that fails status validation is skipped without error.
	  if (!validateStopStatus(stop, routeStop))
		  return;
	  
	  this.processStop(routeStop, stop);
  }
	  
private void processStop(RouteStop routeStop, Stop stop) throws ServerArchipelException {
	// A new customer generator bean is fetched for every stop, with this generator set as its
	// parent.
	AbstractCustomerInvoiceGenerator<RouteStop> cig = Main.getBean(getCustomerInvoiceGeneratorClass());
	cig.setParentAbstractInvoiceGenerator(this);

	InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
	custParams.setCustomer(routeStop.getCustomer());
	custParams.setStop(stop);
	custParams.setRouteStop(routeStop);
	custParams.setRouteControl(stop.getRouteControl());
	custParams.setRoute(routeStop.getRoute());
	custParams.setStartDate(invoiceDate);
	// Start and end date are both the route control's driving date, so the period is that single
	// day.
	custParams.setEndDate(invoiceDate);
	
	if (getInvoiceSettingAndModulesReader().hasModule(ABSModules.TRADE))
	 invoiceParametersForGlobalUseDTO.setForSalesOrder(true);
	// The shared global parameters are overwritten for every stop. A status 3 stop takes the
	// original driving date of its move-out stop's route control; any other status takes the run
	// date.
	invoiceParametersForGlobalUseDTO.setInvoiceDate(stop.getStatus() != 3 ? invoiceDate : stop.getMoveOutStop().getRouteControl().getOriginalDrivingDate());
	cig.setGlobalParam(invoiceParametersForGlobalUseDTO);	
	cig.doGenerate(routeStop, invoiceEntities, custParams);
	// Manual invoices of the route stop are attached to the route control after generation.
	pdRouteControl.assignManualInvoicesToRouteControl(stop.getRouteControl(), routeStop);
}
   
  /** The customer generator that invoices each stop: the US one here (the EU route-control run takes its own). */
  protected Class<? extends AbstractCustomerInvoiceGenerator<RouteStop>> getCustomerInvoiceGeneratorClass() {
	  return CustomerInvoiceGeneratorRouteControlUS.class;
  }

  /**
   * Logs the stop and a warning when the customer already has a generated invoice for this
   * business unit and route control, and returns true.
   */
  private boolean checkIfExistAlreadyAnInvoiceForTheSameRoute(RouteStop routeStop, RouteControl routeControl) throws ServerArchipelException {
	  if (pdInvoiceHeader.existsGeneratedInvoice(
			  routeStop.getCustomer().getID(), session.getCurrentBusinessUnit().getID(), routeControl.getID())) {
		  writeProcessLOG("Process Route Stop " + routeStop.getStopNumber() + ", Customer " + routeStop.getCustomer().getNumber());
		  writeWarningLOG("\t\t" + "Customer " + routeStop.getCustomer().getNumber() + ": Invoice is already generated");
		  return true;
	  }
	  return false;
  }
  
  /**
   * Returns true only when at least one stop belongs to this business unit. The filtered list is
   * not handed back to the caller.
   */
  private boolean checkRouteStopsAndFilterOnInvoiceBU(List<RouteStop> routeStops, RouteControl routeControl) {
	  if (routeStops != null && !routeStops.isEmpty()) {
		  routeStops = routeStops.stream().filter(t -> t.isInvoiceBuThisBu()).collect(Collectors.toList());
		  if (routeStops != null && !routeStops.isEmpty()) {
			  return true;
		  }		  
		  // Only other business units' customers: errors are logged and the status is left as it
		  // is.
		  noCustomersOnRoute(routeControl);
		  writeErrorLOG("\t" + res.getString("customersFromOtherBUonRoute"));
		  writeErrorLOG("\t" + res.getString("routeControlNotSetToComplete"));
		  return false;
	  }
	  
	  // No stops at all: the route control is treated as done and set to status 3 here.
	  noCustomersOnRoute(routeControl);
	  writeProcessLOG("\tSet Route Control Invoice Generation Status completed");
	  routeControl.setInvoicesGenStatus(3);
	  return false;
  }

/**
 * Marks the route list printed when routeList is set, as if the route had been handled.
 */
private void noCustomersOnRoute(RouteControl routeControl) {
	writeProcessLOG("\t" + res.getString("noCustomerVisited"));
	  if (routeList)
		  routeControl.setRouteListPrinted(true);
  }

  protected boolean validateRouteControlPackingStatus(RouteControl routeControl) {
	  if (getInvoiceSettingAndModulesReader().isSettlementActive() && 
			  !getInvoiceSettingAndModulesReader().isFullUseDeliveryNote()) {
		  // With settlement active and delivery notes not in full use, status 2, 3 or 4 is
		  // accepted; otherwise only 4 passes.
		  if (routeControl.getPackingstatus() != 2
				  && routeControl.getPackingstatus() != 3
				  && routeControl.getPackingstatus() != 4) {
			  writeProcessLOG("\tPut up documents are neither printed nor in progress !");
			  return false;
		  }
	  } else {
		  /* pack note cannot be in progress!!! */
		  if (routeControl.getPackingstatus() != 4) {
			  writeProcessLOG("\tPut up documents are not completed !");
			  return false;
		  }
	  }
	    return true;
}
  
  @Override
  protected boolean validateParameters (RouteControl routeControl) throws ServerArchipelException {
	  // The business unit check runs only when invoices are requested.
	  if (invoices) {
		  if (!pdRouteControl.canInvoiceForBU(routeControl.getID(),
				  session.getCurrentBusinessUnit().getID())) {
			    writeProcessLOG("Route Control has already Invoices of another Business Unit connected !");
			    return false;
		  }
	  }
	  
      // Status 3 route controls are refused, so a finished route is not generated again.
      if (routeControl.getInvoicesGenStatus() == 3) {
          writeProcessLOG("\tInvoices are already generated !");
          return false;
      }
	  boolean packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");
	  // The packing status is checked only when the PACKINGNOTEOBLIGATED system setting is true.
	  if (packingNoteObligated)
		  if (!validateRouteControlPackingStatus(routeControl))
			  return false;
	  
	  return true;
  }

@Override
protected void initializeFixedData(List<RouteControl> inputParams, InvoiceParametersForGlobalUseDTO param)
		throws ServerArchipelException {
	  // Both flags are read before the empty check, from parameters that must be an
	  // InvoiceParametersForDirectDTO.
	  invoices = ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isInvoices();
	  routeList = ((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isRoutelist();
	  if (inputPersistentObjects == null || inputPersistentObjects.isEmpty()) {
		  writeProcessLOG("No Route Control selected !");
		  throw new ServerArchipelException("No Route Control selected !");
	  }
	  
}

@Override
protected void initializeFixedDataPersistentObjectDependent(RouteControl routeControl) throws ServerArchipelException {
	// Fails early when no invoice line types are defined. It then loads the route control and its
	// route, so the log line can show the route number.
	if (invoiceEntities.getInvoiceLineTypes() == null)
		throw new ServerArchipelException("InvoiceLineTypes not defined!");
	  
	pdRouteControl.loadInfo(routeControl);
	pdRoute.loadInfo(routeControl.getRoute());
	writeProcessLOG("Process Route Control for Route " + routeControl.getRoute().getRouteNumber() + ", Date " + ABSDateUtils.getDefaultDateFormat().format(routeControl.getDrivingDate()));
  }

@Override
protected List<?> collect(RouteControl routeControl, GlobalCollection name,
		InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
	// Only ROUTESTOP is supported. Sort type 1 turns on the sort flag, and any other collection
	// name throws IllegalArgumentException.
	switch (name) {
	case ROUTESTOP:
		return pdRouteStop.getRouteStopsAtCustomersToInvoiceForDirectUS(
				routeControl, 
				routeControl.getOriginalDrivingDate(),
				session.getCurrentBusinessUnit(),
				invoiceEntities.getDirectInvoiceFrequency(),
				((InvoiceParametersForDirectDTO)param).getSorttype()==1);
	}
    throw new IllegalArgumentException("Collection " + name + " not implemented!!! Check " + getClass().getName() + ".collect method");
}

  @Override
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void doUpdateStatusOfPersistentObject(RouteControl routeControl)
			throws ServerArchipelException {
		  // Marks the route control status 2 and stores it at once in its own committed
		  // transaction.
		  routeControl.setInvoicesGenStatus(2);
		  pdRouteControl.storeInfo(routeControl); 
}

  
  @Override
  protected void endOperations(List<RouteControl> inputParams) throws ServerArchipelException {
	  // Soil tickets are produced only when requested, once per input route control, each in its
	  // own transaction.
	  if (((InvoiceParametersForDirectDTO)invoiceParametersForGlobalUseDTO).isSoiltickets()) {
		  for (RouteControl obj: inputParams) {
			  self(this).doGenerateAndExportSoilTickets(obj);
		  }
	  }
  }

@Override
public boolean initializeGeneralData(InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
	// No general setup; it always reports success.
	return true;
}

@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
public void doGenerateDpCostSpecification(RouteControl routeControl) throws ServerArchipelException {
	// Builds the DP cost specification for the route control under the current log job ID.
	pdInvoiceHeader.generateDpCostSpecification(
		      routeControl.getID(),
		      invoiceLog.getAbsLogProcessJobID());
}

	  	  
}
