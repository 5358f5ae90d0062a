/*
 * Looks up per-plant email settings, splits address lists and checks that mail server settings and
 * a recipient address exist before mail is sent. emailSettingValidations drives the checks:
 * validateEmailSystemSettings copies the plant's mail settings into this instance's fields and a
 * DTOEmail, then the recipient is picked from the session user or a follow-up user. Any failure
 * there is only logged, so callers must read checkPassed on the returned DTO. Messages come from a
 * resource bundle loaded in init for the current session's language, so the bean must be created
 * while AppServer has a current session. Prototype scope gives every lookup a new instance, and
 * thus its own copy of these fields.
 */
package obvatia.util;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ABSEmailUtil implements MethodObject {

	/**
	 * Overwritten by each validateEmailSystemSettings call; until then they hold these empty
	 * defaults.
	 */
	String	smtpServerName					= "";
	String	mailUserName					= "";
	String	mailUserPass					= "";
	int		mailPort						= 0;
	boolean	emailViaSecureSMTPs				= false;
	
	/**
	 * Joins the parts of the localized error messages.
	 */
	static String SPACE = " ";

	private HelperService	helperService;
	
	private ABSResourceBundle res;
	
	@PostConstruct
	public void init() {
		// Runs once after construction; AppServer.getCurrentSession() must return a session here.
		res = ABSResourceBundle.getBundle("SendInvoice_Res", ABSStringUtils.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));
	}

	public EmailSetting getEmailSettingsForPlantAndDocType(long plantId, int docType) throws ServerArchipelException {

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantId), SelectionCriteria.AND);
		sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(docType), SelectionCriteria.AND);

		// A null list is handled like an empty one and ends in the exception below.
		List<EmailSetting> alEmailSettings = helperService.genericGetAll(sc, EmailSetting.class);

		if (alEmailSettings != null && alEmailSettings.size() == 1) {
			return alEmailSettings.get(0);
		} 
		
		// reached when not exactly one EmailSetting exists for the plant -> doc type combination
		throw new ServerArchipelException("Email Settings not defined");

	}

	/**
	 * Both plant and doc type need to be specified in order to search for the associated email settings.
	 * If no email setting is found having the specified business unit we return any email setting found for the plant and doc type.
	 */
	public EmailSetting getEmailSettingForBUAndDocType(BusinessUnit bu, int documentType) throws ServerArchipelException {

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(bu.getPlant().getID()), SelectionCriteria.AND);
		sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(documentType), SelectionCriteria.AND);

		ArrayList<EmailSetting> allEmailSettings = helperService.genericGetAll(sc, EmailSetting.class);

		if (allEmailSettings != null && !allEmailSettings.isEmpty()) {
			// Only settings whose business unit has the same ID match; settings without a business
			// unit are skipped here but can still be picked by the fallback below.
			EmailSetting emailSetting = allEmailSettings.stream()
				.filter(x-> x.getBusinessUnit() != null && x.getBusinessUnit().getID() == bu.getID())
				.findAny()
				.orElse(null);

			if (emailSetting == null) {
				// Which of several settings findAny returns is not specified.
				emailSetting = allEmailSettings.stream()
				.findAny()
				.orElse(null);
			}

			return emailSetting;

		} else {

			// Unlike getEmailSettingsForPlantAndDocType, finding nothing yields null here instead
			// of an exception.
			return null;

		}

	}

	public String[] getEmailAddresses(String theEmails) {

		// no emails given: return null
		if (theEmails == null) {
			return null;
		}

		// semicolons are accepted as separators too
		String emails = theEmails.replace(";", ",");

		ArrayList<String> al = new ArrayList<String>();
		// The trailing comma lets the loop below also capture the last address.
		emails = emails + ",";
		int index = 0;

		while ((index = emails.indexOf(',')) >= 0) {
			al.add(emails.substring(0, index));

			if (index + 1 > 0) {
				emails = emails.substring(index + 1, emails.length());
			}
		}

		Object[] obj = al.toArray();

		String addresses[] = new String[obj.length];

		for (index = 0; index < obj.length; index++) {
			addresses[index] = (String) obj[index];
		}

		return addresses;
	}

	/**
	 * Any exception thrown inside the try, including these validation failures, is only logged.
	 * The DTO is then returned with checkPassed false. Its fields may then be only partly filled.
	 */
	public DTOEmail emailSettingValidations(Session session, long followUpSystemUserID) throws ServerArchipelException {

		DTOEmail dtoEmail = new DTOEmail();

		try {

			// 1. Mail server data from system settings
			this.validateEmailSystemSettings(session, dtoEmail);

			// 2. validation - does System User exists and has email
			// -1 means there is no Follow-Up System User; the session user gets the email then
			if (followUpSystemUserID <= 0L) {
				if (session.getSysUserProfile().getEmployee() == null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + session.getSysUserProfile() + res.getString("msgNoEmailForSystemUser2") + "." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
				}

				if (session.getSysUserProfile().getEmployee().getEmail() == null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + session.getSysUserProfile() + res.getString("msgNoEmailForSystemUser3") + SPACE + session.getSysUserProfile().getEmployee().getName() + res.getString("msgNoEmailForSystemUser4") + "." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
				}

				// validated that we have the employee with his email so let's assign
				// it to the DTOEmail
				dtoEmail.setMailTo(session.getSysUserProfile().getEmployee().getEmail());
			}

			// Any ID of 0 or more takes this branch, so ID 0 runs both branches: the session user
			// is checked first, then replaced by the user loaded with ID 0.
			if (followUpSystemUserID > -1) {
				// Cleared first so that, if a check below throws, the DTO does not keep the
				// session user's address.
				dtoEmail.setMailTo(null);

				SysUserProfile followUpSystemUser = helperService.genericLoad(followUpSystemUserID, SysUserProfile.class);

				if (followUpSystemUser.getEmployee() == null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + followUpSystemUser + res.getString("msgNoEmailForSystemUser2") + "." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
				}

				if (followUpSystemUser.getEmployee().getEmail() == null) {
					throw new ServerArchipelException(res.getString("msgNoEmailForSystemUser1") + SPACE + followUpSystemUser + res.getString("msgNoEmailForSystemUser3") + SPACE + followUpSystemUser.getEmployee().getName() + res.getString("msgNoEmailForSystemUser4") + "." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
				}

				dtoEmail.setMailTo(followUpSystemUser.getEmployee().getEmail());
			}

			// Reached only when every step above completed without an exception.
			dtoEmail.setCheckPassed(true);

		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "Error getting MAIL SystemSettings ");
		}

		return dtoEmail;
	}

	public void validateEmailSystemSettings(Session session, DTOEmail dtoEmail) throws ServerArchipelException {

		// A Plant built from just the ID of the session's current business unit's plant serves as
		// the lookup key for the settings.
		Plant plant = new Plant(session.getCurrentBusinessUnit().getPlant().getID());

		smtpServerName = AppServer.getInstance().getStringSettingValue(plant, "SMTPSERVERNAME");
		mailUserName = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERNAME");
		mailUserPass = AppServer.getInstance().getStringSettingValue(plant, "MAILUSERPASSWORD");
		mailPort = AppServer.getInstance().getIntSettingValue(plant, "MAILPORT");
		emailViaSecureSMTPs = AppServer.getInstance().getBooleanSettingValue(plant, "EMAILVIASECURESMTPS");

		MailSender mailSender = new MailSender();
		// Any non-zero DEBUG_LEVEL turns debug output on.
		mailSender.setDebug(AppServer.getInstance().getIntSettingValue(plant, "DEBUG_LEVEL")!=0);

		// The DTO is filled before the checks, so it carries the values read even when a check
		// below throws.
		dtoEmail.setSmtpServerName(smtpServerName);
		dtoEmail.setMailPort(mailPort);
		dtoEmail.setMailUserName(mailUserName);
		dtoEmail.setMailUserPass(mailUserPass);

		dtoEmail.setMailSender(mailSender);
		dtoEmail.setEmailViaSecureSMTPs(emailViaSecureSMTPs);

		// validation - mail server data
		if (mailPort == 0) {
			throw new ServerArchipelException(res.getString("msgNoMailPort") + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
		}

		// The values "user", "-" and "mail.com" (any case) are rejected the same way as null.
		if (mailUserName == null || "user".equalsIgnoreCase(mailUserName)) {
			throw new ServerArchipelException(res.getString("msgNoMailUserName") + SPACE + "MAILUSERNAME." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
		}

		if (mailUserPass == null || "-".equalsIgnoreCase(mailUserPass)) {
			throw new ServerArchipelException(res.getString("msgNoMailPassword") + SPACE + "MAILUSERPASSWORD." + SPACE + res.getString("msgSendingContactsEmailNotPossible"));
		}

		if (smtpServerName == null || "mail.com".equalsIgnoreCase(smtpServerName)) {
			throw new ServerArchipelException(res.getString("msgNoSmtpServerName") + SPACE + "SMTPSERVERNAME." + SPACE	+ res.getString("msgSendingContactsEmailNotPossible"));
		}

	}

}
