/*
 * Exports business documents to PDF through a remote report server: invoices in several variants,
 * statements, appendices, cover pages, work and web orders, delivery, consignment and sales notes,
 * weighing tickets, order forms and on-site soil scan lists. Each export follows the same path:
 * create a ReportEngineNew for a named .rpt file, call resetReportEngineNew, set named report
 * parameters and a ReportInvoiceInfo, connect to the server, then export. initialize must run
 * first because it supplies the export folder, export type and company name that every export
 * reads. Several exports first store a ReportParam row through pdReportParam and pass the returned
 * run ID to the report.
 */
package obvatia.util;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.WebOrder;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDReportParam;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDLanguage;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.newprintingengine.ReportInvoiceInfo;

import java.io.File;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each lookup, so the export folder, export
 * type, captured session and last page count belong to one caller. Only reportServerHost and
 * reportServerRMIPort are static and therefore shared by every instance.
 */
@Service
@Scope("prototype")
public class SendReportsFromServer implements MethodObject {

    /**
     * Report definition file names passed to the ReportEngineNew constructor; each export method
     * picks one of these, and some pick between several by company, layout or setting.
     */
    public static final String directInvoiceRPT = "DirectInvoice.rpt";   // US Direct Invoice
    public static final String directInvoiceEURPT = "DirectInvoiceEU.rpt"; // EU Direct Invoice
    public static final String invoiceRPT = "Invoice.rpt";
    public static final String consolidatedInvoiceRPT = "ConsolidatedInvoice.rpt";
    /**
     * The three layout variants are chosen in exportConsolidatedInvoice from the company and the
     * invoice header's form layout code.
     */
    public static final String consolidatedInvoiceLayout1RPT = "ConsolidatedInvoice.Layout1.rpt";
    public static final String consolidatedInvoiceLayout2RPT = "ConsolidatedInvoice.Layout2.rpt";
    public static final String consolidatedInvoiceLayout3RPT = "ConsolidatedInvoice.Layout3.rpt";

    /**
     * Used by exportInvoiceCoverPage.
     */
    public static final String invoiceCoverPageRPT = "InvoiceCoverPage.rpt";

    public static final String workOrderRPT = "WorkOrder.rpt";
    public static final String internetOrderRPT = "NewWebOrder.rpt";
    public static final String webOrderRPT = "WebReportOrder.rpt";
    public static final String deliveryNoteRPT = "DeliveryNote.rpt";
    public static final String weighingTicketCorrectionRPT = "WeightCorrectionTicket.rpt";
    public static final String weighingTicketSoilRPT = "SoilWeighingTicket.rpt";
    public static final String weighingTicketCleanRPT = "CleanWeighingTicket.rpt";
    public static final String clientDeliveryNoteRPT = "ClientDeliveryNote.rpt";
    public static final String salesNoteRPT = "SalesNote.rpt";
    /**
     * Chosen in exportConsolidatedInvoiceChild only when the child invoice's layout is exactly
     * "CWS".
     */
    public static final String CWS_invoiceRPT = "Invoice_CWS.rpt";
    public static final String onsiteSoilScanRPT = "ReportOnsiteSoilScan.rpt";
    public static final String consignementNoteRPT = "ConsignmentNote.rpt";

    /**
     * The two onsite soil scan reports are picked in exportOnsiteScanList by the SOILREPORTFORMAT
     * setting: 0 selects onsiteSoilScanRPT, any other value selects onSiteSoilScanDetailRPT.
     */
    public static final String orderFormRPT = "OrderForm.rpt";
    public static final String onSiteSoilScanDetailRPT = "ReportOnSiteSoilScanDetail.rpt";
    public static final int ERROR_TYPE_PORT_NOT_CONFIGURED = -2;
    public static final int ERROR_TYPE_PORT_NOT_NUMBER = -1;
    /*  when the pdf export path is not configured properly
    */
    public static final int ERROR_TYPE_PDFPATH_NOT_SPECIFIED = -3;

    // invoice types
    public static final int TYPE_CONSOLIDATE = 1;
    /**
     * The values 1 to 4 of these four constants are the only results getInvoiceType can return.
     */
    public static final int TYPE_DIRECT_EU = 2;
    public static final int TYPE_DIRECT_US = 3;
    public static final int TYPE_NORMAL_INVOICE = 4;

    private String companyShortName;
    /**
     * Captured when the instance is created, so it is the session that was current at that moment;
     * exportInvoiceAppendix reads its current business unit.
     */
    private Session session = AppServer.getCurrentSession();
    /**
     * Assigned only by initialize; resetReportEngineNew hands it to every engine, and
     * exportOnsiteScanList appends a customer-number subfolder to it.
     */
    private String pdfExportPath;
    private String reportPath;
    /**
     * Passed unchanged as the last argument of every exportReportOnServerAndReturnPageCount call
     * in this class.
     */
    private int exportType;
    /**
     * Written only through getFileNameAndParsePageCount, so it holds the count from the last
     * export that went through that helper with a full response; void exports and the work,
     * internet and web order exports leave it unchanged.
     */
    private int pageCount;

    /**
     * Stores ReportParam rows; createReportParams returns the run ID that reports receive through
     * PARAM_REPORT_RUN_ID.
     */
    private IPDReportParam pdReportParam;
    /**
     * Read only by getConsolidatedInvoiceLayout and getInvoiceLayout.
     */
    private IPDInvoiceHeader pdInvoiceHeader;
    /**
     * Read only by getLanguageCodeForCustomer.
     */
    private IPDLanguage pdLanguage;

    /**
     * Must be called before any export: companyShortName stays null until this runs, so the
     * company checks (isBNL, isBDE, isHPL and the LTS and RRA comparisons) only see the configured
     * company afterwards.
     */
    public void initialize(String pdfExportPath, int exportType) {
        this.pdfExportPath = pdfExportPath;
        this.exportType = exportType;
        this.companyShortName = AppServer.getInstance().getCompanyShortName();
    }

    /**
     * Points the engine at the PDF export folder and pushes ServerMgr's current host and RMI port
     * onto the PrintingEngineManager singleton. Because the manager is a singleton, this changes
     * the server for all later exports; methods that afterwards set the static host and port
     * override what is set here.
     */
    public void resetReportEngineNew(ReportEngineNew ren) {
        ren.setPdfExportPath(pdfExportPath);
        PrintingEngineManager.getInstance().setReportServerName(ServerMgr.getInstance().getReportServerHost());
        PrintingEngineManager.getInstance().setReportServerRMIport(ServerMgr.getInstance().getReportServerRMIPort());
    }

