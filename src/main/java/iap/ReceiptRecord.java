package iap;

import com.amazon.device.iap.model.Receipt;

import java.util.Date;

/**
 * A receipt as the store keeps it: its ids, times and JSON (with the userId), and the Appstore's
 * Receipt itself.
 */
public class ReceiptRecord {
	public String receiptId;
	public String sku;
	public String termSku;
	public long purchaseTime;
	public long cancelTime;
	public String deferredSku;
	public Date deferredDate;
	public String json;
	public Receipt receipt;

	public ReceiptRecord(String receiptId, String sku, String termSku, long purchaseTime, long cancelTime,
			String deferredSku, Date deferredDate, String json, Receipt receipt) {
		this.receiptId = receiptId;
		this.sku = sku;
		this.termSku = termSku;
		this.purchaseTime = purchaseTime;
		this.cancelTime = cancelTime;
		this.deferredSku = deferredSku;
		this.deferredDate = deferredDate;
		this.json = json;
		this.receipt = receipt;
	}

	@Override
	public String toString() {
		return "ReceiptRecord [receiptId=" + receiptId + ", sku=" + sku + ", termSku=" + termSku + ", purchaseTime="
				+ purchaseTime + ", json=" + json + "]";
	}
}
