package game;

/**
 * A button of an alert that the SDK raises over the game.
 */
public class AlertButton {
    public String label;

    public AlertButton(String label) {
        this.label = label;
    }
}
