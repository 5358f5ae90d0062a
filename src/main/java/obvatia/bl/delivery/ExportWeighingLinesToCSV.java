/*
 * Appends one comma-separated line describing a weighing ticket line to WEIGHDATA_<workstation
 * code>.csv in the given directory. The constructor takes the session's language and plant to set
 * up the message bundle, the number and date formats and the output charset. It also fixes
 * currentDate once, so every line written by this instance shares that date and time. Each addLine
 * call opens the file in append mode, loads the line, writes it and closes the file.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.delivery.IPDWeighingTicketLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class ExportWeighingLinesToCSV implements MethodObject {
    /**
     * Captured when the instance is created; it supplies the language, the plant for the charset
     * setting, and the workstation code in the file name.
     */
    protected Session session = AppServer.getCurrentSession();
    
    //Resource Bundle
    private ABSResourceBundle res;
    
    protected String charsetName = "";
    
    private Charset asciiCharset;
    
    protected static final String CRLF = "\r\n";
    protected static final char SPACE = ' ';
    protected static final char SEPARATOR = ',';
    
    /**
     * Markers meant for the first column; addLine writes whatever type it is given.
     */
    public static final String TYPE_REMOVE = "-";
    public static final String TYPE_ADD = "+";
    public static final String TYPE_CHANGE = "*";
    
    IPDWeighingTicketLine pdWeighingTicketLine;

    protected SimpleDateFormat dateFormat;
    protected SimpleDateFormat timeFormat;
    protected NumberFormat nf0;
    protected NumberFormat nf2;
    /**
     * Set once in the constructor, so the date and time columns record when this instance was
     * created, not when each line was added.
     */
    protected Date currentDate;

    public ExportWeighingLinesToCSV() throws ServerArchipelException {
        // The language comes from the session and is lowercased; the country comes from the JVM
        // default locale.
        res = ABSResourceBundle.getBundle("ExportWeighingLinesToCSV_Res", 
        	new Locale(session.getCurrentLanguage().getCode().toLowerCase(), 
        	Locale.getDefault().getCountry()));

        dateFormat = new SimpleDateFormat("ddMMyyyy");
        timeFormat = new SimpleDateFormat("HHmmss");
        // nf0 prints numbers with no fraction digits and no grouping, so 12345 is written as
        // 12345, not 12,345.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);
        // nf2 always prints two decimals using the default locale's decimal mark, which is why
        // addLine turns a comma into a point.
        nf2 = NumberFormat.getInstance();
        nf2.setMinimumFractionDigits(2);
        nf2.setMaximumFractionDigits(2);
        nf2.setGroupingUsed(false);
        currentDate = new Date(System.currentTimeMillis());
        
    	// If the setting cannot be read, the error is logged and the charset for value 0 is used.
    	int chset = 0;
    	try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Error_getting1") + SPACE + "EXPORTCHARSET");
			chset = 0;
		}
    	charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);
    }

    /**
     * Returns without writing when no path is given. Because the file is opened with append true,
     * lines accumulate across calls.
     */
    public void addLine(String exportPath, String type, long weighingLineID) throws ServerArchipelException {
    	if(exportPath == null)
    		return;

    	String fileName = "WEIGHDATA_" + session.getWorkstationCode() + ".csv";
    	File dir = new File(exportPath);
        File file = new File(dir, fileName);
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            fos = new FileOutputStream(file.getAbsolutePath(), true);
            osw = new OutputStreamWriter(fos, asciiCharset);

            String line, value;
            WeighingTicketLine wl = pdWeighingTicketLine.getWeighingTicketLineForCSVExport(weighingLineID);

            //Construct line
            value = "";
            line = "";
            //operation
            line += type + SEPARATOR;
            //customerNumber
            line += nf0.format(wl.getWeighingTicket().getCustomer().getNumber()) + SEPARATOR;
            //customerName
            value = wl.getWeighingTicket().getCustomer().getName();
            // Commas in names and codes become spaces so the value stays within one column.
            if(value != null) value = value.replace(SEPARATOR+"", SPACE+"");
            line += value + SEPARATOR;
            //fodNumber
            line += nf0.format(wl.getDepartment().getNumber()) + SEPARATOR;
            //productCode
            value = wl.getWeighingCategory().getCode();
            if(value != null) value = value.replace(SEPARATOR+"", SPACE+"");
            line += value + SEPARATOR;
            //netWeight
            double netto = wl.getGrossWeight() - wl.getTareWeight();
            value = nf2.format(netto);
            if(value != null) value = value.replace(SEPARATOR, '.');
            line += value + SEPARATOR;
            //grossWeightDate
            line += dateFormat.format(currentDate) + SEPARATOR;
            //grossWeightTime
            line += timeFormat.format(currentDate);

            line += CRLF;
            osw.write(line);
            
        } catch (IOException ex) {
        	ExceptionHandlerServer.handleWithLogOnly(ex, "");
        } finally {
			// The writer is closed before the stream; a close failure is logged and not rethrown.
			try{
				if(osw != null) {
					osw.close();
					osw = null;
				}
				if(fos != null) {
		            fos.close();
		            fos = null;
				 }
		    }catch(Exception ex){
		    	ExceptionHandlerServer.handleWithLogOnly(ex, "");
		    }
        }
    }
}
