package worker;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.util.List;

import agent.AgentConfig;

/**
 * Asks WorkManager about the app's background work.
 */
public abstract class WorkerStatus {

    /**
     * Whether work enqueued under this unique name is running now; false where WorkManager has
     * not been set up.
     */
    public static boolean isRunning(String name) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(AgentConfig.context).getWorkInfosForUniqueWork(name).get();
            for (int i = 0; i < infos.size(); i++) {
                if (infos.get(i).getState() == WorkInfo.State.RUNNING) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }
}
