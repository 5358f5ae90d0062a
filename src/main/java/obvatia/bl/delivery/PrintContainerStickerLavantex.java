/*
 * Writes container stickers for one packing note as printer command text into a temporary file in
 * the plant's print-jobs folder, then renames the file and hands it to the printing engine under a
 * fixed batch file name. The constructor fixes the workstation-based file name, the date and
 * number formats, the export charset and the print batch path, and printStickers relies on all of
 * them plus the packing-note data access field. printStickers concatenates one sticker per
 * container from printSticker and writes them in a single call. The stream fields are shared
 * between the write path and the finally block, which closes them a second time.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFileUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each lookup its own instance, so the file name, streams and session
 * captured here are not shared between print runs.
 */
@Service
@Scope("prototype")
public class PrintContainerStickerLavantex implements MethodObject {

    public static final String EMPTY = "";
    public static final String CRLF = "\r\n";
    public static final String CR = "\r";
    public static final String LF = "\n";
    private static final String BLANK = " ";

    public static final String BAT_FILE_NAME_CONTAINER_STICKER = "PRINTCONTAINERSTICKER.BAT";

    private String printFileName;
    private File directory = null;
    private java.nio.charset.Charset asciiCharset;
    protected String charsetName = "";

    private FileOutputStream fos;
    private OutputStreamWriter osw;
    /**
     * The session is taken when the instance is created, and the constructor immediately reads the
     * workstation and plant from it.
     */
    private Session session = AppServer.getCurrentSession();
    private SimpleDateFormat df;

    private NumberFormat nf0;

    private IPDPackingNote pdPackingNote;

    ABSResourceBundle res;

    private String printBatchPath = null;

    /**
     * Constructor
     */
    public PrintContainerStickerLavantex() {
        printFileName = "ContainerSticker";
        // Replaces the plain name with the workstation-specific temporary name; printStickers
        // later swaps a ".~~~" part for ".TXT", so text is written under the temporary name first.
        printFileName = ABSFileUtils.getReportFileNameTemp("ContainerSticker", session.getWorkstation().getCode());
        df = new SimpleDateFormat("dd/MM/yyyy");
        // Integer-only output without grouping, e.g. 1234 prints as "1234" rather than "1,234", so
        // numbers stay compact on the sticker.
        nf0 = NumberFormat.getInstance();
        nf0.setMinimumFractionDigits(0);
        nf0.setMaximumFractionDigits(0);
        nf0.setParseIntegerOnly(true);
        nf0.setGroupingUsed(false);

        res = ABSResourceBundle.getBundle("PrintingContainerLabels_Res");

        // If the setting cannot be read, the error is only logged and value 0 is used to choose
        // the charset.
        int chset = 0;
        try {
            chset = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "EXPORTCHARSET");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSysSetting") + " EXPORTCHARSET");
            chset = 0;
        }
        charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
        // Charset.forName throws for an unsupported name, which would make construction fail.
        asciiCharset = Charset.forName(charsetName);

