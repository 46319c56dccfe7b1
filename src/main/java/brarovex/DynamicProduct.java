package brarovex;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import events.EventParams;
import iap.AmazonIapManager;
import util.AppUtils;

/**
 * One offer of the dynamic IAP config, read from its JSON: "spot" (spot names, comma-separated),
 * "duration" (seconds from its first start; without it the offer does not end), "last_chance",
 * "requires_iap" (not for subscribers), "folder", "display_type" ("webview" or a popup) and
 * "files" (its assets: "assets/..." paths or URLs). getJson is that same JSON.
 */
public class DynamicProduct
{
    public enum Status { AVAILABLE, PURCHASED }

    public enum Kind { POPUP, MULTIPLE_POPUP, SUBSCRIPTION }

    public enum DisplayType { POPUP, WEBVIEW }

    /** The spots an offer can show at; a spot's id is its index here. */
    public static final String[] SPOTS = {"menu", "level_select", "character_select", "level_loading", "level_pause",
            "level_complete", "level_over", "help", "credits", "gameplay", "shop", "save_me"};

    public String productId;
    public JSONObject json;
    public boolean requiresIap, invalid, lastChanceAllowed;
    /** Its spot ids (Integer[], -1 for an unknown name) under "spot"; null when it names no spot. */
    public EventParams variants;
    /** How often the offer was triggered; it shows from AgentConfig.maxTriggers on. */
    public int triggerCount;
    /** Milliseconds until the offer ends; below 0 once it has ended. */
    public long remainingTime = Long.MAX_VALUE;
    public Kind kind = Kind.POPUP;
    public String folder;
    public DisplayType displayType;
    public File skeletonAtlas, skeletonPng, skeletonJson, skeletonSkel, buttonAtlas, buttonPng, buttonJson, buttonSkel, iconFile;

    public DynamicProduct(JSONObject productJson, String productId)
    {
        this.json = productJson;
        this.productId = productId;
        invalid = productId == null || productId.isEmpty();
        requiresIap = productJson.optBoolean("requires_iap");
        lastChanceAllowed = Boolean.parseBoolean(productJson.optString("last_chance"));
        folder = productJson.optString("folder");
        displayType = "webview".equalsIgnoreCase(productJson.optString("display_type")) ? DisplayType.WEBVIEW : DisplayType.POPUP;
        if (productJson.has("spot"))
        {
            String[] names = productJson.optString("spot").split(",");
            Integer[] spotIds = new Integer[names.length];
            for (int i = 0; i < names.length; i++)
            {
                spotIds[i] = toSpotId(names[i].trim());
            }
            variants = new EventParams();
            variants.put("spot", spotIds);
        }
        if (productJson.has("duration"))
        {
            // the offer starts when it is first read; START_TIMES keeps that time
            if (!BraroVexManager.startTimes.containsKey(productId))
            {
                BraroVexManager.recordStartTime(productId);
            }
            long start = Long.parseLong((String) BraroVexManager.startTimes.get(productId));
            remainingTime = productJson.optLong("duration") * 1000 - (System.currentTimeMillis() - start);
        }
        if (productJson.has("files"))
        {
            downloadAssets(productJson.optJSONArray("files"));
        }
    }

    public static int toSpotId(String spot)
    {
        for (int i = 0; i < SPOTS.length; i++)
        {
            if (SPOTS[i].equalsIgnoreCase(spot))
            {
                return i;
            }
        }
        return -1;
    }

    public JSONObject getJson()
    {
        return json;
    }

    /**
     * Purchased once a receipt for it has been restored, or once a price check (ProductInfo) saw one.
     */
    public Status getStatus()
    {
        boolean receipt = AmazonIapManager.receiptCache != null && AmazonIapManager.getReceiptForSku(productId) != null;
        return receipt || new ProductInfo(productId).isPurchased() ? Status.PURCHASED : Status.AVAILABLE;
    }

    /**
     * Hidden while its icon is missing, e.g. when the icon could not be fetched.
     */
    public boolean isHidden()
    {
        return iconFile != null && !iconFile.exists();
    }

    /**
     * An offer that has ended with no last chance left is dropped.
     */
    public boolean shouldRemove()
    {
        return remainingTime < 0 && !lastChanceAllowed;
    }

    /**
     * Copies ("assets/...") or downloads each file, unless already there, into the offer's folder
     * in the IAP folder; a file named icon is its icon.
     */
    public void downloadAssets(JSONArray assets)
    {
        String dir = BraroVexManager.getInstance().getIapPath() + "/" + productId + "/";
        for (int i = 0; i < assets.length(); i++)
        {
            String download = assets.optString(i);
            String fileName = download.substring(download.lastIndexOf('/') + 1);
            if (fileName.contains("icon"))
            {
                iconFile = new File(dir + fileName);
            }
            if (!new File(dir + fileName).exists() && !(download.startsWith("assets/")
                    ? AppUtils.copyAsset(download, dir + fileName) : AppUtils.downloadFile(download, dir + fileName)))
            {
                BraroVexManager.logDebug("Failed to get file " + download);
                return;
            }
        }
    }
}
