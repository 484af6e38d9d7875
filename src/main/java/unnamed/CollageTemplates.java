/*
 * Builds, once at class load, the fixed catalogue of collage templates from a nested float array:
 * the static block walks LAYOUTS, wraps each layout in a CollageTemplate named from its photo
 * count and position, and files each count's list in templatesBySize. Keys run from 1 to 12 and
 * each list keeps the array's order, so entry j of templatesBySize.get(n) is the layout named n_j.
 * The cells of every layout tile the whole unit square without overlap, and a layout for n photos
 * has exactly n cells, so cell i takes the i-th photo.
 */
package unnamed;

import com.velvoro.module.collage.bean.CollageTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The collage layouts for 1 to 12 photos. LAYOUTS[n - 1] holds the layouts for n photos; each
 * layout lists its cells as {left, top, right, bottom} in fractions of the collage.
 */
public class CollageTemplates {

    /**
     * Named fractions let cells that meet share exactly equal edge values instead of near-equal
     * literals.
     */
    private static final float H = 1f / 2;
    private static final float T1 = 1f / 3;
    private static final float T2 = 2f / 3;
    private static final float Q1 = 1f / 4;
    private static final float Q3 = 3f / 4;
    private static final float F1 = 1f / 5;
    private static final float F2 = 2f / 5;
    private static final float F3 = 3f / 5;
    private static final float F4 = 4f / 5;

