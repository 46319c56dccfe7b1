package game;

/**
 * Asked between the steps of a long job, such as a download, whether the job should stop.
 */
public interface CsvReader {
    boolean shouldStop();
}
