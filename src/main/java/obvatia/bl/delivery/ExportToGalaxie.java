/*
 * Exports a plant's unexported packing note lines with status code 30 to a timestamped CSV file,
 * copies that file to a backup folder, then marks each distinct packing note as exported and logs
 * one row per note plus totals. The scheduler is expected to call validateSettings first, which
 * reads the export directory that execute later builds its folder paths from. At the start of
 * execute, init(Plant) sets the output charset and the column separator. A failed write or failed
 * store is handled by logging rather than by ending the run.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.plant.Plant;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.session.AppServer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.DTOPnl;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSServerUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value="prototype")
public class ExportToGalaxie implements MethodObject, IScheduledProcessProcessor {

	/**
	 * Loaded by init() in the session's current language; every log heading, message and error
	 * text comes from it.
	 */
	private ABSResourceBundle res;
	
	private static final String CRLF = "\r\n";
	/**
	 * Holds two double-quote characters, written in place of a null text or date so the CSV column
	 * still has content.
	 */
	private static final String EMPTY = "\"\"";
	private static final String SPACE = " ";
	private static final String NOQUOTE = "";
	
	private static final String SUBDIR_IN = "DN_IN";
	private static final String SUBDIR_OUT = "DN_OUT";
	private static final String DN = "DN_";
	private static final String EXTENSION = ".csv";
	
	/**
	 * Left-justified padding to 15 and 50 characters, so each per-note log row lines up under the
	 * heading row printed in execute.
	 */
	private static final String FORMATTER15 = "%1$-15s";
	private static final String FORMATTER50 = "%1$-50s";
	
	private static final int LENGTH10 = 10;
	
	/**
	 * Defaults to a comma; init(Plant) replaces it with a semicolon only when the
	 * CSVGRIDEXPORTSEPARATOR setting is 2.
	 */
	private String separator = NOQUOTE + ",";
	
	/**
	 * sdf writes delivery dates into the CSV, and sdft stamps the process-start log message.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat sdft = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
	
	/**
	 * Set by init(Plant) from the EXPORTCHARSET setting and used to encode the CSV file.
	 */
	private Charset asciiCharset;
	protected String charsetName = "";
	
	/**
	 * Accumulated by updateExportedPn and reported at the end of execute.
	 */
	private int totalExported;
	private int totalErr;
	
	private IPDPackingNote pdPackingNote;
	private IPDBusinessUnit pdBusinessUnit;
	
	/**
	 * Set by validateSettings. execute appends the prefix and subfolder name with no separator
	 * between them, so '/exp/' + 'Plant_' + 'DN_IN' gives '/exp/Plant_DN_IN'.
	 */
	private String exportDir;
	
	@PostConstruct
	public void init() {
		res = ABSResourceBundle.getBundle("ExportToGalaxie_Res", ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
	}
	
	/**
	 * Reloads each packing note by ID, sets its exported flag and stores it. A failure only
	 * increments totalErr and keeps the message, so the loop moves on to the remaining notes, and
	 * a log row is written either way.
	 */
	private void updateExportedPn(List<DTOPackingNote> pNList, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
		if(pNList == null || pNList.isEmpty())
			return;
		for(DTOPackingNote dtoPackingNote : pNList) {
			PackingNote pn = new PackingNote(dtoPackingNote.getID());
			String err = null;
			try {
				pdPackingNote.loadInfo(pn);
				pn.setExported(true);
				pdPackingNote.store(pn);
				totalExported++;
			} catch (ServerArchipelException e) {
				totalErr++;
				err = e.getMessage();
			}
			
			showMessage(logProcessing, dtoPackingNote, err);	
		}
	}
	
	/**
	 * Builds one fixed-width log row of note number, customer, department and distribution point.
	 * The error column appears only when err is non-null, and nothing is logged if the log or the
	 * DTO is null.
	 */
	private void showMessage(ScheduledProcessLogFile logProcessing, DTOPackingNote dtoPackingNote, String err) throws ServerArchipelException {
		if(logProcessing == null || dtoPackingNote == null)
			return;
		
		showMessage(logProcessing, String.format(FORMATTER15, dtoPackingNote.getNoteNumber()) +
				String.format(FORMATTER50, dtoPackingNote.getCustomerNumber()+ SPACE + dtoPackingNote.getCustomerName()) +
				String.format(FORMATTER50, dtoPackingNote.getDepartmentNumber() + SPACE + dtoPackingNote.getDepartmentDescription()) +
				String.format(FORMATTER50, dtoPackingNote.getDistributionPointNumber()+ SPACE + dtoPackingNote.getDistributionPointDescription()) +
				(err != null ?
						String.format(FORMATTER50, res.getString("error")+ SPACE + err) :
						NOQUOTE)
			);
	}
	
	/**
	 * Several CSV lines can belong to the same note, so rows are collapsed into one DTO per note.
	 * List.contains relies on DTOPackingNote.equals for this, and notes keep the order in which
	 * they first appear.
	 */
	private List<DTOPackingNote> computePNList(List<DTOPnl> pnlList) {
		List<DTOPackingNote> pnList = new ArrayList<>();
		if(pnlList==null || pnlList.isEmpty())
			return pnList;
		pnlList.forEach(pn -> {
			DTOPackingNote dtoPackingNote = fromPnlToPn(pn);
			if(!pnList.contains(dtoPackingNote))
				pnList.add(dtoPackingNote);
		});
		return pnList;
	}
	
	/**
	 * Copies only the ID and the fields needed to store the note and to print its log row.
	 */
	private DTOPackingNote fromPnlToPn(DTOPnl pn) {
		DTOPackingNote dto = new DTOPackingNote(pn.getNoteID());
		dto.setNoteNumber(pn.getNoteNumber());
		dto.setCustomerNumber(pn.getCustomerNumber());
		dto.setDepartmentNumber(pn.getDepartmentNumber());
		dto.setDistributionPointNumber(pn.getDistributionPointNumber());
		// these last are needed to print the message into the log
		dto.setCustomerName(pn.getCustomerName());
		dto.setDepartmentDescription(pn.getDepartmentDesc());
		dto.setDistributionPointDescription(pn.getDistributionPointDesc());
		return dto;
	}
	
	/**
	 * A missing or failing setting is logged and treated as 0, so a lookup error falls back to the
	 * charset for value 0 and to the default separator.
	 */
	private void init(Plant plant) {
		
		int chset = 0;
		String errMsg = res.getString("msgErrSystemSetting");
		try {
			chset = AppServer.getInstance().getIntSettingValue(plant, "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, errMsg + SPACE + "EXPORTCHARSET");
			chset = 0;
		}
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		asciiCharset = Charset.forName(charsetName);
		
		// This local variable shadows the field, which is why the semicolon is assigned through
		// this.separator.
		int separator = 0;
		
		try {
			separator = AppServer.getInstance().getIntSettingValue(plant, "CSVGRIDEXPORTSEPARATOR");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, errMsg + SPACE + "CSVGRIDEXPORTSEPARATOR");
			separator = 0;
		}
		if(separator == 2)
			this.separator = ";";
	}
	
	/**
	 * Matches only lines of this plant that have status code "30" and are not yet exported. Once
	 * updateExportedPn sets the flag, a later run no longer selects those notes.
	 */
	private SelectionCriteria getSelectionCriteria(long plantID) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("plant", SelectionCriteria.EQUAL, plantID, SelectionCriteria.AND);
		sc.addCondition("statuscode", SelectionCriteria.EQUAL, "30", SelectionCriteria.AND);
		sc.addCondition("exported", SelectionCriteria.EQUAL, false, SelectionCriteria.AND);
		return sc;
	}
	
	/**
	 * Returns 0 when the lookup fails, which leaves the note number whole.
	 */
	private int getNumberOfDigitsToTruncate(String businessUnitCode) {
		int numberOfDigitsToTruncate = 0;
		
		try {
			numberOfDigitsToTruncate = pdBusinessUnit.getPackNoteNumberPrefixForBusinessUnit(businessUnitCode);
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, res.getString("msgErrorPackNumber"));
		}
		
		return numberOfDigitsToTruncate;
	}
	
	/**
	 * Builds one CSV record of twelve fields ending in CRLF. After the delivered amount come the
	 * constant 1 and three empty trailing fields.
	 */
	private String exportPackingNote(DTOPnl pn) {
		StringBuilder sbuffHeader = new StringBuilder();
		
		int numberOfDigitsToTruncate = 0;
		if(pn.getProcessBuCode() != null && !pn.getProcessBuCode().isEmpty()) {
			numberOfDigitsToTruncate = getNumberOfDigitsToTruncate(pn.getProcessBuCode());
		}
		
		// Drops the leading digits of the note number: with a truncate count of 3, note 123456789
		// is written as 456789.
		sbuffHeader.append(getTextToPrint(Long.toString(pn.getNoteNumber()).substring(numberOfDigitsToTruncate)));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(pn.getProcessBuCode()));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(pn.getDeliveryDate()));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(pn.getDepartmentNumber()));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(pn.getDistributionPointNumber()));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(pn.getProductCode()));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(pn.getSizeDefinitionCode()));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(pn.getDeliveredAmount()));
		sbuffHeader.append(separator);
		sbuffHeader.append(getTextToPrint(1));
		sbuffHeader.append(separator);
		sbuffHeader.append(NOQUOTE);
		sbuffHeader.append(separator);
		sbuffHeader.append(NOQUOTE);
		sbuffHeader.append(separator);
		sbuffHeader.append(NOQUOTE);
		sbuffHeader.append(CRLF);
		
		return sbuffHeader.toString();
	}
	
	private String getTextToPrint(Date date) {
		if(date == null)
			return EMPTY;
		return getTextToPrint(sdf.format(date));
	}
	
	/**
	 * Commas become spaces so that a value cannot split into extra columns.
	 */
	private String getTextToPrint(String text) {
		if(text == null)
			return EMPTY;
		return NOQUOTE + text.replace(',', ' ');
	}
	
	private String getTextToPrint(long number) {
		return NOQUOTE + number;
	}
	
	/**
	 * Every message gets CRLF appended, and nothing happens when no log file is given.
	 */
	protected void showMessage(ScheduledProcessLogFile logProcessing, String message) throws ServerArchipelException {
	    if (logProcessing != null) {
			logProcessing.addMessageLine(message + CRLF);
	    }
	}
	
	@Override
	public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
	   if (plantProcess == null)
	       return false;
	   
	   try {
		exportDir = AppServer.getInstance().getStringSettingValue(plantProcess.getPlant(), "EXPDIRDELNOTEINFOGALAXIE");
	} catch (Exception ex) {
		ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + SPACE + "EXPDIRDELNOTEINFOGALAXIE");
		exportDir = null;
	}
	   
	    if(exportDir == null || "".equals(exportDir.trim())) {
	    	showMessage(log, res.getString("msgNoDirectory"));
	        return false;
	    }
	    return true;
	}

	@Override
	public void execute(PlantProcess plantProcess, ScheduledProcessLogFile logProcessing) throws ServerArchipelException {
		if (plantProcess == null)
			return;

		Plant plant = plantProcess.getPlant();
		init(plant);
		
		showMessage(logProcessing, res.getString("msgProcessStarted")+ SPACE + sdft.format(new Date(System.currentTimeMillis())));
		showMessage(logProcessing, SPACE);
		
		List<DTOPnl> collection = getCollectionForProcess(plant);
		
		if(collection == null || collection.isEmpty()) {
			logProcessing.addMessageLinePlusNewLine(res.getString("noDNFound"));
			return;
		}
		
		String prefix = getPrefix(plant);
		String galaxieExportDir = exportDir.concat(prefix).concat(SUBDIR_IN);
		HelperTools.makeFolder(galaxieExportDir);
		String bkpDir = exportDir.concat(prefix).concat(SUBDIR_OUT);
		HelperTools.makeFolder(bkpDir);
		
		// The file name has the pattern DN_ + yyyyMMddHHmmss + .csv, and the same name is used in
		// both the export and the backup folder.
		SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Calendar cal = ABSCalendar.getInstance();
		String logMask = timestampFormat.format(cal.getTime());
		String printFileName = DN + logMask + EXTENSION;
		File exportFile = null;
		
	    File bkpFile = null;
	    try {
	    	exportFile = new File(galaxieExportDir, printFileName);
	    	// createNewFile returns false when the file already exists; that case is only logged,
	    	// and the stream below then overwrites the file.
	    	if(!exportFile.createNewFile())
				showMessage(logProcessing, exportFile.getPath() + SPACE + res.getString("msgExportFile"));
	    	bkpFile = new File(bkpDir, printFileName);
		} catch (IOException ex) {
			ExceptionHandlerServer.handle(ex);
		}
	    
	    try (FileOutputStream fos = new FileOutputStream(exportFile.getAbsolutePath(), false);
	    		OutputStreamWriter osw = new OutputStreamWriter(fos, asciiCharset)) {
	        
	        showMessage(logProcessing, res.getString("msgFileName")+ SPACE + exportFile.getPath());
	        showMessage(logProcessing, SPACE);
			
	        String sbuff = NOQUOTE;
			showMessage(logProcessing,
				String.format(FORMATTER15, res.getString("noteNumber")) +
				String.format(FORMATTER50, res.getString("cust")) +
				String.format(FORMATTER50, res.getString("dep")) +
				String.format(FORMATTER50, res.getString("consPoint"))
			);
			showMessage(logProcessing, SPACE);
	        // All lines are written before any note is flagged. An IOException while writing skips
	        // updateExportedPn, so those notes are selected again on the next run.
	        for (DTOPnl pn : collection) {
				sbuff = exportPackingNote(pn);
				osw.write(sbuff);
			}
			
	        updateExportedPn(computePNList(collection), logProcessing);
		    
		    showMessage(logProcessing, SPACE);
		    showMessage(logProcessing, res.getString("msgTotalExported")+ SPACE + totalExported);
		    showMessage(logProcessing, SPACE);
		    showMessage(logProcessing, res.getString("msgTotalErr")+ SPACE + totalErr);
		    showMessage(logProcessing, SPACE);
	    } catch (IOException ex) {
	    	ExceptionHandlerServer.handle(ex);
		} finally {
			try{
		    	ABSServerUtils.copyFile(exportFile, bkpFile, false);
		    }catch(Exception ex){
		    	ExceptionHandlerServer.handleWithLogOnly(ex, NOQUOTE);
		    }
		}
		
	}

	/**
	 * Keeps at most ten characters of the plant name plus an underscore: "Plant" gives "Plant_",
	 * "NorthernFactory" gives "NorthernFa_", and a missing name gives "POU_".
	 */
	private String getPrefix(Plant plant) {
		if(plant == null || plant.getName() == null)
			return "POU_";
		if(plant.getName().length() < LENGTH10)
			return plant.getName().concat("_");
		return plant.getName().substring(0, LENGTH10).concat("_");
	}

	public List<DTOPnl> getCollectionForProcess(Plant plant) throws ServerArchipelException {
		return pdPackingNote.getCollectionForExportToGalaxie(getSelectionCriteria(plant.getID()));
	}
	
}
