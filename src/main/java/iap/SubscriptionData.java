/*
 * Wraps the latest stored JSON of one active subscription.
 */
package iap;

import org.json.JSONObject;

public class SubscriptionData {
	
	public JSONObject data;
	
	public void setData( JSONObject value){
		data = value;
	}
	
}
