/*
 * Extends DynamicProduct for the subscription offer. The constructor fills the shared plan table
 * from "subs_data" and decides whether subscriptions are enabled. downloadAssets places the
 * offer's files under the subscription directory, with WEBVIEW icons going to the scrollable
 * directory, and records where the skeleton, button and icon files sit. isWithin confines each
 * destination to its base directory. shouldRemove is overridden to return false, so
 * evaluateSubProduct drops this product only when subsEnabled is false.
 */
package brarovex;

import com.spaghetti.fast.utils.SdkHelper;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import events.EventParams;
import util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionProduct extends DynamicProduct
{
    /**
     * Shared by all instances; each constructor with subs_data overwrites the entries. The
     * "annual" plan is built from the "yearly" JSON object.
     */
    public static EventParams subPlans = new EventParams();
    public static String lockDateKey = "LOCKDATE";
    /**
     * Set by the constructor, cleared by BraroVexManager.clearSubConfig, and read by
     * evaluateSubProduct.
     */
    public static boolean subsEnabled;

    public SubscriptionProduct(JSONObject subsInfo, String productId)
    {
        super(subsInfo, productId);
        // Without "subs_data", subsEnabled keeps whatever value it had before.
        if(subsInfo.has("subs_data"))
        {
            try
            {
                subPlans.put("weekly", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("weekly")));
                subPlans.put("monthly", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("monthly")));
                subPlans.put("quarterly", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("quarterly")));
                subPlans.put("annual", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("yearly")));

                // Enabled when subs_data.enabled is true, or when the "dynamicSubPurchased"
                // preference is "true" and the lock date is still ahead. A missing plan or
                // "enabled" key throws and forces false, but plans already put into subPlans stay.
                subsEnabled = (subsInfo.getJSONObject("subs_data").getBoolean("enabled")) || (AppUtils.getPrefs().getString("dynamicSubPurchased", "false").equals("true") && isLockedByDate());
            }
            catch (JSONException e)
            {
                subsEnabled = false;
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares now against the date stored under LOCKDATE in "dd/MM/yyyy HH:mm:ss" form. When
     * nothing is stored, the default is now formatted to whole seconds, which parses back to a
     * time not after now, so the result is false.
     */
    public static boolean isLockedByDate()
    {
        DateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", SdkHelper.getDefault());
        Date currDate = Calendar.getInstance().getTime();
        String dateText = AppUtils.getPrefs().getString(lockDateKey, format.format(currDate));

        Date lockedDate = new Date();
        try
        {
            lockedDate = format.parse(dateText);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        return currDate.before(lockedDate);
    }

    /**
     * A folder counts only when it is not null, empty or the text "null". Each asset's file name
     * is taken after the last '/', and files that already exist are skipped. "assets/" paths are
     * copied from bundled assets and anything else is downloaded. For example, folder "f" with
     * ".../button/skeleton.png" lands in subPath/f/button/skeleton.png. For WEBVIEW products,
     * icons go to the scrollable path as <productId>_icon.png.
     */
    @Override
    public void downloadAssets(JSONArray assets)
    {
        String iconName = "";
        // Without a folder the files go straight into the sub path, buttons too.
        boolean inFolder = folder != null && !folder.equals("") && !folder.equals("null");
        String dir = BraroVexManager.getInstance().getSubPath() + (inFolder ? "/" + folder : "");
        String buttonDir = inFolder ? dir + "/button" : dir;
        try
        {
            for(int i=0; i<assets.length(); i++)
            {
                long t = System.currentTimeMillis();
                String download = assets.getString(i);
                String fileName = download.substring(download.lastIndexOf('/')+1);
                String destination;
                if(fileName.contains("icon"))
                {
                    iconName = fileName;
                }
                if(inFolder)
                {
                    if(download.contains("/button/"))
                    {
                        destination = BraroVexManager.getInstance().getSubPath()+"/"+folder+"/button/"+fileName;
                    }
                    else
                    {
                        destination = BraroVexManager.getInstance().getSubPath() + "/" + folder + "/" + fileName;
                    }
                }
                else
                {
                    destination = BraroVexManager.getInstance().getSubPath()+"/"+fileName;
                }
                String baseDir = BraroVexManager.getInstance().getSubPath();
                if(displayType == DynamicProduct.DisplayType.WEBVIEW && fileName.contains("icon"))
                {
                    destination = BraroVexManager.getInstance().getScrollablePath()+"/"+productId+"_icon.png";
                    baseDir = BraroVexManager.getInstance().getScrollablePath();
                }

                File file = new File(destination);
                // A destination whose canonical path leaves baseDir, such as a file name of "..",
                // stops the method.
                if(!isWithin(baseDir, file))
                {
                    BraroVexManager.logDebug("Failed to download file " + download);
                    // Each early return skips the File assignments below, so those fields keep
                    // their previous values.
                    return;
                }
                if(!file.exists())
                {
                    if(download.startsWith("assets/"))
                    {
                        if(!AppUtils.copyAsset(download, destination))
                        {
                            BraroVexManager.logDebug("Failed to copy file " + download);
                            return;
                        }
                    }
                    else if (!AppUtils.downloadFile(download, destination))
                    {
                        BraroVexManager.logDebug("Failed to download file " + download);
                        return;
                    }
                }
                BraroVexManager.logDebug("time to download: " + download + "  " + (System.currentTimeMillis() - t));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // The skeleton files are always expected directly in dir and the button ones in buttonDir,
        // whichever assets were actually listed.
        skeletonAtlas = new File(dir+"/"+"skeleton.atlas");
        skeletonPng = new File(dir+"/"+"skeleton.png");
        skeletonJson = new File(dir+"/"+"skeleton.json");
        skeletonSkel = new File(dir+"/"+"skeleton.skel");

        buttonAtlas = new File(buttonDir+"/"+"skeleton.atlas");
        buttonPng = new File(buttonDir+"/"+"skeleton.png");
        buttonJson = new File(buttonDir+"/"+"skeleton.json");
        buttonSkel = new File(buttonDir+"/"+"skeleton.skel");

        if(displayType == DynamicProduct.DisplayType.WEBVIEW)
        {
            iconFile = new File(BraroVexManager.getInstance().getScrollablePath()+"/"+productId+"_icon.png");
        }
        else if(iconName.equalsIgnoreCase(""))
        {
            // With no file name containing "icon", "icon.png" is assumed. Otherwise iconName holds
            // the last such name in the list.
            iconFile = new File(dir+"/"+"icon.png");
        }
        else
        {
            iconFile = new File(dir+"/"+iconName);
        }
    }

    @Override
    public boolean shouldRemove()
    {
        return false;
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Requiring a separator after the base keeps
     * a sibling such as "/sub2" from matching "/sub", and also rejects the base directory itself.
     * An IOException counts as outside.
     */
    private static boolean isWithin(String baseDir, File file)
    {
        try
        {
            String basePath = new File(baseDir).getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

}
