package cloudsync;

import util.AppUtils;

/**
 * The user's space in the cloud: the storage of the account signed in (Facebook, Google or
 * Amazon, "---" when none), else this install's own, under its uid.
 */
public class CloudStorage {
    public String id;

    public void init() {
        String[] ids = {CloudSync.getFacebookStorage(), CloudSync.getGoogleStorage(), CloudSync.getAmazonStorage()};
        for (int i = 0; i < ids.length && id == null; i++) {
            if (!ids[i].equals("---")) {
                id = ids[i];
            }
        }
    }

    /**
     * Back to this install's own storage.
     */
    public void reset() {
        id = null;
    }

    public String getId() {
        return id != null ? id : AppUtils.getUid();
    }
}
