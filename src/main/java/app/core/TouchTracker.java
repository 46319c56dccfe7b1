/*
 * Detects swipes from touch samples. Each of four slots is claimed by a pointer id and stores
 * timed positions; checkSwipes, run by MainGame every update step, compares a slot's first sample
 * with its latest and sends a gesture code to the Display when the movement exceeds the threshold.
 * After a swipe the slot stays blocked until unblock runs on a touch-down or 500 ms pass, and a
 * history whose first sample is over 1000 ms old is dropped.
 */
package app.core;

public class TouchTracker {
    public int swipeThreshold;
    public final int swipeDelayMs;
    public final int historySize;
    public int[] activePointers;
    public boolean ready;
    public int[][][] swipeHistory;
    public long[][] swipeTimes;
    public int[] historyReadIndex;
    public int[] historyWriteIndex;
    public long[] lastSwipeTime;
    public boolean[] swipeBlocked;
    public long[] blockStartTime;

    public TouchTracker() {
        // One twelfth of the virtual width: 360 / 12 = 30 virtual units.
        this.swipeThreshold = MainGame.instance.getVirtualWidth() / 12;
        this.swipeDelayMs = 1000;
        this.historySize = 1100;
        // Four slots; -1 marks a free one.
        this.activePointers = new int[]{-1, -1, -1, -1};
        this.ready = false;
        // Per slot, 1100 [x, y] samples; addSample takes at most one per millisecond and
        // checkSwipes clears a history once its first sample is over 1000 ms old.
        this.swipeHistory = new int[this.activePointers.length][this.historySize][2];
        this.swipeTimes = new long[this.activePointers.length][this.historySize];
        this.historyReadIndex = new int[this.activePointers.length];
        this.historyWriteIndex = new int[this.activePointers.length];
        for (int i = 0; i < this.historyWriteIndex.length; i++) {
            // -1 means empty; addSample increments before writing, so the first sample lands at
            // index 0.
            this.historyWriteIndex[i] = -1;
        }
        this.lastSwipeTime = new long[this.activePointers.length];
        this.swipeBlocked = new boolean[this.activePointers.length];
        this.blockStartTime = new long[this.activePointers.length];
    }

    public void addSample(int pointer, int x, int y) {
        int slot = findSlot(pointer);
        // A sample in the same millisecond as the slot's previous one is dropped; after a reset
        // lastSwipeTime is 0, so the next sample passes.
        if (System.currentTimeMillis() - this.lastSwipeTime[slot] < 1) {
            return;
        }
        this.historyWriteIndex[slot]++;
        this.swipeHistory[slot][this.historyWriteIndex[slot]][0] = x;
        this.swipeHistory[slot][this.historyWriteIndex[slot]][1] = y;
        this.swipeTimes[slot][this.historyWriteIndex[slot]] = this.lastSwipeTime[slot] = System.currentTimeMillis();
    }

    /**
     * Returns the slot already holding this pointer, else claims the first free slot, else falls
     * back to slot 0, so a fifth pointer shares slot 0's history.
     */
    public final int findSlot(int pointer) {
        int count = this.activePointers.length;
        for (int i = 0; i < count; i++) {
            if (pointer == this.activePointers[i]) {
                return i;
            }
        }
        for (int i = 0; i < count; i++) {
            if (this.activePointers[i] == -1) {
                this.activePointers[i] = pointer;
                return i;
            }
        }
        return 0;
    }

    public void checkSwipes() {
        long now = System.currentTimeMillis();
        for (int slot = 0; slot < this.activePointers.length; slot++) {
            if (this.activePointers[slot] != -1 && this.historyWriteIndex[slot] != -1) {
                if (this.swipeBlocked[slot]) {
                    // A blocked slot frees itself 500 ms after its swipe fired.
                    if (now - this.blockStartTime[slot] > 500) {
                        this.historyReadIndex[slot] = 0;
                        this.historyWriteIndex[slot] = -1;
                        this.lastSwipeTime[slot] = 0;
                        this.activePointers[slot] = -1;
                        this.swipeBlocked[slot] = false;
                    }
                } else if (this.swipeTimes[slot][this.historyReadIndex[slot]] != 0 && now - this.swipeTimes[slot][this.historyReadIndex[slot]] > this.swipeDelayMs) {
                    this.historyReadIndex[slot] = 0;
                    this.historyWriteIndex[slot] = -1;
                    this.lastSwipeTime[slot] = 0;
                    this.activePointers[slot] = -1;
                    this.swipeBlocked[slot] = false;
                } else {
                    // Differences run first sample minus latest: a move from x 200 to x 160 gives
                    // dx 40, above the threshold of 30, so code 118 is sent.
                    int dx = this.swipeHistory[slot][this.historyReadIndex[slot]][0] - this.swipeHistory[slot][this.historyWriteIndex[slot]][0];
                    int dy = this.swipeHistory[slot][this.historyReadIndex[slot]][1] - this.swipeHistory[slot][this.historyWriteIndex[slot]][1];
                    // Horizontal wins only when |dx| is strictly larger; with dx and dy both 35
                    // the vertical branch decides.
                    if (Math.abs(dx) > Math.abs(dy)) {
                        if (Math.abs(dx) > this.swipeThreshold) {
                            if (dx > 0) {
                                MainGame.instance.gameScreen.onGesture(118, this.activePointers[slot]);
                                // The slot keeps its pointer but is blocked and emptied, so the
                                // same press cannot fire again until unblock or the 500 ms
                                // timeout.
                                this.swipeBlocked[slot] = true;
                                this.blockStartTime[slot] = now;
                                this.historyReadIndex[slot] = 0;
                                this.historyWriteIndex[slot] = -1;
                                this.lastSwipeTime[slot] = 0;
                            } else {
                                MainGame.instance.gameScreen.onGesture(119, this.activePointers[slot]);
                                this.swipeBlocked[slot] = true;
                                this.blockStartTime[slot] = now;
                                this.historyReadIndex[slot] = 0;
                                this.historyWriteIndex[slot] = -1;
                                this.lastSwipeTime[slot] = 0;
                            }
                        }
                    } else if (Math.abs(dy) > this.swipeThreshold) {
                        // Touch y grows downward, so dy > 0 means the finger moved up the screen.
                        if (dy > 0) {
                            MainGame.instance.gameScreen.onGesture(120, this.activePointers[slot]);
                            this.swipeBlocked[slot] = true;
                            this.blockStartTime[slot] = now;
                            this.historyReadIndex[slot] = 0;
                            this.historyWriteIndex[slot] = -1;
                            this.lastSwipeTime[slot] = 0;
                        } else {
                            MainGame.instance.gameScreen.onGesture(121, this.activePointers[slot]);
                            this.swipeBlocked[slot] = true;
                            this.blockStartTime[slot] = now;
                            this.historyReadIndex[slot] = 0;
                            this.historyWriteIndex[slot] = -1;
                            this.lastSwipeTime[slot] = 0;
                        }
                    }
                }
            }
        }
    }

    public void release(int pointer) {
        // A last check lets a quick flick that ends in touch-up still fire before the slot is
        // cleared.
        checkSwipes();
        int slot = findSlot(pointer);
        this.historyReadIndex[slot] = 0;
        this.historyWriteIndex[slot] = -1;
        this.lastSwipeTime[slot] = 0;
        this.activePointers[slot] = -1;
    }

    public void unblock(int pointer) {
        // findSlot may claim a free slot here, so the touch-down owns a slot before its first
        // sample is added.
        this.swipeBlocked[findSlot(pointer)] = false;
    }
}
