/*
 * Computes invoice sales taxes through the Vertex quotation web service and records what was sent
 * and received. For one invoice, processingForNewInvoice loads plant and depot and writes a batch
 * control record plus one transaction log per extended non-tax line. It then builds a quotation
 * envelope from those logs, calls the service, stores per-jurisdiction totals on the logs, and
 * creates line tax records, tax lines and header updates. Batch and credit flows build logs
 * through writeIntoVertexTables or createVertexTransactionLogDataForCreditFlow, and
 * createInvoiceLineTaxRecordsAfterBCI later turns stored log totals into tax records. batchID,
 * plant, depot, trustedID and loggingDataDTO are instance state shared across these calls, so
 * plant must be set before any log is built.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineExtraInfo;
import obvatia.dal.billing.IPDInvoiceLineTax;
import obvatia.dal.billing.IPDInvoiceLineType;
import obvatia.dal.billing.IPDLegalEntity;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDVertexBatchControl;
import obvatia.dal.billing.IPDVertexTransactionLog;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDDepot;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dto.DTOCode;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.VertexCustomException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ABSSystemUtils;
import obvatia.util.ProductUtils;
import obvatia.ws.util.SOAPLoggingHandler;
import obvatia.ws.vertex.VertexCalculateTaxWSClient;

import com.vertexinc.oseries.services.types90.CustomerCodeType;
import com.vertexinc.oseries.services.types90.CustomerType;
import com.vertexinc.oseries.services.types90.FlexibleFields;
import com.vertexinc.oseries.services.types90.JurisdictionLevelCodeType;
import com.vertexinc.oseries.services.types90.LineItemQSIType;
import com.vertexinc.oseries.services.types90.LineItemQSOType;
import com.vertexinc.oseries.services.types90.LocationType;
import com.vertexinc.oseries.services.types90.LoginType;
import com.vertexinc.oseries.services.types90.MeasureType;
import com.vertexinc.oseries.services.types90.Product;
import com.vertexinc.oseries.services.types90.QuotationRequestType;
import com.vertexinc.oseries.services.types90.QuotationResponseType;
import com.vertexinc.oseries.services.types90.SaleTransactionType;
import com.vertexinc.oseries.services.types90.SellerType;
import com.vertexinc.oseries.services.types90.TaxesType;
import com.vertexinc.oseries.services.types90.VertexEnvelope;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.WebServiceException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The prototype scope gives each bean lookup its own instance. This matters because batchID,
 * plant, depot and loggingDataDTO are held in fields and overwritten by each flow.
 */
@Service
@Scope("prototype")
public class VertexCalculateTaxService implements MethodObject {

    /**
     * Supplies the user-facing error texts and the jurisdiction names used as codes and
     * descriptions of generated tax lines.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("MaintainInvoices_Res");

    /**
     * Data-access objects through which every read and write of batches, logs, invoices, addresses
     * and reference data in this class goes.
     */
    private IPDVertexBatchControl pdVertexBatchControl;
    private IPDVertexTransactionLog pdVertexTransactionLog;
    private IPDLegalEntity pdLegalEntity;
    private IPDDepot pdDepot;
    private IPDPlant pdPlant;
    private IPDAddress pdAddress;
    private IPDCustomer pdCustomer;
    private IPDInvoiceLineType pdInvoiceLineType;
    private IPDProductGroup pdProductGroup;
    private IPDContract pdContract;
    private IPDRouteControl pdRouteControl;
    private IPDInvoiceLine pdInvoiceLine;
    private IPDInvoiceHeader pdInvoiceHeader;
    private IPDCountry pdCountry;
    private IPDInvoiceLineTax pdInvoiceLineTax;
    private IPDInvoiceLineExtraInfo pdInvoiceLineExtraInfo;
    private IPDRoute pdRoute;
    private IPDProduct pdProduct;


    /**
     * ID of the current batch control record. It is set by createVertexBatchControl or by
     * createVertexTransactionLogDataForCreditFlow, copied into every log built afterwards, and
     * used to target percentage-correction and error updates on the batch's logs.
     */
    private long batchID;
    /**
     * Read once in init and placed in the login of every request envelope.
     * fillInfoFromInvoiceHeader refuses to build a log when it is empty or shorter than three
     * characters.
     */
    private String trustedID;

    /**
     * Origin of the sale, set by loadPlantAndDepotInfo or writeIntoVertexTables. When depot is
     * null the plant's address is the physical origin, otherwise the depot's.
     */
    private Depot depot;
    private Plant plant;

    /**
     * Built just before the web service call. addRecordToWebServiceLog reuses it, and builds one
     * itself when the failure happened before the call.
     */
    private LoggingDataDTO loggingDataDTO;
    /**
     * Largest allowed gap between the summed effective rate and the rate derived from tax amount
     * over line amount before the percentage is overwritten. Lines whose amount is at most
     * AMOUNT_THRESHOLD (10.00) skip this check.
     */
    private static final double PERC_THRESHOLD = 0.05;
    private static final double AMOUNT_THRESHOLD = 10.00;

    @PostConstruct
    public void init() throws ServerArchipelException
    {
        // Read at construction so the value is ready before any log or envelope is built; it is
        // not read again for the life of the instance.
        trustedID =   AppServer.getStringSettingValue("VERTEXTAXSECURITY");
    }

    /**
     * 1. WRITING INTO VERTEX TABLES BEFORE WEB SERVICE CALL
     * 2. WEB SERVICE CALL
     * 3. CREATING INVOICELINETAX RECORDS IN ABSsolute
     * @param invoiceHeader
     * @throws ServerArchipelException
     */
    public void processingForNewInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        List<VertexTransactionLog> vertexTransactionLogList;

        VertexEnvelope envelope;
        QuotationResponseType response;

