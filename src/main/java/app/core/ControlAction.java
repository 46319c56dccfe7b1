/*
 * Fixes an int code for each of six actions; all() returns a new array in declaration order.
 */
package app.core;

public enum ControlAction {
    MOVE_FORWARD(22),
    MOVE_BACKWARD(21),
    LOOK_UPWARD(19),
    DUCK(20),
    SELECT(66),
    NO_ACTION(50);

    public int code;

    private ControlAction(int code) {
        this.code = code;
    }

    public static ControlAction[] all() {
        return new ControlAction[]{MOVE_FORWARD, MOVE_BACKWARD, LOOK_UPWARD, DUCK, SELECT, NO_ACTION};
    }
}
