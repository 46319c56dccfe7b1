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
    public static EventParams subPlans = new EventParams();
    public static String lockDateKey = "LOCKDATE";
    public static boolean subsEnabled;

    public SubscriptionProduct(JSONObject subsInfo, String productId)
    {
        super(subsInfo, productId);
        if(subsInfo.has("subs_data"))
        {
            try
            {
                subPlans.put("weekly", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("weekly")));
                subPlans.put("monthly", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("monthly")));
                subPlans.put("quarterly", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("quarterly")));
                subPlans.put("annual", new SubscriptionPlan(subsInfo.getJSONObject("subs_data").getJSONObject("yearly")));

                subsEnabled = (subsInfo.getJSONObject("subs_data").getBoolean("enabled")) || (AppUtils.getPrefs().getString("dynamicSubPurchased", "false").equals("true") && isLockedByDate());
            }
            catch (JSONException e)
            {
                subsEnabled = false;
                e.printStackTrace();
            }
        }
    }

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

    @Override
    public void downloadAssets(JSONArray assets)
    {
        String iconName = "";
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
                if(folder != null && !folder.equals("") && !folder.equals("null"))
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
                if(!isWithin(baseDir, file))
                {
                    BraroVexManager.logDebug("Failed to download file " + download);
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

        skeletonAtlas = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"skeleton.atlas");
        skeletonPng = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"skeleton.png");
        skeletonJson = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"skeleton.json");
        skeletonSkel = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"skeleton.skel");

        buttonAtlas = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"button/skeleton.atlas");
        buttonPng = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"button/skeleton.png");
        buttonJson = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"button/skeleton.json");
        buttonSkel = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"button/skeleton.skel");

        if(displayType == DynamicProduct.DisplayType.WEBVIEW)
        {
            iconFile = new File(BraroVexManager.getInstance().getScrollablePath()+"/"+productId+"_icon.png");
        }
        else if(iconName.equalsIgnoreCase(""))
        {
            iconFile = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+"icon.png");
        }
        else
        {
            iconFile = new File(BraroVexManager.getInstance().getSubPath()+"/"+folder+"/"+iconName);
        }
    }

    @Override
    public boolean shouldRemove()
    {
        return false;
    }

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