        try{
            // An invoice without lines returns at once: no batch record, log or status change is
            // written.
            if(ABSSystemUtils.isEmpty(invoiceHeader.getInvoiceLines()))
                return;

            // Header data and lines are loaded from storage before any log is built from them.
            pdInvoiceHeader.loadInfo(invoiceHeader);
            pdInvoiceHeader.loadInvoiceLines(invoiceHeader);

            // This must precede step 1. fillInfoFromInvoiceHeader reads the plant code, and
            // getPhysicalOriginAddress reads the plant or depot.
            loadPlantAndDepotInfo(invoiceHeader);

            // 1.  Writing into Vertex tables before web service call
            vertexTransactionLogList = self(this).writeIntoVertexTablesBeforeWebServiceCall(invoiceHeader);
            // An empty list means no line was both extended and of a non-tax type. Nothing is
            // sent, and the batch record committed in step 1 remains without logs.
            if(vertexTransactionLogList.isEmpty())
                return;

            // 2.  Web Service Call
            envelope = buildRequestUsingHeaderInfo(vertexTransactionLogList.get(0)); //index 0 just to get the info from the invoiceHeader, everytime will be the same info

            // Each log becomes one request line item numbered with its invoice line number; the
            // response lines are matched back to invoice lines and logs by that number.
            for (VertexTransactionLog vertexTransactionLog : vertexTransactionLogList) {
                addRequestLine(envelope, vertexTransactionLog);
            }

            VertexCalculateTaxWSClient vertexTaxWS = new VertexCalculateTaxWSClient();
            // Built from the debtor number and the invoice number. It is kept in the field so an
            // error after the call logs under the same data.
            loggingDataDTO = buildLoggingDataDTO(invoiceHeader.getDebtor().getNumber(), invoiceHeader.getInvoiceNumber());
            // A WebServiceException raised from here on is classified as a RESPONSE error.
            // VertexCustomException and any other exception count as REQUEST errors.
            response = vertexTaxWS.getQuotationResponse(loggingDataDTO, envelope);

            // 2.1 writing into Vertex tables the answer from WS
            self(this).writeIntoVertexTablesAfterWebServiceCall(vertexTransactionLogList, response);

            // 3. processing in ABSolute the info got from WS
            processingInABSSolute(invoiceHeader, response);


        }catch (WebServiceException wse)
        {
            handleInvoiceWhenProcessingError("RESPONSE", invoiceHeader, wse);
        }
        catch (VertexCustomException vte)
        {
            handleInvoiceWhenProcessingError("REQUEST", invoiceHeader, vte);
        }
        catch (Exception e)
        {
            handleInvoiceWhenProcessingError("REQUEST",invoiceHeader, e);
        }

    }

    private void handleInvoiceWhenProcessingError(String transactionType, InvoiceHeader invoiceHeader, Exception exception) throws ServerArchipelException {
//      Updating Vertex tables and ABSsolute when an exception occurs in any of the steps
//      1. setting taxStatus to 3 and the error text on the invoice header
//      2. setting the error cause and type on the vertexTransactionLog records of the batch

        ServerArchipelException sae;
        String exceptionType = "";

        if(exception instanceof ServerArchipelException)
        {
            sae = (ServerArchipelException) exception;
            exceptionType = sae.getOriginalMessage();
        }

        // update invoice when processing error and add a record to WebServiceLog table
        self(this).updateInvoiceWhenProcessingError(transactionType,  invoiceHeader, exception.getMessage(), exceptionType);

        ExceptionHandlerServer.handle(exception, res.getString("msgErrorVertex"));
    }

    /**
     * Tax records, extra info and generated tax lines from an earlier run are deleted first so the
     * new run does not add to them. The invoice then takes the same path as a new one.
     */
    public void processingForExistingInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        deleteTaxLinesForInvoice(invoiceHeader.getID());

        processingForNewInvoice(invoiceHeader);
    }

    /**
     * 2. creating InvoiceLineTax records
     * 3. creating InvoiceLineVarious records for taxes
     * 4. updating InvoiceHeader record with tax taxStatus and ih amounts
     * */
    public void processingInABSSolute(InvoiceHeader invoiceHeader, QuotationResponseType response) throws ServerArchipelException {

        // Runs in the caller's transaction. The header is updated last, after the tax lines have
        // been created and added to the invoice's line list.
        createInvoiceLineTaxRecords(invoiceHeader, response);
        pdInvoiceLineExtraInfo.createOrUpdateLinesForVertex(batchID, String.valueOf(invoiceHeader.getInvoiceNumber()), invoiceHeader.getID());
        createInvoiceLinesForTypeTax(invoiceHeader);
        updateInvoiceHeader(invoiceHeader);
    }

    /**
     * Both checks read the status held on the passed object, not the value just stored. The status
     * becomes 2 unless it is already 2 or 4, and amounts are recomputed unless it is 4, 5 or 6.
     * Example: status 0 gets both updates, while status 5 gets status 2 stored but no amount
     * update.
     */
    private void updateInvoiceHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        if(invoiceHeader.getTaxStatus() != 2 && invoiceHeader.getTaxStatus() != 4)
            pdInvoiceHeader.updateTaxStatusAndError(invoiceHeader.getID(), 2, null);
        if(invoiceHeader.getTaxStatus() != 4 && invoiceHeader.getTaxStatus() != 5 && invoiceHeader.getTaxStatus() != 6)
            pdInvoiceHeader.updateInvoiceHeaderAmounts(invoiceHeader, true, true, true, false);
    }

    /**
     * The destination country in the response selects the jurisdiction mapping for every line.
     * Each invoice line is matched to the response line with the same line number, and invoice
     * lines with no match get no tax record.
     */
    private void createInvoiceLineTaxRecords(InvoiceHeader invoiceHeader, QuotationResponseType response) throws ServerArchipelException {
        String country = response.getCustomer().getDestination().getCountry();
        for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine invoiceLine = (InvoiceLine)it.next();
            Optional<LineItemQSOType> optionalForLineItem = response.getLineItem().stream().filter(line -> line.getLineItemNumber().longValue() == invoiceLine.getLineNumber()).findFirst();
            LineItemQSOType responseLine = optionalForLineItem.orElse(null);
            if(responseLine != null) {
                // Keyed by jurisdiction layer 0 to 3, so several taxes on one layer merge into one
                // record. Example: two district taxes with rates 0.01 and 0.005 and amounts 1.00
                // and 0.50 end as one layer-3 record with 0.015 and 1.50.
                HashMap<Integer, InvoiceLineTax> taxesByJurisdiction = new HashMap<>();

                for(TaxesType tax : responseLine.getTaxes()) {

                    int jurisdictionLayer = computeJurisdictionLayer(country, tax);
                    InvoiceLineTax invoiceLineTax = taxesByJurisdiction.computeIfAbsent(jurisdictionLayer, key -> createInvoiceLineTax(invoiceLine, key));
                    taxesByJurisdiction.put(jurisdictionLayer, invoiceLineTax);

                    invoiceLineTax.setPercentage(invoiceLineTax.getPercentage() + tax.getEffectiveRate().doubleValue());
                    invoiceLineTax.setAmount(invoiceLineTax.getAmount() + tax.getCalculatedTax().doubleValue());

                    // Runs after each tax is added, so it sees partial sums. A correction made
                    // here becomes the base to which the next tax of the same layer adds its rate.
                    checkPercentageVersusAmount(invoiceHeader, invoiceLine, invoiceLineTax);

                }
                for (InvoiceLineTax invoiceLineTax : taxesByJurisdiction.values()) {
                    // A record is created for each layer, except that for invoice types 2 and 4
                    // only layers with a positive summed amount are kept.
                    if(invoiceHeader.getInvoiceType() != 2 && invoiceHeader.getInvoiceType() != 4 || invoiceLineTax.getAmount() > 0) //we should not create any lineTax with 0 amount for invoice types 2 and 4
                        pdInvoiceLineTax.create(invoiceLineTax);
                }

            }
        }

    }

    public void createInvoiceLinesForTypeTax(InvoiceHeader invoiceHeader) throws ServerArchipelException {


        InvoiceLineType invoiceLineTypeTax = pdInvoiceLineType.getInvoiceLineTypeForType(18);

        List<TaxLinesInVertexDTO> dataForTaxLines = pdInvoiceLine.getDataForTaxLinesInVertex(invoiceHeader.getID());

        int numberOfTaxLine = 9500;

        for (TaxLinesInVertexDTO dto : dataForTaxLines) {

            InvoiceLineVarious invoiceLineForTax = new InvoiceLineVarious();
            invoiceLineForTax.fillDefaultValuesTaxGroup();
            invoiceLineForTax.setInvoiceHeader(invoiceHeader);
            invoiceLineForTax.setLineNumber(numberOfTaxLine++);
            invoiceLineForTax.setInvoiceLineType(invoiceLineTypeTax);

            String jurisdictionLayerDescription = getJurisdictionLayerDescription(dto.getJurisdictionLayer());

            // The customer country is loaded only when it is not already set. It decides the
            // Canadian naming below.
            if(invoiceHeader.getCustomer().getCountry() == null)
                invoiceHeader.getCustomer().setCountry(pdCountry.getCountryOfCustomer(invoiceHeader.getCustomer().getID()));

            // For Canadian customers layer 2 holds country-level tax (COUNTRY maps to 2 in
            // computeJurisdictionLayerCanada), so it is labelled with the Country text instead of
            // County.
            if("Canada".equalsIgnoreCase(invoiceHeader.getCustomer().getCountry().getDescription()) && dto.getJurisdictionLayer() == 2)
                jurisdictionLayerDescription = res.getString("Country");

            invoiceLineForTax.setCode(jurisdictionLayerDescription);
            invoiceLineForTax.setDescription(jurisdictionLayerDescription + " " + res.getString("TAX"));
            invoiceLineForTax.setTaxType(dto.getTaxType());
            invoiceLineForTax.setAmount(dto.getTaxAmount());
            invoiceLineForTax.setPercentage(dto.getTaxPercentage());
            // The invoice line amount the tax was computed on.
            invoiceLineForTax.setOverAmount(dto.getInvoiceLineAmount());
            invoiceLineForTax.setProcessingBusinessUnit(invoiceHeader.getInvoiceBusinessUnit());
            invoiceLineForTax.setGenerated(true);
            invoiceLineForTax.setVertexGeneratedLine(true);
            invoiceHeader.getInvoiceLines().add(invoiceLineForTax);

            pdInvoiceLine.createInfo(invoiceLineForTax);
        }

    }

    /**
     * Derives the rate as tax amount over line amount, rounded to the currency's decimals. When
     * this differs from the summed percentage by more than 0.05 on a line above 10.00, it replaces
     * the percentage and writes old rate, new rate and layer into the log's error text. Example:
     * amount 50, tax 5 and summed rate 0.02 give a derived 0.10, a gap of 0.08, so the rate
     * becomes 0.10. A line of 8.00 is never checked.
     */
    private void checkPercentageVersusAmount(InvoiceHeader invoiceHeader, InvoiceLine invoiceLine, InvoiceLineTax invoiceLineTax) throws ServerArchipelException {
        double newPerc = divideDoublesWithPrecision(invoiceLineTax.getAmount(), invoiceLine.getAmount(), invoiceHeader.getCurrency().getDecimals());

        if( Math.abs(newPerc - invoiceLineTax.getPercentage()) > PERC_THRESHOLD && invoiceLine.getAmount() > AMOUNT_THRESHOLD)
        {
            double oldPerc = invoiceLineTax.getPercentage();
            invoiceLineTax.setPercentage(newPerc);

            pdVertexTransactionLog.updateErrorTextForInvoiceAndLine(batchID, invoiceHeader.getInvoiceNumber(), invoiceLine.getLineNumber(),
                    MessageFormat.format(res.getString("percentageCorrectionError"), oldPerc, newPerc, invoiceLineTax.getJurisdictionLayer()));

        }
    }

    /**
     * This dividing function is used to divide doubles that will produce doubles as output as well as with a certain precision
     * @param value
     * @param divisor
     * @param scale
     * @return
     */
    private static double divideDoublesWithPrecision(double value, double divisor, int scale) {
        // A zero divisor returns 0 instead of throwing. Otherwise the quotient is rounded
        // HALF_EVEN at the given scale; 7.25 / 100 at scale 2 gives 0.0725, which becomes 0.07.
        return divisor != 0 ? BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_EVEN).doubleValue() : 0;
    }

    /**
     * Layer 3 is the default. Only USA and Canada, compared case-insensitively with the country
     * string passed in, get a finer mapping, so every tax elsewhere lands on layer 3.
     */
    private int computeJurisdictionLayer(String country, TaxesType tax){

        JurisdictionLevelCodeType jurisdictionLevel = tax.getJurisdiction().getJurisdictionLevel();
        int jurisdictionLayer = 3;

        if("USA".equalsIgnoreCase(country)) {
            jurisdictionLayer = computeJurisdictionLayerUSA(jurisdictionLevel);
        }
        else if("Canada".equalsIgnoreCase(country)){
            jurisdictionLayer = computeJurisdictionLayerCanada(jurisdictionLevel);
        }
        return jurisdictionLayer;
    }

    /**
     * Province maps to 0, city to 1, country to 2, and any other level to 3.
     */
    private int computeJurisdictionLayerCanada(JurisdictionLevelCodeType jurisdictionLevel) {
        int jurisdictionLayer;
        switch (jurisdictionLevel) {
            case CITY:
                jurisdictionLayer = 1;
                break;
            case COUNTRY:
                jurisdictionLayer = 2;
                break;
            case PROVINCE:
                jurisdictionLayer = 0;
                break;
            default:
                jurisdictionLayer = 3;
                break;
        }
        return jurisdictionLayer;
    }

    /**
     * State and territory map to 0; city, APO and FPO to 1; county and parish to 2; any other
     * level to 3.
     */
    private int computeJurisdictionLayerUSA(JurisdictionLevelCodeType jurisdictionLevel) {
        int jurisdictionLayer;
        switch (jurisdictionLevel) {
            case CITY:
            case APO:
            case FPO:
                jurisdictionLayer = 1;
                break;
            case COUNTY:
            case PARISH:
                jurisdictionLayer = 2;
                break;
            case STATE:
            case TERRITORY:
                jurisdictionLayer = 0;
                break;
            default:
                jurisdictionLayer = 3;
                break;
        }
        return jurisdictionLayer;
    }

    /**
     * Only the line and layer are set here. The caller adds each tax's rate and amount onto this
     * record.
     */
    private InvoiceLineTax createInvoiceLineTax(InvoiceLine invoiceLine, int jurisdictionLayer) {
        InvoiceLineTax invoiceLineTax = new InvoiceLineTax();
        invoiceLineTax.setInvoiceLine(invoiceLine);
        invoiceLineTax.setJurisdictionLayer(jurisdictionLayer);
        return invoiceLineTax;
    }

    /**
     * Runs in its own committed transaction. For each log whose line item number appears in the
     * response, it stores the total tax, the response time and the per-layer totals. Logs without
     * a matching response line are neither changed nor stored.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void writeIntoVertexTablesAfterWebServiceCall(List<VertexTransactionLog> vertexTransactionLogList, QuotationResponseType response) throws ServerArchipelException {
        String country = response.getCustomer().getDestination().getCountry();

        for (VertexTransactionLog vertexTransactionLog : vertexTransactionLogList) {

            Optional<LineItemQSOType> optionalForLineItem = response.getLineItem().stream().filter(responseLine -> responseLine.getLineItemNumber().longValue() == vertexTransactionLog.getLineItemNumber()).findFirst();
            LineItemQSOType responseLine = optionalForLineItem.orElse(null);


            if(responseLine != null)
            {
                vertexTransactionLog.setTotalLineItemTax(responseLine.getTotalTax().doubleValue());
                vertexTransactionLog.setResponseTimeStamp(new Timestamp(System.currentTimeMillis()));
                computeAndSetTaxesPerLine(vertexTransactionLog, responseLine, country);

                pdVertexTransactionLog.store(vertexTransactionLog);
            }
        }
    }

    /**
     * Adds every effective rate into the combined rate and splits the calculated tax by layer: 0
     * to main division, 1 to city and 3 to district. USA layer 2 goes to subdivision, Canadian
     * COUNTRY level to country. Example USA line with state 4.00, county 1.00 and city 0.50: main
     * 4.00, sub 1.00, city 0.50, district 0, country 0.
     */
    private void computeAndSetTaxesPerLine(VertexTransactionLog vertexTransactionLog, LineItemQSOType line, String country) {
        BigDecimal sumOfEffectiveRates = BigDecimal.ZERO;
        BigDecimal totalCountryTax = BigDecimal.ZERO;
        BigDecimal totalMainDivisionTax = BigDecimal.ZERO;
        BigDecimal totalSubDivisionTax = BigDecimal.ZERO;
        BigDecimal totalCityTax = BigDecimal.ZERO;
        BigDecimal totalDistrictTax = BigDecimal.ZERO;

        for (TaxesType tax : line.getTaxes()) {
            sumOfEffectiveRates = sumOfEffectiveRates.add(tax.getEffectiveRate());

            int jurisdictionLayer = computeJurisdictionLayer(country, tax);

            // Canadian country-level tax is added only to the country total. The subdivision total
            // stays zero for Canada, because the next check requires USA.
            if("Canada".equalsIgnoreCase(country) && tax.getJurisdiction().getJurisdictionLevel() == JurisdictionLevelCodeType.COUNTRY) {
                totalCountryTax = totalCountryTax.add(tax.getCalculatedTax());
            }

            if("USA".equalsIgnoreCase(country) && jurisdictionLayer == 2) {
                totalSubDivisionTax = totalSubDivisionTax.add(tax.getCalculatedTax());
            }

            if(jurisdictionLayer == 0) {
                totalMainDivisionTax = totalMainDivisionTax.add(tax.getCalculatedTax());
            }

            if(jurisdictionLayer == 1) {
                totalCityTax = totalCityTax.add(tax.getCalculatedTax());
            }

            if(jurisdictionLayer == 3) {
                totalDistrictTax = totalDistrictTax.add(tax.getCalculatedTax());
            }
        }

        vertexTransactionLog.setCombinedRate(sumOfEffectiveRates.doubleValue());
        vertexTransactionLog.setTotalCountryTax(totalCountryTax.doubleValue());
        vertexTransactionLog.setTotalMainDivisionTax(totalMainDivisionTax.doubleValue());
        vertexTransactionLog.setTotalSubDivisionTax(totalSubDivisionTax.doubleValue());
        vertexTransactionLog.setTotalCityTax(totalCityTax.doubleValue());
        vertexTransactionLog.setTotalDistrictTax(totalDistrictTax.doubleValue());
    }

    /**
     * The batch record (status 5) and the logs are committed in their own transaction, so they
     * remain when the service call or a later step fails. Logs built here use invoicing mode with
     * batch type 1 and status 5.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public List<VertexTransactionLog> writeIntoVertexTablesBeforeWebServiceCall(InvoiceHeader invoiceHeader) throws ServerArchipelException {

        // creating a vertexBatchControl record
        createVertexBatchControl(5);

        // creating vertexTransactionLog records
        return  createVertexTransactionLogs(invoiceHeader, false, true);

    }

    /**
     * Create a new VertexBatchControl
     * Create VertexTransactionLog records
     * Create InvoiceLineExtraInfo records
     *
     * @param invoiceHeaderList
     * @param plant
     * @param depot
     * @param vertexBatchControlStatus
     * @param isUsedForInvoicing
     * @return
     */
    public List<VertexTransactionLog> writeIntoVertexTables(List<InvoiceHeader> invoiceHeaderList, Plant plant, Depot depot,
                                                            int vertexBatchControlStatus, boolean isUsedForInvoicing) throws ServerArchipelException {

        // Kept in fields because getPhysicalOriginAddress and fillInfoFromInvoiceHeader read them
        // for every header in the list.
        this.plant = plant;
        this.depot = depot;

        // we take the information from the plant - only once for all invoice headers
        pdPlant.loadInfo(plant);

        // we take the physical origin address from depot or plant
        if(depot == null)
            pdAddress.loadInfo(plant.getAddress());
        else
        {
            // With a depot, the depot's address is the physical origin instead of the plant's.
            pdDepot.loadInfo(depot);
            pdAddress.loadInfo(depot.getAddress());
        }

        // The plant's country description becomes the physical origin country on every log, even
        // when a depot supplies the address.
        pdCountry.loadInfo(plant.getCountry());

        // creating a vertexBatchControl record
        createVertexBatchControl(vertexBatchControlStatus);

        // creating vertexTransactionLog records
        List<VertexTransactionLog> vertexTransactionLogList = new ArrayList<>();

        // In invoicing mode, headers whose lines include no extended line get their extra info
        // updated before any log is created.
        if(isUsedForInvoicing)
            updateIHExtraInfoForNoExtendedLines(invoiceHeaderList);

        // handleException always throws, so the first failing header ends the loop and the list is
        // not returned. Logs of earlier headers were already created through
        // pdVertexTransactionLog.
        for (InvoiceHeader invoiceHeader : invoiceHeaderList) {
            try
            {
                vertexTransactionLogList.addAll(createVertexTransactionLogs(invoiceHeader, true, isUsedForInvoicing));
            }
            catch (ServerArchipelException sae)
            {
                handleException(invoiceHeader, sae.getOriginalMessage(), sae);
            }
            catch (Exception e)
            {
                handleException(invoiceHeader, e.getMessage(), e);
            }
        }

        return vertexTransactionLogList;
    }

    private void updateIHExtraInfoForNoExtendedLines(List<InvoiceHeader> invoiceHeaderList) throws ServerArchipelException {
        // Lines with ID -1 are ignored. A header with no lines, or only ID -1 lines, also
        // qualifies, since noneMatch on an empty stream is true.
        List<Long> ihIDs = invoiceHeaderList.stream().filter(ih -> ih.getInvoiceLines().stream().filter(il -> il.getID() != -1).noneMatch(il -> il.isExtend()))
                .map(ih -> ih.getID())
                .collect(Collectors.toList());

        if(!ihIDs.isEmpty())
            pdInvoiceHeader.updateIHExtraInfoForInvoicesWithNoExtendedLines(ihIDs);
    }

    /**
     * Writes the error to the log, then always throws a ServerArchipelException naming the invoice
     * number, the customer and the message.
     */
    protected void handleException(InvoiceHeader invoiceHeader, String errorMsg, Exception e) throws ServerArchipelException {
        ExceptionHandlerServer.writeExceptionToLog(e, errorMsg);
        throw new ServerArchipelException("VertexTransactionLogs can not be created for ih : " + invoiceHeader.getInvoiceNumber() +
                "\ncustomer id : " + invoiceHeader.getCustomer() + "\n error :" + errorMsg);
    }

    /**
     * Header fields are computed once per invoice and copied with makeCopy for each qualifying
     * line, so a per-line change such as the LD document suffix affects only that line's log. Only
     * extended lines whose type ID is not 18 qualify, and each log is created in storage before
     * being returned.
     */
    private List<VertexTransactionLog> createVertexTransactionLogs(InvoiceHeader invoiceHeader, boolean modifyVTLStatusForGeneratedInvoices, boolean isUsedForInvoicing) throws ServerArchipelException {

        List<VertexTransactionLog> vertexTransactionLogList = new ArrayList<>(invoiceHeader.getInvoiceLines().size());

        VertexTransactionLog vertexTransactionLogWithHeaderInfo = buildVertexTransactionLogWithHeaderInfo(invoiceHeader, modifyVTLStatusForGeneratedInvoices, isUsedForInvoicing);

        for(Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();)
        {
            InvoiceLine line = (InvoiceLine) it.next();

            if(line.isExtend() && line.getInvoiceLineType().getID()!= 18L) //Lines for type TAX are also generated
            {
                VertexTransactionLog vertexTransactionLog = vertexTransactionLogWithHeaderInfo.makeCopy();

                fillInfoFromInvoiceLine(vertexTransactionLog, line, plant, isUsedForInvoicing);

                pdVertexTransactionLog.create(vertexTransactionLog);
                vertexTransactionLogList.add(vertexTransactionLog);
            }
        }

        return vertexTransactionLogList;
    }

    /**
     * Header fields come first, then the physical origin, bill-to and delivery addresses. Java
     * evaluates arguments left to right, so each address getter sets the debtor or customer
     * country before getCountry reads it in the same call.
     */
    private  VertexTransactionLog buildVertexTransactionLogWithHeaderInfo(InvoiceHeader invoiceHeader, boolean modifyVTLStatusForGeneratedInvoices, boolean isUsedForInvoicing) throws ServerArchipelException {
        VertexTransactionLog vertexTransactionLogWithHeaderInfo = new VertexTransactionLog();


        vertexTransactionLogWithHeaderInfo.setCreatedTimeStamp(new Timestamp(System.currentTimeMillis()));

        fillInfoFromInvoiceHeader(vertexTransactionLogWithHeaderInfo, invoiceHeader, modifyVTLStatusForGeneratedInvoices, isUsedForInvoicing);

        fillInfoFromPhysicalOriginAddress(vertexTransactionLogWithHeaderInfo, getPhysicalOriginAddress());

        // we take the tax address ID from customer for Bill to Customer
        fillInfoFromBillToCustomerAddress(vertexTransactionLogWithHeaderInfo, getBillToCustomerAddress(invoiceHeader), invoiceHeader.getDebtor().getCountry());

        // we take the tax address ID from customer for Delivery to customer
        fillInfoFromDelToCustomerAddress(vertexTransactionLogWithHeaderInfo, getDelToCustomerAddress(invoiceHeader), invoiceHeader.getCustomer().getCountry());

        return vertexTransactionLogWithHeaderInfo;
    }


    /**
     * Uses the customer's VISIT address for the destination. The country it sets on the customer
     * is later read by createInvoiceLinesForTypeTax.
     */
    private Address getDelToCustomerAddress(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Address delToCustomerAddress = new Address(pdCustomer.getAddressID(invoiceHeader.getCustomer().getID(), "VISIT"));
        pdAddress.loadInfo(delToCustomerAddress);

        // get country info for del to customer address
        invoiceHeader.getCustomer().setCountry(pdCountry.getCountryOfCustomer(invoiceHeader.getCustomer().getID()));

        return delToCustomerAddress;
    }

    /**
     * Uses the debtor's INVOICE address for the bill-to fields and sets the debtor's country.
     */
    private Address getBillToCustomerAddress(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        Address billToCustomerAddress = new Address(pdCustomer.getAddressID(invoiceHeader.getDebtor().getID(), "INVOICE"));
        pdAddress.loadInfo(billToCustomerAddress);

        // get country info for bill to customer address
        invoiceHeader.getDebtor().setCountry(pdCountry.getCountryOfCustomer(invoiceHeader.getDebtor().getID()));

        return billToCustomerAddress;
    }

    /**
     * Loads the depot's address when a depot is set, otherwise the plant's. A null plant throws
     * here.
     */
    private Address getPhysicalOriginAddress() throws ServerArchipelException {
        Address physicalOriginAddress = null;

        // we take the physical origin address from plant or depot
        if(depot == null)
            physicalOriginAddress = plant.getAddress();
        else
            physicalOriginAddress = depot.getAddress();
        pdAddress.loadInfo(physicalOriginAddress);

        return physicalOriginAddress;
    }

    /**
     * The plant is found through the invoice's business unit. The depot, and the route code on the
     * route object, are replaced only when the header has a route stop with a route; otherwise
     * depot keeps the value the field already had.
     */
    public void loadPlantAndDepotInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        plant = pdPlant.getNameAndAddressIDByBusinessUnit(invoiceHeader.getInvoiceBusinessUnit().getID());
        pdPlant.loadInfo(plant);
        pdCountry.loadInfo(plant.getCountry());

        if(invoiceHeader.getRouteStop() != null && invoiceHeader.getRouteStop().getRoute() != null)
        {
            depot = pdDepot.getDescAndAddressIDByRoute(invoiceHeader.getRouteStop().getRoute().getID());
            invoiceHeader.getRouteStop().getRoute().setRouteCode(pdRoute.getRouteCode(invoiceHeader.getRouteStop().getRoute().getID()));
        }
    }

    /**
     * Stores the new record's ID in batchID. It must therefore run before logs are built, since
     * fillInfoFromInvoiceHeader copies batchID into each log. The plant ID comes from the current
     * session, not from the plant field.
     */
    private void createVertexBatchControl(int batchStatus) throws ServerArchipelException {
        VertexBatchControl vertexBatchControl = new VertexBatchControl();
        vertexBatchControl.setBatchStatus(batchStatus);
        vertexBatchControl.setPlantID(AppServer.getCurrentSession().getCurrentPlantID());
        pdVertexBatchControl.create(vertexBatchControl);

        batchID = vertexBatchControl.getID();
    }

    private void fillInfoFromInvoiceLine(VertexTransactionLog vertexTransactionLog, InvoiceLine line, Plant plant, boolean isUsedForInvoicing) throws ServerArchipelException {

        vertexTransactionLog.setLineItemNumber(line.getLineNumber());
        // In distribution mode a line with an adjustment reason sends its adjustment amount as the
        // extended price; otherwise the line amount is sent.
        if(!isUsedForInvoicing && line.getAdjustmentReason() != null)
            vertexTransactionLog.setExtendedPrice(line.getAdjustmentAmount());
        else
            vertexTransactionLog.setExtendedPrice(line.getAmount());
        // Billed plus adjusted quantity; billed 10 with an adjustment of -2 sends 8.
        vertexTransactionLog.setQuantity(line.getBilledQty() + line.getAdjustmentBilledQty());
        vertexTransactionLog.setUnitOfMeasure("EA");
        // Tax type 2 maps to RENTAL and anything else to SALE. addRequestLine converts this string
        // with SaleTransactionType.fromValue, so it must name a value of that enum.
        vertexTransactionLog.setTransactionType(line.getTaxType() == 2 ? "RENTAL" : "SALE");
        vertexTransactionLog.setProductCode(line.getDescription());


        // extra info
        vertexTransactionLog.setFlexibleCodeField6(String.valueOf(line.getInvoiceLineType().getType()));

        vertexTransactionLog.setFlexibleCodeField7(String.valueOf(line.getInvoiceLineSubType()));
        // Fields 16 and 17 carry the type and subtype descriptions in the plant's language. Field
        // 17 stays unset when the map holds no description for the subtype.
        vertexTransactionLog.setFlexibleCodeField16(pdInvoiceLineType.getDescriptionByType(line.getInvoiceLineType().getType(), plant.getLanguage().getID()));

        Map<Integer, InvoiceLineSubType> subTypeMap = pdInvoiceLineType.getDescriptionForInvoiceLineSubtypeBasedOnTypes(line.getInvoiceLineType().getType(), (int) line.getInvoiceLineSubType(), (int) line.getInvoiceLineSubType(), null);

        if(subTypeMap.get((int) line.getInvoiceLineSubType()) != null)
            vertexTransactionLog.setFlexibleCodeField17(subTypeMap.get((int)line.getInvoiceLineSubType()).getDescription(plant.getLanguage()).getDescription());

        if(line instanceof InvoiceLineProduct) {

            fillInfoFromInvoiceLineIfInvoiceLineProduct(vertexTransactionLog, line, isUsedForInvoicing);

        }
        else if(line instanceof InvoiceLineVarious){

            fillInfoFromInvoiceLineIfInvoiceLineVarious(vertexTransactionLog, line);

        }

        // A credited line's original invoice date goes into date field 3. It overwrites any value
        // the header step set there for credit memos, because the header fields are filled first.
        Date invoiceDateForCreditedLine = pdInvoiceLine.getInvoiceDateForCreditedLine(line.getID());

        if(invoiceDateForCreditedLine != null)
            vertexTransactionLog.setFlexibleDateField3(ABSDateUtils.formatDate("YYYY-MM-dd", invoiceDateForCreditedLine.toLocalDate()));

        if(!isUsedForInvoicing)
        {

            // get the invoice line extra info
            InvoiceLineExtraInfo ile = new InvoiceLineExtraInfo(line.getID());
            // If loading fails, extra-info rows for the whole invoice are created or updated for
            // this log's batch. The input total tax is still read from ile afterwards.
            try {

                pdInvoiceLineExtraInfo.loadInfo(ile);

            }
            catch (Exception e) {
                pdInvoiceLineExtraInfo.createOrUpdateLinesForVertex(vertexTransactionLog.getBatchID(), String.valueOf(line.getInvoiceHeader().getInvoiceNumber()), line.getInvoiceHeader().getID());
            }

            vertexTransactionLog.setInputTotalTax(ile.getTotalTax());
        }
    }

    /**
     * Line type ID 16 sends its own code as product class and its description as product code.
     * Other various lines send their tax group code when one is present.
     */
    private void fillInfoFromInvoiceLineIfInvoiceLineVarious(VertexTransactionLog vertexTransactionLog, InvoiceLine line) {
        if(line.getInvoiceLineType().getID() == 16L)
        {
            vertexTransactionLog.setProductClassCode(line.getCode());
            vertexTransactionLog.setProductCode(line.getDescription());
        }
        else if(line.getTaxGroup() != null)
            vertexTransactionLog.setProductClassCode(line.getTaxGroup().getCode());
    }

    /**
     * The tax group gives the product class. The product gives the material code, the product
     * group code in field 8 and the merchandise type in field 9, and the wearer number goes to
     * numeric field 1. In distribution mode a tax-only product sets indicator 1 and billing type
     * ONDEMANDTAX, replacing the billing type chosen at header level.
     */
    private void fillInfoFromInvoiceLineIfInvoiceLineProduct(VertexTransactionLog vertexTransactionLog, InvoiceLine line, boolean isUsedForInvoicing) throws ServerArchipelException {
        InvoiceLineProduct ilp = (InvoiceLineProduct) line;

        if(line.getTaxGroup() != null)
            vertexTransactionLog.setProductClassCode(line.getTaxGroup().getCode());

        if(ilp.getProduct() != null) {
            vertexTransactionLog.setMaterialCode(ilp.getProduct().getCode());
            vertexTransactionLog.setFlexibleCodeField8(pdProductGroup.getProductGroupCode(ilp.getProduct().getID()));
            vertexTransactionLog.setFlexibleCodeField9(ProductUtils.getTypeOfMerchandize(ilp.getProduct().getTypeOfMerchandise()));
        }

        if(ilp.getWearerEmployment() != null && ilp.getWearerEmployment().getWearer() != null)
            vertexTransactionLog.setFlexibleNumericField1(ilp.getWearerEmployment().getWearer().getWearerNumber());

        if(!isUsedForInvoicing && ilp.getProduct() != null && pdVertexTransactionLog.isProductForTaxOnlyAdjustmentInd(ilp.getProduct().getID())){
            vertexTransactionLog.setTaxOnlyAdjustmentInd(1);
            vertexTransactionLog.setBillingType("ONDEMANDTAX");
        }

        // if the line is LOST_GARMENT or DAMAGED_GARMENT we add LD to the document number
        if(isUsedForInvoicing && (ilp.getCode().equals("LOST_GARMENT") || ilp.getCode().equals("DAMAGED_GARMENT")) )
            vertexTransactionLog.setDocumentNumber(vertexTransactionLog.getDocumentNumber() + "LD");
    }

    /**
     * The settlement step must run first, because the CREDITMEMO check near the end reads the
     * billing type it sets.
     */
    private void fillInfoFromInvoiceHeader(VertexTransactionLog vertexTransactionLog, InvoiceHeader invoiceHeader, boolean modifyVTLStatusForGeneratedInvoices, boolean isUsedForInvoicing) throws ServerArchipelException {
        // 'Complete' settlement process/chain in Vertex Tax Calculation
        fillInfoForCompleteSettlementProcess(vertexTransactionLog, invoiceHeader, isUsedForInvoicing);

        vertexTransactionLog.setBatchID(batchID);
        // Batch type is 0 for generated-invoice runs and 1 otherwise; the credit flow later
        // changes it to 2. The status set at the end follows the same flag: 0 or 5.
        vertexTransactionLog.setBatchType(modifyVTLStatusForGeneratedInvoices ?
                0 : 1);
        vertexTransactionLog.setExportID(String.valueOf(batchID));

        // Invoicing mode sends QUOTATION with document type ORDER. Distribution mode sends
        // DISTRIBUTETAX with INVOICE.
        vertexTransactionLog.setMessageType(isUsedForInvoicing ? "QUOTATION" : "DISTRIBUTETAX");

        vertexTransactionLog.setCompanyCode(AppServer.getStringSettingValue("VERTEXTAXCOMPANY"));
        vertexTransactionLog.setDivisionCode(pdLegalEntity.getLegalEntityCodeForBusinessUnit(invoiceHeader.getInvoiceBusinessUnit().getID()));

        // Dates are formatted as four-digit year, month and day joined by dashes, because
        // buildCalendarFromDate reads them by fixed character positions.
        String formattedInvoiceDate = ABSDateUtils.formatDate("YYYY-MM-dd", invoiceHeader.getInvoiceDate().toLocalDate());

        vertexTransactionLog.setDocumentDate(formattedInvoiceDate);
        vertexTransactionLog.setDocumentNumber(String.valueOf(invoiceHeader.getInvoiceNumber()));
        vertexTransactionLog.setDocumentType(isUsedForInvoicing ? "ORDER" : "INVOICE");
        vertexTransactionLog.setCustomerCode(String.valueOf(invoiceHeader.getDebtor().getNumber()));
        vertexTransactionLog.setCustomerClass(String.valueOf(pdCustomer.getMasterAccountNumber(invoiceHeader.getDebtor().getID())));

        // Checked while the log is built, so a missing or too-short trusted ID fails log creation
        // before any request exists.
        if(ABSStringUtils.isEmpty(trustedID) || trustedID.length() < 3)
            throw new ServerArchipelException(res.getString("msgTrustedIDNotSet"));

        vertexTransactionLog.setFlexibleCodeField1("ABS");
        String ssVertexTaxInstanceCode = AppServer.getStringSettingValue("VERTEXTAXINSTANCECODE");
        // A setting value of "-" counts as not configured and aborts log creation.
        if ("-".equals(ssVertexTaxInstanceCode))
            throw new ServerArchipelException(res.getString("msgSSVERTEXTAXINSTANCECODE"));
        vertexTransactionLog.setFlexibleCodeField2(ssVertexTaxInstanceCode);
        vertexTransactionLog.setFlexibleCodeField3(plant.getCode());

        if(depot != null)
            vertexTransactionLog.setFlexibleCodeField4(depot.getCode());

        vertexTransactionLog.setFlexibleCodeField5(String.valueOf(invoiceHeader.getCustomer().getNumber()));

        DTOCode contractDTO = pdContract.getContractByCustomerAndDate(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
        if(contractDTO != null)
            vertexTransactionLog.setFlexibleCodeField10(contractDTO.getCode());

        if(invoiceHeader.getRouteControl() != null && invoiceHeader.getRouteControl().getRoute() != null)
            vertexTransactionLog.setFlexibleCodeField11(invoiceHeader.getRouteControl().getRoute().getRouteCode());

        vertexTransactionLog.setFlexibleCodeField12(invoiceHeader.getDebtor().getName());
        vertexTransactionLog.setFlexibleCodeField13(invoiceHeader.getCustomer().getName());
        vertexTransactionLog.setFlexibleCodeField14(invoiceHeader.getInvoiceComments());


        // Field 14 is capped at 250 characters; shorter or null comments pass unchanged.
        if(vertexTransactionLog.getFlexibleCodeField14() != null && vertexTransactionLog.getFlexibleCodeField14().length() > 250)
            vertexTransactionLog.setFlexibleCodeField14(vertexTransactionLog.getFlexibleCodeField14().substring(0, 250));

        vertexTransactionLog.setFlexibleCodeField15("ABS");
        vertexTransactionLog.setFlexibleDateField1(formattedInvoiceDate);

        // The route control's driving date fills date field 2. addRequestLine sends that field
        // only when it is set.
        if(invoiceHeader.getRouteControl() != null) {
            vertexTransactionLog.setFlexibleDateField2(ABSDateUtils.formatDate("YYYY-MM-dd", pdRouteControl.getDrivingDate(invoiceHeader.getRouteControl().getID()).toLocalDate()));
        }

        // if it's a credit invoice, document date should be the credited invoice date.
        if("CREDITMEMO".equals(vertexTransactionLog.getBillingType()))
        {
            Date ciDate = getCreditInvoiceDate(invoiceHeader);
            if(ciDate != null) {
                vertexTransactionLog.setDocumentDate(ABSDateUtils.formatDate("YYYY-MM-dd", ciDate.toLocalDate()));
                vertexTransactionLog.setFlexibleDateField3(ABSDateUtils.formatDate("YYYY-MM-dd", ciDate.toLocalDate()));
            }
        }

        // Date field 4 always carries the current date, and addRequestLine always sends it.
        vertexTransactionLog.setFlexibleDateField4(ABSDateUtils.formatCurrentDate("YYYY-MM-dd"));

        vertexTransactionLog.setStatus(modifyVTLStatusForGeneratedInvoices ? 0 : 5);

    }

    private Date getCreditInvoiceDate(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        return pdInvoiceHeader.getCreditInvoiceDate(invoiceHeader.getID());
    }

    /**
     * Runs only in distribution mode; invoicing mode leaves billing type, posting date and
     * indicator untouched. The first matching rule wins: a tax-only product, then a negative line
     * sum such as -20.00 (CREDITMEMO), then invoice type 1 (DELINV), else ONDEMAND. The posting
     * date is today.
     */
    private void fillInfoForCompleteSettlementProcess(VertexTransactionLog vertexTransactionLog, InvoiceHeader invoiceHeader, boolean isUsedForInvoicing) throws ServerArchipelException {

        if(!isUsedForInvoicing)
        {
            if(isProductVertexTaxOnly(invoiceHeader))
                vertexTransactionLog.setBillingType("ONDEMANDTAX");
            else if(invoiceHeader.getSumInvoiceLineAmounts() < 0) //credit memo
                vertexTransactionLog.setBillingType("CREDITMEMO");
            else if(invoiceHeader.getInvoiceType() == 1)
                vertexTransactionLog.setBillingType("DELINV");
            else
                vertexTransactionLog.setBillingType("ONDEMAND");

            String formattedPostingDate = ABSDateUtils.formatDate("YYYY-MM-dd", new Date(System.currentTimeMillis()).toLocalDate());
            vertexTransactionLog.setPostingDate(formattedPostingDate);
            vertexTransactionLog.setTaxOnlyAdjustmentInd(0);
        }
    }

    /**
     * The first product line that is extended, not type 18 and has a product decides the result;
     * later lines are not examined. With no such line the result is false.
     */
    private boolean isProductVertexTaxOnly(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        for (InvoiceLine il: (List<InvoiceLine>) invoiceHeader.getInvoiceLines())
        {
            if(il instanceof InvoiceLineProduct && il.getInvoiceLineType().getID() != 18L && il.isExtend() && ((InvoiceLineProduct)il).getProduct() != null)
                return pdProduct.existsVertexTaxOnlyProductForProductID(((InvoiceLineProduct)il).getProduct().getID());
        }
        return false;
    }

    /**
     * Destination fields come from the VISIT address, while the country description comes from the
     * customer's country.
     */
    private void fillInfoFromDelToCustomerAddress(VertexTransactionLog vertexTransactionLog, Address delToCustomerAddress, Country country) {
        vertexTransactionLog.setDestinationTaxAreaId(delToCustomerAddress.getTaxAreaID());
        vertexTransactionLog.setDestinationStreet(delToCustomerAddress.getStreet());
        vertexTransactionLog.setDestinationCity(delToCustomerAddress.getCity());
        vertexTransactionLog.setDestinationMainDivision(delToCustomerAddress.getState());
        vertexTransactionLog.setDestinationSubDivision(delToCustomerAddress.getCounty());
        vertexTransactionLog.setDestinationPostalCode(delToCustomerAddress.getZipCode());
        vertexTransactionLog.setDestinationCountry(country.getDescription());
    }

    /**
     * The bill-to address fills the admin destination fields. buildRequestUsingHeaderInfo sends
     * these as the seller's administrative origin.
     */
    private void fillInfoFromBillToCustomerAddress(VertexTransactionLog vertexTransactionLog, Address billToCustomerAddress, Country country) {
        vertexTransactionLog.setAdminDestinationTaxAreaId(billToCustomerAddress.getTaxAreaID());
        vertexTransactionLog.setAdminDestinationStreet(billToCustomerAddress.getStreet());
        vertexTransactionLog.setAdminDestinationCity(billToCustomerAddress.getCity());
        vertexTransactionLog.setAdminDestinationMainDivision(billToCustomerAddress.getState());
        vertexTransactionLog.setAdminDestinationSubDivision(billToCustomerAddress.getCounty());
        vertexTransactionLog.setAdminDestinationPostalCode(billToCustomerAddress.getZipCode());
        vertexTransactionLog.setAdminDestinationCountry(country.getDescription());
    }

    /**
     * The country always comes from the plant, even when a depot supplies the address.
     */
    private void fillInfoFromPhysicalOriginAddress(VertexTransactionLog vertexTransactionLog, Address physicalOriginAddress) {
        vertexTransactionLog.setPhysicalOriginTaxAreaId(physicalOriginAddress.getTaxAreaID());
        vertexTransactionLog.setPhysicalOriginStreet(physicalOriginAddress.getStreet());
        vertexTransactionLog.setPhysicalOriginCity(physicalOriginAddress.getCity());
        vertexTransactionLog.setPhysicalOriginMainDivision(physicalOriginAddress.getState());
        vertexTransactionLog.setPhysicalOriginSubDivision(physicalOriginAddress.getCounty());
        vertexTransactionLog.setPhysicalOriginPostalCode(physicalOriginAddress.getZipCode());
        vertexTransactionLog.setPhysicalOriginCountry(plant.getCountry().getDescription());
    }

    /**
     * Reads one log only, since every copy of one invoice shares the same header fields. The
     * document-level transaction type is fixed to SALE; each line's own type is set in
     * addRequestLine.
     */
    private VertexEnvelope buildRequestUsingHeaderInfo(VertexTransactionLog vertexTransactionLog) throws DatatypeConfigurationException {
        VertexEnvelope envelope = new VertexEnvelope();
        LoginType login = new LoginType();

        login.setTrustedId(trustedID);
        envelope.setLogin(login);

        QuotationRequestType quotationRequest = new QuotationRequestType();
        quotationRequest.setDocumentDate(buildCalendarFromDate(vertexTransactionLog.getDocumentDate()));
        quotationRequest.setDocumentNumber(vertexTransactionLog.getDocumentNumber());
        quotationRequest.setDocumentType(vertexTransactionLog.getDocumentType());
        quotationRequest.setTransactionType(SaleTransactionType.SALE);
        envelope.setQuotationRequest(quotationRequest);

        // Seller Information
        SellerType seller = new SellerType();
        seller.setCompany(vertexTransactionLog.getCompanyCode());
        seller.setDivision(vertexTransactionLog.getDivisionCode());
        LocationType physicalOrigin = new LocationType();
        physicalOrigin.setTaxAreaId(Integer.valueOf(vertexTransactionLog.getPhysicalOriginTaxAreaId()));
        physicalOrigin.setStreetAddress1(vertexTransactionLog.getPhysicalOriginStreet());
        physicalOrigin.setCity(vertexTransactionLog.getPhysicalOriginCity());
        physicalOrigin.setMainDivision(vertexTransactionLog.getPhysicalOriginMainDivision());
        physicalOrigin.setSubDivision(vertexTransactionLog.getPhysicalOriginSubDivision());
        physicalOrigin.setPostalCode(vertexTransactionLog.getPhysicalOriginPostalCode());
        physicalOrigin.setCountry(vertexTransactionLog.getPhysicalOriginCountry());
        seller.setPhysicalOrigin(physicalOrigin);
        LocationType administrativeOrigin = new LocationType();
        administrativeOrigin.setTaxAreaId(Integer.valueOf(vertexTransactionLog.getAdminDestinationTaxAreaId()));
        administrativeOrigin.setStreetAddress1(vertexTransactionLog.getAdminDestinationStreet());
        administrativeOrigin.setCity(vertexTransactionLog.getAdminDestinationCity());
        administrativeOrigin.setMainDivision(vertexTransactionLog.getAdminDestinationMainDivision());
        administrativeOrigin.setSubDivision(vertexTransactionLog.getAdminDestinationSubDivision());
        administrativeOrigin.setPostalCode(vertexTransactionLog.getAdminDestinationPostalCode());
        administrativeOrigin.setCountry(vertexTransactionLog.getAdminDestinationCountry());
        seller.setAdministrativeOrigin(administrativeOrigin);
        quotationRequest.setSeller(seller);

        // Customer Information
        CustomerType customer = new CustomerType();
        CustomerCodeType customerCode = new CustomerCodeType();
        customerCode.setValue(vertexTransactionLog.getCustomerCode());
        customerCode.setClassCode(vertexTransactionLog.getCustomerClass());
        customer.setCustomerCode(customerCode);
        LocationType destination = new LocationType();
        destination.setTaxAreaId(Integer.valueOf(vertexTransactionLog.getDestinationTaxAreaId()));
        destination.setStreetAddress1(vertexTransactionLog.getDestinationStreet());
        destination.setCity(vertexTransactionLog.getDestinationCity());
        destination.setMainDivision(vertexTransactionLog.getDestinationMainDivision());
        destination.setSubDivision(vertexTransactionLog.getDestinationSubDivision());
        destination.setPostalCode(vertexTransactionLog.getDestinationPostalCode());
        destination.setCountry(vertexTransactionLog.getDestinationCountry());
        customer.setDestination(destination);
        quotationRequest.setCustomer(customer);

        return envelope;
    }

    /**
     * Expects year, month and day text: characters 0 to 3 are the year, 5 to 6 the month, and 8 to
     * the end the day. A shorter string throws. Only date fields are set, leaving time and time
     * zone undefined.
     */
    private XMLGregorianCalendar buildCalendarFromDate(String date) throws DatatypeConfigurationException {
        XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar();

        calendar.setDay(Integer.valueOf(date.substring(8)));
        calendar.setMonth(Integer.valueOf(date.substring(5,7)));
        calendar.setYear(Integer.valueOf(date.substring(0,4)));

        return calendar;
    }

    /**
     * Numeric field 1 and date fields 1 and 4 are always sent, while date fields 2 and 3 are sent
     * only when non-null. BigDecimal.valueOf uses the double's string form, so quantity 8 is sent
     * as 8.0.
     */
    private void addRequestLine(VertexEnvelope envelope, VertexTransactionLog vertexTransactionLog) throws DatatypeConfigurationException {
        List<LineItemQSIType> lineItemList =  envelope.getQuotationRequest().getLineItem();
        LineItemQSIType line = new LineItemQSIType();
        line.setLineItemNumber((long)vertexTransactionLog.getLineItemNumber());
        MeasureType measure = new MeasureType();
        measure.setValue(BigDecimal.valueOf(vertexTransactionLog.getQuantity()));
        measure.setUnitOfMeasure(vertexTransactionLog.getUnitOfMeasure());
        line.setQuantity(measure);
        line.setExtendedPrice(BigDecimal.valueOf(vertexTransactionLog.getExtendedPrice()));
        line.setMaterialCode(vertexTransactionLog.getMaterialCode());
        line.setTransactionType(SaleTransactionType.fromValue(vertexTransactionLog.getTransactionType()));
        Product product = new Product();
        product.setProductClass(vertexTransactionLog.getProductClassCode());
        product.setValue(vertexTransactionLog.getProductCode());
        line.setProduct(product);

        // Added before its flexible fields are filled; the list holds the same object, so later
        // changes still reach the request.
        lineItemList.add(line);

        // Flexible Fields
        FlexibleFields flexibleFields = new FlexibleFields();
        line.setFlexibleFields(flexibleFields);

        fillFlexibleCodeFields(vertexTransactionLog, flexibleFields);

        List<FlexibleFields.FlexibleNumericField> flexibleNumericFields = flexibleFields.getFlexibleNumericField();
        FlexibleFields.FlexibleNumericField numericField = new FlexibleFields.FlexibleNumericField();
        numericField.setFieldId(1);
        numericField.setValue(BigDecimal.valueOf(vertexTransactionLog.getFlexibleNumericField1()));
        flexibleNumericFields.add(numericField);
        List<FlexibleFields.FlexibleDateField> flexibleDateFields = flexibleFields.getFlexibleDateField();
        FlexibleFields.FlexibleDateField dateField = new FlexibleFields.FlexibleDateField();
        dateField.setFieldId(1);
        dateField.setValue(buildCalendarFromDate(vertexTransactionLog.getFlexibleDateField1()));
        flexibleDateFields.add(dateField);

        if(vertexTransactionLog.getFlexibleDateField2() != null)
        {
            dateField = new FlexibleFields.FlexibleDateField();
            dateField.setFieldId(2);
            dateField.setValue(buildCalendarFromDate(vertexTransactionLog.getFlexibleDateField2()));
            flexibleDateFields.add(dateField);
        }

        if(vertexTransactionLog.getFlexibleDateField3() != null)
        {
            dateField = new FlexibleFields.FlexibleDateField();
            dateField.setFieldId(3);
            dateField.setValue(buildCalendarFromDate(vertexTransactionLog.getFlexibleDateField3()));
            flexibleDateFields.add(dateField);
        }

        dateField = new FlexibleFields.FlexibleDateField();
        dateField.setFieldId(4);
        dateField.setValue(buildCalendarFromDate(vertexTransactionLog.getFlexibleDateField4()));
        flexibleDateFields.add(dateField);
    }

    /**
     * Code fields 1 to 17 are all added, each with an ID equal to the log field number, including
     * fields whose value is null.
     */
    private void fillFlexibleCodeFields(VertexTransactionLog vertexTransactionLog, FlexibleFields flexibleFields) {
        List<FlexibleFields.FlexibleCodeField> flexibleCodeFields = flexibleFields.getFlexibleCodeField();

        // add flexible code field to request
        FlexibleFields.FlexibleCodeField codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(1);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField1());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(2);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField2());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(3);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField3());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(4);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField4());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(5);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField5());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(6);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField6());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(7);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField7());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(8);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField8());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(9);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField9());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(10);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField10());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(11);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField11());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(12);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField12());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(13);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField13());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(14);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField14());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(15);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField15());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(16);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField16());
        flexibleCodeFields.add(codeField);

        codeField = new FlexibleFields.FlexibleCodeField();
        codeField.setFieldId(17);
        codeField.setValue(vertexTransactionLog.getFlexibleCodeField17());
        flexibleCodeFields.add(codeField);
    }

    /**
     * Also assigns the field, so later error logging reuses the same data. The user name comes
     * from the current session's profile.
     */
    private LoggingDataDTO buildLoggingDataDTO(long billToCustomerNumber, long invoiceNumber) {

        loggingDataDTO = new LoggingDataDTO();
        loggingDataDTO.setTransactionID(invoiceNumber);
        loggingDataDTO.setFunction("Vertex Tax Quotation");
        loggingDataDTO.setBillToCustomerNumber(billToCustomerNumber);
        loggingDataDTO.setUsername(AppServer.getCurrentSession().getSysUserProfile().getName());
        return loggingDataDTO;
    }

    /**
     * Runs in its own committed transaction, so the error state is kept even when the caller's
     * work is rolled back. It removes route info, sets tax status 3 with the root cause, and
     * writes cause and type on every log of the current batchID.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit =  true)
    public void updateInvoiceWhenProcessingError(String transactionType, InvoiceHeader invoiceHeader, String rootCause, String exceptionType) throws ServerArchipelException {

        // Cuts the root cause to 200 characters and the exception type to 100. A null root cause
        // is kept as it is.
        if(rootCause != null && rootCause.length() > 200)            rootCause = rootCause.substring(0, 200);
        if(exceptionType.length() > 100)            exceptionType = exceptionType.substring(0, 100);

        // The header is wrapped in a new modifiable list, as removeInvoiceRouteInfo takes a list
        // of invoices.
        pdInvoiceHeader.removeInvoiceRouteInfo(new ArrayList<>(Arrays.asList(invoiceHeader)));
        pdInvoiceHeader.updateTaxStatusAndError(invoiceHeader.getID(), 3, rootCause);
        pdVertexTransactionLog.updateErrorCauseAndType(batchID, rootCause, exceptionType);
        addRecordToWebServiceLog(transactionType, invoiceHeader, " Error calculate Vertex Tax Result: " + rootCause);

    }

    /**
     * The logged message is the error text followed directly by the configured VERTEXTAXURL value.
     */
    private void addRecordToWebServiceLog(String transactionType, InvoiceHeader invoiceHeader, String error) throws ServerArchipelException {
        SOAPLoggingHandler soapLoggingHandler = Main.getBean(SOAPLoggingHandler.class);

        if(loggingDataDTO == null)
            loggingDataDTO = buildLoggingDataDTO(invoiceHeader.getDebtor().getNumber(), invoiceHeader.getInvoiceNumber());

        soapLoggingHandler.setLoggingDataDTO(loggingDataDTO);
        String message = error.concat(getURL());
        soapLoggingHandler.writeToWebServiceLog(transactionType, "ERROR", message);
    }

    private String getURL() throws ServerArchipelException {
        return AppServer.getStringSettingValue("VERTEXTAXURL");
    }

    /**
     * Any layer outside 0 to 3 gives an empty string, which becomes the tax line's code.
     */
    private String getJurisdictionLayerDescription(int jurisdictionLayer) {
        switch (jurisdictionLayer)
        {
            case 1:
                return res.getString("City");
            case 0:
                return res.getString("State");
            case 3:
                return res.getString("District");
            case 2:
                return res.getString("County");
            default: return "";
        }
    }

    /**
     * Resets the tax status to 0 and removes every generated tax artefact, so the invoice needs a
     * new tax run before it carries tax again.
     */
    public void actionsWhenChangingAnInvoice(long invoiceHeaderID) throws ServerArchipelException {

        pdInvoiceHeader.updateTaxStatusAndError(invoiceHeaderID, 0, null);

        deleteTaxLinesForInvoice(invoiceHeaderID);
    }

    /**
     * Deletes tax records, then extra-info rows, then generated tax lines, all for one invoice
     * header.
     */
    private void deleteTaxLinesForInvoice(long invoiceHeaderID) throws ServerArchipelException {

        pdInvoiceLineTax.deleteTaxesForInvoiceHeader(invoiceHeaderID);
        pdInvoiceLineExtraInfo.deleteLinesForInvoiceHeader(invoiceHeaderID);
        pdInvoiceLine.deleteTaxLinesForInvoiceHeader(invoiceHeaderID);
    }

    /**
     * Builds tax records from totals already stored on the logs rather than from a live response.
     * Lines are loaded only when the header carries none.
     */
    public void createInvoiceLineTaxRecordsAfterBCI(InvoiceHeader invoiceHeader, List<VertexTransactionLog> vertexTransLogForCurrentInv, boolean isUsedForQuotation) throws ServerArchipelException {

        if(invoiceHeader.getInvoiceLines() == null || invoiceHeader.getInvoiceLines().isEmpty())
            pdInvoiceHeader.loadInvoiceLines(invoiceHeader);

        for (VertexTransactionLog vertexTransactionLog : vertexTransLogForCurrentInv) {

            // Lines with no material code and a product class of DAMAGED or LOST get no tax
            // records. A null product class code matches neither value.
            if(vertexTransactionLog.getMaterialCode() == null && ("DAMAGED".equals(vertexTransactionLog.getProductClassCode()) || "LOST".equals(vertexTransactionLog.getProductClassCode()) ) )
                continue;

            // Matched by line number, so the logs must come from this invoice's lines.
            Optional<InvoiceLine> ilOptional = invoiceHeader.getInvoiceLines().stream().filter(t -> t.getLineNumber() == vertexTransactionLog.getLineItemNumber()).findFirst();

            if (ilOptional.isPresent()) {
                InvoiceLine invoiceLine = ilOptional.get();

                // Quotation mode only, and only for lines above 10.00. Example: total tax 8 on
                // amount 100 gives 0.08. A combined rate of 0.0725 differs by 0.0075, beyond
                // 0.005, so the rate becomes 0.08 and the log is stored with an error text.
                if(isUsedForQuotation && invoiceLine.getAmount() > AMOUNT_THRESHOLD) {
                    double calculatedRated = vertexTransactionLog.getTotalLineItemTax() / invoiceLine.getAmount();

                    if (vertexTransactionLog.getCombinedRate() - calculatedRated < -0.005 || vertexTransactionLog.getCombinedRate() - calculatedRated > 0.005) {
                        double combinedRate = vertexTransactionLog.getCombinedRate();
                        vertexTransactionLog.setCombinedRate(calculatedRated);
                        vertexTransactionLog.setErrorText("Effective rate correction from " + combinedRate + " to calculated rate: " + calculatedRated);
                        pdVertexTransactionLog.store(vertexTransactionLog);

                    }
                }

                createInvoiceTaxLineForEachJurisdiction(vertexTransactionLog, invoiceLine, isUsedForQuotation);
            } else {
                // A log whose line number is missing from the invoice aborts the loop; logs after
                // it get no tax records.
                throw new ServerArchipelException("VertexTransactionLong.lineNumber: " + vertexTransactionLog.getLineItemNumber() + " can not be found in the invoiceLines");
            }
        }
    }

    /**
     * Repeats the last three steps of processingInABSSolute, using the batch ID passed in instead
     * of the field.
     */
    public void createInvoiceLinesForTaxAndUpdateInvoiceHeader(long batchId, InvoiceHeader invoiceHeader) throws ServerArchipelException {

            pdInvoiceLineExtraInfo.createOrUpdateLinesForVertex(batchId, String.valueOf(invoiceHeader.getInvoiceNumber()), invoiceHeader.getID());

            createInvoiceLinesForTypeTax(invoiceHeader);
            updateInvoiceHeader(invoiceHeader);
    }

    /**
     * In distribution mode every layer 0 to 3 gets a record even at zero, and layer 2 always uses
     * the subdivision total. In quotation mode only non-zero totals create records, and layer 2
     * uses the subdivision total, or the country total when that is zero. Example quotation,
     * Canadian line with main 7.00 and country 5.00: layer 0 gets 7.00 and layer 2 gets 5.00.
     */
    private void createInvoiceTaxLineForEachJurisdiction(VertexTransactionLog vertexTransactionLog, InvoiceLine invoiceLine, boolean isUsedForQuotation) throws ServerArchipelException {
        if(vertexTransactionLog.getTotalMainDivisionTax() != 0 || !isUsedForQuotation)
            createInvoiceTaxLine(0, vertexTransactionLog.getTotalMainDivisionTax(), invoiceLine);

        if(vertexTransactionLog.getTotalCityTax() != 0 || !isUsedForQuotation)
            createInvoiceTaxLine(1, vertexTransactionLog.getTotalCityTax(), invoiceLine);

        if(vertexTransactionLog.getTotalSubDivisionTax() != 0 || !isUsedForQuotation)
            createInvoiceTaxLine(2, vertexTransactionLog.getTotalSubDivisionTax(), invoiceLine);
        else{    //country
            if(vertexTransactionLog.getTotalCountryTax() != 0)
                createInvoiceTaxLine(2,  vertexTransactionLog.getTotalCountryTax(), invoiceLine);
        }

        if(vertexTransactionLog.getTotalDistrictTax() != 0 || !isUsedForQuotation)
            createInvoiceTaxLine(3, vertexTransactionLog.getTotalDistrictTax(), invoiceLine);
    }

    /**
     * Records created here carry percentage 0 and no state, city/county or authority code; only
     * the layer and amount come from the log.
     */
    private void createInvoiceTaxLine(int jurisdictionLayer, double amount, InvoiceLine invoiceLine) throws ServerArchipelException {
        InvoiceLineTax invoiceLineTax = new InvoiceLineTax();
        invoiceLineTax.setJurisdictionLayer(jurisdictionLayer);
        invoiceLineTax.setState(null);
        invoiceLineTax.setCityCounty(null);
        invoiceLineTax.setTaxAuthorityCode(null);
        invoiceLineTax.setAmount(amount);
        invoiceLineTax.setPercentage(0);
        invoiceLineTax.setInvoiceLine(invoiceLine);

        pdInvoiceLineTax.create(invoiceLineTax);
    }

    /**
     * Same flow as processingForNewInvoice, run inside a new committed transaction.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void processingForNewInvoiceOnANewTransaction(InvoiceHeader invoiceHeader) throws ServerArchipelException {
        processingForNewInvoice(invoiceHeader);
    }

    /**
     * Needs plant set on this instance by an earlier call, because the header step reads the plant
     * code and physical origin address. Logs are created in storage only; nothing is returned and
     * no request is sent.
     */
    public void createVertexTransactionLogDataForCreditFlow(InvoiceHeader creditIH, InvoiceHeader originalIH, long batchID, long routeID) throws ServerArchipelException {

        // Set before the header is built, since every log copies batchID from the field.
        this.batchID = batchID;

        //loading original IH
        pdInvoiceHeader.loadInfo(originalIH);

        //creating vertex transaction logs based on the credit invoice
        VertexTransactionLog vertexTransactionLogWithHeaderInfo = buildVertexTransactionLogWithHeaderInfo(creditIH, false, false);
        // The header was built in distribution mode (batch type 1, status 5). Batch type 2,
        // CREDITMEMO and the original invoice's date replace the values set there.
        vertexTransactionLogWithHeaderInfo.setBatchType(2);
        vertexTransactionLogWithHeaderInfo.setBillingType("CREDITMEMO");
        String formattedInvoiceDate = ABSDateUtils.formatDate("YYYY-MM-dd", originalIH.getInvoiceDate().toLocalDate());

        vertexTransactionLogWithHeaderInfo.setDocumentDate(formattedInvoiceDate);

        // Route code of the given route, written into field 11 of every log and replacing any code
        // from the header's route control.
        String routeCode = pdRoute.getRouteCode(routeID);


        List<InvoiceLine> lines = creditIH.getInvoiceLines();

        for (InvoiceLine line: lines
             ) {
            // The same line filter as createVertexTransactionLogs: extended lines whose type ID is
            // not 18.
            if(line.isExtend() && line.getInvoiceLineType().getID() != 18L) { //Lines for type TAX are also generated

                // The original line's ID locates its extra info, which supplies the tax area ID
                // for this credited line.
                long originalLineID = pdInvoiceLine.getOriginalInvoiceLineForCreditedLine(line.getID());

                VertexTransactionLog vertexTransactionLog = vertexTransactionLogWithHeaderInfo.makeCopy();

                fillInfoFromInvoiceLine(vertexTransactionLog, line, plant, false);

                vertexTransactionLog.setTaxAreaID(pdInvoiceLineExtraInfo.getLineTaxAreaID(originalLineID));

                // Set after fillInfoFromInvoiceLine, so the original invoice date replaces any
                // credited-line date written there.
                vertexTransactionLog.setFlexibleDateField3(formattedInvoiceDate);
                // Status 0 replaces the 5 set by the header step.
                vertexTransactionLog.setStatus(0);
                vertexTransactionLog.setFlexibleCodeField11(routeCode);

                pdVertexTransactionLog.create(vertexTransactionLog);

            }
        }
    }
}
