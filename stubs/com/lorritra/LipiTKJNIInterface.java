/*
 * Stand-in for the native LipiTK handwriting recognizer, whose library can't be had here. It
 * recognizes for real, with a point-cloud match: a symbol's points are resampled, scaled into a
 * unit box and compared with one template per symbol class, read from the project's config
 * folder; the nearest template comes first.
 */
package com.lorritra;

import android.graphics.PointF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class LipiTKJNIInterface {
    private static final int POINTS = 32;
    private static final String CONFIG = "/projects/alphanumeric/config/";

    private final String mLipiDirectory;
    private final List<Integer> mIds = new ArrayList<Integer>();
    private final List<float[][]> mTemplates = new ArrayList<float[][]>();

    /**
     * The project argument is dropped here, while the LipiTK interface keeps it and passes it with
     * the directory to native initialization. This stub always reads the alphanumeric project's
     * config.
     */
    public LipiTKJNIInterface(String lipiDirectory, String project) {
        mLipiDirectory = lipiDirectory;
    }

    public String getLipiDirectory() {
        return mLipiDirectory;
    }

    /**
     * Reads templates.txt: one template a line, the class id, then its strokes separated by '|',
     * each stroke "x,y x,y ...".
     */
    public void initialize() {
        for (String line : readLines(new File(mLipiDirectory + CONFIG, "templates.txt"))) {
            String[] parts = line.trim().split("\\s+", 2);
            List<Stroke> strokes = new ArrayList<Stroke>();
            for (String strokeText : parts[1].split("\\|")) {
                Stroke stroke = new Stroke();
                for (String point : strokeText.trim().split("\\s+")) {
                    String[] xy = point.split(",");
                    stroke.addPoint(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
                }
                strokes.add(stroke);
            }
            mIds.add(Integer.parseInt(parts[0]));
            mTemplates.add(normalize(strokes.toArray(new Stroke[0])));
        }
    }

    /** Every class with its confidence from 0 to 1, the best first. */
    public LipitkResult[] recognize(Stroke[] strokes) {
        float[][] cloud = normalize(strokes);
        LipitkResult[] results = new LipitkResult[mTemplates.size()];
        for (int i = 0; i < results.length; ++i) {
            results[i] = new LipitkResult();
            results[i].Id = mIds.get(i);
            results[i].Confidence = (float) Math.exp(-match(cloud, mTemplates.get(i)));
        }
        Arrays.sort(results, new Comparator<LipitkResult>() {
            @Override
            public int compare(LipitkResult a, LipitkResult b) {
                return Float.compare(b.Confidence, a.Confidence);
            }
        });
        return results;
    }

    /** The name of a class id, from the lines "id name" of symbols.txt in configPath. */
    public String getSymbolName(int id, String configPath) {
        for (String line : readLines(new File(configPath, "symbols.txt"))) {
            String[] parts = line.trim().split("\\s+");
            if (Integer.parseInt(parts[0]) == id) {
                return parts[1];
            }
        }
        throw new IllegalArgumentException("No symbol for class " + id);
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + file, e);
        }
        return lines;
    }

    /**
     * POINTS points spread evenly along the strokes (never across the gap between two), scaled
     * by the larger side of their box and centred on their mean.
     */
    private static float[][] normalize(Stroke[] strokes) {
        float length = 0;
        int starts = 0;
        for (Stroke stroke : strokes) {
            List<PointF> p = stroke.getPoints();
            starts += p.isEmpty() ? 0 : 1;
            for (int i = 1; i < p.size(); ++i) {
                length += PointF.length(p.get(i).x - p.get(i - 1).x, p.get(i).y - p.get(i - 1).y);
            }
        }
        // Each stroke keeps its first point; the rest are spread over the whole length.
        float interval = length / Math.max(1, POINTS - starts);
        List<float[]> points = new ArrayList<float[]>();
        for (Stroke stroke : strokes) {
            List<PointF> p = stroke.getPoints();
            if (p.isEmpty()) {
                continue;
            }
            float carried = 0;
            float px = p.get(0).x;
            float py = p.get(0).y;
            points.add(new float[] {px, py});
            for (int i = 1; i < p.size(); ++i) {
                float qx = p.get(i).x;
                float qy = p.get(i).y;
                float d = PointF.length(qx - px, qy - py);
                while (interval > 0 && carried + d >= interval && points.size() < POINTS) {
                    float t = (interval - carried) / d;
                    px += t * (qx - px);
                    py += t * (qy - py);
                    points.add(new float[] {px, py});
                    d = PointF.length(qx - px, qy - py);
                    carried = 0;
                }
                carried += d;
                px = qx;
                py = qy;
            }
        }
        while (points.size() < POINTS) {
            points.add(points.get(points.size() - 1));
        }
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float cx = 0, cy = 0;
        for (float[] q : points) {
            minX = Math.min(minX, q[0]);
            minY = Math.min(minY, q[1]);
            maxX = Math.max(maxX, q[0]);
            maxY = Math.max(maxY, q[1]);
            cx += q[0] / POINTS;
            cy += q[1] / POINTS;
        }
        float size = Math.max(Math.max(maxX - minX, maxY - minY), 1e-6f);
        float[][] cloud = new float[POINTS][];
        for (int i = 0; i < POINTS; ++i) {
            cloud[i] = new float[] {(points.get(i)[0] - cx) / size, (points.get(i)[1] - cy) / size};
        }
        return cloud;
    }

    // The smaller greedy matching distance of two clouds, tried from several starting points.
    private static float match(float[][] a, float[][] b) {
        float best = Float.MAX_VALUE;
        int step = (int) Math.sqrt(POINTS);
        for (int start = 0; start < POINTS; start += step) {
            best = Math.min(best, Math.min(cloudDistance(a, b, start), cloudDistance(b, a, start)));
        }
        return best;
    }

    private static float cloudDistance(float[][] a, float[][] b, int start) {
        boolean[] matched = new boolean[POINTS];
        float sum = 0;
        for (int k = 0; k < POINTS; ++k) {
            float[] p = a[(start + k) % POINTS];
            int nearest = -1;
            float min = Float.MAX_VALUE;
            for (int j = 0; j < POINTS; ++j) {
                float d = PointF.length(p[0] - b[j][0], p[1] - b[j][1]);
                if (!matched[j] && d < min) {
                    min = d;
                    nearest = j;
                }
            }
            matched[nearest] = true;
            sum += (1 - (float) k / POINTS) * min;
        }
        return sum;
    }
}
