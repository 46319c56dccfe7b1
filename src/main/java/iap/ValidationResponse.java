package iap;

/**
 * The outcome of checking a stored subscription receipt: ACTIVE, INACTIVE, or another status that
 * leaves it as it is.
 */
public class ValidationResponse {
	public static final String STATUS_ACTIVE = "ACTIVE";
	public static final String STATUS_INACTIVE = "INACTIVE";

	public String status;

	public ValidationResponse(String status) {
		this.status = status;
	}
}
