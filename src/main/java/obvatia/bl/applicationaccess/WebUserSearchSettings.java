/*
 * Stores one saved search entry of a web user: the page, the property searched and the value
 * entered, each as text. Compared with WebUserGridSettings, it adds a property name beside page
 * and value.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.WEBUser;

public class WebUserSearchSettings extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String page;
	private String property;
	private String value;
	private WEBUser webUser;

	public WebUserSearchSettings() {
	}

	public WebUserSearchSettings(long id) {
		setID(id);
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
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
