package iap;

/**
 * The Appstore user and marketplace (e.g. "US", "DE") the purchases belong to; both null until
 * the user data arrives.
 */
public class UserDataStore {
	public String userId;
	public String marketplace;

	public void setUserData(String userId, String marketplace) {
		this.userId = userId;
		this.marketplace = marketplace;
	}

	public String getUserId() {
		return userId;
	}

	public String getMarketplace() {
		return marketplace;
	}
}
