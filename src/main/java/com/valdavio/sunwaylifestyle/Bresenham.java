/*
 * Walks the integer line with an error term and collects the grid's Point at every cell it passes.
 */
package com.valdavio.sunwaylifestyle;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Bresenham's line: the grid cells from (x0, y0) to (x1, y1), both ends included, in order.
 */
public class Bresenham {

	/**
	 * grid is indexed [x][y] and must hold both ends. Example (0,0) to (3,1): dx 3, dy 1, err 2,
	 * which gives (0,0), (1,0), (2,1), (3,1).
	 */
	public static List<Point> findLine(Point[][] grid, int x0, int y0, int x1, int y1) {
		List<Point> line = new ArrayList<Point>();
		int dx = Math.abs(x1 - x0);
		int dy = Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1;
		int sy = y0 < y1 ? 1 : -1;
		int err = dx - dy;
		while (true) {
			line.add(grid[x0][y0]);
			if (x0 == x1 && y0 == y1) {
				break;
			}
			// Both tests may pass in one step, which moves diagonally.
			int e2 = 2 * err;
			if (e2 > -dy) {
				err -= dy;
				x0 += sx;
			}
			if (e2 < dx) {
				err += dx;
				y0 += sy;
			}
		}
		return line;
	}
}
