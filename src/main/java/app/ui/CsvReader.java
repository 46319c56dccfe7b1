package app.ui;

import app.core.ResourceReader;

/**
 * A level map: one line per row of comma-separated integers, read into data[column][row]. rows is
 * the number of lines read, at most the number asked for; reading ends margin rows before it.
 */
public class CsvReader {
	public int[][] data;
	public int cursor;
	public int rows;
	public int margin;

	public CsvReader(int rows, int cols, int margin, String path) {
		String[] lines = ResourceReader.readText(path).trim().split("\\s+");
		this.rows = Math.min(rows, lines.length);
		this.margin = margin;
		data = new int[cols][this.rows];
		for (int row = 0; row < this.rows; row++) {
			String[] values = lines[row].split(",");
			for (int col = 0; col < cols; col++)
				data[col][row] = Integer.parseInt(values[col]);
		}
	}

	public void advance(int n) {
		cursor += n;
	}
}