    /**
     * Set the report server host and RMI port value
     */
    public static void setReportServerRMIportAndHost(String host, int port){        
        // Stores an explicit host and port in the static pair. Exports such as exportWorkOrder and
        // exportDeliveryNote push these onto PrintingEngineManager after resetReportEngineNew, so
        // for them the values stored here win over ServerMgr's.
        reportServerHost = host;
        reportServerRMIPort = port;
    }
    /**
     * Static, so one host and port serve every instance; until a setter runs they hold the Java
     * defaults null and 0, and those would be what the exports push to the manager.
     */
    private static String reportServerHost;
    private static int reportServerRMIPort;
    /**
     * the method to set report server RMI port and Host
     * from the ServerMgr
     */
    public static void setReportServerRMIportAndHost(){        
        // Copies host and port from ServerMgr into the static pair; testConnection calls this
        // first so the test uses the current configuration.
        reportServerHost = ServerMgr.getInstance().getReportServerHost();
        reportServerRMIPort = ServerMgr.getInstance().getReportServerRMIPort();
    }

    /** get invoice type, CONSOLIDATE, Direct Invoice EU, Direct Invoice US, Normal Invoice
     * @param ihID subject invoice id, not necessary the header
     * @param parentID invoice header id, if any
     * @param invoiceFrequencyNumber
     * @param isSettlementActive
     * @return the invoice type
     */    
    public static int getInvoiceType(long ihID, long parentID, int invoiceFrequencyNumber, boolean isSettlementActive) {
        // A parentID of -999 is the only value treated as having no parent. With a parent, the
        // invoice is consolidated when it is its own parent (ihID 7, parentID 7 gives 1) and
        // normal when it differs (ihID 8, parentID 7 gives 4).
        if (parentID != -999 && ihID == parentID) {
            return TYPE_CONSOLIDATE;
        } else if (parentID != -999 && parentID != ihID) {
            return TYPE_NORMAL_INVOICE;
        } else {
            // Without a parent: settlement active with frequency 0 or 200 gives TYPE_DIRECT_US
            // (3); settlement inactive with frequency 0 gives TYPE_DIRECT_EU (2); anything else,
            // for example settlement active with frequency 1 or inactive with 200, gives
            // TYPE_NORMAL_INVOICE (4).
            boolean printDirect = (isSettlementActive && (invoiceFrequencyNumber == 0 || invoiceFrequencyNumber == 200));
            if (printDirect){
                return TYPE_DIRECT_US;
            }
            if (!isSettlementActive && invoiceFrequencyNumber == 0) {
                return TYPE_DIRECT_EU;
            } else {
                return TYPE_NORMAL_INVOICE;
            }
        }
    }
    /** 
     * get company short name, never null.
     * @return 
     */
    private String getCompanyShortName() {
        // Null guard so the equalsIgnoreCase checks below never receive null, whether or not
        // initialize has run.
        return companyShortName == null ? "" : companyShortName;
    }
    /** is the BNL company
     * @return 
     */
    public boolean isBNL() {
        // This check and the two below compare ignoring case, so "bnl" and "BNL" match alike;
        // elsewhere the class compares companyShortName against literals such as "LTS" and "RRA"
        // instead of CustomerCode values.
        return CustomerCode.BNL.getCode().equalsIgnoreCase(getCompanyShortName());
    }
    /** is the BDE company
     * @return 
     */
    public boolean isBDE() {
        return CustomerCode.BDE.getCode().equalsIgnoreCase(getCompanyShortName());
    }
    /** is the HPL company
     * @return 
     */
    public boolean isHPL() {
        return CustomerCode.HPL.getCode().equalsIgnoreCase(getCompanyShortName());
    }

    /**
     * Stores one ReportParam row holding the invoice header ID and copy number and returns the run
     * ID from createReportParams. Any exception is only logged and -1 is returned, so callers get
     * -1 instead of an exception when storing fails.
     */
    public long createReportParamForPeriodicalInvoice(long invoiceHeaderID, int copyNumber) {
        long id = -1;
        try {
            ArrayList<ReportParam> params = new ArrayList();
            ReportParam rp = new ReportParam(invoiceHeaderID, copyNumber);
            params.add(rp);
            id = pdReportParam.createReportParams(params);
        } catch (Exception e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            id = -1;
        }
        return id;
    }

    /**
     * Overload with no explicit file name and the email PDF prefix enabled.
     */
    public String exportPeriodicalInvoice(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean sortOnCustomer) throws Exception {
        return exportPeriodicalInvoice(ih, reportRunID, languageCode, sortOnCustomer, null, true);
    }

    /**
     * Overload with an explicit file name and the email PDF prefix enabled.
     */
    public String exportPeriodicalInvoice(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean sortOnCustomer, String fileNameForExport) throws Exception {
        return exportPeriodicalInvoice(ih, reportRunID, languageCode, sortOnCustomer, fileNameForExport, true);
    }

