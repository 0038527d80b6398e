/*
 * Holds a line through two distinct points in slope-intercept form and finds where it crosses
 * another line, returning two points on this line around that crossing. A vertical line is marked
 * by vertical set to 0, with slope -1 as a placeholder and intercept holding its x value. Every
 * other line keeps vertical at 1. The intersection and placement code branch on these flags, so
 * any new constructor must set them the same way.
 */
package calralia.core.layout;

import calralia.Point;

public final class Line {
    private Point end ;
    private float intercept ;
    private Point start;
    private float slope ;
    private float vertical ;
    
    {
        // Default before the constructor runs; only the vertical branch changes it.
        vertical = 1f;
    }

    public Line(float startX, float startY, float endX, float endY) {
        // Identical points define no line; equal x with different y is handled as vertical below.
        if (startX == endX && startY == endY) {
            throw new IllegalArgumentException("must be two different points");
        }
        if (startX == endX) {
            slope = -1f;
            vertical = 0f;
            intercept = startX;
        }else{
            // Example: (0,0) to (2,2) gives slope 1 and intercept 0.
            slope = (startY - endY)/(startX - endX);
            intercept = startY - slope*startX;
        }
        
        start = new Point(startX, startY);
        end = new Point(endX, endY);
    }

    /**
     * Moves along this line by a signed distance: along y when vertical, else at angle
     * atan(slope), so a positive distance goes toward larger x.
     */
    private Point pointAtDistance(Point point, double distance ) {
        if (vertical == 0f) {
            return new Point(point.x, point.y + distance );
        }else{
            double angle = Math.atan(slope);
            return new Point(
                point.x + distance*Math.cos(angle),
                point.y + distance*Math.sin(angle));
        }
    }

    /**
     * Returns null for two non-vertical lines of equal slope or two vertical lines. Otherwise it returns two points on this
     * line on either side of the intersection.
     */
    public final Point[] intersectionPoints(Line line, float minDistance) {
        Point interSectionPoint = null;
        // Slopes are compared exactly as floats. The placeholder slope -1 of a vertical line does
        // not match a real slope of -1, because the vertical flags differ.
        if ((slope == line.slope && vertical == line.vertical) || (vertical == 0f && line.vertical == 0f)) {
            interSectionPoint = null;
        } else {
            float x;
            if (vertical == 0f) {
                x = intercept;
            }else if (line.vertical == 0f) {
                x = line.intercept;
            }else {
                // Example: slopes 1 and -1 with intercepts 0 and 2 give x = (2-0)/(1+1) = 1, then
                // y = 1*1+0 = 1.
                x = (line.intercept - intercept) / (slope - line.slope);
            }

            float y;
            // A horizontal line gives y directly; otherwise y comes from whichever line is not
            // vertical.
            if(slope == 0f) {
                y = intercept;
            }else if (line.slope == 0f) {
                y = line.intercept;
            }else if (vertical == 0f) {
                y = line.slope * x + line.intercept;
            }else {
                y = slope * x + intercept;
            }

            interSectionPoint = new Point(x,y);
        }
        if (interSectionPoint == null) {
            return null;
        }else{
            double distanceToStartPoint =0d;
            double distanceToEndPoint =0d;
            if (start == null || end == null) {
                distanceToStartPoint = minDistance/2f;
                distanceToEndPoint = minDistance/2f;
            }else{
                distanceToStartPoint = interSectionPoint.distance(start);
                distanceToEndPoint = interSectionPoint.distance(end);
                // The offsets are the distances to the endpoints, shrunk together when their sum
                // exceeds minDistance: distances 6 and 4 with minDistance 5 give factor 0.5, so 3
                // and 2.
                if (minDistance< (distanceToStartPoint + distanceToEndPoint)) {
                    double factor = minDistance/(distanceToStartPoint + distanceToEndPoint);
                    distanceToStartPoint *= factor;
                    distanceToEndPoint *= factor;
                }
            }

            // The first point is offset by the start distance in the positive direction, the
            // second by the end distance in the opposite one.
            Point controlPointS = pointAtDistance(interSectionPoint, distanceToStartPoint);
            Point controlPointE = pointAtDistance(interSectionPoint, -distanceToEndPoint);

            return new Point[]{controlPointS, controlPointE};
        }
    }
}
