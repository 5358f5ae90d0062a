/*
 * Builds welcome credentials for a batch of wearers in one of two ways and reports progress
 * through a callback listener. After initialize stores the wearers and creates the listener,
 * startExport fills in any missing login email and password, saves them on each wearer record and
 * appends one CSV row per wearer to a file named after the first wearer's customer.
 * createWearerWelcomeEmail instead turns the plant's wearer-credentials email setting into a
 * ready-to-send email document per wearer, with a password-reset link. Both paths set the welcome
 * status in the wearer profile and end the progress process whether they finish or fail.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.EmailDocument;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.applicationaccess.IPDEmailDocument;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.garment.IPDMUAWearerProfile;
import obvatia.dto.garment.DTONewWearerForMUA;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCripto;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ExceptionHandler;
import obvatia.util.MUARandomAlphaNumericGenerator;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SendNewMuaWearerDetails implements MethodObject {
    
    /**
     * Column name passed as the lookup code when checking whether a generated email address is
     * already stored on a wearer.
     */
    private final static String EMAILADDRESS = "EMAILADDRESS";
    
    private HelperService helperService;

    /**
     * Batch handled by both export paths; initialize replaces the whole list.
     */
    List<DTONewWearerForMUA> wearers = new ArrayList<>();
    private String exportDirectory;
    private Charset exportCharset;
    ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
    private static final String SEPARATOR = ",";
    private static final String EXTENSION = ".CSV";
    private static final String SPACE = " ";
    /**
     * Captured when the instance is built and later passed to endProcess, so each prototype
     * instance ends its progress against the session that was active at creation.
     */
    private Session session = AppServer.getCurrentSession();
    private ProxyCallbackProgressListener proxyPL;
    private IPDMUAWearerProfile pdMuaWearerProfile;
    private IPDEmailSetting pdEmailSetting;
    private IPDEmailDocument pdEmailDocument; 
    protected final static String BUNDLE_NAME = "ServerMessages_Res";

    /**
     * Must run before either export path, since it creates the progress listener both of them use.
     * Only welcome method 2 reads the export directory and charset settings, so startExport relies
     * on being initialized with that value; for any other value both fields stay null.
     */
    public void initialize(List<DTONewWearerForMUA> wearers, CallbackObject co, int welcomeMethod) throws ServerArchipelException {
        this.wearers = wearers;
        this.proxyPL = new ProxyCallbackProgressListener(co);
        if (welcomeMethod == 2) {
            int chset = 0;
            this.exportDirectory = AppServer.getStringSettingValue("CSVEXPORTDIR");
            chset = AppServer.getIntSettingValue("EXPORTCHARSET");
            this.exportCharset = Charset.forName(ABSStringUtils.getCharsetForSystemSetting(chset));
        }
    }

    /**
     * Wearer rows are built, stored and counted one at a time, so an exception part way stops the
     * loop with earlier rows already in the file and earlier wearers already marked; the exception
     * is only logged, and endProcess runs in every case.
     */
    public void startExport() throws ServerArchipelException {
        proxyPL.startProcess();
        proxyPL.setNoOfUnitsBar(wearers.size());
        proxyPL.setMessage(res.getString("msgMuaExportStarted"));
        // With no wearers no file is created; one increment and endProcess still close the
        // progress display.
        if (wearers.isEmpty()) {
            proxyPL.setMessage(res.getString("msgNoWearersWithWelcomeStatusNotSent"));
            proxyPL.incrementBar();
            proxyPL.endProcess(session);
            return;
        }
        // Example: a prefix of "Welcome file " and customer number 1234 give "Welcome file
        // 1234.CSV", and removing spaces gives "Welcomefile1234.CSV"; every wearer in the batch is
        // written to this one file.
        String fileName = (res.getString("wearerServicesWelcomefile") + wearers.get(0).getCustomerNumber());
        fileName = fileName.concat(EXTENSION);
        fileName = fileName.replace(SPACE, "");
        File file = new File(exportDirectory, fileName);
        // Read before the stream is opened, because opening creates the file and a later exists()
        // check would always be true; this flag alone decides whether the header line is written.
        boolean fileAlreadyExists = file.exists();
        // The second argument turns on append mode when the file exists, so repeated exports for
        // one customer add rows under the header written the first time.
        try (FileOutputStream fos = new FileOutputStream(file.getAbsolutePath(), file.exists());
                OutputStreamWriter osw = new OutputStreamWriter(fos, exportCharset)) {
            StringBuilder buffer = new StringBuilder();
            if (!fileAlreadyExists) {
                createFileHeader(buffer);
            }
            for (DTONewWearerForMUA wearer : wearers) {
                createRowForWearer(osw, buffer, wearer);
                //update the muawearerprofile of the wearer 
                pdMuaWearerProfile.updateColumn("MUAWEARERPROFILE", "WEARER_ID", Long.valueOf(wearer.getWearerID()), "WELCOMESTATUS", Integer.valueOf(1), Types.VARCHAR);
                proxyPL.setMessage(res.getString("msgExportedCredentials") + " " + wearer.getWearerFullName());
                proxyPL.incrementBar();
                // A fresh builder per wearer keeps each write to a single row; when a header was
                // built it goes out together with the first wearer's row.
                buffer = new StringBuilder();
            }
            osw.flush();
        } catch (Exception e) {
            proxyPL.setMessage("Error");
            ExceptionHandler.handleWithLogOnly(e, "");
        } finally {
            proxyPL.endProcess(session);
        }
    }

    /**
     * Fills any missing email or password on the DTO itself, builds the row, saves the credentials
     * on the wearer record and only then writes the row, so a failed database update leaves that
     * row unwritten.
     */
    private void createRowForWearer(OutputStreamWriter osw, StringBuilder buffer, DTONewWearerForMUA wearer) throws Exception {
        if (wearer.getEmailAddress() == null || "".equals(wearer.getEmailAddress())) {
            // Example: wearer "Ann Lee" of customer "Acme Ltd" gives local part "AnnLee" and
            // domain "acmeltd"; case is kept in the local part, while the domain is lower-cased
            // before filtering.
            String emailBasedOnWearerName = wearer.getWearerFullName().trim().replaceAll("[^a-zA-Z0-9._%+-]", "");
            String domainBasedOnCustomerName = wearer.getCustomerName().trim().toLowerCase().replaceAll("[^a-z0-9.-]", "");
            //must check if the dummy generated email address is unique for all wearers in the server
            String dummyGeneratedEmailAddress = getDummyEmail(emailBasedOnWearerName, domainBasedOnCustomerName);  
            wearer.setEmailAddress(dummyGeneratedEmailAddress);
        }
        if (wearer.getPassword() == null || "".equals(wearer.getPassword())) {
            // Eight random alphanumeric characters; the plain text goes into the CSV and the DTO,
            // the database receives only the encrypted form.
            wearer.setPassword(MUARandomAlphaNumericGenerator.randomDigitsAlphaNumeric(8));
        }

        // Field order matches createFileHeader; only the customer, department and wearer names
        // pass through csvValue, and the assistant URL setting is read again for every row.
        buffer.append(csvValue(wearer.getCustomerName()))
                .append(SEPARATOR)
                .append(csvValue(wearer.getDepartmentDescription()))
                .append(SEPARATOR)
                .append(csvValue(wearer.getWearerFullName()))
                .append(SEPARATOR)
                .append(wearer.getEmailAddress())
                .append(SEPARATOR)
                .append(wearer.getPassword())
                .append(SEPARATOR)
                .append(AppServer.getStringSettingValue("MYUNIFORMASSISTANTURL"))
                .append("\n");
        /*update the dummy values in the database
         */
        updateWearerWithDummyCredentials(wearer);
        writeInFile(osw, buffer, wearer);
    }
    
    /**
     * Any exception from the lookup, including one from calling toString on its result, is taken
     * to mean the address is not stored; otherwise the result is true only when the returned
     * value's text equals the generated address exactly.
     */
    private boolean isEmailAlreadyInDB(String generatedEmail){
    	String databaseEmail = "";
    	String[] colNames = {"EMAILADDRESS"};
		Object[] colValues = {generatedEmail};
		try{
			databaseEmail = HelperService.getObjectByCode("WEARER", EMAILADDRESS, 1, colNames, colValues).toString();
		}catch(Exception ndfe){
			return false;
		}
		return generatedEmail.equals(databaseEmail);
    }
    
    /**
     * Wraps the value in double quotes when it holds a comma, quote or line break, doubling inner
     * quotes: Smith, "Jo" becomes "Smith, ""Jo""". A null value becomes the text null.
     */
    private static String csvValue(Object value) {
        String s = String.valueOf(value);
        if (s.contains(SEPARATOR) || s.contains("\"") || s.contains("\n") || s.contains("\r")) {
            return "\"" + s.replace("\"", "\"\"") + "\"";
        }
        return s;
    }

    private String getDummyEmail(String emailBasedOnWearerName, String domainBasedOnCustomerName) {
		 String dummyGeneratedEmailAddress = emailBasedOnWearerName + "@" + domainBasedOnCustomerName + ".com";
         int appender = 1;
         while(isEmailAlreadyInDB(dummyGeneratedEmailAddress)){
        	 dummyGeneratedEmailAddress = emailBasedOnWearerName + appender + "@" + domainBasedOnCustomerName + ".com";
        	 appender++;
         }
        return dummyGeneratedEmailAddress;
	}


    /**
     * Labels come from the Wearer_Res bundle except the fixed URL label, in the same order as the
     * fields of each wearer row.
     */
    private void createFileHeader(StringBuilder buffer) {
        buffer.append(res.getString("customerNameCSV"))
                .append(SEPARATOR)
                .append(res.getString("departmentNameCSV"))
                .append(SEPARATOR)
                .append(res.getString("wearerNameCSV"))
                .append(SEPARATOR)
                .append(res.getString("wearerEmailCSV"))
                .append(SEPARATOR)
                .append(res.getString("wearerPasswordCSV"))
                .append(SEPARATOR)
                .append("URL")
                .append(SEPARATOR)
                .append("\n");
    }

    /**
     * The password is encrypted only for storage, WEBWEARER is set to Y so the wearer becomes a
     * web wearer, and the language is taken from the customer.
     */
    private void updateWearerWithDummyCredentials(DTONewWearerForMUA wearer) throws Exception {
        HashMap<String, Object> wearerFieldToUpdate = new HashMap<>();
        wearerFieldToUpdate.put("EMAILADDRESS", wearer.getEmailAddress());
        wearerFieldToUpdate.put("PASSWORD", ABSCripto.encryptPassword(wearer.getPassword()));
        wearerFieldToUpdate.put("WEBWEARER", "Y");
        wearerFieldToUpdate.put("LANGUAGE_ID", wearer.getCustomerLanguageID());
        helperService.updateColumns("WEARER", "WEARER_ID", wearer.getWearerID(), wearerFieldToUpdate);
    }

    /**
     * An IOException here becomes a progress message naming the wearer and does not stop the loop;
     * by this point the wearer's credentials are already saved.
     */
    private void writeInFile(OutputStreamWriter osw, StringBuilder buffer, DTONewWearerForMUA wearer) {
        try {
            osw.write(buffer.toString());
        } catch (IOException iox) {
            String msg = res.getString("errorExportWearerLine") + " " + wearer.getWearerFullName();
            setMessage(msg);
        }
    }

    /**
     * Needs exactly one email setting of document type 31 for the current plant; zero or several
     * raise an exception that, like any other failure here, goes to the server exception handler,
     * and endProcess runs either way.
     */
    public void createWearerWelcomeEmail() throws ServerArchipelException {
        try {
            proxyPL.setMessage(res.getString("msgMuaMailGenerationStarted"));
            String muaURL = AppServer.getStringSettingValue("MYUNIFORMASSISTANTURL");
            SelectionCriteria sc = new SelectionCriteria();
            sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getID()), SelectionCriteria.AND);
            sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(31L), SelectionCriteria.AND);
            List<EmailSetting> allEmailSettings = pdEmailSetting.getCollection(sc);
            if (allEmailSettings == null || allEmailSettings.size() != 1) {
                throw new ServerArchipelException(getResourceBundle().getString("msgNoEmailSettings")
                        + " " + getResourceBundle().getString("msgDocTypeWearerCredentials")
                        + " " + getResourceBundle().getString("msgGenStatementsPlant")
                        + " " + AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getCode()
                        + " ." + getResourceBundle().getString("msgProcessSending"));
            }
            EmailSetting emailSetting = allEmailSettings.get(0);
            // Loaded once before the loop; each new token is checked only against this set.
            Set<String> uniqueResetTokens = pdMuaWearerProfile.getAllResetTokens();
            for (DTONewWearerForMUA wearer : wearers) {
                if (wearer.getEmailAddress() != null && !"".equals(wearer.getEmailAddress())) {
                    String bodyMessage = emailSetting.getBody();
                    String uniqueResetToken= "";
                    // Draws a 24-character token again until it is not among the stored tokens.
                    do{
                     uniqueResetToken = MUARandomAlphaNumericGenerator.randomDigitsAlphaNumeric(24);
                    }while(uniqueResetTokens.contains(uniqueResetToken));
                    
                    // Placeholders in the setting's body: #W becomes the full name, #L the login
                    // email, and #P the reset link made of the assistant URL, /#/password-reset/
                    // and the token.
                    bodyMessage = bodyMessage.replace("#W", wearer.getWearerFullName());
                    bodyMessage = bodyMessage.replace("#L", wearer.getEmailAddress());
                    bodyMessage = bodyMessage.replace("#P", muaURL + "/#/password-reset/" + uniqueResetToken);
                    // The token is saved on the profile before the document is created, so the
                    // link in the email matches what the profile holds.
                    pdMuaWearerProfile.updateColumn("MUAWEARERPROFILE", "WEARER_ID", Long.valueOf(wearer.getWearerID()), "TOKENRESET", uniqueResetToken, Types.VARCHAR);
                    //update the wearer profile that's already created
                    pdMuaWearerProfile.updateColumn("MUAWEARERPROFILE", "WEARER_ID", Long.valueOf(wearer.getWearerID()), "WELCOMESTATUS", Integer.valueOf(1), Types.VARCHAR);
                    EmailDocument ed = createMUAEmailDocumentForWearer(emailSetting, wearer, bodyMessage);
                    //create an email document ready to send
                    pdEmailDocument.create(ed);
                    proxyPL.setMessage(res.getString("msgCreatedEmail") + " " + wearer.getEmailAddress()
                            + ", " + wearer.getWearerFullName());
                    proxyPL.incrementBar();
                } else {
                    // Wearers without an email get welcome status 0 and no document, and the
                    // progress bar only advances for wearers that received one.
                    proxyPL.setMessage(res.getString("msgMuaNoWearerEmailAddress") + " " + wearer.getWearerFullName());
                    pdMuaWearerProfile.updateColumn("MUAWEARERPROFILE", "WEARER_ID", Long.valueOf(wearer.getWearerID()), "WELCOMESTATUS", Integer.valueOf(0), Types.VARCHAR);
                }
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            proxyPL.endProcess(session);
        }
    }
    
    /**
     * The document is marked ready to send; sender, copy, blind-copy addresses and subject come
     * from the setting, the recipient from the wearer, and it is linked to the current plant and
     * the wearer's customer.
     */
    private EmailDocument createMUAEmailDocumentForWearer(EmailSetting emailSetting, DTONewWearerForMUA wearer, String bodyMessage){
    	EmailDocument ed = new EmailDocument();
    	ed.setPlant(AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant());
        ed.setFromAddress(emailSetting.getFromAccount());
        ed.setToAddress(wearer.getEmailAddress());
        ed.setCcAddress(emailSetting.getToCC());
        ed.setBccAddress(emailSetting.getToBCC());
        ed.setEmailSetting(emailSetting);
        ed.setStatus(EmailDocument.STATUS_READYTOSEND);
        ed.setSubject(emailSetting.getSubject());
        ed.setBody(bodyMessage);
        ed.setSource("My Uniform Assistant");
        ed.setCustomerLink(new CustomerLink(wearer.getCustomerID()));	
        return ed;
    }

    /**
     * Guards against a listener that initialize has not yet created.
     */
    private void setMessage(String msg) {
        if (this.proxyPL != null) {
            this.proxyPL.setMessage(msg);
        }
    }

    /**
     * Uses the current session's locale and falls back to the JVM default when there is no
     * session; this bundle is separate from the Wearer_Res bundle used for progress text.
     */
    private ABSResourceBundle getResourceBundle() {
        return ABSResourceBundle.getBundle(BUNDLE_NAME, (AppServer.getCurrentSession() == null) ? Locale.getDefault() : AppServer.getCurrentSession().getLocale());
    }
}
