package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDTargetUsagePerBudgetUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.util.ABSResourceBundle;

/**
 * Customer services used by the managers: target usages per budget unit of a department and the
 * password-reset mail of a web user.
 */
@Service
@Scope("prototype")
public class CustomerService extends GenericService {

	private IPDTargetUsagePerBudgetUnit pdTargetUsagePerBudgetUnit;

	/**
	 * The target usages of a department's budget units that are valid at validAtDate (the latest row
	 * per budget unit/product/size/finishing method that started on or before it), started on or after
	 * startDate (null = any). The id filters take -1 (or less) for "any".
	 */
	public List<TargetUsagePerBudgetUnit> getTargetUsagePerBudgetUnit(Date startDate, Date validAtDate, long departmentID, long budgetUnitID,
			long webUserLanguageID, long plantLanguageID, long productID, long sizeDefinitionID, long finishingMethodID, long webUserID,
			long customerID) throws ServerArchipelException {
		return pdTargetUsagePerBudgetUnit.getTargetUsages(startDate, validAtDate, departmentID, budgetUnitID, productID, sizeDefinitionID,
				finishingMethodID, customerID);
	}

	/**
	 * Stores the changes of the list by each row's db flag: 'I' creates, 'U' stores, 'D' removes; rows
	 * without a flag are left alone.
	 */
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnit> list) throws ServerArchipelException {
		// A null list is a no-op, and so is an empty one.
		if (list == null) {
			return;
		}
		for (TargetUsagePerBudgetUnit t : list) {
			// Rows are applied one at a time in list order. If a call throws, later rows are not
			// reached, while earlier ones have already gone to the delegate. Flags are
			// case-sensitive, so 'i', 'u' or 'd' fall to default and are skipped.
			switch (t.getDbFlag()) {
			case 'I':
				pdTargetUsagePerBudgetUnit.create(t);
				break;
			case 'U':
				pdTargetUsagePerBudgetUnit.store(t);
				break;
			case 'D':
				// Removal goes by id alone; the row's other fields are not read.
				pdTargetUsagePerBudgetUnit.remove(t.getID());
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Mails the reset-password link to the web user over the plant's SMTP settings (SMTPSERVERNAME,
	 * MAILPORT, MAILUSERNAME, MAILUSERPASSWORD, EMAILVIASECURESMTPS, sender MAILFROMADDRESS).
	 * Returns 0 when sent, 3 when the mail settings are missing and 4 when sending failed.
	 */
	public int sendEmail(String emailAddress, String resetPasswordUrl, WEBUser webUser) throws ServerArchipelException {
		// A web user without a plant falls back to the plant of the session's current business
		// unit.
		Plant plant = webUser.getPlant() != null ? webUser.getPlant() : getSession().getCurrentBusinessUnit().getPlant();
		AppServer app = AppServer.getInstance();
		String smtp = app.getStringSettingValue(plant, "SMTPSERVERNAME");
		int port = app.getIntSettingValue(plant, "MAILPORT");
		// Checked before any other setting is read: no server name, or a port of 0 or less,
		// returns 3 before a sender is built.
		if (smtp == null || smtp.isEmpty() || port <= 0) {
			return 3;
		}
		MailSender sender = new MailSender();
		sender.setSmtpServer(smtp);
		sender.setMailPort(port);
		String user = app.getStringSettingValue(plant, "MAILUSERNAME");
		// A blank user name, or the literal "user" in any case, means no user name or password is
		// set on the sender.
		if (user != null && !user.isEmpty() && !"user".equalsIgnoreCase(user)) {
			sender.setUserName(user);
			sender.setPassword(app.getStringSettingValue(plant, "MAILUSERPASSWORD"));
		}
		sender.setUseSTARTTLS(app.getBooleanSettingValue(plant, "EMAILVIASECURESMTPS"));
		String from = app.getStringSettingValue(plant, "MAILFROMADDRESS");
		// With no MAILFROMADDRESS, the sender address is the MAILUSERNAME value as read, even when
		// that value was not used for login.
		if (from == null || from.isEmpty()) {
			from = user;
		}
		// Subject and body follow the locale of the current session.
		ABSResourceBundle res = ABSResourceBundle.getBundle("obvatia.bl.customer.Customer_Res", getSession().getLocale());
		String subject = res.getString("msgResetPasswordSubject");
		// Body layout: the resource text, a space, the login name, a blank line, then the URL,
		// e.g. "<text> <login>\n\n<url>".
		String body = res.getString("msgResetPasswordBody") + " " + webUser.getLoginName() + "\n\n" + resetPasswordUrl;
		try {
			sender.sendEmail(emailAddress, from, subject, body);
			return 0;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "Reset password mail to " + emailAddress + " failed");
			return 4;
		}
	}
}
