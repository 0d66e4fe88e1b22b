/*
 * Groups pen strokes into symbols. Strokes are graph vertices, and two strokes are joined when a
 * vertex of one lies closer than MAX_DIST_CONNECTED to the other's polyline. getSymbols fills the
 * adjacency matrix from the distance helpers, then dfs walks it and each connected component
 * becomes one Symbol. A shared mark array keeps any stroke from landing in two symbols.
 */
package com.lorritra;

import android.graphics.PointF;

import java.util.ArrayList;

public class CanvasClass {
    /**
     * Integer arithmetic gives 480 here and 800 for minX.
     */
    public static int min = 300 * 800 / 500;
    public static int minX = 500 * 800 / 500;
    // штрихи принадлежат одной фигуре, если расстояние между ними 
    // строго меньше этой величины
    public static float MAX_DIST_CONNECTED = 30;
    
    // минимальное расстояние от точки до вершин ломаной или до её отрезков
    private static float distFromPointToPath(PointF M, 
            ArrayList<PointF> path) {
        // An empty path leaves this at infinity, so it never counts as close to anything.
        float minDist = Float.POSITIVE_INFINITY;
        float mx = M.x;
        float my = M.y;
        for (PointF T : path) {
            minDist = Math.min(minDist, PointF.length(T.x - mx, T.y - my));
        }
        for (int i = 0; i + 1 < path.size(); ++i) {
            float x1 = path.get(i).x;
            float y1 = path.get(i).y;
            float x2 = path.get(i + 1).x;
            float y2 = path.get(i + 1).y;
            float dx = x2 - x1;
            float dy = y2 - y1;
            // Zero-length segments are skipped because their squared length is the divisor below;
            // their point is already covered by the vertex loop.
            if (Math.abs(dx) <= 0 && Math.abs(dy) <= 0) {
                continue;
            }
            // R(t) = (x1 + (x2 - x1) * t, y1 + (y2 - y1) * t)
            // 0 <= t <= 1
            float t = (dx * (mx - x1) + dy * (my - y1)) / (dx * dx + dy * dy);
            if (0 <= t && t <= 1) {
                minDist = Math.min(minDist, PointF.length(x1 + dx * t - mx, y1 + dy * t - my));
            }
        }
        return minDist;
    }
    
    private static boolean isConnected(ArrayList<PointF> path1, 
            ArrayList<PointF> path2) {
        float distFirstFigure = Float.POSITIVE_INFINITY;
        float distSecondFigure = Float.POSITIVE_INFINITY;
        for (PointF M : path1) {
            distFirstFigure = 
                    Math.min(distFirstFigure, distFromPointToPath(M, path2));
        }
        for (PointF M : path2) {
            distSecondFigure = 
                    Math.min(distSecondFigure, distFromPointToPath(M, path1));
        }
        // Vertices of each path are measured against the other path in both directions; the test
        // is strict, so a gap of exactly 30 does not join.
        return Math.min(distFirstFigure, distSecondFigure) < MAX_DIST_CONNECTED;
    }
    
    private static void dfs(int root, boolean[][] G, boolean[] mark, 
            ArrayList<Integer> component) {
        if (mark[root]) {
            return;
        }
        // Marking before recursing stops endless cycles; recursion depth can reach the stroke
        // count.
        mark[root] = true;
        component.add(root);
        for (int v = 0; v < G[root].length; ++v) {
            if (G[root][v]) {
                dfs(v, G, mark, component);
            }
        }
    }
    
    public static ArrayList<Symbol> getSymbols(ArrayList<Stroke> strokes) {
        // построим граф: вершины - штрихи, штрихи ближе 
        // MAX_DIST_CONNECTED друг к другу соединяются рёбрами
        int n = strokes.size();
        boolean[][] G = new boolean[n][n];
        for (int i = 0; i < n; ++i) {
            for (int j = i + 1; j < n; ++j) {
                // Only pairs i<j are tested and then mirrored, keeping G symmetric; the diagonal
                // stays false.
                G[i][j] = G[j][i] = isConnected(strokes.get(i).getPoints(),
                        strokes.get(j).getPoints());
            }
        }
        // компоненты связности в полученном графе - это искомые фигуры
        boolean[] mark = new boolean[n];
        ArrayList<Symbol> result = new ArrayList<Symbol>();
        // Components come out ordered by their lowest stroke index, and strokes within one follow
        // dfs visit order.
        for (int i = 0; i < n; ++i) {
            if (mark[i]) {
                continue;
            }
            // перебираем каждую неотмеченную вершину |i|
            ArrayList<Integer> component = new ArrayList<Integer>();
            dfs(i, G, mark, component);
            // |component| - искомая компонента связности
            Stroke[] curSymbolStrokes = new Stroke[component.size()];
            for (int j = 0; j < component.size(); ++j) {
                curSymbolStrokes[j] = strokes.get(component.get(j));
            }
            result.add(new Symbol(curSymbolStrokes));
        }
        return result;
    }
}
