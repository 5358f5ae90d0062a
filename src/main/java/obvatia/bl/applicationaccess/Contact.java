/*
 * Persistent contact record that tracks a case through workflow steps: new, in progress, reviewed,
 * completed, closed and follow-up. For each step it keeps a user profile, a separate user name
 * string and a timestamp. It also holds classification links (category, cause, resolution),
 * customer and department links, a billing stop, route display data and two child lists.
 * generateNewFollowUpNotesString turns the follow-up note list into the single followUpNotes text.
 * Apart from that method, the class only stores values and validates none of them.
 */
package obvatia.bl.applicationaccess;

import java.sql.Timestamp;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.plant.BusinessUnit;

public class Contact extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String attachment;
	/**
	 * Kept as an int rather than a boolean, unlike the three boolean flags further down. Like
	 * checkBeforeRouteStart, any int value is accepted.
	 */
	private int blockDepartureOnStop;
	private BusinessUnit businessUnit;
	private long callNumber;
	private int checkBeforeRouteStart;
	private Timestamp closeDate;
	private SysUserProfile closedByUser;
	private String closedByUserName;
	private SysUserProfile completedByUser;
	private String completedByUserName;
	private Timestamp completedDate;
	private ContactCategory contactCategory;
	private ContactCause contactCause;
	private String contactNotes;
	private ContactPerson contactPerson;
	private String contactPersonName;
	private ContactResolution contactResolution;
	/**
	 * The profile reference and the matching user name string are set independently, here and for
	 * every other workflow step. The class never derives one from the other, so both setters must
	 * be called.
	 */
	private SysUserProfile createdByUser;
	private String createdByUserName;
	private CustomerLink customerLink;
	private DepartmentLink departmentLink;
	private SysUserProfile followUpByUser;
	private String followUpByUserName;
	private Timestamp followUpDate;
	private String followUpNotes;
	/**
	 * Starts as an empty list so that code can iterate it without a null check. The setter
	 * replaces the list reference and can set it to null, which generateNewFollowUpNotesString
	 * treats the same as an empty list.
	 */
	private ArrayList<ContactFollowUpNote> followUpNotesList = new ArrayList<>();
	private SysUserProfile inProgressByUser;
	private String inProgressByUserName;
	private Timestamp inProgressDate;
	/**
	 * Also starts as an empty list. The setter stores the given list reference itself, so later
	 * changes to that list show up here.
	 */
	private ArrayList<LinkContactExtraCustomers> linkContactCustomerList = new ArrayList<>();
	private Timestamp newDate;
	/**
	 * A reference to another Contact instance, passed through unchanged by its getter and setter.
	 */
	private Contact originalContact;
	private int priority;
	private SysUserProfile reviewedByUser;
	private String reviewedByUserName;
	private Timestamp reviewedDate;
	/**
	 * Plain int status with no range check in this class. The same holds for priority.
	 */
	private int status;
	private Stop stop;
	private boolean defaultFollowUpDateChanged;
	private boolean followUpByRoute;
	private boolean showOnRouteAssistant;
	private String routeDay;
	private String routeDescription;
	private String routeStopCode;

	public Contact() {
	}

	/**
	 * The follow-up notes text stored on the contact row: the notes of the follow-up note list,
	 * oldest first, each as "date user: note" on its own line. Without notes in the list the text
	 * already held is kept.
	 */
	public String generateNewFollowUpNotesString() {
		// With a null or empty list, the method returns the current followUpNotes unchanged, which
		// may itself be null.
		if (followUpNotesList == null || followUpNotesList.isEmpty())
			return followUpNotes;
		// A new formatter is created on each call because SimpleDateFormat is not thread-safe. It
		// formats in the JVM default time zone.
		java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm");
		StringBuilder sb = new StringBuilder();
		for (ContactFollowUpNote note : followUpNotesList) {
			// Null notes and notes with null or empty text are skipped completely, so they add
			// neither a line nor a separator.
			if (note == null || note.getNote() == null || note.getNote().isEmpty())
				continue;
			// The newline is added only before the second and later kept notes, so the result has
			// no leading or trailing newline.
			if (sb.length() > 0)
				sb.append("\n");
			// The date and the user are both optional. A note with user "ops", text "called back"
			// and no date becomes "ops: called back". With neither date nor user it becomes ":
			// called back".
			if (note.getNoteDate() != null)
				sb.append(sdf.format(note.getNoteDate())).append(' ');
			if (note.getUserName() != null)
				sb.append(note.getUserName());
			sb.append(": ").append(note.getNote());
		}
		// If every note was skipped, the method falls back to followUpNotes, just as for an empty
		// list. Otherwise the built text replaces the old value rather than adding to it.
		return sb.length() > 0 ? sb.toString() : followUpNotes;
	}

	public Contact(long id) {
		setID(id);
	}

	public String getAttachment() {
		return attachment;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public int getBlockDepartureOnStop() {
		return blockDepartureOnStop;
	}

	public void setBlockDepartureOnStop(int blockDepartureOnStop) {
		this.blockDepartureOnStop = blockDepartureOnStop;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public long getCallNumber() {
		return callNumber;
	}

	public void setCallNumber(long callNumber) {
		this.callNumber = callNumber;
	}

	public int getCheckBeforeRouteStart() {
		return checkBeforeRouteStart;
	}

	public void setCheckBeforeRouteStart(int checkBeforeRouteStart) {
		this.checkBeforeRouteStart = checkBeforeRouteStart;
	}

	public Timestamp getCloseDate() {
		return closeDate;
	}

	public void setCloseDate(Timestamp closeDate) {
		this.closeDate = closeDate;
	}

	public SysUserProfile getClosedByUser() {
		return closedByUser;
	}

	public void setClosedByUser(SysUserProfile closedByUser) {
		this.closedByUser = closedByUser;
	}

	public String getClosedByUserName() {
		return closedByUserName;
	}

	public void setClosedByUserName(String closedByUserName) {
		this.closedByUserName = closedByUserName;
	}

	public SysUserProfile getCompletedByUser() {
		return completedByUser;
	}

	public void setCompletedByUser(SysUserProfile completedByUser) {
		this.completedByUser = completedByUser;
	}

	public String getCompletedByUserName() {
		return completedByUserName;
	}

	public void setCompletedByUserName(String completedByUserName) {
		this.completedByUserName = completedByUserName;
	}

	public Timestamp getCompletedDate() {
		return completedDate;
	}

	public void setCompletedDate(Timestamp completedDate) {
		this.completedDate = completedDate;
	}

	public ContactCategory getContactCategory() {
		return contactCategory;
	}

	public void setContactCategory(ContactCategory contactCategory) {
		this.contactCategory = contactCategory;
	}

	public ContactCause getContactCause() {
		return contactCause;
	}

	public void setContactCause(ContactCause contactCause) {
		this.contactCause = contactCause;
	}

	public String getContactNotes() {
		return contactNotes;
	}

	public void setContactNotes(String contactNotes) {
		this.contactNotes = contactNotes;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getContactPersonName() {
		return contactPersonName;
	}

	public void setContactPersonName(String contactPersonName) {
		this.contactPersonName = contactPersonName;
	}

	public ContactResolution getContactResolution() {
		return contactResolution;
	}

	public void setContactResolution(ContactResolution contactResolution) {
		this.contactResolution = contactResolution;
	}

	public SysUserProfile getCreatedByUser() {
		return createdByUser;
	}

	public void setCreatedByUser(SysUserProfile createdByUser) {
		this.createdByUser = createdByUser;
	}

	public String getCreatedByUserName() {
		return createdByUserName;
	}

	public void setCreatedByUserName(String createdByUserName) {
		this.createdByUserName = createdByUserName;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public DepartmentLink getDepartmentLink() {
		return departmentLink;
	}

	public void setDepartmentLink(DepartmentLink departmentLink) {
		this.departmentLink = departmentLink;
	}

	public SysUserProfile getFollowUpByUser() {
		return followUpByUser;
	}

	public void setFollowUpByUser(SysUserProfile followUpByUser) {
		this.followUpByUser = followUpByUser;
	}

	public String getFollowUpByUserName() {
		return followUpByUserName;
	}

	public void setFollowUpByUserName(String followUpByUserName) {
		this.followUpByUserName = followUpByUserName;
	}

	public Timestamp getFollowUpDate() {
		return followUpDate;
	}

	public void setFollowUpDate(Timestamp followUpDate) {
		this.followUpDate = followUpDate;
	}

	public String getFollowUpNotes() {
		return followUpNotes;
	}

	public void setFollowUpNotes(String followUpNotes) {
		this.followUpNotes = followUpNotes;
	}

	public ArrayList<ContactFollowUpNote> getFollowUpNotesList() {
		return followUpNotesList;
	}

	public void setFollowUpNotesList(ArrayList<ContactFollowUpNote> followUpNotesList) {
		this.followUpNotesList = followUpNotesList;
	}

	public SysUserProfile getInProgressByUser() {
		return inProgressByUser;
	}

	public void setInProgressByUser(SysUserProfile inProgressByUser) {
		this.inProgressByUser = inProgressByUser;
	}

	public String getInProgressByUserName() {
		return inProgressByUserName;
	}

	public void setInProgressByUserName(String inProgressByUserName) {
		this.inProgressByUserName = inProgressByUserName;
	}

	public Timestamp getInProgressDate() {
		return inProgressDate;
	}

	public void setInProgressDate(Timestamp inProgressDate) {
		this.inProgressDate = inProgressDate;
	}

	public ArrayList<LinkContactExtraCustomers> getLinkContactCustomerList() {
		return linkContactCustomerList;
	}

	public void setLinkContactCustomerList(ArrayList<LinkContactExtraCustomers> linkContactCustomerList) {
		this.linkContactCustomerList = linkContactCustomerList;
	}

	public Timestamp getNewDate() {
		return newDate;
	}

	public void setNewDate(Timestamp newDate) {
		this.newDate = newDate;
	}

	public Contact getOriginalContact() {
		return originalContact;
	}

	public void setOriginalContact(Contact originalContact) {
		this.originalContact = originalContact;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public SysUserProfile getReviewedByUser() {
		return reviewedByUser;
	}

	public void setReviewedByUser(SysUserProfile reviewedByUser) {
		this.reviewedByUser = reviewedByUser;
	}

	public String getReviewedByUserName() {
		return reviewedByUserName;
	}

	public void setReviewedByUserName(String reviewedByUserName) {
		this.reviewedByUserName = reviewedByUserName;
	}

	public Timestamp getReviewedDate() {
		return reviewedDate;
	}

	public void setReviewedDate(Timestamp reviewedDate) {
		this.reviewedDate = reviewedDate;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	public boolean isDefaultFollowUpDateChanged() {
		return defaultFollowUpDateChanged;
	}

	public void setDefaultFollowUpDateChanged(boolean defaultFollowUpDateChanged) {
		this.defaultFollowUpDateChanged = defaultFollowUpDateChanged;
	}

	public boolean isFollowUpByRoute() {
		return followUpByRoute;
	}

	public void setFollowUpByRoute(boolean followUpByRoute) {
		this.followUpByRoute = followUpByRoute;
	}

	public boolean isShowOnRouteAssistant() {
		return showOnRouteAssistant;
	}

	public void setShowOnRouteAssistant(boolean showOnRouteAssistant) {
		this.showOnRouteAssistant = showOnRouteAssistant;
	}

	public String getRouteDay() {
		return routeDay;
	}

	public void setRouteDay(String routeDay) {
		this.routeDay = routeDay;
	}

	public String getRouteDescription() {
		return routeDescription;
	}

	public void setRouteDescription(String routeDescription) {
		this.routeDescription = routeDescription;
	}

	public String getRouteStopCode() {
		return routeStopCode;
	}

	public void setRouteStopCode(String routeStopCode) {
		this.routeStopCode = routeStopCode;
	}

}
