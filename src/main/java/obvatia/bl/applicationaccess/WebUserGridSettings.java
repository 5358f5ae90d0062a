/*
 * Stores one saved grid setting of a web user for a page. The setting is held as a string value
 * that this class does not parse, and each field stays null until set.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebUserGridSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String page;
	private String value;
	private WEBUser webUser;

	public WebUserGridSettings() {
	}

	public WebUserGridSettings(long id) {
		setID(id);
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public WEBUser getWebUser() {
		return webUser;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}

}
