package agent;

/**
 * Names of the remote config values the SDK reads.
 */
public abstract class ConfigKeys {
    public static String signInTimeOut = "signInTimeOut";
}
