package j1;

/**
 * The agent's settings; with serverConfigEnabled the dynamic config is asked of the server, else
 * taken from the app-init reply (AgentConfig.initConfig).
 */
public class AgentSettings {
    static AgentSettings instance;
    public boolean serverConfigEnabled;

    public static synchronized AgentSettings getInstance() {
        if (instance == null) {
            instance = new AgentSettings();
        }
        return instance;
    }
}
