package stubserver;

/** The replacement server's in-memory state, one small class per kind of record. Fields are public so tests can look at them. */
public final class Records {

	private Records() {
	}

	public static class User {
		public String id, firstName, lastName, email, password, phone, countryCode, age;
		/** The ID card image the company keeps for the user (seed path), "" when none. */
		public String idCard = "";
		public String notificationTime = "5", deviceToken = "";
		public byte[] image;

		public String fullName() {
			return (firstName + " " + lastName).trim();
		}
	}

	public static class Card {
		public String id, userId, number, type, month, year, zip;
	}

	/** A bought pass. ownerId bought it; holderId rides on it (null while a shareable pass is not redeemed). */
	public static class UserPass {
		public String id, typeId, ownerId, holderId, code;
		public long boughtAt;
		public boolean shareable, upgraded;
	}

	/** A seat on a calendar route date; date is yyyy-MM-dd, slot as "9:00 AM - 10:00 AM". */
	public static class Reservation {
		public String id, passId, routeId, stopId, date, slot;
	}

	public static class Ticket {
		public String id, userId, eventId, code;
		public double price, paid;
		public boolean free;
		public long createdAt;
	}

	/** A shop order; price is quantity (or hours) x unit price before coupon and tip. */
	public static class Order {
		public String id, userId, productId, category, discount, couponType, transactionId;
		public int count;
		public double price, tip, total;
		public long createdAt;
	}

	public static class Pickup {
		public String userId, stopId, routeId, passId;
	}
}
