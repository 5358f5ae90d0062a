/*
 * Holds one web login: name, email, language, plant and distribution point, the stored password
 * with the name of its encryption, a failed-login count, access flags and item dispense settings.
 * Apart from accessors, the only logic is validatePassword, which works purely on its arguments
 * and reads no field, so it checks against the login name passed in, not the loginName stored
 * here.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * Persistent object: webuser record, with the fields its persistence delegate reads and writes.
 */
public class WEBUser extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private DistributionPoint distributionPoint;
	private String emailAddress;
	/**
	 * Stored as given; this class neither encrypts nor compares it, and passwordEncryption is a
	 * separate string set on its own.
	 */
	private String encryptedPassword;
	/**
	 * A plain counter; nothing here increments, resets or acts on it.
	 */
	private int failedLogins;
	private boolean itemDispenseInUse;
	private boolean itemDispenseInquiryOnly;
	private String itemDispenseOverIssueRule;
	private String itemDispenseSizeRule;
	private int itemDispenseSoiledScanType;
	private Language language;
	private String loginName;
	private String passwordEncryption;
	private Plant plant;
	private boolean readOnly;
	/**
	 * An int rather than a boolean, so it can carry more than two states; readers compare it to
	 * the values they expect.
	 */
	private int useForWearerWeb;

	public WEBUser() {
		super();
	}

	public WEBUser(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getEncryptedPassword() {
		return encryptedPassword;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.encryptedPassword = encryptedPassword;
	}

	public int getFailedLogins() {
		return failedLogins;
	}

	public void setFailedLogins(int failedLogins) {
		this.failedLogins = failedLogins;
	}

	public boolean isItemDispenseInUse() {
		return itemDispenseInUse;
	}

	public void setItemDispenseInUse(boolean itemDispenseInUse) {
		this.itemDispenseInUse = itemDispenseInUse;
	}

	public boolean isItemDispenseInquiryOnly() {
		return itemDispenseInquiryOnly;
	}

	public void setItemDispenseInquiryOnly(boolean itemDispenseInquiryOnly) {
		this.itemDispenseInquiryOnly = itemDispenseInquiryOnly;
	}

	public String getItemDispenseOverIssueRule() {
		return itemDispenseOverIssueRule;
	}

	public void setItemDispenseOverIssueRule(String itemDispenseOverIssueRule) {
		this.itemDispenseOverIssueRule = itemDispenseOverIssueRule;
	}

	public String getItemDispenseSizeRule() {
		return itemDispenseSizeRule;
	}

	public void setItemDispenseSizeRule(String itemDispenseSizeRule) {
		this.itemDispenseSizeRule = itemDispenseSizeRule;
	}

	public int getItemDispenseSoiledScanType() {
		return itemDispenseSoiledScanType;
	}

	public void setItemDispenseSoiledScanType(int itemDispenseSoiledScanType) {
		this.itemDispenseSoiledScanType = itemDispenseSoiledScanType;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPasswordEncryption() {
		return passwordEncryption;
	}

	public void setPasswordEncryption(String passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public int getUseForWearerWeb() {
		return useForWearerWeb;
	}

	public void setUseForWearerWeb(int useForWearerWeb) {
		this.useForWearerWeb = useForWearerWeb;
	}
	/**
	 * Checks a new password against the plant rules. Returns 0 when valid; -1 when the new password
	 * is empty, -2 when shorter than minLength, -3 when it equals the old one, -4 when it contains the
	 * login name, -5 when it fails the complexity (complexity = number of character classes among
	 * lower case, upper case, digits and others that must be present). Wearers (isWearer) are not
	 * held to the complexity rule.
	 */
	public int validatePassword(String oldPassword, String newPassword, int complexity, int minLength, String loginName, boolean isWearer) {
		// Checks run in order and the first failure is returned, so an empty password gives -1
		// even when other rules would fail too.
		if (newPassword == null || newPassword.isEmpty()) {
			return -1;
		}
		// A minLength of 0 or less switches the length rule off; with minLength 8, a
		// seven-character password returns -2.
		if (minLength > 0 && newPassword.length() < minLength) {
			return -2;
		}
		// A null oldPassword never equals the new one, so this rule is skipped when there is no
		// old password.
		if (newPassword.equals(oldPassword)) {
			return -3;
		}
		// Compared case-insensitively, so login admin rejects MyAdmin1; a null or empty login name
		// skips the rule.
		if (loginName != null && !loginName.isEmpty() && newPassword.toLowerCase().contains(loginName.toLowerCase())) {
			return -4;
		}
		// A complexity of 0 or less disables the rule for everyone.
		if (!isWearer && complexity > 0) {
			int classes = 0;
			if (newPassword.chars().anyMatch(Character::isLowerCase)) classes++;
			if (newPassword.chars().anyMatch(Character::isUpperCase)) classes++;
			if (newPassword.chars().anyMatch(Character::isDigit)) classes++;
			// Anything neither letter nor digit counts here, including spaces and punctuation;
			// letters with no case count in no class.
			if (newPassword.chars().anyMatch(c -> !Character.isLetterOrDigit(c))) classes++;
			// With complexity 3, abc123 has lower case and digits only, 2 classes, and returns -5,
			// while Abc123 has 3 and passes; as there are four classes, a complexity above 4 fails
			// every password that reaches this check.
			if (classes < complexity) {
				return -5;
			}
		}
		return 0;
	}
}
