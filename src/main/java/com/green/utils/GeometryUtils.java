/*
 * Plane geometry helpers for angles, distances, quadrants and bounding boxes. threePointAngle
 * finds the angle at a vertex from side lengths using the law of cosines. quadrant assigns a point
 * relative to the origin to 1–4, treating negative y as the upper half. orientationAngle combines
 * a line's slope with such a quadrant number to give a direction from 0 to 360 degrees.
 */
package com.green.utils;

import android.graphics.RectF;

public class GeometryUtils {
    /**
     * Returns the angle in degrees at (x0,y0) between the rays to (x1,y1) and (x2,y2); for (0,0),
     * (1,0) and (0,1) the distances are 1, 1 and √2, so s=(1+1-2)/2=0 and acos gives 90.
     */
    public static double threePointAngle(float x0, float y0,
                                                float x1, float y1,
                                                float x2, float y2){
        float x10 = x1 - x0;
        float y10 = y1 - y0;
        double d10 = Math.sqrt(x10*x10 + y10*y10);

        float x20 = x2 - x0;
        float y20 = y2 - y0;
        double d20 = Math.sqrt(x20*x20 + y20*y20);

        float x12 = x1 - x2;
        float y12 = y1 - y2;
        double d12 = Math.sqrt(x12*x12 + y12*y12);

        double s = (d10*d10 + d20*d20 - d12*d12) / (2 * d10 * d20);
        // Float rounding can push s just past ±1, where acos returns NaN; clamping maps nearly
        // collinear points to 0 or 180 degrees.
        if (s > 1) {
            s = 1;
        } else if (s < -1) {
            s = -1;
        }
        double angle = Math.acos(s);
        angle = Math.toDegrees(angle);

        return angle;
    }

    /**
     * The quadrant argument follows quadrant(); for example, slope 1 gives 45, which becomes 135
     * in quadrant 2, 225 in quadrant 3 and 315 in quadrant 4. Vertical and horizontal lines get
     * the fixed axis angle of their quadrant, and in that branch an unknown quadrant leaves 0.
     */
    public static double orientationAngle(Line line, int quadrant) {
        double fangle = 0;
        if (line.isVertical() || line.isHorizontal()) {
            switch (quadrant) {
                case 1: {fangle = 0; break;}
                case 2: {fangle = 90; break;}
                case 3: {fangle = 180; break;}
                case 4: {fangle = 270; break;}
            }
        } else {
            double k = line.getSlope();
            // The absolute value keeps the base angle between 0 and 90 degrees; the quadrant alone
            // chooses the half-plane.
            double angle = Math.abs(Math.toDegrees(Math.atan(k)));
            switch (quadrant) {
                case 1: {fangle = angle; break;}
                case 2: {fangle = 180.0 - angle; break;}
                case 3: {fangle = 180.0 + angle; break;}
                case 4: {fangle = 360.0 - angle; break;}
                default: {fangle = angle; break;}
            }
        }
        return fangle;
    }

    public static RectF boundingRect(float[] p1,
                               float[] p2,
                               float[] p3,
                               float[] p4){
        RectF r=new RectF();
        // The rectangle starts as a single point at p1, so the union calls grow it only to the
        // given points; starting from an empty RectF would also take in the origin.
        r.set(p1[0], p1[1], p1[0], p1[1]);
        r.union(p2[0], p2[1]);
        r.union(p3[0], p3[1]);
        r.union(p4[0], p4[1]);
        return r;
    }

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    public static int quadrant(float x, float y) {
        // Each axis ray belongs to exactly one quadrant: (1,0) gives 1, (0,-1) gives 2, (-1,0)
        // gives 3, (0,1) gives 4, and only the origin gives 0.
        if (x > 0 && y <= 0) {
            return 1;
        } else if (x <= 0 && y < 0) {
            return 2;
        } else if (x < 0 && y >= 0) {
            return 3;
        } else if (x >= 0 && y > 0) {
            return 4;
        } else {
            return 0;
        }
    }
}
