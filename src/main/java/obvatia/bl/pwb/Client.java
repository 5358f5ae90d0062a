/*
 * Holds a client of a customer: its numbers, its name and search name, contact data, gender,
 * presort number, remark, a flag, and the client's billing data in a ClientBillingInfo. The client
 * field holds another Client object, so clients can point to one another. Nothing here follows or
 * checks that link. ClientPrivatePerson extends this class with delivery and distribution points.
 */
package obvatia.bl.pwb;

import obvatia.bl.garment.Flag;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;

/**
 * Data of a Client.
 */
public class Client extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private long clientNumber;
	private Customer customer;
	private String name;
	private int adminNumber;
	private ClientBillingInfo billingInfo;
	/**
	 * Another Client object, stored and returned as given, with no check on what it refers to.
	 */
	private Client client;
	private String email;
	private String firstName;
	/**
	 * Gender as a byte code that is 0 until set; this class does not define what each value means.
	 */
	private byte gender;
	private String phoneNumber;
	private int presortNumber;
	private String remark;
	/**
	 * Kept apart from name; setName does not derive it, so it must be set on its own.
	 */
	private String searchName;

	public Client() {
	}

	public Client(long id) {
		setID(id);
	}

	/**
	 * Sets nothing: numbers stay 0 and every reference and string stays null.
	 */
	public void fillDefaultValues() {
	}

	public long getClientNumber() {
		return clientNumber;
	}

	public void setClientNumber(long clientNumber) {
		this.clientNumber = clientNumber;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAdminNumber() {
		return adminNumber;
	}

	public void setAdminNumber(int adminNumber) {
		this.adminNumber = adminNumber;
	}

	public ClientBillingInfo getBillingInfo() {
		return billingInfo;
	}

	public void setBillingInfo(ClientBillingInfo billingInfo) {
		this.billingInfo = billingInfo;
	}

	public Client getClient() {
		return client;
	}

	public void setClient(Client client) {
		this.client = client;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public byte getGender() {
		return gender;
	}

	public void setGender(byte gender) {
		this.gender = gender;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public int getPresortNumber() {
		return presortNumber;
	}

	public void setPresortNumber(int presortNumber) {
		this.presortNumber = presortNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	/**
	 * Declared after the other accessors but stored like every other field; it stays null until
	 * setFlag is called.
	 */
	private Flag flag;
	public Flag getFlag() {
		return flag;
	}

	public void setFlag(Flag flag) {
		this.flag = flag;
	}

}
