package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * Persistent object: day record, with the fields its persistence delegate reads and writes.
 */
public class Day extends PersistentObjectDesc implements Comparable<Day> {

	private static final long serialVersionUID = 1L;

	private ArrayList<DescriptionObject> allCodes;
	private String color;
	private byte dayNumber;

	public Day() {
		super();
	}

	public Day(long id) {
		super(id);
	}

	public void fillDefaultValues() {
	}

	public ArrayList<DescriptionObject> getAllCodes() {
		return allCodes;
	}

	public void setAllCodes(ArrayList<DescriptionObject> allCodes) {
		this.allCodes = allCodes;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public byte getDayNumber() {
		return dayNumber;
	}

	public void setDayNumber(byte dayNumber) {
		this.dayNumber = dayNumber;
	}

	/** The code of the day in the given language (matched by language id), or null. */
	public DescriptionObject getCode(Language language) {
		if (allCodes == null || language == null) {
			return null;
		}
		for (DescriptionObject d : allCodes) {
			// Entries without a language are skipped; the first match by language id wins.
			if (d.getLanguage() != null && d.getLanguage().getID() == language.getID()) {
				return d;
			}
		}
		return null;
	}

	public void addCode(DescriptionObject code) {
		if (allCodes == null) {
			allCodes = new ArrayList<DescriptionObject>();
		}
		allCodes.add(code);
	}

	/**
	 * The delivery day (day number 1 = Monday .. 7 = Sunday) before the given day number among the
	 * delivery days, going back over the week end; -1 when there are no delivery days.
	 */
	public static int getPreviousDeliveryDay(int dayNumber, ArrayList<Day> deliveryDays) {
		if (deliveryDays == null || deliveryDays.isEmpty()) {
			return -1;
		}
		for (int i = 1; i <= 7; i++) {
			// Walks back one to seven days with wrap-around: day 1 with i = 1 gives 7 (Sunday); at
			// i = 7 the day itself is found, a full week back.
			int candidate = ((dayNumber - 1 - i) % 7 + 7) % 7 + 1;
			for (Day d : deliveryDays) {
				// Delivery days are matched by their id, not by dayNumber.
				if (d != null && d.getID() == candidate) {
					return candidate;
				}
			}
		}
		return -1;
	}

	/** Days sort by their day number (the counting days of a distribution point). */
	@Override
	public int compareTo(Day other) {
		// other must not be null; equal day numbers compare as 0.
		return Byte.compare(dayNumber, other.dayNumber);
	}
}
