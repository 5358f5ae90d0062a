/*
 * Writes the packing-note transactions returned by pdWearer for packingNoteIDToExport into a text
 * file in the directory from the EXPORTDIRLCTTRANS setting. The constructor reads that directory
 * and the output charset from plant settings. export() then writes two header lines and one line
 * for each row except the last. The last row goes to
 * updateDeleteWearerAndInventoriesLCTTransaction once the file is written. A caller sets the
 * packing note ID, and optionally a progress listener, before calling export().
 */
package obvatia.bl.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.garment.IPDWearer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * With prototype scope, Spring creates a new instance on each lookup, so the packing note ID and
 * listener set on one export are not shared with another.
 */
@Service
@Scope("prototype")
public class ExportLCTTransactions implements MethodObject {
	private long packingNoteIDToExport;
    private IPDWearer pdWearer;
   	
    public static final String CRLF = "\r\n";
    private final SimpleDateFormat fmt  = new SimpleDateFormat("ddMM");
    
    private Charset asciiCharset;
    private String charsetName;
    private String exportPath;
    private ProxyCallbackProgressListener proxyPL;
    private Session session = AppServer.getCurrentSession();

    /**
     * Setting lookups that fail are only logged, so chset stays 0 and exportPath stays null in
     * that case.
     */
    public ExportLCTTransactions() throws ServerArchipelException {
    	int chset =0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
		}
		// Maps the integer setting to a charset name; the value left at 0 after a failed lookup is
		// mapped too.
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		
    	asciiCharset = Charset.forName(charsetName);
		try {
			exportPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTDIRLCTTRANS");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTDIRLCTTRANS");
		}
    }
    
    public void export() throws ServerArchipelException {
    	ArrayList list = null;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
			list = pdWearer.getCollectionExportLCTTransaction(packingNoteIDToExport);
			File directory = null;
			// A null or empty result writes no file and skips the update call.
			if (list != null && !list.isEmpty()) {
				directory = new File(exportPath);
				// The error goes to the progress listener when one is set and to the server log
				// otherwise, and then the method returns without writing.
				if (!directory.exists() || !directory.canWrite()) {
					if (proxyPL != null) {
						proxyPL.setErrorMessage("Directory " + exportPath + " does not exist or user does not have write permission!");
					} else {
						ExceptionHandlerServer.addToLog("Directory " + exportPath + " does not exist or user does not have write permission!");
					}
					return;
				}
				if (!list.isEmpty()) {
					// Takes its name from the first field of the first row, so a value of 123
					// gives TRANSSC123.ASC.
					String exportFilename = "TRANSSC" + ((ArrayList)list.get(0)).get(0) + ".ASC";
					File exportFile = new File(directory, exportFilename);
					// The append flag is true when the file already exists, so new data is added
					// after earlier content.
					fos = new FileOutputStream(exportFile.getAbsolutePath(), exportFile.exists());
					osw = new OutputStreamWriter(fos, asciiCharset);
					osw.write(ABSStringUtils.getFixLengthString("KLM", 12));
					osw.write(ABSStringUtils.getFixLengthString(null, 24));
					osw.write(CRLF);
					Date deliveryDate = (Date)((ArrayList)list.get(0)).get(1);
					// With the pattern ddMM, a delivery date of 25 December is written as 2512.
					osw.write(fmt.format(deliveryDate));
					osw.write("0000");
					// The header counts only the rows that get a detail line, so a list of 5 rows
					// writes 4.
					osw.write(ABSStringUtils.getFixLengthString(String.valueOf(list.size() - 1) , 4));
					osw.write(ABSStringUtils.getFixLengthString(null, 24));
					osw.write(CRLF);
			        int i;
			        // the last entry is not written; it is handed to the update afterwards
			        for (i = 0; i < list.size() - 1; i++) { 
			            ArrayList line = (ArrayList)list.get(i);
			            // Writes fields 2, 3 and 4 of the row with widths 15, 15 and 6, followed
			            // by CRLF.
			            osw.write(ABSStringUtils.getFixLengthString((String)line.get(2), 15));
			            osw.write(ABSStringUtils.getFixLengthString((String)line.get(3), 15));
			            osw.write(ABSStringUtils.getFixLengthString((String)line.get(4), 6));
			            osw.write(CRLF);
			        }
			        osw.flush();
			        osw.close();
			        // After the loop, i equals list.size() - 1. The update runs only after the
			        // file is closed, and an IOException thrown before this point skips it.
			        pdWearer.updateDeleteWearerAndInventoriesLCTTransaction((ArrayList)list.get(i));
				}
			}
		} catch (IOException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}		
    }
    
	public void setPackingNoteIDToExport(long packingNoteIDToExport) {
		this.packingNoteIDToExport = packingNoteIDToExport;
	}

	public long getPackingNoteIDToExport() {
		return packingNoteIDToExport;
	}

	public void setProxyPL(ProxyCallbackProgressListener proxyPL) {
		this.proxyPL = proxyPL;
	}

	public ProxyCallbackProgressListener getProxyPL() {
		return proxyPL;
	}

}
