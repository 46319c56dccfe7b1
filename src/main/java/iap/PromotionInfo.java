package iap;

/**
 * One promotional price of a product: the period it is charged for, the price and how many
 * periods it lasts.
 */
public class PromotionInfo {
	public String pricePeriod;
	public String price;
	public int priceCycles;

	public PromotionInfo(String pricePeriod, String price, int priceCycles) {
		this.pricePeriod = pricePeriod;
		this.price = price;
		this.priceCycles = priceCycles;
	}
}