        try {
            // On failure the path stays null and is passed to the printing engine unchanged.
            printBatchPath = AppServer.getInstance().getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "PRINTBATCHPATH");
        } catch (Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting system setting EXPORTCHARSET");
            printBatchPath = null;
        }
    }

    /**
     * Prints container stickers for a packing note to a txt file and sends it to the printer.
     *
     * @throws ServerArchipelException
     */
    public void printStickers(long packingNoteID, int noOfContainers) throws ServerArchipelException {
        try {
            PackingNote pn = pdPackingNote.getPackingNoteInfoForPrintingContainerLabels(packingNoteID);
            int cou = 0;
            // A null packing note means no file is created and nothing is printed.
            if (pn != null) {
                directory = new File(ABSFolders.getInstance().getPrintJobsFolder(session.getCurrentBusinessUnit().getPlant().getCode()));
                File file = new File(directory, printFileName);
                file.createNewFile(); //File shall be first created
                // createNewFile leaves an existing file untouched and file.exists() is then true,
                // so the stream opens in append mode and new stickers follow any earlier content.
                fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
                osw = new OutputStreamWriter(fos, asciiCharset);

                // cou becomes 1 whenever the note exists, so printing is triggered even when
                // noOfContainers is 0 and the file is empty.
                cou++;
                StringBuilder sbuff = new StringBuilder(EMPTY);
                // k runs from 1 to noOfContainers, e.g. 3 containers give stickers numbered 1, 2
                // and 3, each showing the total 3.
                for (int k = 1; k <= noOfContainers; k++) {
                    sbuff.append(printSticker(pn, k, noOfContainers));
                }
                osw.write(sbuff.toString());
                osw.flush();
                // The streams are closed before the rename so the file is complete; closing them
                // again in finally has no further effect.
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }

                // The field itself is changed, so the printing engine receives the ".TXT" name of
                // the renamed file.
                printFileName = printFileName.replace(".~~~", ".TXT");
                File fdest = new File(directory, printFileName);
                file.renameTo(fdest);

                if (cou > 0) {
                    //Use always bat file with simple name PRINTCONTAINERSTICKER.BAT
                    PrintingEngineManager.printAsciiSticker(
                            ExceptionHandlerServer.getErrorLog(),
                            printBatchPath,
                            BAT_FILE_NAME_CONTAINER_STICKER,
                            session.getWorkstation().getCode(),
                            printFileName,
                            session.getCurrentBusinessUnit().getPlant().getCode());
                }
            }
        } catch (Exception ex) {
            // Do not throw archipel exception
            ExceptionHandlerServer.handle(ex);
        } finally {
            // Any exception while closing is ignored here.
            try {
                if (osw != null) {
                    osw.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Builds the printer commands for one container sticker.
     */
    private String printSticker(PackingNote pn, int copyNo, int noOfContainers) {

        // Every command is followed by CRLF, and the sticker starts with an empty line, so
        // consecutive stickers in the file stay separated.
        String sbuf = EMPTY;

        sbuf = sbuf + CRLF;
        sbuf = sbuf + "N";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "FK\"*\"";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "GK\"*\"";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "EK\"*\"";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "ZT";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "Q392,8"; //Length
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "R24,0";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "S2";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "D5";
        sbuf = sbuf + CRLF;
        // The copy number is left-padded to three characters, e.g. copy 2 of 10 gives "  2 von
        // 10".
        sbuf = sbuf + "A96,48,0,2,2,2,N,\"Wagen:" + ABSStringUtils.LeftPad(nf0.format(copyNo), 3, ' ') + " von " + nf0.format(noOfContainers)+"\"";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "A96,96,0,2,2,2,N,\"Lief. Tag: " + ABSDateUtils.getABSDayOfWeek(pn.getDeliveryDate())+ " " + df.format(pn.getDeliveryDate())+"\"";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "A96,144,0,2,2,2,N,\"Kunde#:" + nf0.format(pn.getDistributionPoint().getDepartment().getCustomer().getNumber())+"\"";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "A96,192,0,2,2,3,N,\"" + pn.getDistributionPoint().getDepartment().getCustomer().getName()+"\"";
        sbuf = sbuf + CRLF;
        // Without a route the driver, route and stop values are all empty; with a route but no
        // driver only the employee number is empty.
        sbuf = sbuf + "A96,256,0,2,2,2,N,\"Fa.:" + (pn.getRoute()!=null?(pn.getRoute().getDriver()!=null?nf0.format(pn.getRoute().getDriver().getEmployeeNumber()):""):"") + " Tour:" + (pn.getRoute()!=null?nf0.format(pn.getRoute().getRouteNumber()):"") + " Stop:" + (pn.getRoute()!=null?nf0.format(pn.getStopNumber()):"")+"\"";
        sbuf = sbuf + CRLF;
        sbuf = sbuf + "P1";
        sbuf = sbuf + CRLF;

        return sbuf;
    }

    /**
     * Format one string, if input value is null, return spaces of length
     * strLen, add spaces or cut string to match strLen
     *
     * @param str
     * @param strLen
     */
    private String formatString(String str, int strLen) {
        // Cuts before trimming and then pads, e.g. ("ABCDEFG", 4) gives "ABCD" and ("  AB", 4)
        // gives "AB" followed by two spaces; null gives strLen spaces.
        String hlp = str;
        if (hlp == null) {
            hlp = "";
        }
        if (hlp.length() > strLen) {
            hlp = hlp.substring(0, strLen);
        }
        hlp = ABSStringUtils.rightPad(hlp.trim(), strLen, ' ');
        return hlp;
    }

    /**
     * Format one long number to length strLen; a negative number is treated
     * as empty; leading zeros if leadZero is true, otherwise leading spaces.
     *
     * @param nr
     * @param strLen
     * @param leadZero
     * @param truncLeft
     * @return
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft) {
        // Delegates with ifZeroReturnSpace false, so zero is printed as "0" padded to strLen.
        return formatNumber(nr, strLen, leadZero, truncLeft, false);
    }

    /**
     * Format one long number to length strLen; if the number is zero and
     * ifZeroReturnSpace is true return spaces of length strLen; a negative
     * number is treated as empty; leading zeros if leadZero is true,
     * otherwise leading spaces.
     *
     * @param nr
     * @param strLen
     * @param leadZero
     * @param truncLeft
     * @param ifZeroReturnSpace
     * @return
     */
    private String formatNumber(long nr, int strLen, boolean leadZero, boolean truncLeft, boolean ifZeroReturnSpace) {
        // Examples: (12345, 3, false, true) keeps the last digits "345", with truncLeft false it
        // keeps "123"; (-7, 4, true, false) becomes empty and pads to "0000"; (0, 4, false, false,
        // true) returns four spaces.
        String hlp = String.valueOf(nr);
        if (nr == 0 && ifZeroReturnSpace) {
            return ABSStringUtils.LeftPad("", strLen, ' ');
        }
        if (nr < 0) {
            hlp = "";
        }
        hlp = hlp.trim();
        if (hlp.length() > strLen) {
            if (truncLeft) {
                hlp = hlp.substring(hlp.length() - strLen, hlp.length());
            } else {
                hlp = hlp.substring(0, strLen);
            }
        }

        if (leadZero) {
            hlp = ABSStringUtils.LeftPad(hlp, strLen, '0');
        } else {
            hlp = ABSStringUtils.LeftPad(hlp, strLen, ' ');
        }
        return hlp;
    }

}
