/*
 * Holds one store product as handed to callers. It carries the title, SKU, description and type
 * name, the split price and currency text, the cached receipt if any, the free-trial period and
 * the promotions built from the store's plans.
 */
package iap;

import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.Promotion;

import java.util.ArrayList;
import java.util.List;

public class PurchasedProduct {
	public String title;
	public String description;
	public String productId;
	public String productType;
	public String price;
	/**
	 * The store's unsplit price string, which may be null even though price is set.
	 */
	public String rawPrice;
	public String currencyCode;
	public String freeTrialPeriod;
	/**
	 * The receipt cached for this SKU, or for its parent when the SKU is a term SKU. Null when
	 * there is none.
	 */
	public ReceiptRecord receipt;
	public ArrayList<PromotionInfo> promotions;
	
	public PurchasedProduct(String title, String productId, String description, ProductType productType, String price, String currencyCode, 
			ReceiptRecord receipt, String freeTrialPeriod,List storePromotions){
		super();
		this.title = title;
		this.productId = productId;
		this.description = description;
		this.price = price;
		this.currencyCode = currencyCode;
		// Stores the enum constant's name, for example SUBSCRIPTION.
		this.productType=productType.name();
		// When the price text has no "$", a marketplace symbol from currencySymbols replaces
		// it, but only if that marketplace is mapped.
		if (!currencyCode.contains("$")){
			if (SubscriptionUtils.currencySymbols!=null){
				if (SubscriptionUtils.currencySymbols.containsKey(AmazonIapManager.getUserDataHolder().getMarketplace())){
					this.currencyCode=SubscriptionUtils.getCurrencySymbol(AmazonIapManager.getUserDataHolder().getMarketplace());
				}
			}
		}
		this.receipt = receipt;
		this.freeTrialPeriod= freeTrialPeriod;
		// Never null. It stays empty when the store gives no promotions.
		this.promotions=new ArrayList<PromotionInfo>();
		if (storePromotions!=null){
			for (int k=0; k<storePromotions.size();k++){
				PromotionInfo promotion = new PromotionInfo(((Promotion)storePromotions.get(k)).getPromotionPlans().get(k).getPromotionPricePeriod(),((Promotion)storePromotions.get(k)).getPromotionPlans().get(k).getPromotionPrice(),((Promotion)storePromotions.get(k)).getPromotionPlans().get(k).getPromotionPriceCycles());
				promotions.add(promotion);
			}
		}
	}
	
	@Override
	public String toString() {
		return "IAPProduct [name=" + title + ", productId=" + productId + ", description=" + description + ", price="
				+ price + ", currencyCode=" + currencyCode + ", purchases=" + receipt + "]";
	}
	
}
