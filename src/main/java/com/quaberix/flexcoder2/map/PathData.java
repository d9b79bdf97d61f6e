/*
 * Holder for a path's coordinate arrays and point list, both created empty.
 */
package com.quaberix.flexcoder2.map;

import java.util.ArrayList;

public final class PathData {

	public double[][] coordinates;
	public ArrayList points;

	public PathData() {
		// create empty path
		coordinates = new double[0][];
		points = new ArrayList();
	}
}
