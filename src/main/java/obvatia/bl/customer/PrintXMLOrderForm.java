/*
 * Writes one XML order form file per stop of one or more route controls, into the directory named
 * by the plant setting EXPDIRXMLORDERFORM. Both public export methods fetch stops through pdStop
 * and then each stop's customer weighing categories; only stops with at least one category reach
 * exportOneStopToXML, which builds the file name, opens the file and writes the text from
 * printOneStop. printOneStop gathers products, departments and the address, then
 * getXMLOrderFormRecord assembles the document from nested builder methods that each return a
 * tab-indented, CRLF-terminated fragment. Every element value and attribute passes through
 * formatXMLString for escaping and trimming. The constructor captures the current session and the
 * export charset, and every later call on the instance shares them.
 */
package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.Route;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWeighingCategoryPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Class for creating XML Order Form print files.
 */
@Service
@Scope("prototype")
public class PrintXMLOrderForm implements MethodObject {

    private static final boolean DEBUG = false;
    private static final String CRLF = "\r\n";
    private static final String TAB = "\t";
    private static final String BLANK = " ";
    /**
     * Encoding used by the file writer, built from charsetName so the written bytes match the
     * encoding declared in the XML prolog.
     */
    private Charset asciiCharset;
    /**
     * Charset name resolved from the EXPORTCHARSET setting in the constructor; it is also written
     * into the XML declaration.
     */
    protected String charsetName = "";
    /**
     * Output stream and writer of the file being written, opened and closed within each
     * exportOneStopToXML call.
     */
    private FileOutputStream fos;
    private OutputStreamWriter osw;
    /**
     * Session captured once at construction; business unit, plant, workstation and language are
     * read from it on every export.
     */
    private Session session;
    /**
     * Date-only pattern used for the header TimeStamp and the Tour Date attribute.
     */
    private SimpleDateFormat df2;
    /**
     * Timestamp part of each file name: date digits, an underscore, then time digits.
     */
    private SimpleDateFormat dfTime;
    /**
     * Hour and minute of the return route's packing deadline.
     */
    private SimpleDateFormat tsTime;
    /**
     * Whole numbers without grouping, used for route, stop, employee, department and customer
     * numbers in file names and elements.
     */
    private NumberFormat nf0;
    /**
     * Customer number for the Customer Nr attribute, grouped in the Dutch style, so 1234567
     * becomes "1.234.567".
     */
    private NumberFormat nfCust0;
    private IPDStop pdStop;
    private IPDAddress pdAddres;
    private IPDDepartment pdDepartment;
    private IPDWeighingCategoryPerCustomer pdWeighingCategoryPerCustomer;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    /**
     * Message texts for errors raised or logged by this class.
     */
    ABSResourceBundle res;

