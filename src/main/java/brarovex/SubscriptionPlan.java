package brarovex;

import org.json.JSONObject;

/**
 * One plan of the subscription offer (weekly, monthly, quarterly or yearly) as the config gives it.
 */
public class SubscriptionPlan
{
    public JSONObject json;

    public SubscriptionPlan(JSONObject json)
    {
        this.json = json;
    }
}