    /**
     * LAYOUTS[i][j][k] is cell k of layout j for i + 1 photos. Counts 1 to 12 photos have 1, 3, 4,
     * 4, 3, 3, 2, 2, 2, 2, 2 and 2 layouts. Example: LAYOUTS[2][1] is a full-width top half over
     * two bottom halves.
     */
    private static final float[][][][] LAYOUTS = {
            // 1 photo
            {
                    {{0, 0, 1, 1}}
            },
            // 2 photos
            {
                    {{0, 0, H, 1}, {H, 0, 1, 1}},
                    {{0, 0, 1, H}, {0, H, 1, 1}},
                    {{0, 0, T1, 1}, {T1, 0, 1, 1}}
            },
            // 3 photos
            {
                    {{0, 0, H, 1}, {H, 0, 1, H}, {H, H, 1, 1}},
                    {{0, 0, 1, H}, {0, H, H, 1}, {H, H, 1, 1}},
                    {{0, 0, T1, 1}, {T1, 0, T2, 1}, {T2, 0, 1, 1}},
                    {{0, 0, 1, T1}, {0, T1, 1, T2}, {0, T2, 1, 1}}
            },
            // 4 photos
            {
                    {{0, 0, H, H}, {H, 0, 1, H}, {0, H, H, 1}, {H, H, 1, 1}},
                    {{0, 0, H, 1}, {H, 0, 1, T1}, {H, T1, 1, T2}, {H, T2, 1, 1}},
                    {{0, 0, 1, H}, {0, H, T1, 1}, {T1, H, T2, 1}, {T2, H, 1, 1}},
                    {{0, 0, Q1, 1}, {Q1, 0, H, 1}, {H, 0, Q3, 1}, {Q3, 0, 1, 1}}
            },
            // 5 photos
            {
                    {{0, 0, H, H}, {H, 0, 1, H}, {0, H, T1, 1}, {T1, H, T2, 1}, {T2, H, 1, 1}},
                    {{0, 0, H, H}, {0, H, H, 1}, {H, 0, 1, T1}, {H, T1, 1, T2}, {H, T2, 1, 1}},
                    {{0, 0, H, 1}, {H, 0, Q3, H}, {Q3, 0, 1, H}, {H, H, Q3, 1}, {Q3, H, 1, 1}}
            },
            // 6 photos
            {
                    {{0, 0, H, T1}, {H, 0, 1, T1}, {0, T1, H, T2}, {H, T1, 1, T2}, {0, T2, H, 1}, {H, T2, 1, 1}},
                    {{0, 0, T1, H}, {T1, 0, T2, H}, {T2, 0, 1, H}, {0, H, T1, 1}, {T1, H, T2, 1}, {T2, H, 1, 1}},
                    {{0, 0, T2, T2}, {T2, 0, 1, T1}, {T2, T1, 1, T2}, {0, T2, T1, 1}, {T1, T2, T2, 1}, {T2, T2, 1, 1}}
            },
            // 7 photos
            {
                    {{0, 0, T1, H}, {T1, 0, T2, H}, {T2, 0, 1, H},
                            {0, H, Q1, 1}, {Q1, H, H, 1}, {H, H, Q3, 1}, {Q3, H, 1, 1}},
                    {{0, 0, T1, 1}, {T1, 0, T2, T1}, {T2, 0, 1, T1}, {T1, T1, T2, T2}, {T2, T1, 1, T2},
                            {T1, T2, T2, 1}, {T2, T2, 1, 1}}
            },
            // 8 photos
            {
                    {{0, 0, H, Q1}, {H, 0, 1, Q1}, {0, Q1, H, H}, {H, Q1, 1, H},
                            {0, H, H, Q3}, {H, H, 1, Q3}, {0, Q3, H, 1}, {H, Q3, 1, 1}},
                    {{0, 0, Q1, H}, {Q1, 0, H, H}, {H, 0, Q3, H}, {Q3, 0, 1, H},
                            {0, H, Q1, 1}, {Q1, H, H, 1}, {H, H, Q3, 1}, {Q3, H, 1, 1}}
            },
            // 9 photos
            {
                    {{0, 0, T1, T1}, {T1, 0, T2, T1}, {T2, 0, 1, T1},
                            {0, T1, T1, T2}, {T1, T1, T2, T2}, {T2, T1, 1, T2},
                            {0, T2, T1, 1}, {T1, T2, T2, 1}, {T2, T2, 1, 1}},
                    {{0, 0, Q1, T1}, {Q1, 0, H, T1}, {H, 0, Q3, T1}, {Q3, 0, 1, T1},
                            {0, T1, 1, T2},
                            {0, T2, Q1, 1}, {Q1, T2, H, 1}, {H, T2, Q3, 1}, {Q3, T2, 1, 1}}
            },
            // 10 photos
            {
                    {{0, 0, T1, T1}, {T1, 0, T2, T1}, {T2, 0, 1, T1},
                            {0, T1, Q1, T2}, {Q1, T1, H, T2}, {H, T1, Q3, T2}, {Q3, T1, 1, T2},
                            {0, T2, T1, 1}, {T1, T2, T2, 1}, {T2, T2, 1, 1}},
                    {{0, 0, F1, H}, {F1, 0, F2, H}, {F2, 0, F3, H}, {F3, 0, F4, H}, {F4, 0, 1, H},
                            {0, H, F1, 1}, {F1, H, F2, 1}, {F2, H, F3, 1}, {F3, H, F4, 1}, {F4, H, 1, 1}}
            },
            // 11 photos
            {
                    {{0, 0, Q1, T1}, {Q1, 0, H, T1}, {H, 0, Q3, T1}, {Q3, 0, 1, T1},
                            {0, T1, T1, T2}, {T1, T1, T2, T2}, {T2, T1, 1, T2},
                            {0, T2, Q1, 1}, {Q1, T2, H, 1}, {H, T2, Q3, 1}, {Q3, T2, 1, 1}},
                    {{0, 0, T1, T1}, {T1, 0, T2, T1}, {T2, 0, 1, T1},
                            {0, T1, Q1, T2}, {Q1, T1, H, T2}, {H, T1, Q3, T2}, {Q3, T1, 1, T2},
                            {0, T2, Q1, 1}, {Q1, T2, H, 1}, {H, T2, Q3, 1}, {Q3, T2, 1, 1}}
            },
            // 12 photos
            {
                    {{0, 0, T1, Q1}, {T1, 0, T2, Q1}, {T2, 0, 1, Q1},
                            {0, Q1, T1, H}, {T1, Q1, T2, H}, {T2, Q1, 1, H},
                            {0, H, T1, Q3}, {T1, H, T2, Q3}, {T2, H, 1, Q3},
                            {0, Q3, T1, 1}, {T1, Q3, T2, 1}, {T2, Q3, 1, 1}},
                    {{0, 0, Q1, T1}, {Q1, 0, H, T1}, {H, 0, Q3, T1}, {Q3, 0, 1, T1},
                            {0, T1, Q1, T2}, {Q1, T1, H, T2}, {H, T1, Q3, T2}, {Q3, T1, 1, T2},
                            {0, T2, Q1, 1}, {Q1, T2, H, 1}, {H, T2, Q3, 1}, {Q3, T2, 1, 1}}
            }
    };

    /**
     * The layouts for each photo count, named "count_index" (e.g. "3_0").
     */
    public static final Map<Integer, List<CollageTemplate>> templatesBySize = new HashMap<>();

    static {
        // The outer index is the photo count minus one, so the map key is i + 1.
        for (int i = 0; i < LAYOUTS.length; i++) {
            List<CollageTemplate> templates = new ArrayList<>();
            for (int j = 0; j < LAYOUTS[i].length; j++) {
                // Example: i = 5, j = 2 gives "6_2", the layout with a two-thirds square at top
                // left and five cells around it.
                templates.add(new CollageTemplate((i + 1) + "_" + j, LAYOUTS[i][j]));
            }
            // One list per count; the HashMap returns null for a count outside 1 to 12.
            templatesBySize.put(i + 1, templates);
        }
    }
}
