package app.ui;

import app.core.SpriteRegion;

import java.util.Arrays;

/**
 * Plays rows of sprite frames for its owner. Each row is a sequence added with the time it takes to
 * play once; row and col are the frame shown.
 */
public class Animator {
	public Entity owner;
	public SpriteRegion[][] frames = new SpriteRegion[0][];
	public int[] durations = new int[0];
	public int row;
	public int col;
	// Plays of the row left; -1 loops
	public int repeat = -1;
	public int elapsed;

	public Animator(Entity owner) {
		this.owner = owner;
	}

	public void addSequence(SpriteRegion[] sequence, int durationMs) {
		frames = MathUtil.growRows(frames, 1);
		frames[frames.length - 1] = sequence;
		durations = Arrays.copyOf(durations, frames.length);
		durations[frames.length - 1] = durationMs;
	}

	public int width() {
		return frames[row][col].frameWidth;
	}

	public int height() {
		return frames[row][col].frameHeight;
	}

	/**
	 * Plays row times times (-1 loops), from its first frame unless keepFrame.
	 */
	public void setState(int row, boolean keepFrame, int times) {
		if (!keepFrame)
			col = 0;
		this.row = row;
		repeat = times;
		elapsed = 0;
	}

	/**
	 * One 16 ms step. A row that has played its times stays on its last frame.
	 */
	public void update() {
		int length = frames[row].length;
		elapsed += 16;
		if (elapsed < durations[row] / length)
			return;
		elapsed = 0;
		if (++col < length)
			return;
		if (repeat > 0)
			repeat--;
		col = repeat == 0 ? length - 1 : 0;
	}
}
