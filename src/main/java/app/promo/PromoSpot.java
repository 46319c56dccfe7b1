/*
 * Holds one promo placement: its id, position, pixel and normalized size, display mode, store
 * link, campaign id and local files. initializeFiles turns a list of URLs into files in the promo
 * directory. It copies paths that start with "assets/" from bundled assets, downloads the rest,
 * and leaves files that already exist untouched.
 */
package app.promo;

import java.io.File;

import util.AppUtils;
import util.Log2;

import org.json.JSONArray;

public class PromoSpot {

    public enum DisplayMode {
        TRANSPARENT_WEB_VIEW,
        SCROLLABLE;

        public static DisplayMode[] allModes() {
            return new DisplayMode[] {TRANSPARENT_WEB_VIEW, SCROLLABLE};
        }
    }

    public String spotID;
    public int positionX;
    public int positionY;
    public int width;
    public int height;
    public float normalizedWidth;
    public float normalizedHeight;

    public DisplayMode displayMode;

    public boolean loaded = false;
    public String storeUrl;
    public String campaignId;

    public File[] files;

    public PromoSpot(String spotId, int positionX, int positionY) {
        this.spotID = spotId;
        this.positionX = positionX;
        this.positionY = positionY;
        this.displayMode = DisplayMode.TRANSPARENT_WEB_VIEW;
    }

    public final void log(String message) {
        Log2.log("<<Promo Spot>> " + message);
    }

    public boolean initializeFiles(JSONArray fileUrls) {
        Log2.log("PromoSpot >> initalizeFiles");
        try {
            String promoDir = PromoManager.animationDir;
            // animationDir is set by start, so a spot initialized before start falls back to the
            // same directory lookup.
            if (promoDir == null) {
                promoDir = PromoManager.getPromoDir("promoAnim");
            }

            File dir = new File(promoDir);
            this.files = new File[fileUrls.length()];

            for (int i=0; i<fileUrls.length(); i++) {
                String downloadUrl = fileUrls.getString(i);
                // Only the last path segment is kept, so "assets/promo/intro.png" becomes
                // promoDir/intro.png. Two URLs with the same last segment share one file, and the
                // second is skipped as already present.
                String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
                fileName = promoDir + "/" + fileName;

                this.files[i] = new File(fileName);
                if (!files[i].exists()) {
                    if (downloadUrl.startsWith("assets/")) {
                        if(!AppUtils.copyAsset(downloadUrl, fileName)) {
                            log("Failed to copy file " + downloadUrl);
                            // An early return leaves the later slots of files as null.
                            return false;
                        }
                    }
                    else {
                        if(!AppUtils.downloadFile(downloadUrl, fileName)) {
                            log("Failed to download file " + downloadUrl);
                            return false;
                        }
                    }
                }
            }

            // Check if all files exist
            boolean allFilesExist = true;
            // The result is true only if every file exists at the end. An empty URL list gives
            // true, and any exception gives false.
            for (File file : this.files) {
                if(!file.exists()) {
                    allFilesExist = false;
                }
            }

            return allFilesExist;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String toString() {
        return "PromoSpot{" +
                "spotID='" + spotID + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                '}';
    }
}
