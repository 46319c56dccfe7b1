package brarovex;

import org.json.JSONObject;

/**
 * The offer of several products in one popup: the config's "iap_multiple_product".
 */
public class HashRegistry extends DynamicProduct
{
    public HashRegistry(JSONObject productJson, String productKey)
    {
        super(productJson, productKey);
    }
}