    public String exportPeriodicalInvoice(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean sortOnCustomer, String fileNameForExport, boolean emailPdfPrefixNeeded) throws Exception {
        // A null header returns null before any engine is created or the server is contacted.
        if (ih == null) {
            return null;
        }
        ReportEngineNew ren = new ReportEngineNew(invoiceRPT);
        this.resetReportEngineNew(ren);
        // The run ID selects rows stored earlier through pdReportParam, for example by
        // createReportParamForPeriodicalInvoice; the report reads its invoice data through it.
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        ren.setParameter("{?PARAM_SORT_ON_CUSTOMER}", String.valueOf(sortOnCustomer));
                
        // Only for HPL is PARAM_MENTION_COPY set to false; for other companies the parameter is
        // not set at all.
        if(isHPL()){
            ren.setParameter("{?PARAM_MENTION_COPY}", String.valueOf(false));
        }
        // When emailPdfPrefixNeeded is false the prefix is 0 instead of the EMAILPDFPREFIX
        // setting.
        int emailPdfPrefix = emailPdfPrefixNeeded ? AppServer.getIntSettingValue("EMAILPDFPREFIX") : 0;
        // ReportInvoiceInfo gets the invoice number, the fixed value 1, debtor and customer
        // numbers and the prefix; a header with a null debtor or customer throws
        // NullPointerException here.
        ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(), 1, ih.getDebtor().getNumber(), emailPdfPrefix, ih.getCustomer().getNumber()));
        // Without an explicit name the engine keeps its own default file name.
        if (fileNameForExport != null) {
            ren.setFileNameForExport(fileNameForExport);
        }
        // Connects on every call; the export below depends on this connection.
        PrintingEngineManager.getInstance().connectReportServer();
        
        // The server returns a list of file name and page count; the helper stores the count and
        // returns the name, or null when the list is shorter.
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }

    public String exportStatement(InvoiceHeader ih, long reportRunID,
            String fileNameForExport, boolean sortOnCustomer) throws Exception {
        if (ih == null) {
            return null;
        }

        // Same flow as exportPeriodicalInvoice but with Statement.rpt, the sort flag passed as
        // PARAM_SORT_ON, the email prefix always applied and the customer number in
        // ReportInvoiceInfo fixed at 0.
        ReportEngineNew ren = new ReportEngineNew("Statement.rpt");
        this.resetReportEngineNew(ren);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setParameter("{?PARAM_SORT_ON}", String.valueOf(sortOnCustomer));
        ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(), 2, ih.getDebtor().getNumber(), AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
        if (fileNameForExport != null) {
            ren.setFileNameForExport(fileNameForExport);
        }
        PrintingEngineManager.getInstance().connectReportServer();
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }

    public String exportInvoiceAppendix(InvoiceHeader ih, InvoiceAppendix ia,
            Language language, boolean filterOnCustLanguage, long debtorNr, String sysSettingWEIGHTUNIT, String fileNameForExport) throws Exception {
        // The report file comes from the appendix itself; neither ih nor ia is checked for null.
        ReportEngineNew ren = new ReportEngineNew(ia.getReportName());
        this.resetReportEngineNew(ren);
        // filter on company tag
        boolean hasRecords = Main.getBean(PrintAppendixesReportsUtilsServer.class).fillReportParameters(ren, ia.getInvoiceAppendixType(),
                ih, session.getCurrentBusinessUnit(), language.getCode(), language, filterOnCustLanguage, sysSettingWEIGHTUNIT, -1L,
               AppServer.getInstance().getCompanyShortName());
        // fillReportParameters fills the engine's parameters for the appendix type and says
        // whether any records exist; with none, null is returned, nothing is exported and
        // pageCount keeps its earlier value.
        if (!hasRecords) {
            return null;
        }
        int emailPdfPrefix = 0;
        // The prefix is used only when the invoice frequency ID is non-zero; with frequency ID 0
        // the prefix is 0.
        if(ih.getInvoiceFrequency().getID() != 0L){
            emailPdfPrefix = AppServer.getIntSettingValue("EMAILPDFPREFIX");
        }
        // The debtor number comes from the debtorNr argument rather than from the header.
        ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(), 3, debtorNr,
                emailPdfPrefix, ih.getCustomer().getNumber()));
        if (fileNameForExport != null) {
            ren.setFileNameForExport(fileNameForExport);
        }
        PrintingEngineManager.getInstance().connectReportServer();
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }

    public String exportInvoiceCoverPage(long invoiceHeaderId, long invoiceNumber,
            long debtorNr, String languageCode, String fileNameForExport) throws Exception {
        // Works from IDs only, with no header object and no null checks; the customer number in
        // ReportInvoiceInfo is fixed at 0.
        ReportEngineNew ren = new ReportEngineNew(invoiceCoverPageRPT);
        this.resetReportEngineNew(ren);
        ren.setInvoiceInfo(new ReportInvoiceInfo(invoiceNumber, 3, debtorNr, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
        if (fileNameForExport != null) {
            ren.setFileNameForExport(fileNameForExport);
        }
        ren.setParameter("{?PARAM_INVOICEHEADERID}", String.valueOf(invoiceHeaderId));
        // String.valueOf turns a null language code into the text "null" rather than leaving the
        // parameter empty.
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));

        PrintingEngineManager.getInstance().connectReportServer();
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }

    private String getFileNameAndParsePageCount(ArrayList response) {
        // Expects the file name at index 0 and an Integer page count at index 1. For a response of
        // "inv.pdf" and 3, pageCount becomes 3 and "inv.pdf" is returned; a null or shorter list
        // returns null and leaves pageCount as it was.
        if (response != null && response.size() > 1) {
            setPageCount(((Integer) response.get(1)).intValue());
            return (String) response.get(0);
        }
        return null;
    }

    //*********************************** consolidated invoice *********************************************************
    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @return null if ih is null
     * @throws Exception
     */
    public String exportConsolidatedInvoice(InvoiceHeader ih, long reportRunID,
            String languageCode) throws Exception {
        // Overload with no explicit file name and the email PDF prefix enabled.
        return exportConsolidatedInvoice(ih, reportRunID, languageCode, null, true);
    }

    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param fileNameForExport
     * @return
     * @throws Exception
     */
    public String exportConsolidatedInvoice(InvoiceHeader ih, long reportRunID,
            String languageCode, String fileNameForExport) throws Exception {
        // Overload with an explicit file name and the email PDF prefix enabled.
        return exportConsolidatedInvoice(ih, reportRunID, languageCode, fileNameForExport, true);
    }

    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param fileNameForExport
     * @param emailPdfPrefixNeeded
     * @return
     * @throws Exception
     */
    public String exportConsolidatedInvoice(InvoiceHeader ih, long reportRunID,
            String languageCode, String fileNameForExport,
            boolean emailPdfPrefixNeeded) throws Exception {
        // A null header returns null before any server work.
        if (ih == null) {
            return null;
        }

        // The default report, kept for every company not matched by the three blocks below.
        String reportFileName = consolidatedInvoiceRPT;
        String layout = ih.getFormLayoutCode();
        // A null layout becomes the empty string so the equals and startsWith checks below cannot
        // throw.
        if (layout == null) {
            layout = "";
        }

        // BNL defaults to layout 3 and uses exact matches, so "1" gives layout 1, "2" gives layout
        // 2, and "2EU" stays on layout 3.
        if (isBNL()) {
            reportFileName = consolidatedInvoiceLayout3RPT;
            if ("1".equals(layout)) {
                reportFileName = consolidatedInvoiceLayout1RPT;
            } else if ("2".equals(layout)) {
                reportFileName = consolidatedInvoiceLayout2RPT;
            }
        }
        
        if("LTS".equalsIgnoreCase(companyShortName)){ // LTS defaults to layout 1
            reportFileName = consolidatedInvoiceLayout1RPT;
            // LTS matches by prefix, so "2EU" gives layout 2, "1A" gives layout 1, and any other
            // code keeps layout 1.
            if (layout.startsWith("1")) {
                reportFileName = consolidatedInvoiceLayout1RPT;
            }
            if (layout.startsWith("2")) {
                reportFileName = consolidatedInvoiceLayout2RPT;
            }
            
        }
        
        // BDE defaults to layout 2 and uses exact matches, so only "1" moves it to layout 1; since
        // only one company name can match, at most one of the three blocks changes the report.
        if (isBDE()) {
            reportFileName = consolidatedInvoiceLayout2RPT;
            if ("1".equals(layout)) {
                reportFileName = consolidatedInvoiceLayout1RPT;
            } else if ("2".equals(layout)) {
                reportFileName = consolidatedInvoiceLayout2RPT;
            }
        }

        ReportEngineNew ren = new ReportEngineNew(reportFileName);
        this.resetReportEngineNew(ren);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        int emailPdfPrefix = emailPdfPrefixNeeded ? AppServer.getIntSettingValue("EMAILPDFPREFIX") : 0;
        // ReportInvoiceInfo gets the fixed value 12 and a customer number of 0, unlike the
        // periodical invoice.
        ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(), 12, ih.getDebtor().getNumber(), emailPdfPrefix, 0));

        if (fileNameForExport != null) {
            ren.setFileNameForExport(fileNameForExport);
        }

        PrintingEngineManager.getInstance().connectReportServer();
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }
    /** print normal invoice yes or No
     * @param layout
     * @return 
     */
    private boolean shouldPrintInvoiceRpt(String layout){
        // Applies the static rules to this instance's companyShortName.
        return shouldPrintInvoiceRpt(companyShortName, layout);
    }
    
    /** print normal invoice report for layout or not
     * @param companyShortName
     * @param layout
     * @return 
     */
    public static boolean shouldPrintInvoiceRpt(String companyShortName, String layout) {
        // For BNL and LTS, layouts "2", "3", "2EU" and "3EU" return false, and for LTS any layout
        // starting with "2" also does ("2X" is false for LTS, true for BNL); other layouts,
        // including null, return true.
        if ("BNL".equalsIgnoreCase(companyShortName)
                || "LTS".equalsIgnoreCase(companyShortName)) {
            if (layout != null && ("2".equals(layout) || "3".equals(layout) || "2EU".equals(layout) || "3EU".equals(layout)
                    || ("LTS".equalsIgnoreCase(companyShortName) && layout.startsWith("2")))) {
                return false;
            } else{
                return true;    
            }
        } else if("BDE".equalsIgnoreCase(companyShortName)) {
            // For BDE only layout "1" returns false; every other company returns false regardless
            // of layout.
            if (layout != null && "1".equals(layout) ) {
                return false;
            } else{
                return true;    
            }
        }else{
            return false;
        }
    }
    
    /** the consolidated invoice layout, empty when there is none
     * @param consInvoiceID
     * @return 
     */
    public String getConsolidatedInvoiceLayout(long consInvoiceID) {
        // Returns "" instead of null when the lookup yields null or throws (the exception is only
        // logged), so callers such as the RRA check can call isEmpty without a null test.
        String layout = "";
        try {
            layout = pdInvoiceHeader.getConsolidatedInvoiceLayout(consInvoiceID);
            if (layout == null) {
                layout = "";
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            layout = "";
        }
        return layout;
    }
    
    /** the invoice layout, empty when there is none
     * @param invoiceID
     * @return 
     */
    public String getInvoiceLayout(long invoiceID) {
        // Same contract as getConsolidatedInvoiceLayout: an empty string on null or on a logged
        // exception.
        String layout = "";
        try {
            layout = pdInvoiceHeader.getInvoiceLayout(invoiceID);
            if (layout == null) {
                layout = "";
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            layout = "";
        }
        return layout;
    }
    
    /** export a child invoice of a consolidated invoice
     * @param childInvoice
     * @param reportRunID
     * @param languageCode
     * @return
     * @throws Exception 
     */
    public String exportConsolidatedInvoiceChild(InvoiceHeader childInvoice, long reportRunID,
            String languageCode) throws Exception {

        // A null child returns null before any lookup.
        if (childInvoice == null) {
            return null;
        }
        // For BNL, BDE and LTS the child's consolidated layout decides through
        // shouldPrintInvoiceRpt; BNL with layout "3" returns null and nothing is exported.
        if ("BNL".equalsIgnoreCase(companyShortName) || "BDE".equalsIgnoreCase(companyShortName)
            || "LTS".equalsIgnoreCase(companyShortName)) {
            String layout = getConsolidatedInvoiceLayout(childInvoice.getID());
            if(!shouldPrintInvoiceRpt(layout)){
                return null;
            } 
        
        }
        
        // For RRA any non-empty consolidated layout skips the child; an empty layout, including
        // one from a failed lookup, lets it export.
        if("RRA".equalsIgnoreCase(companyShortName)){
            String layout = getConsolidatedInvoiceLayout(childInvoice.getID());
            if(!layout.isEmpty()) {
                return null;
            }
        }
         
        // invoices with the CWS layout use the CWS invoice report
        String custInvoiceLayout = getInvoiceLayout(childInvoice.getID());
        ReportEngineNew ren = null;
        // The comparison is exact and case-sensitive, so "cws" still uses Invoice.rpt.
        if ("CWS".equals(custInvoiceLayout)){
            ren = new ReportEngineNew(CWS_invoiceRPT);
            this.resetReportEngineNew(ren);
        }
        else{
            ren = new ReportEngineNew(invoiceRPT);
            this.resetReportEngineNew(ren);
        }
        
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        // Children are never sorted on customer, unlike exportPeriodicalInvoice where the caller
        // chooses.
        ren.setParameter("{?PARAM_SORT_ON_CUSTOMER}", String.valueOf(false));
        
        if(isHPL()){
            ren.setParameter("{?PARAM_MENTION_COPY}", String.valueOf(false));
        }
        // The email prefix is always applied here; there is no overload to turn it off.
        int emailPdfPrefix = AppServer.getIntSettingValue("EMAILPDFPREFIX");
        // ReportInvoiceInfo gets the fixed value 13 together with the child's debtor and customer
        // numbers.
        ren.setInvoiceInfo(new ReportInvoiceInfo(childInvoice.getInvoiceNumber(),
                13, childInvoice.getDebtor().getNumber(), emailPdfPrefix, childInvoice.getCustomer().getNumber()));
        PrintingEngineManager.getInstance().connectReportServer();
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }
    //*********************************** Direct invoice *********************************************************

    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param ascending
     * @return
     * @throws Exception 
     */
    public String exportDirectInvoiceEU(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean ascending) throws Exception {
        // Overload with no explicit file name and the email PDF prefix enabled.
        return exportDirectInvoiceEU(ih, reportRunID, languageCode, ascending, null, true);
    }

    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param ascending
     * @param fileNameForExport
     * @return
     * @throws Exception 
     */
    public String exportDirectInvoiceEU(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean ascending, String fileNameForExport) throws Exception {
        // Overload with an explicit file name and the email PDF prefix enabled.
        return exportDirectInvoiceEU(ih, reportRunID, languageCode, ascending, fileNameForExport, true);
    }

    /**
     * 
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param ascending
     * @param fileNameForExport
     * @param emailPdfPrefixNeeded
     * @return
     * @throws Exception 
     */
    public String exportDirectInvoiceEU(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean ascending, String fileNameForExport,
            boolean emailPdfPrefixNeeded) throws Exception {
        // A null header returns null before any server work.
        if (ih == null) {
            return null;
        }
        ReportEngineNew ren = new ReportEngineNew(directInvoiceEURPT);
        this.resetReportEngineNew(ren);
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        ren.setParameter("{?PARAM_ASCENDING}", String.valueOf(ascending));
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        int emailPdfPrefix = emailPdfPrefixNeeded ? AppServer.getIntSettingValue("EMAILPDFPREFIX") : 0;
        // ReportInvoiceInfo uses the fixed value 11 and customer number 0, the same as the US
        // direct invoice.
        ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(), 11, ih.getDebtor().getNumber(), emailPdfPrefix, 0));
        if (fileNameForExport != null) {
            ren.setFileNameForExport(fileNameForExport);
        }
        // Unlike the other exports, a failed first connection is caught here and retried once
        // after reloading the server settings; a failure of the second attempt is not caught and
        // leaves the method.
        try {
            PrintingEngineManager.getInstance().connectReportServer();
        } catch (Exception e) {
            // reconfigure the report server from ServerMgr and retry
            String reportServerHost = ServerMgr.getInstance().getReportServerHost();
            int reportServerRMIPort = ServerMgr.getInstance().getReportServerRMIPort();
            int reportServerHttpPort = ServerMgr.getInstance().getReportServerHttpPort();

            PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
            PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
            // This is the only place in the class that sets the report server's HTTP port.
            PrintingEngineManager.getInstance().setReportServerPort(reportServerHttpPort);

            PrintingEngineManager.getInstance().connectReportServer();
        }
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }
    //**********************************US DIRECT INVOICE **************************/////////////
    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param ascending
     * @return
     * @throws Exception 
     */
    public String exportDirectInvoiceUS(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean ascending) throws Exception {
        // Overload with no explicit file name and the email PDF prefix enabled.
        return exportDirectInvoiceUS(ih, reportRunID, languageCode, ascending, null, true);
    }

    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param ascending
     * @param fileNameForExport
     * @return
     * @throws Exception 
     */
    public String exportDirectInvoiceUS(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean ascending, String fileNameForExport) throws Exception {
        // Overload with an explicit file name and the email PDF prefix enabled.
        return exportDirectInvoiceUS(ih, reportRunID, languageCode, ascending, fileNameForExport, true);
    }

    /**
     * @param ih
     * @param reportRunID
     * @param languageCode
     * @param ascending
     * @param fileNameForExport
     * @param emailPdfPrefixNeeded
     * @return
     * @throws Exception 
     */
    public String exportDirectInvoiceUS(InvoiceHeader ih, long reportRunID,
            String languageCode, boolean ascending, String fileNameForExport,
            boolean emailPdfPrefixNeeded) throws Exception {
        if (ih == null) {
            return null;
        }
        // Same parameters and info as exportDirectInvoiceEU; the only differences are the report
        // file and the absence of a connection retry.
        ReportEngineNew ren = new ReportEngineNew(directInvoiceRPT);
        this.resetReportEngineNew(ren);
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        ren.setParameter("{?PARAM_ASCENDING}", String.valueOf(ascending));
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        int emailPdfPrefix = emailPdfPrefixNeeded ? AppServer.getIntSettingValue("EMAILPDFPREFIX") : 0;
        ren.setInvoiceInfo(new ReportInvoiceInfo(ih.getInvoiceNumber(), 11, ih.getDebtor().getNumber(), emailPdfPrefix, 0));
        if (fileNameForExport != null) {
            ren.setFileNameForExport(fileNameForExport);
        }
        PrintingEngineManager.getInstance().connectReportServer();
        return getFileNameAndParsePageCount(PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType));
    }

    //********************************** end of direct invoice ********************************************* 
    //*********************************** work order *********************************************************
    public String exportWorkOrder(Plant plant, List<WorkOrder> workorders, long reportRunID, long oneWONumber, 
            String languageCode) throws Exception {
        // The list is only checked for null or empty and is not passed to the report; the report
        // finds its data through the run ID.
        if (workorders == null || workorders.isEmpty()) {
            return null;
        }
        ReportEngineNew ren = new ReportEngineNew(workOrderRPT);
        this.resetReportEngineNew(ren);
        // These two lines replace the host and port that resetReportEngineNew just set with the
        // static pair, so the static values decide which server is used.
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        ren.setParameter("{?PARAM_LANGUAGECODE}", String.valueOf(languageCode));
        ren.setParameter("{?PARAM_PLANT}", plant.getName());
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));        
        ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
        // The single work order number is the document number in ReportInvoiceInfo, with the fixed
        // value 4 and debtor and customer numbers of 0.
        ren.setInvoiceInfo(new ReportInvoiceInfo(oneWONumber, 4, 0, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
        PrintingEngineManager.getInstance().connectReportServer();
        // exportReportOnServer returns the result directly, so pageCount is not updated by this
        // export.
        return PrintingEngineManager.getInstance().exportReportOnServer(ren, null, true);
    }

    //********************************** end of work order ********************************************* 
    //*********************************** internet order *********************************************************
    public String exportInternetOrder(Customer customer, ArrayList webOrders,
            long reportRunID, String languageCode, boolean showCounts, boolean showOrders, 
            Date countDate, int showLevelInt, boolean pagePerConsPoint, boolean showWebOrderTotals,
            String dayDesc, boolean productDescriptionOnly) throws Exception {
        // The list is only checked for null or empty and is not passed to the report.
        if (webOrders == null || webOrders.isEmpty()) {
            return null;
        }
        ReportEngineNew ren = new ReportEngineNew(internetOrderRPT);
        this.resetReportEngineNew(ren);
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        // PARAM_METHOD is "0" for counts and orders, "1" for counts only, and "2" otherwise,
        // including when neither flag is set.
        if (showCounts && showOrders) {
            ren.setParameter("{?PARAM_METHOD}", "0");
        } else if (showCounts) {
            ren.setParameter("{?PARAM_METHOD}", "1");
        } else {
            ren.setParameter("{?PARAM_METHOD}", "2");
        }
        ren.setParameter("{?PARAM_SHOWWEBORDERTOTALS}", String.valueOf(showWebOrderTotals));
        // String.valueOf on java.sql.Date gives the yyyy-mm-dd form; a null date becomes the text
        // "null".
        ren.setParameter("{?PARAM_DATE}", String.valueOf(countDate));
        // Only showLevelInt 2 honours pagePerConsPoint and clears the customer level; any other
        // value turns page breaks off and the customer level on.
        if (showLevelInt == 2) {
            ren.setParameter("{?PARAM_PAGE_PER_LEVEL}", String.valueOf(pagePerConsPoint));
            ren.setParameter("{?PARAM_CUSTOMER_LEVEL}", String.valueOf(false));
        } else {
            ren.setParameter("{?PARAM_PAGE_PER_LEVEL}", String.valueOf(false));
            ren.setParameter("{?PARAM_CUSTOMER_LEVEL}", String.valueOf(true));
        }
        ren.setParameter("{?PARAM_DAY_DESC}", dayDesc);
        ren.setParameter("{?PARAM_CUSTOMER_NUMBER}", "" + customer.getNumber());
        ren.setParameter("{?PARAM_CUSTOMER_NAME}", customer.getName());
        ren.setParameter("{?PARAM_PRODUCTDESC_ONLY}", String.valueOf(productDescriptionOnly));
        // The customer number is used as the document number in ReportInvoiceInfo, with the fixed
        // value 4.
        ren.setInvoiceInfo(new ReportInvoiceInfo(customer.getNumber(), 4, 0, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
        PrintingEngineManager.getInstance().connectReportServer();
        return PrintingEngineManager.getInstance().exportReportOnServer(ren, null, true);

    }

    //********************************** end of internet order ********************************************* 
    //*********************************** web order list *********************************************************
    public String exportWebOrder(Customer customer, Plant plant, long webUserID, ArrayList webOrders,
            long reportRunID, String languageCode, Date deliveryDate,
            String webSessionID, int showLevelInt, boolean pagePerConsPoint, boolean allDepartments) throws Exception {
        // The list must be non-empty; here its elements are also read, unlike in
        // exportInternetOrder.
        if (webOrders == null || webOrders.isEmpty()) {
            return null;
        }

        ReportEngineNew ren = new ReportEngineNew(webOrderRPT);
        this.resetReportEngineNew(ren);
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        // Plant code and name are joined with one space, e.g. code P01 and name Central give "P01
        // Central".
        ren.setParameter("{?PARAM_PLANT}", plant.getCode() + " " + plant.getName());
        ren.setParameter("{?PARAM_WEBUSERID}", "" + webUserID);
        ren.setParameter("{?PARAM_WEBSESSION_ID}", webSessionID);
        ren.setParameter("{?PARAM_WEBUSER_ALLDEPARTMENTS}", String.valueOf(allDepartments));
        ren.setParameter("{?PARAM_CUSTOMER_ID}", "" + customer.getID());
        ren.setParameter("{?PARAM_CUSTOMER_NAME}", "" + customer.getName());
        ren.setParameter("{?PARAM_CUSTOMER_NUMBER}", "" + customer.getNumber());
        ren.setParameter("{?PARAM_DELIVERYDATE}", String.valueOf(deliveryDate));

        ren.setParameter("{?PARAM_WEBORDER_ALL}", String.valueOf(false));
        // The setParameter call runs once per web order in list order; every element must be a
        // WebOrder, or the cast throws ClassCastException.
        Iterator iter = webOrders.iterator();
        WebOrder webOrder;
        while (iter.hasNext()) {
            webOrder = (WebOrder) iter.next();
            ren.setParameter("{?PARAM_WEBORDER_LIST}", String.valueOf(webOrder.getID()));
        }
        // Department filtering is always set to all departments with the list "-1".
        ren.setParameter("{?PARAM_DEPARTMENT_ALL}", String.valueOf(true));
        ren.setParameter("{?PARAM_DEPARTMENT_LIST}", "-1");
        ren.setParameter("{?PARAM_SHOW_LEVEL}", "" + showLevelInt);
        ren.setParameter("{?PARAM_PAGEBREAK_PER_CONSPOINT}", String.valueOf(pagePerConsPoint));
        // The customer number is the document number here, with the fixed value 6.
        ren.setInvoiceInfo(new ReportInvoiceInfo(customer.getNumber(), 6, 0, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
        PrintingEngineManager.getInstance().connectReportServer();
        return PrintingEngineManager.getInstance().exportReportOnServer(ren, null, true);
    }

    //********************************** end of web order list ********************************************* 
    //*********************************** delivery note  ********************************************************* 
    public void exportDeliveryNote(Plant plant, PackingNote note, String filename) throws ServerArchipelException {
        // The result file name is discarded and pageCount is not set; any exception in the body
        // goes to ExceptionHandlerServer.handle.
        ReportEngineNew ren = null;
        try {
            ren = new ReportEngineNew(deliveryNoteRPT);
            this.resetReportEngineNew(ren);
            ren.setFileNameForExport(filename);
            PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
            PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
            
            // May be null when neither language lookup finds a language for the customer; that
            // null is stored in the row and passed as PARAM_LANGUAGECODE.
            String languageCode = this.getLanguageCodeForCustomer(note.getCustomer().getID());
            ArrayList<ReportParam> parameters = new ArrayList();
            // One row carries the note number, the value 1 and the language code; the report reads
            // it back through the run ID created below.
            ReportParam rp = new ReportParam(note.getNoteNumber(), 1, languageCode);
            // POS flag: "Y" when the plant has the point of sale module, otherwise "N"
            rp.setStringValue1(AppServer.getInstance().hasModuleForPlant(plant.getCode(), ABSModules.POINTOFSALE) ? "Y" : "N");
            // number1 is set to 0 here, next to the point-of-sale flag in stringValue1.
            rp.setNumber1Value(0);
            parameters.add(rp);
            long reportRunID = -1;
            // Stored before the parameters are set because the run ID is one of them.
            reportRunID = pdReportParam.createReportParams(parameters);

            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setParameter("{?REPRINT}", String.valueOf(false));
            ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(false));
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            // Repeats the export folder already set by resetReportEngineNew.
            ren.setPdfExportPath(pdfExportPath);

            // Fixed values 1 for document and debtor number with 7 as the second value, so file
            // naming does not depend on the note.
            ren.setInvoiceInfo(new ReportInvoiceInfo(1, 7, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
            PrintingEngineManager.getInstance().connectReportServer();
            PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Tries getLanguageForCustomer first and falls back to getLanguageCode with the same customer
     * ID; null only when both return null.
     */
    public String getLanguageCodeForCustomer(long customerID) throws ServerArchipelException {
        Language l = pdLanguage.getLanguageForCustomer(customerID);
        String languageCode = null;
        if (l != null) {
            languageCode = l.getCode();
        } else {
            l = pdLanguage.getLanguageCode(customerID);
            if (l != null) {
                languageCode = l.getCode();
            }
        }
        return languageCode;
    }
    //*********************************** end of delivery note *********************************************************

    //*********************************** consignment note *********************************************************
    public void exportConsignmentNote(ConsignmentNote note, String filename) throws ServerArchipelException {
        String languageCode = null;
        try {
            // With no customer the language stays null and is stored as such in the row.
            if (note.getCustomer() != null) {
                languageCode = this.getLanguageCodeForCustomer(note.getCustomer().getID());
            }
            ArrayList<ReportParam> parameters = new ArrayList();
            // The row is keyed by the note ID, while the note number goes to the report as the
            // document number.
            ReportParam rp = new ReportParam(note.getID(), 1, languageCode);
            parameters.add(rp);
            long reportRunID = -1;
            reportRunID = pdReportParam.createReportParams(parameters);

            // These bounds are passed as the lowest and highest business unit, department and
            // delivery point, so the report's range filters span from a space to twelve Z
            // characters and from 0 to 999999.
            String minBU = " ";
            String maxBU = "ZZZZZZZZZZZZ";
            String minDP = " ";
            String maxDP = "ZZZZZZZZZZZZ";
            long minDep = 0;
            long maxDep = 999999;

            // A null external order number becomes "" so the report never receives null.
            String externalOrderNr = (note.getExternalOrder() != null ? note.getExternalOrder() : "");

            // Delegates to the long overload with the correction flag always true.
            this.exportConsignmentNote(reportRunID, note.getNoteNumber(), note.getCustomer().getNumber(), true, minBU, maxBU, minDep, maxDep, minDP, maxDP, externalOrderNr, languageCode, filename);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }
    //*********************************** end of consignment note *********************************************************

    //*********************************** sales note *********************************************************
    public void exportSalesNote(Plant plant, WorkOrder salesNote, String filename) throws ServerArchipelException {
        ReportEngineNew ren = new ReportEngineNew(salesNoteRPT);
        this.resetReportEngineNew(ren);
        ren.setFileNameForExport(filename);
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        // Creating the row happens outside the try, so a failure here leaves the method directly
        // instead of going to ExceptionHandlerServer.handle.
        ArrayList<ReportParam> parameters = new ArrayList();
        ReportParam rp = null;
        rp = new ReportParam(salesNote.getID());
        parameters.add(rp);
        long reportRunID = -1;
        reportRunID = pdReportParam.createReportParams(parameters);

        long languageID = plant.getLanguage().getID();
        String languageCode = null;
        try {
            // Looks up the language code in the languages table by the plant's language_id and
            // casts the result to String.
            languageCode = (String) HelperService.getObjectByCode("languages", "code", 1, new String[]{"language_id"}, new Object[]{Long.valueOf(languageID)});
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setParameter("{?PARAM_SPLITWORKORDER}", String.valueOf(false));
            ren.setParameter("{?PARAM_PLANT}", plant.getName());

            // Fixed values 1 for document and debtor number with 9 as the second value.
            ren.setInvoiceInfo(new ReportInvoiceInfo(1, 9, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
            ren.setPdfExportPath(pdfExportPath);
            PrintingEngineManager.getInstance().connectReportServer();
            PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    //*********************************** end of sales note *********************************************************
    //*********************************** Weighting ticket *********************************************************
    public void exportWeighingTicket(Plant plant, WeighingTicket ticket, String filename) throws ServerArchipelException {
        ReportEngineNew ren = null;
        // origin 2 is a weight correction ticket
        if (ticket.getOrigin() == 2) {
            ren = new ReportEngineNew(weighingTicketCorrectionRPT);
            this.resetReportEngineNew(ren);
        } else if (ticket.isSoilTicket()) {
            ren = new ReportEngineNew(weighingTicketSoilRPT);
            this.resetReportEngineNew(ren);
        } else {
            ren = new ReportEngineNew(weighingTicketCleanRPT);
            this.resetReportEngineNew(ren);
        }
        ren.setFileNameForExport(filename);
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        ArrayList<ReportParam> parameters = new ArrayList();
        ReportParam rp = null;
        // The row is keyed by the ticket number and stored outside the try, so its failures
        // propagate directly.
        rp = new ReportParam(ticket.getTicketNumber());
        // A correction ticket stores its soil flag in number1 (1 for soil, 0 for clean); other
        // tickets store the process business unit ID in number9 instead.
        if (ticket.getOrigin() == 2) {
            if (ticket.isSoilTicket()) {
                rp.setNumber1Value(1L);
            } else {
                rp.setNumber1Value(0L);
            }
        } else {
            rp.setNumber9Value(ticket.getProcessBU().getID());
        }
        parameters.add(rp);
        long reportRunID = -1;
        reportRunID = pdReportParam.createReportParams(parameters);

        long languageID = plant.getLanguage().getID();
        String languageCode = null;
        try {
            languageCode = (String) HelperService.getObjectByCode("languages", "code", 1, new String[]{"language_id"}, new Object[]{Long.valueOf(languageID)});
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            ren.setParameter("{?PARAM_FILTER_ON_CUST_LANGUAGECODE}", String.valueOf(Boolean.FALSE));
            ren.setParameter("{?REPRINT}", String.valueOf(Boolean.FALSE));
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            // PARAM_SOIL is set only for the correction report; the soil and clean reports do not
            // receive it.
            if (ticket.getOrigin() == 2) {
                if (ticket.isSoilTicket()) {
                    ren.setParameter("{?PARAM_SOIL}", String.valueOf(Boolean.TRUE));
                } else {
                    ren.setParameter("{?PARAM_SOIL}", String.valueOf(Boolean.FALSE));
                }
            }
            // Fixed values 1 for document and debtor number with 8 as the second value.
            ren.setInvoiceInfo(new ReportInvoiceInfo(1, 8, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
            ren.setPdfExportPath(pdfExportPath);

            PrintingEngineManager.getInstance().connectReportServer();
            PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    //*********************************** end of Weighting ticket *********************************************************
    //*********************************** Client Delivery Note Report *********************************************************
    public void exportClientDeliveryNote(ClientDeliveryNote note, String filename) throws ServerArchipelException {
        // The row holds only the note ID and is stored outside the try, so failures up to the run
        // ID creation leave the method directly.
        ReportEngineNew ren = new ReportEngineNew(clientDeliveryNoteRPT);
        this.resetReportEngineNew(ren);
        ren.setFileNameForExport(filename);
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        ArrayList<ReportParam> parameters = new ArrayList();
        ReportParam rp = null;
        rp = new ReportParam(note.getID());
        parameters.add(rp);
        long reportRunID = -1;
        reportRunID = pdReportParam.createReportParams(parameters);



        try {
            String languageCode = this.getLanguageCodeForCustomer(note.getCustomer().getID());
            // The note ID is passed directly as well as through the run ID.
            ren.setParameter("{?PARAM_CLIENTDELIVERYNOTE_ID}", String.valueOf(note.getID()));
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            // The customer and workstation are -1 and the department, client, batch and note
            // ranges are wide fixed bounds, so the report's filters span from 0 to those upper
            // limits.
            ren.setParameter("{?PARAM_CUSTOMER_ID}", String.valueOf(-1));
            ren.setParameter("{?PARAM_FROM_DEPARTMENT}", String.valueOf(0));
            ren.setParameter("{?PARAM_TO_DEPARTMENT}", String.valueOf(999999));
            ren.setParameter("{?PARAM_FROM_CLIENT}", String.valueOf(0));
            ren.setParameter("{?PARAM_TO_CLIENT}", String.valueOf(999999));
            ren.setParameter("{?PARAM_YEAR}", String.valueOf(0));
            ren.setParameter("{?PARAM_WEEK}", String.valueOf(0));
            ren.setParameter("{?PARAM_FROM_BATCHNR}", String.valueOf(0));
            ren.setParameter("{?PARAM_TO_BATCHNR}", String.valueOf(999999));
            ren.setParameter("{?PARAM_FROM_NOTENR}", String.valueOf(0));
            ren.setParameter("{?PARAM_TO_NOTENR}", String.valueOf(999999999999L));
            ren.setParameter("{?PARAM_FROM_DELIVERYDATE}", String.valueOf(ABSDateUtils.getABSMaxDate()));
            ren.setParameter("{?PARAM_TO_DELIVERYDATE}", String.valueOf(ABSDateUtils.getABSMaxDate()));
            // The process business unit of the note is the only business unit filter passed.
            ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(note.getProcessBU().getID()));
            ren.setParameter("{?PARAM_WORKSTATION_ID}", String.valueOf(-1));
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            ren.setPdfExportPath(pdfExportPath);
            // Fixed values 1 for document and debtor number with 10 as the second value.
            ren.setInvoiceInfo(new ReportInvoiceInfo(1, 10, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
            PrintingEngineManager.getInstance().connectReportServer();
            PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    //*********************************** end of Client Delivery Note Report *********************************************************
    //*********************************** Consignement Note Report ********************************************************************************************************************
    public void exportConsignmentNote(long reportRunID, long noteNumber, long customerNumber,
            boolean corrections, String minBU,
            String maxBU, long minDep, long maxDep, String minDp,
            String maxDp, String externalOrderNr,
            String languageCode, String filename) throws ServerArchipelException {

        // The engine setup happens outside the try, so only failures from setting parameters
        // onward reach ExceptionHandlerServer.handle.
        ReportEngineNew ren = new ReportEngineNew(consignementNoteRPT);
        this.resetReportEngineNew(ren);
        ren.setFileNameForExport(filename);
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        try {
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            // The flag is passed as text "true" or "false"; the wrapper above always sends true.
            ren.setParameter("{?PARAM_CORRECTIONTICKETS}", String.valueOf(corrections));
            ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
            ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
            ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDep));
            ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDep));
            ren.setParameter("{?PARAM_MIN_DELIVERYPOINT}", String.valueOf(minDp));
            ren.setParameter("{?PARAM_MAX_DELIVERYPOINT}", String.valueOf(maxDp));
            ren.setParameter("{?PARAM_EXTERNAL_ORDER_NUMBER}", String.valueOf(externalOrderNr));
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
            // The note and customer numbers name the exported document, with the fixed value 4.
            ren.setInvoiceInfo(new ReportInvoiceInfo(noteNumber, 4, customerNumber, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));
            PrintingEngineManager.getInstance().connectReportServer();
            PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    //*********************************** end of Consignement Note Report ********************************************************* 
     
    //*********************************** Order form section *********************************************************  
    public void exportOrderForm(Plant plant, long reportRunID, long noteNumber, long customerNumber,
            String minBU, String maxBU, long minDep, long maxDep, String languageCode, String filename) throws ServerArchipelException {
        // Same setup as exportConsignmentNote, with fixed distribution point bounds of 0 and
        // 999999 and plant details added as parameters.
        ReportEngineNew ren = new ReportEngineNew(orderFormRPT);
        this.resetReportEngineNew(ren);
        ren.setFileNameForExport(filename);
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        try {
            ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
            ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
            ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
            ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDep));
            ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDep));
            ren.setParameter("{?PARAM_MIN_DISTRIBUTIONPOINT}", String.valueOf(0));
            ren.setParameter("{?PARAM_MAX_DISTRIBUTIONPOINT}", String.valueOf(999999));
            ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));

            ren.setInvoiceInfo(new ReportInvoiceInfo(noteNumber, 4
                    , customerNumber, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));

            // Nulls are replaced on the caller's Plant object itself, so the plant's street, phone
            // and fax are changed as a side effect.
            if (plant.getAddress().getStreet() == null) {
                plant.getAddress().setStreet("");
            }
            if (plant.getPhoneNo() == null) {
                plant.setPhoneNo("");
            }
            if (plant.getFaxNo() == null) {
                plant.setFaxNo("");
            }
            ren.setParameter("{?PARAM_PLANT}", plant.getName());
            // City, zip code and state are passed as they are, without the null replacement done
            // for street, phone and fax.
            ren.setParameter("{?PARAM_PLANT_CITY}", plant.getAddress().getCity());
            ren.setParameter("{?PARAM_PLANT_ZIPCODE}", plant.getAddress().getZipCode());
            ren.setParameter("{?PARAM_PLANT_STATE}", plant.getAddress().getState());
            String hlpStr = "";
            if (plant.getAddress().getStreet() != null) {
                hlpStr = plant.getAddress().getStreet();
            }
            ren.setParameter("{?PARAM_PLANT_ADDRESS}", hlpStr);
            hlpStr = "";
            if (plant.getPhoneNo() != null) {
                hlpStr = plant.getPhoneNo();
            }
            ren.setParameter("{?PARAM_PLANT_PHONE}", hlpStr);
            hlpStr = "";
            if (plant.getFaxNo() != null) {
                hlpStr = plant.getFaxNo();
            }
            ren.setParameter("{?PARAM_PLANT_FAX}", hlpStr);
            // Page breaks per department are always off and the delivery date is always printed.
            ren.setParameter("{?PARAM_PAGE_PER_DEPARTMENT}", String.valueOf(false));
            ren.setParameter("{?PARAM_PRINTDELIVERYDATE}", String.valueOf(true));
            PrintingEngineManager.getInstance().connectReportServer();
            PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
    }

    //*********************************** end of Order form ********************************************************* 
    //*********************************** Onsite soil Scan List Report *********************************************************
    public boolean exportOnsiteScanList(Plant plant, long stopID, long customerNR, int scanType) throws ServerArchipelException {
        try {
            int soilReportFormatSetting = AppServer.getIntSettingValue("SOILREPORTFORMAT");
            // Setting 0 picks the summary report and the file name "ReportOnSiteScan"; any other
            // value picks the detail report and "ReportOnSiteScanDetail".
            ReportEngineNew ren = new ReportEngineNew(soilReportFormatSetting == 0 ? onsiteSoilScanRPT : onSiteSoilScanDetailRPT);
            this.resetReportEngineNew(ren);
            ren.setFileNameForExport(soilReportFormatSetting == 0 ? "ReportOnSiteScan" : "ReportOnSiteScanDetail");
            PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
            PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
            String languageCode = plant.getLanguage().getCode();
            ren.setParameter("{?PARAM_STOP_ID}", String.valueOf(stopID));
            ren.setParameter("{?PARAM_LANGUAGE_CODE}", languageCode);
            ren.setParameter("{?PARAM_SCANTYPE}", String.valueOf(scanType));

            // Output goes into a subfolder named after the customer number, e.g. export path
            // /exports and customer 1234 give /exports/1234 on a system whose separator is '/'.
            String path = pdfExportPath + File.separatorChar + customerNR;

            File dir = new File(path);
            // File.mkdir creates only the last folder level, and its boolean result is not
            // checked.
            if (!dir.isDirectory()) {
                dir.mkdir();
            }
            ren.setInvoiceInfo(new ReportInvoiceInfo(1, 4, 1, AppServer.getIntSettingValue("EMAILPDFPREFIX"), 0));

            // Replaces the folder set by resetReportEngineNew with the per-customer subfolder;
            // only this export writes into such a subfolder.
            ren.setPdfExportPath(path);
            PrintingEngineManager.getInstance().connectReportServer();
            // True when the response holds at least a file name and a page count; the page count
            // itself is not stored.
            return PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, exportType).size() > 1;
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        }
        // Reached only after an exception was passed to ExceptionHandlerServer.handle.
        return false;
    }

    //******************************** end of export report ********************************************************* 
    public int getPageCount() {
        // Reflects the last export that went through getFileNameAndParsePageCount with a full
        // response, not necessarily the most recent export call.
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public String getReportPath() {
        return reportPath;
    }
    
    /*
     * a simple method to test the connecton to the report server
     */
    public boolean testConnection() {
        // Reloads the static host and port from ServerMgr and pushes them onto the manager, so the
        // test uses the current configuration rather than values set earlier.
        setReportServerRMIportAndHost();
        PrintingEngineManager.getInstance().setReportServerRMIport(reportServerRMIPort);
        PrintingEngineManager.getInstance().setReportServerName(reportServerHost);
        boolean b = false;
        try {
            // True only when the connect call completes; any exception is logged and gives false.
            PrintingEngineManager.getInstance().connectReportServer();
            b = true;
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Send Reports");
            b = false;
        } finally {
            // Disconnects in every case, so a successful test does not leave a connection open for
            // later exports, which each connect again.
            PrintingEngineManager.getInstance().disconnectReportServer();          
        }
        return b;
    }
}
