package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.Address;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PrintASCIIContainerStickerLST implements MethodObject {

	private static final String CRLF = "\r\n";
	private static final String BLANK = " ";
	private static final String SPACE = " ";
	private static final char DOUBLE_QUOTES = '"';

	private Session session = AppServer.getCurrentSession();
	
	private IPDPackingNote pdPackingNote;
	private IPDCustomer pdCustomer;

	private Charset asciiCharset;
	//	Name of the charset used for the sticker file
	protected String charsetName = "";
	//	Resource bundle
	ABSResourceBundle res;
	//	Print jobs folder
	private String strPrintJobsFolder = null;
	//	Current print file name
	private String printFileName = "Sticker";
	//	The bin folder
	private String binPath = null;

	/**
	 * The EXPORTCHARSET setting picks the file encoding; if it cannot be read, the error is logged
	 * and setting value 0 is used.
	 */
	public PrintASCIIContainerStickerLST() {
		//	Resource bundle
		res = ABSResourceBundle.getBundle("PrintASCIIContainerStickerLST_Res");
		//	Get the character set which has to be used
		int chset = 0;
		try {
			chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + " EXPORTCHARSET");
			chset = 0;
		}
		//	Get the name of the character set
		charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		//	Make a Charset object of it
		asciiCharset = Charset.forName(charsetName);
		// get bin path
		binPath = ABSFolders.getInstance().getBinFolder();
		strPrintJobsFolder = ABSFolders.getInstance().getUserReportsFolder();
		HelperTools.makeFolder(strPrintJobsFolder);
		// Only this name is handed to the printing engine, while createFileOutputStream writes
		// into the plant print jobs folder under the same name; both must keep the same pattern.
		printFileName = "Sticker_" + session.getWorkstationCode() + ".txt";
	}

	/**
	 * Creates and open a file and FileOutputStream
	 * 
	 * @exception IOException if problems occur.
	 * @return FileOutputStream
	 */
	private FileOutputStream createFileOutputStream() throws IOException {
		//	Create a new file and FileOutputStream
		File printJobsFolder = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
		// create the print jobs folder,
		// if it not yet exists
		if (!printJobsFolder.isDirectory()) {
			printJobsFolder.mkdirs();
		}
		// create the sticker file
		// within that folder
		String printFileName = "Sticker_" + session.getWorkstationCode() + ".txt";
		File file = new File(printJobsFolder, printFileName);
		// The file is opened without append, so each print run replaces the previous sticker file
		// of this workstation.
		file.createNewFile();
		return new FileOutputStream(file.getAbsolutePath(), false);
	}

	/**
	 * One header followed by noOfColli labels, numbered 1/n to n/n; flushed after each part.
	 */
	private void doPrint(OutputStreamWriter osw, String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1, long customerNumber, String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli) throws IOException {
		String sbuff = getStickerHeader();
		osw.write(sbuff);
		osw.flush();
		for (int i = 0; i < noOfColli; i++) {
			sbuff = getStickerDetail(customerName, customerExtraName1, customerStreet, customerStreet2, customerCity, customerNumber, departmentNumber, i + 1, noOfColli, routeNumber, stopNumber, regionCode);
			osw.write(sbuff);
			osw.flush();
		}
	}
	/**
	 * Get the header that is written before the stickers.
	 */
	private String getStickerHeader() {
		String sbuff = "";
		sbuff += CRLF;
		//      ON = Orientation On
		sbuff += "ON" + CRLF;
		//      q<xxx> = set width label in dots q480" so the width = 480 dots
		sbuff += "q480" + CRLF;
		return sbuff;
	}

	private String getStickerDetail(String customerName, String customerExtraName1, String street, String street2, String city, long customerNumber, long departmentNumber, int coliNr, int totalColli, int routeNumber, int stopNumber, String regionCode) {
		String sbuff = "";
		//	Start specifications of the label
		sbuff += CRLF;
		//	N = New
		sbuff += "N" + CRLF;
		//	customer name
		if(customerExtraName1 != null){
			// Name and extra name fit on one line when their trimmed lengths add up to less than
			// 45; otherwise each is cut to 30 characters on its own line.
			if(customerName.trim().length() + customerExtraName1.trim().length() < 45){
				sbuff += "A440,60,1,4,2,1,N,\"" + customerName.trim() + customerExtraName1.trim() + "\"" + CRLF;
			}else{
				sbuff += "A440,60,1,4,2,1,N,\"" + formatString(customerName, 30).trim() + "\"" + CRLF;
				sbuff += "A385,60,1,4,2,1,N,\"" + formatString(customerExtraName1, 30).trim() + "\"" + CRLF;
			}
		}else
			sbuff += "A440,60,1,4,2,1,N,\"" + formatString(customerName, 30).trim() + "\"" + CRLF;
		//	street and city
		sbuff += "A340,60,1,4,2,1,N,\"" + formatString(street, 25).trim() + ", " + formatString(city).trim() + "\"" + CRLF;
		sbuff += "A295,60,1,4,2,1,N,\"" + formatString(street2, 30).trim() + "\"" + CRLF;
		// customer number
		sbuff += "A250,80,1,3,1,1,N,\"" + res.getString("Customer") + "\"" + CRLF;
		sbuff += "A220,80,1,5,1,1,N,\"" + customerNumber + "\"" + CRLF;
		// department number
		sbuff += "A250,400,1,3,1,1,N,\"" + res.getString("Department") + "\"" + CRLF;
		sbuff += "A220,400,1,5,1,1,N,\"" + formatString(departmentNumber + "", 4).trim() + "\"" + CRLF;
		sbuff += "A220,560,1,5,1,1,N,\"" + coliNr + "/" + totalColli + "\"" + CRLF;
		// route number
		sbuff += "A150,80,1,3,1,1,N,\"" + res.getString("Route") + "\"" + CRLF;
		// route number value
		sbuff += "A110,80,1,5,1,1,N,\"" + (routeNumber >= 0 ? routeNumber + "" : "") + "\"" + CRLF;
		// stop number
		sbuff += "A150,400,1,3,1,1,N,\"" + res.getString("Stop") + "\"" + CRLF;
		// stop number value
		sbuff += "A110,400,1,5,1,1,N,\"" + (stopNumber >= 0 ? stopNumber + "" : "") + "\"" + CRLF;
		//	region code
		sbuff += "A110,560,1,5,1,1,N,\" " + formatString(regionCode, 3).trim() + " \"" + CRLF;
		//	P<xxx> = (number of labels)
		sbuff += "P1" + CRLF;

		return sbuff;
	}

	/**
	 * Stores the colli count on the packing note line only for a positive pnlID. Errors are logged
	 * and not thrown, so callers cannot tell whether printing succeeded.
	 */
	public void printStickers(String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1, long customerNumber, String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli, long pnlID) {
		//	Write the file to the hard disk
		if (noOfColli <= 0) {
			return;
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = createFileOutputStream();
			osw = new OutputStreamWriter(fos, asciiCharset);

			if(pnlID > 0){
				pdPackingNote.storeNumberOfColliGivenPNL(noOfColli, pnlID);
			}
			
			doPrint(osw, regionCode, routeNumber, stopNumber, customerName, customerExtraName1, customerNumber, customerStreet, customerStreet2, customerCity, departmentNumber, noOfColli);

			// Print the file
			PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(), binPath, session.getWorkstationCode(), "CONTAINERSTICKER", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
		} finally {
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
	 * Stores the colli count and commits it before printing, so the count stays stored even when
	 * printing afterwards fails.
	 */
	public void printStickers(long pnID, int noOfColli) {
		//	Write the file to the hard disk
		if (noOfColli <= 0) {
			return;
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			fos = createFileOutputStream();
			osw = new OutputStreamWriter(fos, asciiCharset);

			PackingNote pn = pdPackingNote.getPackingNoteForContainerStickerLST(pnID);
			pn.setNumberOfColli(noOfColli);
			// Commit the update of the number of colli
			pdPackingNote.updateNumberOfColli(pn);
			Transaction.commit();

			//Reload the extraname1 of the customer
			String extraname1 = pdCustomer.getExtraname1ByCustomerId(pn.getCustomer().getID());
			pn.getCustomer().setExtraname1(extraname1);

			Address address = pn.getCustomer().getVisitAddress();
			// A customer without visit address still gets a label, with empty street and city.
			if (address == null)
				address = new Address();

			doPrint(osw, 
					pn.getProcessBU().getRegion().getCode(), 
					pn.getRoute() != null ? pn.getRoute().getRouteNumber() : -1, 
							pn.getStopNumber(), 
							pn.getCustomer().getName(),
							pn.getCustomer().getExtraname1(),
							pn.getCustomer().getNumber(),
							address.getStreet(),
							address.getStreet2(),
							address.getCity(),
							pn.getDepartment().getNumber(),
							noOfColli);

			// Print the file
			PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(), binPath, session.getWorkstationCode(), "CONTAINERSTICKER", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
		} finally {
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
	 * Writes every packing note into one file with one print call; each note gets the same
	 * noOfColli. The counts are updated without a commit here.
	 */
	public void printStickers(ArrayList packingNoteIDs, int noOfColli) {
		//	Write the file to the hard disk
		if (noOfColli <= 0 || (packingNoteIDs == null) || packingNoteIDs.isEmpty()) {
			return;
		}
		FileOutputStream fos = null;
		OutputStreamWriter osw = null;
		try {
			ArrayList packingNotes = pdPackingNote.getPackingNotesForContainerStickerLST(packingNoteIDs);

			// When none of the IDs yield packing notes, no file is created and nothing is printed.
			if (packingNotes == null || packingNotes.isEmpty()) {
				return;
			}

			fos = createFileOutputStream();
			osw = new OutputStreamWriter(fos, asciiCharset);

			PackingNote pn = null;
			//	Loop through the packing notes to print
			Iterator it = packingNotes.iterator();
			while (it.hasNext()) {				
				pn = (PackingNote)it.next();
				//Reload the extraname1 of the customer
				String extraname1 = pdCustomer.getExtraname1ByCustomerId(pn.getCustomer().getID());
				pn.getCustomer().setExtraname1(extraname1);

				pn.setNumberOfColli(noOfColli);
				pdPackingNote.updateNumberOfColli(pn);

				Address address = pn.getCustomer().getVisitAddress();
				// A customer without visit address still gets a label, with empty street and city.
				if (address == null)  
					address = new Address();

				doPrint(osw, 
						pn.getProcessBU().getRegion().getCode(), 
						pn.getRoute() != null ? pn.getRoute().getRouteNumber() : -1, 
								pn.getStopNumber(), 
								pn.getCustomer().getName(), 
								pn.getCustomer().getExtraname1(),
								pn.getCustomer().getNumber(),
								address.getStreet(),
								address.getStreet2(),
								address.getCity(),
								pn.getDepartment().getNumber(),
								noOfColli
				);
			}// while
			// Print the file
			PrintingEngineManager.printAsciiFile(ExceptionHandlerServer.getErrorLog(), binPath, session.getWorkstationCode(), "CONTAINERSTICKER", printFileName, session.getCurrentBusinessUnit().getPlant().getCode());
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrPrintingStickers"));
		} 
		finally {
			try {
				if (osw != null) {
					osw.close();
				}
				if (fos != null) {
					fos.close();
				}
			} 
			catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
		}
	}

	//	PRIVATE METHODS

	/**
	 * Trims a string; null gives an empty string.
	 */
	private String formatString(String hlp) {
		//	null check
		if (hlp == null) {
			return "";
		}
		hlp = hlp.trim();
		return hlp;
	}

	/**
	 * Format a string such that it has a given length, 
	 * cutting it or padding it on the right with blanks.
	 * 
	 * @param str The string to format
	 * 
	 * @return The formated string
	 */
	private String formatString(String str, int strLen) {
		// Cuts to strLen, trims, then pads with blanks to strLen; e.g. "AB " with length 3 gives
		// "AB ". Null counts as empty.
		if (strLen == 0) {
			return "";
		}
		String hlp = str;
		//	null check
		if (hlp == null) {
			hlp = "";
		}
		//	Test the length and if needed cut the string
		if (hlp.length() > strLen) {
			hlp = hlp.substring(0, strLen);
		}
		//	Pad to strLen
		hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, ' ');
		return hlp;
	}	
}
