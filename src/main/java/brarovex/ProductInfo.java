/*
 * Holds price and purchase state for one product id. The constructor starts with placeholders and
 * reads the purchased flag saved under "Dynamic_<id>". refresh queries the store, while
 * applyDetails copies details that were already fetched. In test mode both methods fill fixed USD
 * 0.99 values and mark the product unpurchased.
 */
package brarovex;

import agent.AgentConfig;
import iap.AmazonIapManager;
import iap.PurchasedProduct;
import util.AppUtils;

public class ProductInfo
{
    public String productId, displayPrice, priceAmount, currency;
    public boolean purchased;

    /**
     * The purchased flag survives restarts because refresh stores "true" under this same key.
     */
    public ProductInfo(String productId)
    {
        this.productId = productId;
        displayPrice = "Loading...";
        priceAmount = "-1";
        currency = "";

        String key = "Dynamic_" + productId;
        purchased = Boolean.parseBoolean(AppUtils.getStoredString(key, "false"));
    }

    public String getProductId()
    {
        return this.productId;
    }

    public String getDisplayPrice()
    {
        return this.displayPrice;
    }

    public String getPriceAmount()
    {
        return this.priceAmount;
    }

    public String getCurrency()
    {
        return this.currency;
    }

    public boolean isPurchased()
    {
        return this.purchased;
    }

    /**
     * Two infos are equal when their product ids match; price and purchase state are ignored.
     */
    @Override
    public boolean equals(Object obj)
    {

        if (obj instanceof ProductInfo)
        {
            ProductInfo info = (ProductInfo) obj;
            return this.productId.equals(info.getProductId());
        }
        return false;
    }

    /**
     * Copies the title, price and currency of each returned result, so the last one wins. A result
     * with a receipt marks the product purchased and persists that. A null result leaves the
     * placeholders, and outside test mode nothing here sets purchased back to false.
     */
    public void refresh()
    {
        if (AgentConfig.testMode)
        {
            purchased = false;
            currency = "USD";
            displayPrice = "Test_Product_SKU_" + productId;
            priceAmount = "0.99";
            return;
        }

        //get price
        PurchasedProduct[] priceInfo = AmazonIapManager.getProductsDefault(new String[]{productId});

        for (int i = 0; priceInfo != null && i < priceInfo.length; i++)
        {
            PurchasedProduct info = priceInfo[i];
            displayPrice = info.title;
            priceAmount = info.price;
            currency = info.currencyCode;
            if (info.receipt != null) //is product active
            {
                purchased = true;
                String key = "Dynamic_" + priceInfo[i].productId;
                AppUtils.storeString(key, "true");
            }
        }
    }

    /**
     * Null details keep the current values. Outside test mode the purchased flag is never changed
     * here.
     */
    public void applyDetails(PurchasedProduct details)
    {
        if (AgentConfig.testMode)
        {
            purchased = false;
            currency = "USD";
            displayPrice = "Test_Product_SKU_" + productId;
            priceAmount = "0.99";
            return;
        }
        if (details != null)
        {
            displayPrice = details.title;
            priceAmount = details.price;
            currency = details.currencyCode;
        }
    }
}
