/*
 * Handles e-mail for plants. It sends a test message using SMTP values supplied by the caller,
 * checks and fetches stored e-mail settings per document type, sends files and proof-of-delivery
 * messages, and lists replaceable parameters. The test mail is assembled here. The other
 * operations forward to a data-access object, to applicationAccessService or to a ProcessEmailPOD
 * bean.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.dal.applicationaccess.PDEmailSettingReplParam;
import obvatia.dal.plant.IPDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This class is responsible to provide the logic for EmailSetting
 * 
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class EmailMgr extends GenericManager implements IEmailMgr {

	private IPDPlant pdPlant;
	private IPDEmailSetting pdEmailSetting;
	private PDEmailSettingReplParam pdEmailSettingReplParam;

	@Override
	public void sendTestMail(long plantID, String smtpServerName, int mailPort, String mailUserName, String mailUserPass, String toEmail,
			boolean emailViaSecureSMTPs) throws ServerArchipelException {
		MailSender mailSender = new MailSender();
		try {
			// Mail debugging is switched on for any DEBUG_LEVEL other than 0.
			mailSender.setDebug(AppServer.getIntSettingValue("DEBUG_LEVEL") != 0);

			SelectionCriteria sc = new SelectionCriteria();
			// Requires exactly one stored setting for the plant with documentType 1; finding none
			// or several leads to the error below, whose message names the plant by its code.
			sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(plantID), SelectionCriteria.AND);
			sc.addCondition("documentType", SelectionCriteria.EQUAL, Long.valueOf(1L), SelectionCriteria.AND);

			ArrayList<EmailSetting> alEmailSettings = genericGetAll(sc, EmailSetting.class);
			if (alEmailSettings == null || alEmailSettings.size() != 1) {
				Plant plant = new Plant(plantID);
				pdPlant.loadInfo(plant);
				throw new Exception(getResourceBundle().getString("msgEmail1") + " " + plant.getCode() + " "
						+ getResourceBundle().getString("msgEmail2"));
			}

			EmailSetting emailSetting = alEmailSettings.get(0);
			// Server, port, account and STARTTLS come from the arguments under test; only the
			// sender address comes from the stored setting.
			mailSender.setSmtpServer(smtpServerName);
			mailSender.setMailPort(mailPort);
			mailSender.setUserName(mailUserName);
			mailSender.setPassword(mailUserPass);
			mailSender.setUseSTARTTLS(emailViaSecureSMTPs);

			mailSender.sendEmail(toEmail, emailSetting.getFromAccount(), "Testing E-mail settings from ABSSolute", null);

		} catch (Exception ex) {
			// Every exception, including the one thrown above for a missing or duplicate setting,
			// is passed to ExceptionHandlerServer.handle.
			ExceptionHandlerServer.handle(ex);
		}
	}

	public boolean existEmailSettingForDocType(long plantID, int docType) throws ServerArchipelException {
		return pdEmailSetting.existEmailSettingForDocType(plantID, docType);
	}

	public void sendEmail(Plant plant, List<String> listFilesToSend, int docType) throws ServerArchipelException {
		applicationAccessService.sendEmail(plant, listFilesToSend, docType);
	}

	public EmailSetting getEmailSettingsForPlantAndDocType(long plantID, int docType)
			throws ServerArchipelException {
		return applicationAccessService.getEmailSettingsForPlantAndDocType(plantID, docType);
	}

	/**
	 * Gets the ProcessEmailPOD bean from Main on each call and runs it in a new committing
	 * transaction with the caller's callback, packing note IDs and dialog code.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void emailProofOfDelivery(CallbackObject callbackObj, long[] packingNoteIds, String dialogCode)
			throws ServerArchipelException {
		Main.getBean(ProcessEmailPOD.class).runOnUserRequest(callbackObj, packingNoteIds, dialogCode);
	}

	public Map<Integer, String> getReplaceableParameters() throws ServerArchipelException {
		return pdEmailSettingReplParam.getReplaceableParameters();
	}
}
