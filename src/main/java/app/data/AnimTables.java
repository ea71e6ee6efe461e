/*
 * Paths of the scripted group moves (script action kind 0; /data_game 1 col 10 picks the set).
 */
package app.data;

public class AnimTables {
	/*
	 * [set][row] = { groupId, sequence set at the end, x0, y0, x1, y1, ... } in 8-pixel tiles; each
	 * actor of that group walks through the points in order. Set 0: the passer-by of map 0 (group 4).
	 */
	public static int[][][] groupPaths = { { { 4, 1, 30, 20, 30, 24, 26, 24 } } };
}
