package storage;

import cloudsync.CloudStorage;

/**
 * Makes the cloud storage that a sync posts to.
 */
public abstract class CloudStorageFactory {
    public static CloudStorage create() {
        return new CloudStorage();
    }
}
