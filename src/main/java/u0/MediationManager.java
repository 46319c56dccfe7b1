package u0;

/**
 * The ads mediation the agent holds (AgentConfig.mediationManager); no call is made on it.
 */
public class MediationManager {
}
