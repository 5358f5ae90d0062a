/*
 * Generates turnover forecasts for a business unit, one week at a time, by running a periodical
 * invoice generation for each customer and totalling the invoice line amounts per turnover group.
 * initializeFixedData must run first: it sets up the logs and fills the shared forecasts list with
 * one header per week to process. doGenerate is then called per customer; for each week it builds
 * the parameters, lets a fresh CustomerInvoiceGeneratorPeriodical produce invoices, assigns
 * turnover groups to their lines, and stores forecast details and an accumulated header total.
 * endOperations finally reports each week's total and the counts of logged problems.
 */
package obvatia.bl.invgen;

import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.TurnoverForecastDetail;
import obvatia.bl.billing.TurnoverForecastHeader;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.billing.TurnoverGroupForInvoiceLineProcessing;
import obvatia.bl.billing.TurnoverGroupForInvoiceLineProcessingDTO;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorPeriodical;
import obvatia.bl.invgen.cust.FinalizeDirectInvoiceEU;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverForecastHeader;
import obvatia.dal.plant.IPDPlant;
import obvatia.dto.invgen.InvoiceParametersForGlobalUseDTO;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class InvoiceGeneratorTurnoverForecast extends AbstractInvoiceGenerator<Customer> {

  private IPDPlant pdPlant;

  private IPDTurnoverForecastHeader pdTurnoverForecastHeader;

  private IPDTaxGroup pdTaxGroup;

  /**
   * Weeks to forecast, built once in initializeFixedData and shared by doGenerate and
   * endOperations; each header's total amount grows as customers are processed, so endOperations
   * reports the sum over all customers.
   */
  ArrayList<TurnoverForecastHeader> forecasts = null;

  @Override
  protected List<?> collect(Customer po, GlobalCollection globalCollection,
      InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
    return null;
  }

  @Override
  public void doUpdateStatusOfPersistentObject(Customer obj) throws ServerArchipelException {
  }

  @Override
  protected void initializeFixedData(List<Customer> inputParams,
      InvoiceParametersForGlobalUseDTO param) throws ServerArchipelException {
    // Writes an error log entry when turnover groups are disabled, or when credit squeeze to AR is
    // on but the current business unit has no credit squeeze turnover group.
    checkSettings();

    initializeLogs(param);

    forecasts = buildForecastsList();

    // A null list means every requested week already has a forecast; an empty list is used then,
    // so no week is generated and no totals are reported.
    if (forecasts == null) {
      forecasts = new ArrayList<TurnoverForecastHeader>();
    }
  }

  private void initializeLogs(InvoiceParametersForGlobalUseDTO param) {
    String dialogCode = invoiceParametersForGlobalUseDTO.getDialogcode();

    int debugLevel = getInvoiceSettingAndModulesReader().getDEBUG_LEVEL();

    // Opens the missing-price, not-processed-note and not-closed-batch logs under the same dialog
    // code, debug level and process job id, so endOperations can name their files in its summary.
    logMissingPrices = initializeInvoiceLogger(param.getCallbackobject(), MISSING_PRICE_FILE_NAME,
        dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
    logNotProcessedNotes = initializeInvoiceLogger(param.getCallbackobject(),
        NOT_PROCESSED_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());
    logNotClosedBatches = initializeInvoiceLogger(param.getCallbackobject(),
        NOT_CLOSED_BATCHES_FILE_NAME, dialogCode, debugLevel, invoiceLog.getAbsLogProcessJobID());

    logMissingPrices.initLogMissingPrices();
    logNotProcessedNotes.initLogNotProcessedNotes();
    logNotClosedBatches.initLogNotClosedBatches();

  }

  @Override
  @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
  public ArrayList doGenerate(Customer customer) throws ServerArchipelException {

    // The customer object is adjusted before its invoice data is loaded, so the periodical
    // generator works with these settings for every week.
    customer.setGarmentRentSpecification(4);
    customer.setDirectInvCleanWeights(false);
    customer.setDirectInvSoilWeights(false);
    customer.setDirectInvDeliveries(false);
    customer.setDirectInvSalesNotes(false);

    boolean firstWeek = true;

    pdCustomer.loadCustomerInfoForInvoice(customer);
    pdCurrency.load(customer.getCurrency());

    // Each iteration handles one forecast week; the header objects come from the shared forecasts
    // list, so an ID set by one customer's run is seen by the next customer and no duplicate
    // header is created.
    Iterator<TurnoverForecastHeader> itf = forecasts.iterator();
    ArrayList<InvoiceHeader> generatedInvoices = null;


    FinalizeDirectInvoiceEU finalizeDirect = Main.getBean(FinalizeDirectInvoiceEU.class);
    TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing =
        Main.getBean(TurnoverGroupForInvoiceLineProcessing.class);


    while (itf.hasNext()) {
      TurnoverForecastHeader tfh = itf.next();

      // A new generator bean is taken for every week so that no invoices or parameters carry over
      // from the previous week.
      CustomerInvoiceGeneratorPeriodical cig =
          Main.getBean(CustomerInvoiceGeneratorPeriodical.class);

      cig.setParentAbstractInvoiceGenerator(this);


      InvoiceParametersForCustomerDTO custParams = setParameters(customer, tfh, cig);


      // Filled by finalizeDirect with the line amounts of this week's invoices, keyed by turnover
      // group, and consumed by createTurnoverForcastDetails.
      HashMap amountPerTG = new HashMap();

      cig.doGenerate(customer, invoiceEntities, custParams);
      generatedInvoices = cig.getGeneratedInvoices();

      finalizeDirect.setCig(cig);

      String msgPerWeekCust = getMsgPerWeekCust(customer, firstWeek, tfh);
      firstWeek = false;

      String msg = msgPerWeekCust;

      // The returned header is the last invoice processed, or null when no invoice was generated;
      // the caller's msg is not changed by the call, because Java passes the string reference by
      // value.
      InvoiceHeader ih = updateTurnoverGroupForInvoiceLines(generatedInvoices, finalizeDirect,
          turnoverGroupForInvoiceLineProcessing, amountPerTG, msgPerWeekCust, msg);

      msg = msgPerWeekCust;

      createTurnoverForcastHeader(tfh, msg);

      double totalAmount = 0;

      // Starts at zero for every week, so the amount written in the message covers only the
      // details this customer added for this week.
      totalAmount = createTurnoverForcastDetails(customer, tfh, amountPerTG, ih, totalAmount);

      storeTurnoverForcastHeader(tfh, msg, ih, totalAmount);

      if (getProxyPL() != null) {
        getProxyPL().incrementBar();
      }

    }

    // Results are persisted per week inside the loop, so nothing is handed back to the caller.
    return null;

  }

  /**
   * Only the first week of a customer carries the customer number; later weeks are indented with a
   * tab, so the log groups the weeks under their customer.
   */
  private String getMsgPerWeekCust(Customer customer, boolean firstWeek, TurnoverForecastHeader tfh) {
    String msgPerWeekCust = res.getString("Week") + " " + tfh.getWeek() + ": ";

    if (firstWeek) {
      msgPerWeekCust = res.getString("Customer") + " " + customer.getNumber() + ",  "
          + msgPerWeekCust;
    } else {
      msgPerWeekCust = "\t" + msgPerWeekCust;
    }

    return msgPerWeekCust;
  }

  private void storeTurnoverForcastHeader(TurnoverForecastHeader tfh, String msg, InvoiceHeader ih,
      double totalAmount) throws ServerArchipelException {
    // The header is stored for every week, while the amount message is written only when an
    // invoice exists, since its currency code comes from that invoice.
    pdTurnoverForecastHeader.storeInfo(tfh);

    if (ih != null) {
      writeMessage(
          msg + " " + res.getString("amount_") + " " + ABSNumberUtils.round(totalAmount, 6) + " "
              + ih.getCurrency().getCode(),
          true);
    }
  }

  /**
   * Turns each turnover group amount into a stored detail row; debtor, currency and rounding come
   * from ih, the last invoice of the week. ih is not null here whenever the map has entries,
   * because the map is filled only from generated invoices.
   */
  private double createTurnoverForcastDetails(Customer customer, TurnoverForecastHeader tfh,
      HashMap amountPerTG, InvoiceHeader ih, double totalAmount) throws ServerArchipelException {
    Iterator itt = amountPerTG.keySet().iterator();

    while (itt.hasNext()) {
      String tg = (String) itt.next();
      // keys start with the turnover group id, followed by "||"
      long id = Long.parseLong(tg.substring(0, tg.indexOf("||")));

      // Example: amount 100.004, exchange rate 1.2, two invoice decimals gives amount 100.00 and
      // plant currency amount 120.00.
      double amount = ((Double) amountPerTG.get(tg)).doubleValue();

      TurnoverForecastDetail tfd = new TurnoverForecastDetail();

      tfd.setTurnoverForecastHeaderID(tfh.getID());
      tfd.setCustomer(customer);
      tfd.setDebtor(ih.getDebtor());
      tfd.setTurnoverGroup(new TurnoverGroup(id));
      tfd.setAmount(ABSNumberUtils.round(amount, ih.getCurrency().getInvoiceAmountDecimals()));
      tfd.setAmountInPlantCurrency(ABSNumberUtils.round(amount * ih.getCurrency().getExchangeRate(),
          ih.getCurrency().getInvoiceAmountDecimals()));

      // Rows that already exist add nothing to either total, so running a week again does not
      // double it. A failed insert is only printed, yet its amount is still counted.
      if (!pdTurnoverForecastHeader.alreadyExists(tfd)) {
        try {
          pdTurnoverForecastHeader.createTurnoverForecastDetail(tfd);
        } catch (Exception e) {
          e.printStackTrace();
        }

        totalAmount += tfd.getAmount();

        // The header total is kept in plant currency across customers, while the returned total
        // stays in invoice currency for the per-customer message.
        tfh.setTotalAmount(
            ABSNumberUtils.round(tfd.getAmountInPlantCurrency() + tfh.getTotalAmount(), 6));
      }
    }
    return totalAmount;
  }

  private void createTurnoverForcastHeader(TurnoverForecastHeader tfh, String msg)
      throws ServerArchipelException {
    // An ID of -1 marks a header not yet saved; the unique constraint failure is reported as a
    // message instead of stopping the run.
    if (tfh.getID() == -1) {
      try {
        pdTurnoverForecastHeader.create(tfh);
      } catch (UniqueConstrainedException uce) {
        writeMessage(msg + " " + res.getString("Turnover_forecast2"), true);
      }
    }
  }

  /**
   * Walks every generated invoice, drops zero-amount lines, lets the turnover group processing
   * assign a group to each remaining line, and adds invoices that still have lines to amountPerTG.
   */
  private InvoiceHeader updateTurnoverGroupForInvoiceLines(
      ArrayList<InvoiceHeader> generatedInvoices, FinalizeDirectInvoiceEU finalizeDirect,
      TurnoverGroupForInvoiceLineProcessing turnoverGroupForInvoiceLineProcessing, HashMap amountPerTG,
      String msgPerWeekCust, String msg) throws ServerArchipelException {
    if (generatedInvoices != null && !generatedInvoices.isEmpty()) {
      Iterator itH = generatedInvoices.iterator();
      InvoiceHeader ih = null;
      while (itH.hasNext()) {

        ih = (InvoiceHeader) itH.next();
        if (getProxyPL() != null) {
          getProxyPL().incrementBar();
        }

        if (ih.getInvoiceHeaderClient() != null) {
          // The client number is added to the message when the invoice belongs to a client, so
          // later messages for this invoice name the client.
          msg = msgPerWeekCust + " " + res.getString("msgClient") + " "
              + ih.getInvoiceHeaderClient().getClient().getClientNumber();
        }

        if (ih.getInvoiceLines() == null) {
          writeMessage(msg + " " + res.getString("No_data_found_"), true);
          if (getProxyPL() != null) {
            getProxyPL().incrementBar();
          }
          // Skipping here also keeps the isEmpty check below from running on a null line list.
          continue;
        } else {
          Iterator it = ih.getInvoiceLines().iterator();
          while (it.hasNext()) {
            InvoiceLine il = (InvoiceLine) it.next();
            logMissingPrices.writeLogMissingPrices(ih, il);

            if (il.getAmount() == 0) {
              // Removal through the iterator is what keeps a zero-amount line out of the group
              // totals without a ConcurrentModificationException.
              it.remove();
            } else {
              TurnoverGroupForInvoiceLineProcessingDTO data =
                  new TurnoverGroupForInvoiceLineProcessingDTO();
              data.setInvoiceline(il);
              // Tax groups are loaded again for every line, from the customer's country.
              data.setTaxes(pdTaxGroup.loadTaxGroupsForCountry(ih.getCustomer().getCountry().getID()));
              data.setTaxDefinitionUS(
                  "US".equals(getInvoiceSettingAndModulesReader().getTaxDefinition()));
              data.setCustomer(ih.getCustomer());
              data.setCurrency(ih.getCurrency());
              data.setTurnoverGroupObligated(false);
              data.setGetTurnoverGroupOnCustomerLevel(true);
              data.setUpdateInvoiceLine(false);

              turnoverGroupForInvoiceLineProcessing.updateTurnoverGroupForInvoiceLine(data);

              // A line without a per group and business unit amount only gets a warning; it stays
              // on the invoice and is passed to the map update below.
              if (il.getAmountPerCustomerTurnoverGroupAndBU() == null) {
                writeWarningLOG(msg + res.getString("No_Turnovergroup") + " "
                    + res.getString("Type") + " "
                    + il.getInvoiceLineType().getFactoryDescription() + ",  "
                    + res.getString("Code") + " " + il.getCode());
                if (getProxyPL() != null) {
                  getProxyPL().incrementBar();
                }
              }
            }
          }
        }
        if (ih.getInvoiceLines().isEmpty()) {
          writeMessage(msg + " " + res.getString("No_data_found_"), true);
          if (getProxyPL() != null) {
            getProxyPL().incrementBar();
          }
        } else {
          // Only invoices with at least one line left contribute to the turnover group amounts.
          finalizeDirect.updateHashMapTurnoverGroups(amountPerTG, ih);
        }
      }
      return ih;
    } else {
      writeMessage(msg + " " + res.getString("no_invoice_created"), true);
      if (getProxyPL() != null) {
        getProxyPL().incrementBar();
      }

      return null;
    }
  }

  private InvoiceParametersForCustomerDTO setParameters(Customer customer,
      TurnoverForecastHeader tfh, CustomerInvoiceGeneratorPeriodical cig)
      throws ServerArchipelException {

    // The global parameters must be an InvoiceParametersForTurnoverDTO; any other type fails this
    // cast with a ClassCastException.
    InvoiceParametersForTurnoverDTO globalParamForcast =
        (InvoiceParametersForTurnoverDTO) invoiceParametersForGlobalUseDTO;

    final InvoiceParametersForPeriodicalInvoiceDTO globalParam =
        new InvoiceParametersForPeriodicalInvoiceDTO();
    final InvoiceParametersForCustomerDTO custParams = new InvoiceParametersForCustomerDTO();
    custParams.setCustomer(customer);
    custParams.setInvoiceBU(globalParamForcast.getBusinessUnit());
    custParams.setInvoiceType(1);

    globalParam.setInvoiceDate(tfh.getDate());
    globalParam.setInvoiceFrequency(new InvoiceFrequency());
    globalParam.setTgForecastGen(true);
    globalParam.setPwbCustomers(true);
    globalParam.setPwbClients(true);
    globalParam.setPwbSelection(2);
    globalParam.setAllClients(true);
    globalParam.setInvoiceBU(globalParamForcast.getBusinessUnit());

    // The week's first day is derived from the forecast's year and week using the calendar's first
    // day of week; the end date is six days later, spanning seven days in all.
    java.sql.Date startDate = ABSDateUtils.getDateFromYearWeekDayClear(tfh.getYear(), tfh.getWeek(),
        ABSCalendar.getInstance().getFirstDayOfWeek());
    java.sql.Date endDate = ABSDateUtils.getDatePlusDays(startDate, 6);
    // The end of week dates between the two dates are handed to the shared invoice entities rather
    // than to the generator parameters.
    ArrayList helperDates = ABSDateUtils.calculateAllEndOfWeekDates(startDate, endDate);

    globalParam.setFromDate(startDate);
    // Both the from and to date are the week's first day.
    globalParam.setToDate(startDate);
    cig.setGlobalParam(globalParam);

    invoiceEntities.setHelperDates(helperDates);

    // db access will take place
    ArrayList<CustomerActivities> custActivities =
        pdCustomerActivities.getAllActivitiesInvoicedByBU(customer.getID(),
            globalParamForcast.getBusinessUnit().getID());

    invoiceEntities.setCustomerActivities(custActivities);
    return custParams;
  }

  @Override
  protected void initializeFixedDataPersistentObjectDependent(Customer obj)
      throws ServerArchipelException {
  }


  /**
   * Returns false on the first failed setting after logging it; the credit squeeze turnover group
   * is looked up only when turnover groups are in use.
   */
  private boolean checkSettings() throws ServerArchipelException {
    boolean useTurnoverGroup = getInvoiceSettingAndModulesReader().isUseTurnoverGroup();
    boolean creditSqueezeToAR = getInvoiceSettingAndModulesReader().isCreditSqueezeToAR();

    if (!useTurnoverGroup) {
      writeErrorLOG(res.getString("Turnover_groups_are") + " " + res.getString("No_turnover_forecast"));
      return false;
    }

    if (useTurnoverGroup && creditSqueezeToAR) {
      TurnoverGroup tgCreditSqueeze =
              (TurnoverGroup) pdPlant.creditSqueezeTGOfBU(session.getCurrentBusinessUnit().getID());
      if (tgCreditSqueeze == null) {
        writeErrorLOG(res.getString("Credit_squeeze"));
        return false;
      }
    }
    return true;
  }

  /**
   * With skip set, only weeks lacking a stored forecast are built and stored ones are kept;
   * without it, every stored header in the range is removed and all weeks are built anew. New
   * headers get the forecast date, year, week and a zero total.
   */
  private ArrayList<TurnoverForecastHeader> buildForecastsList() throws ServerArchipelException {
    InvoiceParametersForTurnoverDTO globalParam =
        (InvoiceParametersForTurnoverDTO) invoiceParametersForGlobalUseDTO;
    BusinessUnit businessUnit = globalParam.getBusinessUnit();
    java.sql.Date forecastDate = globalParam.getForecastDate();
    int year = globalParam.getYear();
    int fromWeekNo = globalParam.getFromWeekNo();
    int toWeekNo = globalParam.getToWeekNo();
    boolean skip = globalParam.isSkip();

    ArrayList<TurnoverForecastHeader> forecasts = new ArrayList<TurnoverForecastHeader>();
    if (skip) {
      // The gap filling below requires these records in ascending week order.
      ArrayList<TurnoverForecastHeader> records = pdTurnoverForecastHeader.getCollection(
          businessUnit, year, fromWeekNo, toWeekNo);
      if (records == null || records.isEmpty()) {
        for (int i = fromWeekNo; i <= toWeekNo; i++) {
          TurnoverForecastHeader tfh = new TurnoverForecastHeader();
          tfh.setInvoiceBU(businessUnit);
          tfh.setDate(forecastDate);
          tfh.setYear(year);
          tfh.setWeek(i);
          tfh.setTotalAmount(0);

          forecasts.add(tfh);
        }
      } else if (records.size() == toWeekNo - fromWeekNo + 1) {
        writeWarningLOG(res.getString("All_turnover"));
        return null;
      } else {
        StringBuilder weeksStr = new StringBuilder("");
        // Example: weeks 10 to 14 with stored weeks 11 and 13 builds headers for weeks 10 and 12
        // in this loop and 14 in the trailing loop, and warns about weeks 11 and 13.
        int lastWeek = fromWeekNo - 1;
        for (Iterator<TurnoverForecastHeader> it = records.iterator(); it.hasNext();) {
          TurnoverForecastHeader tfh = it.next();
          for (int i = lastWeek + 1; i < tfh.getWeek(); i++) {
            TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
            tfh1.setInvoiceBU(businessUnit);
            tfh1.setDate(forecastDate);
            tfh1.setYear(year);
            tfh1.setWeek(i);
            tfh1.setTotalAmount(0);
            forecasts.add(tfh1);
          }
          lastWeek = tfh.getWeek();
          weeksStr.append(", ").append(" ").append(tfh.getWeek());
        }
        for (int i = lastWeek + 1; i <= toWeekNo; i++) {
          TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
          tfh1.setInvoiceBU(businessUnit);
          tfh1.setDate(forecastDate);
          tfh1.setYear(year);
          tfh1.setWeek(i);
          tfh1.setTotalAmount(0);
          forecasts.add(tfh1);
        }

        // The substring drops the leading comma of the first appended entry.
        if (!"".equals(weeksStr.toString())) {
          writeWarningLOG(res.getString("For_week_s_") + weeksStr.toString().substring(1) + " "
              + res.getString("no_turnover_forecast"));
        }
      }
    } else {
      // Stored forecasts for the whole week range are deleted before regeneration, so every week
      // starts again from a zero total.
      pdTurnoverForecastHeader.removeAllTurnoverForecastHeaders(businessUnit, year, fromWeekNo,
          toWeekNo);

      for (int i = fromWeekNo; i <= toWeekNo; i++) {
        TurnoverForecastHeader tfh1 = new TurnoverForecastHeader();
        tfh1.setInvoiceBU(businessUnit);
        tfh1.setDate(forecastDate);
        tfh1.setYear(year);
        tfh1.setWeek(i);
        tfh1.setTotalAmount(0);
        forecasts.add(tfh1);
      }
    }

    return forecasts;
  }

  @Override
  protected void endOperations(List<Customer> inputParams) throws ServerArchipelException {
	writeMessage(" ", true);
    
    // Totals reported here are the plant currency sums accumulated over all customers in
    // createTurnoverForcastDetails.
    Iterator itf = forecasts.iterator();

    while (itf.hasNext()) {
      TurnoverForecastHeader tfh = (TurnoverForecastHeader) itf.next();

      writeMessage(res.getString("Turnover_forecast1") + " " + tfh.getWeek() + ",  "
          + res.getString("total_amount_") + " " + tfh.getTotalAmount(), true);
    }

    // Each count is reported with the name of its log file; the last two also check that the
    // logger exists, since the not-invoiced-activities logger is not opened in initializeLogs.
    if (noOfMissingPrices > 0) {
      writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfMissingPrices + " " + res.getString("missing_prices_see_")
    		  + logMissingPrices.getLogProcessing().getLogFileName() + ">");
    }

    if (noOfNotProcessedNotes > 0) {
      writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotProcessedNotes + " " + res.getString("not_processed_notes")
    		  + logNotProcessedNotes.getLogProcessing().getLogFileName() + ">");
    }

    if (noOfNotInvoicedActivities > 0 && logNotInvoicedActivities != null) {
      writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotInvoicedActivities + " " + res.getString("not_invoiced_activities")
    		  + logNotInvoicedActivities.getLogProcessing().getLogFileName() + ">");
    }

    if (noOfNotClosedBatches > 0 && logNotClosedBatches != null) {
      writeErrorLOG(res.getString(" proxyPL_ErrorMessage2") + " " + noOfNotClosedBatches + " " + res.getString("not_cloased_batches")
    		  + logNotClosedBatches.getLogProcessing().getLogFileName() + ">");
    }

  }
}