    /**
     * Creates a new instance of PrintXMLOrderForm.
     */
    public PrintXMLOrderForm() {
        // The session is read from the application server at creation, so each instance serves the
        // session that was current when it was built.
        session = AppServer.getCurrentSession();

        df2 = new SimpleDateFormat("yyyy-MM-dd");
        dfTime = new SimpleDateFormat("yyyyMMdd_hhmmss");
        tsTime = new SimpleDateFormat("HH:mm");

        // nf0 shows integers only and no separators, so 1234 formats as "1234", keeping file names
        // and IDs free of group marks.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);

        nfCust0 = NumberFormat.getInstance(new Locale("NL", "NL"));
        nfCust0.setMinimumFractionDigits(0);
        nfCust0.setMaximumFractionDigits(0);
        nfCust0.setParseIntegerOnly(true);
        nfCust0.setGroupingUsed(true);

        res = ABSResourceBundle.getBundle("PrintOrderForm_Res");

        // When reading EXPORTCHARSET fails, the error is only logged and setting value 0 is used,
        // so construction still completes.
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + " EXPORTCHARSET");
            chset = 0;
        }
        // The same name feeds both the XML declaration and the writer, keeping the declared and
        // actual encodings in step.
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        asciiCharset = Charset.forName(charsetName);

    }

    //Print all records...
    public void exportOrderFormReportsToXML(ArrayList routeControls, String printerLocation) throws ServerArchipelException {

        // Nothing is written, and nothing is reported, when there are no route controls or no
        // printer location.
        if (routeControls == null || routeControls.isEmpty()) {
            return;
        }
        if (printerLocation == null || printerLocation.trim().length() == 0) {
            return;
        }

        try {

            Language plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
            ArrayList stops = null;
            ArrayList weights = null;
            RouteControl rc = null;
            Stop stop = null;

            // Each route control's stops are fetched using its route's print-order-form flag;
            // route controls without stops are skipped.
            Iterator it = routeControls.iterator();
            while (it.hasNext()) {
                rc = (RouteControl) it.next();
                //get the stops for this route:
                stops = pdStop.getStopsForASCIIOrderForm(rc.getID(), plantLanguage.getID(), rc.getRoute().getPrintOrderForm());

                if (stops == null || stops.isEmpty()) {
                    continue;
                } else {
                    Iterator stopIt = stops.iterator();
                    while (stopIt.hasNext()) {
                        stop = (Stop) stopIt.next();

                        //get the weighing categories of this customer:
                        weights = pdWeighingCategoryPerCustomer.getAllWeighingCategoriesForASCIIOrderForm(stop.getCustomer().getID(), plantLanguage.getID());
                        // Stops whose customer has no weighing categories get no file.
                        if (weights != null && !weights.isEmpty()) {
                            exportOneStopToXML(stop, rc, plantLanguage, printerLocation, weights);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            // The try spans both loops, so the first exception ends the whole export: later stops
            // and route controls are not processed.
            ExceptionHandlerServer.handle(ex);
            return;
        }
    }

    /**
     * Reads the export directory from the plant setting EXPDIRXMLORDERFORM. A failed read, the
     * value "-", or a path that is not an existing directory each raise ServerArchipelException
     * with a bundle message. A null value skips the checks and is returned as null.
     */
    private String getPrintLocation() throws ServerArchipelException {
        String printLocation = null;
        try {
            printLocation = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPDIRXMLORDERFORM");

        } catch (Exception ex) {
            throw new ServerArchipelException(res.getString("msgSettingNotExist"));
        }

        if (printLocation != null) {
            if ("-".equals(printLocation)) {
                throw new ServerArchipelException(res.getString("msgSettingValueBlank"));
            }
            File file = new File(printLocation);
            if (!file.exists() || (!file.isDirectory())) {
                throw new ServerArchipelException(res.getString("msgDirectoryNotExist"));
            }
        }

        return printLocation;
    }

    /*
     * Print only the stops specified in the Arraylist
     * @input:
     *      rc: RouteControl of the stops to print
     *      printerLocation: PrinterName
     *      stopIDs: stopID's to print...
     */
    public boolean exportOrderFormReportsToXML(RouteControl rc, String printerLocation, ArrayList stopIDs) throws ServerArchipelException {

        // Returns false without any work when the route control, the stop ID list or the printer
        // location is missing.
        if (rc == null) {
            return false;
        }
        if (stopIDs == null || stopIDs.isEmpty()) {
            return false;
        }
        if (printerLocation == null || printerLocation.trim().length() == 0) {
            return false;
        }

        boolean hasDataToExport = false;

        try {
            Language plantLanguage = session.getCurrentBusinessUnit().getPlant().getLanguage();
            ArrayList stops = null;
            ArrayList weights = null;

            //get the stops for this route:
            stops = pdStop.getStopsForASCIIOrderForm(rc.getID(), plantLanguage.getID(), rc.getRoute().getPrintOrderForm(), stopIDs);
            // The stop query is narrowed to the given stop IDs; an empty result means there is
            // nothing to export.
            if (stops == null || stops.isEmpty()) {
                return false;
            }

            Stop stop = null;
            Iterator stopIt = stops.iterator();
            while (stopIt.hasNext()) {
                stop = (Stop) stopIt.next();

                //get the weighing categories of this customer:
                weights = pdWeighingCategoryPerCustomer.getAllWeighingCategoriesForASCIIOrderForm(stop.getCustomer().getID(), plantLanguage.getID());
                if (weights != null && !weights.isEmpty()) {
                    // The flag is set before writing, so true means at least one stop had weighing
                    // categories, not that its file was written.
                    hasDataToExport = true;
                    exportOneStopToXML(stop, rc, plantLanguage, printerLocation, weights);
                }
            }

        } catch (Exception ex) {
            // Unlike the batch method, the result is still returned after the exception is
            // handled, reporting whatever was found before the failure.
            ExceptionHandlerServer.handle(ex);
        }
        return hasDataToExport;
    }

    /**
     * Writes one stop's order form to its own file in the directory from getPrintLocation;
     * printerLocation does not shape the path but goes into the header's PrintLocation element.
     * IOExceptions are handled here, while a ServerArchipelException from getPrintLocation or
     * printOneStop reaches the caller.
     */
    private void exportOneStopToXML(Stop stop, RouteControl routeControl, Language plantLanguage, String printerLocation, ArrayList weights) throws ServerArchipelException {

        String sbuff = "";
        String hlpStr = "";

        String printFileName = "";
        String printLocation;
        File file = null;

        try {
            Calendar cal = ABSCalendar.getInstance();
            Timestamp time = new Timestamp(cal.getTime().getTime());
            //build the name of this file:
            printFileName = "Orderform_Acme_Client_BU" + session.getCurrentBusinessUnit().getCode().trim();
            hlpStr = dfTime.format(time);
            printFileName += "_" + hlpStr.trim();
            printFileName += "_" + nf0.format(routeControl.getRoute().getRouteNumber());
            printFileName += "_" + nf0.format(stop.getStopNumber());
            printFileName += "_" + nf0.format(stop.getCustomer().getNumber());
            if (stop.getDeliveryPoint() != null) {
                printFileName += "_" + stop.getDeliveryPoint().getCode().trim();
            } else {
                printFileName += "_" + "-";
            }
            printFileName += ".XML";

            // Resolved per stop, so a changed setting or a removed directory takes effect from the
            // next file on.
            printLocation = getPrintLocation();
            file = new File(printLocation, printFileName);
            // The return value is not checked. The file may already exist; see the overwrite flag
            // below.
            file.createNewFile();

            // The stream opens in overwrite mode. If a file with the same name is already there,
            // the new XML document replaces the old one.
            fos = new FileOutputStream(file.getAbsolutePath(), false);

            osw = new OutputStreamWriter(fos, asciiCharset);

            // The whole document is built as one string before anything is written.
            sbuff = printOneStop(stop, plantLanguage, weights, printerLocation);

            osw.write(sbuff);
            osw.flush();

        } catch (IOException ex) {
            ExceptionHandlerServer.handle(ex);

        } finally {
            // Closing the writer first flushes it, then fos is closed; errors while closing are
            // only logged.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
            }
        }
    }

    /**
     * Gathers the data for one stop's document: route list instructions if present, the customer's
     * products in the plant language, and the delivery point's departments. Missing products or
     * departments become empty lists, so those sections are simply left out.
     */
    private String printOneStop(Stop stop, Language plantLanguage, ArrayList weights, String printerLocation) throws ServerArchipelException {

        String sbuf = "";
        // If it gets null weights, the document text is empty and exportOneStopToXML would write
        // an empty file.
        if (weights == null) {
            return "";
        }

        String instructions = null;
        if (stop.getRouteStop() != null && stop.getRouteStop().getRoutListInstructions() != null) {
            instructions = stop.getRouteStop().getRoutListInstructions();
        }

        ArrayList plpcList = pdProductListPerCustomer.getAllProductsForASCIIOrderForm(stop.getCustomer().getID(), plantLanguage.getID());
        if (plpcList == null) {
            plpcList = new ArrayList();
        }

        ArrayList departments = new ArrayList();

        // Departments are looked up only for a stop with a delivery point.
        if (stop.getDeliveryPoint() != null) {
            departments = pdDepartment.getAllDepartmentsForASCIIOrderForm(stop.getCustomer().getID(), stop.getDeliveryPoint().getID());
        }
        if (departments == null) {
            departments = new ArrayList();
        }

        //get the address to use on the orderform:
        DeliveryPoint deliveryPoint = null;
        if (stop.getDeliveryPoint() != null) {
            deliveryPoint = stop.getDeliveryPoint();
        }
        // The delivery point's delivery address takes precedence over the customer's visit
        // address; getXMLContentRecord picks the address again by the same rule.
        Address address = stop.getCustomer().getVisitAddress();
        if (deliveryPoint != null && deliveryPoint.getDeliveryAddress() != null) {
            address = deliveryPoint.getDeliveryAddress();
        }
        pdAddres.loadInfo(address);

        sbuf = getXMLOrderFormRecord(stop, plantLanguage, instructions, printerLocation, weights, plpcList, departments);

        return sbuf;
    }

    /**
     * Formats with nfCust0, so 4567 gives "4.567".
     */
    private String getCustomerNumber(long customerNr) {
        String cust = "";
        cust = nfCust0.format(customerNr);
        return cust;
    }

    /*
     * XML tags here
     */
    private String getXMLOrderFormRecord(
            Stop stop,
            Language plantLanguage,
            String instructions,
            String printerLocation,
            ArrayList weights,
            ArrayList products,
            ArrayList departments) {

        String sbuff = "";

        // The declaration carries charsetName, then one Form root holds HeaderInfo followed by
        // Content.
        sbuff = "<?xml version=\"1.0\" encoding=\"" + charsetName + "\"?>" + CRLF;
        sbuff += "<Form>" + CRLF;
        sbuff += getXMLHeaderInfoRecord(printerLocation);
        sbuff += getXMLContentRecord(stop, plantLanguage, instructions, weights, products, departments);
        sbuff += "</Form>" + CRLF;

        return sbuff;
    }

    /*
     * XML nodes here
     */
    private String getXMLHeaderInfoRecord(String printerLocation) {
        // Builds HeaderInfo from session data and fixed values: form number 0000000001, print type
        // PCL and one copy. TimeStamp holds only the date, through df2.
        String sbuff = TAB + "<HeaderInfo>" + CRLF;
        sbuff += TAB + TAB + getXMLNode("FormNr", "0000000001") + CRLF;
        sbuff += TAB + TAB + getXMLNode("BusinessUnitCode", session.getCurrentBusinessUnit().getCode()) + CRLF;
        sbuff += TAB + TAB + getXMLNode("WorkStationCode", session.getWorkstation().getCode()) + CRLF;
        sbuff += TAB + TAB + "<Source>" + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("Host", AppServer.getInstance().getHostName()) + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("App", "ABSSolute") + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("TimeStamp", df2.format(ABSCalendar.getInstance().getTime())) + CRLF;
        sbuff += TAB + TAB + "</Source>" + CRLF;
        sbuff += TAB + TAB + "<Target>" + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("PrintType", "PCL") + CRLF;
        // The caller's printerLocation is written here, escaped and trimmed.
        sbuff += TAB + TAB + TAB + getXMLNode("PrintLocation", printerLocation) + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("Copies", "1") + CRLF;
        sbuff += TAB + TAB + "</Target>" + CRLF;
        sbuff += TAB + "</HeaderInfo>" + CRLF;

        return sbuff;
    }

    private String getXMLContentRecord(Stop stop, Language plantLanguage, String instructions, ArrayList weights, ArrayList products, ArrayList departments) {

        Customer customer = stop.getCustomer();
        DeliveryPoint deliveryPoint = null;
        if (stop.getDeliveryPoint() != null) {
            deliveryPoint = stop.getDeliveryPoint();
        }
        // A new empty DeliveryPoint is used when the stop has none, so getXMLCustomerRecord can
        // read its fields without a null check.
        if (deliveryPoint == null) {
            deliveryPoint = new DeliveryPoint();
        }

        Address address = stop.getCustomer().getVisitAddress();
        if (deliveryPoint != null && deliveryPoint.getDeliveryAddress() != null) {
            address = deliveryPoint.getDeliveryAddress();
        }
        // A new empty Address covers a customer with neither a visit address nor a delivery
        // address.
        if (address == null) {
            address = new Address();
        }

        // Children follow a fixed order: Customer, Tour, weighing categories, products, an
        // optional Instruction, then departments.
        String sbuff = TAB + "<Content>" + CRLF;
        sbuff += getXMLCustomerRecord(customer, deliveryPoint, address);
        sbuff += getXMLRouteRecord(stop, plantLanguage);
        sbuff += getXMLWeighingCategoryRecords(weights, plantLanguage);
        sbuff += getXMLProductRecords(products, plantLanguage);
        // Instruction is added only when both instruction dates are set and both compareSQLDates
        // calls return 1: driving date against start date, and end date against driving date.
        if (stop.getRouteStop() != null && stop.getRouteStop().getInstructionsStartDate() != null && stop.getRouteStop().getInstructionsEndDate() != null) {
            if ((ABSDateUtils.compareSQLDates(stop.getRouteControl().getDrivingDate(), stop.getRouteStop().getInstructionsStartDate()) == 1)
                    && (ABSDateUtils.compareSQLDates(stop.getRouteStop().getInstructionsEndDate(), stop.getRouteControl().getDrivingDate()) == 1)) {
                sbuff += getXMLInstructionRecord(instructions);
            }
        }
        sbuff += getXMLDepartmentRecords(departments);

        sbuff += TAB + "</Content>" + CRLF;
        return sbuff;
    }

    /**
     * The Nr attribute uses the grouped customer format, e.g. "4.567", while the file name uses
     * nf0's plain "4567".
     */
    private String getXMLCustomerRecord(Customer cust, DeliveryPoint dp, Address address) {

        String sbuff = "";
        sbuff += TAB + TAB + "<Customer Nr=\"" + formatXMLString(getCustomerNumber(cust.getNumber())) + "\">" + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("CustomerNrOld", cust.getLegacyCustomerNumber()) + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("Name", cust.getName()) + CRLF;
        sbuff += TAB + TAB + TAB + "<DeliveryPoint>" + CRLF;
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("Description", dp.getDescription()) + CRLF;
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("Id", dp.getCode()) + CRLF;
        sbuff += TAB + TAB + TAB + "</DeliveryPoint>" + CRLF;
        sbuff += TAB + TAB + TAB + "<Address>" + CRLF;
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("StreetNo", address.getStreet()) + CRLF;
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("ZipCode", address.getZipCode()) + CRLF;
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("City", address.getCity()) + CRLF;
        sbuff += TAB + TAB + TAB + "</Address>" + CRLF;
        sbuff += TAB + TAB + "</Customer>" + CRLF;

        return sbuff;
    }

    /**
     * Builds the Tour element: Way from the route control's route and WayBack from the route
     * stop's return route. A value missing along the way gives an empty element rather than an
     * omitted one.
     */
    private String getXMLRouteRecord(Stop stop, Language plantLanguage) {

        String hlpStr = "";
        Route drivingRoute = stop.getRouteControl().getRoute();
        Route returnRoute = stop.getRouteStop() != null ? stop.getRouteStop().getReturnRoute() : null;
        String sbuff = "";
        sbuff += TAB + TAB + "<Tour Date=\"" + formatXMLString(df2.format(stop.getRouteControl().getDrivingDate())) + "\">" + CRLF;

        // DeliveryDay is the description of the return route's driving day in the plant language.
        hlpStr = (returnRoute != null && returnRoute.getDrivingDay().getCode(plantLanguage) != null) ? returnRoute.getDrivingDay().getCode(plantLanguage).getDescription() : "";
        sbuff += TAB + TAB + TAB + getXMLNode("DeliveryDay", hlpStr) + CRLF;
        sbuff += TAB + TAB + TAB + "<Way>" + CRLF;
        hlpStr = nf0.format(drivingRoute.getRouteNumber());
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("TourID", hlpStr) + CRLF;
        hlpStr = (drivingRoute.getDriver() == null) ? "" : nf0.format(drivingRoute.getDriver().getEmployeeNumber());
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("DriverID", hlpStr) + CRLF;
        hlpStr = drivingRoute.getDescription();
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("Route-Desciption", hlpStr) + CRLF;
        // A depot whose code is "-" is treated like no depot, giving empty Depot-Id and
        // Depot-Description.
        hlpStr = (drivingRoute.getDepot() == null || "-".equals(drivingRoute.getDepot().getCode())) ? "" : drivingRoute.getDepot().getCode();
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("Depot-Id", hlpStr) + CRLF;
        hlpStr = (drivingRoute.getDepot() == null || "-".equals(drivingRoute.getDepot().getCode())) ? "" : drivingRoute.getDepot().getDescription();
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("Depot-Description", hlpStr) + CRLF;
        sbuff += TAB + TAB + TAB + "</Way>" + CRLF;
        sbuff += TAB + TAB + TAB + "<WayBack>" + CRLF;
        hlpStr = returnRoute != null ? nf0.format(returnRoute.getRouteNumber()) : "";
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("TourID", hlpStr) + CRLF;

        hlpStr = (returnRoute == null || returnRoute.getDriver() == null) ? "" : nf0.format(returnRoute.getDriver().getEmployeeNumber());
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("DriverID", hlpStr) + CRLF;
        // PackingDay uses the session's current language, not the plant language used elsewhere.
        DescriptionObject dObj = (returnRoute != null && returnRoute.getPackingDay() != null) ? returnRoute.getPackingDay().getDescription(session.getCurrentLanguage()) : null;
        hlpStr = dObj != null ? dObj.getDescription() : "";
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("PackingDay", hlpStr) + CRLF;
        // The deadline is written in 24-hour HH:mm form.
        hlpStr = (returnRoute == null || returnRoute.getPackingDeadLine() == null) ? "" : tsTime.format(returnRoute.getPackingDeadLine());
        sbuff += TAB + TAB + TAB + TAB + getXMLNode("PackingStartTime", hlpStr) + CRLF;

        sbuff += TAB + TAB + TAB + "</WayBack>" + CRLF;
        sbuff += TAB + TAB + "</Tour>" + CRLF;

        return sbuff;
    }

    private String getXMLWeighingCategoryRecords(ArrayList weights, Language plantLanguage) {

        StringBuilder sbuff = new StringBuilder("");
        // A null or empty list yields no elements; otherwise each category adds one
        // WeighingCategory block in list order.
        if (weights == null || weights.isEmpty()) {
            return "";
        }

        WeighingCategory wc = null;
        Iterator it = weights.iterator();
        while (it.hasNext()) {
            wc = (WeighingCategory) it.next();
            sbuff.append(getXMLWeighingCategoryRecord(wc, plantLanguage));
        }

        return sbuff.toString();
    }

    private String getXMLWeighingCategoryRecord(WeighingCategory wc, Language plantLanguage) {

        String hlp = "";
        String sbuff = "";
        sbuff += TAB + TAB + "<WeighingCategory Code=\"" + formatXMLString(wc.getCode()) + "\">" + CRLF;
        // Description comes in the plant language, or stays empty when there is none; Remark
        // carries the legacy code.
        hlp = wc.getDescription(plantLanguage) != null ? wc.getDescription(plantLanguage).getDescription() : "";
        sbuff += TAB + TAB + TAB + getXMLNode("Description", hlp) + CRLF;
        sbuff += TAB + TAB + TAB + getXMLNode("Remark", wc.getLegacyWeighingCategoryCode()) + CRLF;
        sbuff += TAB + TAB + "</WeighingCategory>" + CRLF;
        return sbuff;
    }

    private String getXMLProductRecords(ArrayList products, Language plantLanguage) {

        StringBuilder sbuff = new StringBuilder("");
        String hlp = "";

        if (products == null || products.isEmpty()) {
            return "";
        }

        Product p = null;
        Iterator it = products.iterator();
        while (it.hasNext()) {
            p = (Product) it.next();
            hlp = "";
            hlp = p.getDescription(plantLanguage) != null ? p.getDescription(plantLanguage).getDescription() : "";
            // Each product is one line, code as attribute and plant-language description as text,
            // e.g. <Product Code="A1">Towel</Product>.
            ABSStringUtils.concatenateStringsToStringBuilder(sbuff, new String[]{TAB, TAB, "<Product Code=\"", formatXMLString(p.getCode()), "\">", formatXMLString(hlp), "</Product>", CRLF});

        }

        return sbuff.toString();
    }

    private String getXMLInstructionRecord(String instructions) {

        StringBuilder sbuff = new StringBuilder("");
        // A null instruction still yields an empty Instruction element, since formatXMLString
        // turns null into an empty string.
        ABSStringUtils.concatenateStringsToStringBuilder(sbuff, new String[]{TAB, TAB, getXMLNode("Instruction", instructions), CRLF});
        return sbuff.toString();
    }

    private String getXMLDepartmentRecords(ArrayList departments) {

        String sbuff = "";
        if (departments == null || departments.isEmpty()) {
            return "";
        }

        Department dep = null;
        Iterator it = departments.iterator();
        while (it.hasNext()) {
            dep = (Department) it.next();
            // Nr is formatted with nf0 without grouping, and the description becomes the element
            // text.
            sbuff += TAB + TAB + "<Department Nr=\"" + formatXMLString(nf0.format(dep.getNumber())) + "\">" + formatXMLString(dep.getDescription()) + "</Department>" + CRLF;
        }

        return sbuff;
    }

    /**
     * Wraps the escaped value in start and end tags, so null gives an empty element such as
     * <Name></Name>; the tag name is written as passed.
     */
    private String getXMLNode(String nodeName, String nodeValue) {
        String sbuff = "<" + nodeName + ">";
        sbuff += formatXMLString(nodeValue);
        sbuff += "</" + nodeName + ">";
        return sbuff;
    }

    private String formatXMLString(String str) {
        // Turns null into "" and trims after escaping, so " a<b " becomes "a&lt;b".
        if (str == null) {
            return "";
        }
        // Replace "&" first so that the "&" inside the "&lt;" and "&gt;" entities added below is
        // not escaped a second time. Quotes are not escaped, so values placed inside attribute
        // quotes must not contain a double quote.
        str = str.replace("&", "&amp;");
        str = str.replace("<", "&lt;");
        str = str.replace(">", "&gt;");

        return str.trim();
    }
}
