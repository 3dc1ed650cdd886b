package com.alsania.view.rancemenuview;

/**
 * 圆弧型角度计算类
 * 可以计算每个菜单按钮X,Y轴的位置值
 *
 *   90°
 * 180° 0°
 *   270°
 *
 */

public class RadialPlacement {

    /** Whether start and end degrees are equal. */
    private boolean degenerate;

    /** The angle for first sibling. */
    private double startAngle;

    /** The angle step. */
    private double angleStep;

    /**
     * Instantiates a new radial placement.
     *
     * @param startDegrees the start degrees
     * @param endDegrees   the end degrees
     * @param childCount   the child count
     */
    public RadialPlacement(float startDegrees,float endDegrees,int childCount) {
        // The degenerate check uses the raw degrees, before they are wrapped. For example, 0 and
        // 360 are not degenerate, but they wrap to the same angle.
        degenerate = (endDegrees - startDegrees) == 0;
        startAngle = Math.toRadians(startDegrees % 360);
        double endAngle = Math.toRadians(endDegrees % 360);
        // With a single child the step stays 0, and every child sits at the start angle.
        if(childCount > 1) {
            angleStep = (endAngle - startAngle)/(childCount - 1);
            adjustStep(endAngle,childCount);
        }
    }

    /**
     * Position = startAngle + step * (positionInParent - 1).
     *
     * @param position position in parent
     * @return angle for position
     */
    private double angleAt(int position) {
        // Positions are 1-based, so position 1 falls exactly on the start angle.
        return startAngle + angleStep * (position - 1);
    }

    /**
     * When start and end angles coincide after wrapping, spread the children
     * evenly over a full circle, keeping the step's sign.
     *
     * @param endAngle
     * @param childCount
     */
    private void adjustStep(double endAngle,int childCount) {
        // This runs only for ranges such as 0 to 360 that wrap onto themselves. With 4 children
        // the step becomes 2π/4 = 90°, so the first and last children do not overlap.
        if(degenerate || startAngle != endAngle) return;
        double times = 2 * Math.PI / childCount;
        angleStep = (angleStep < 0) ? -times : times;
    }

    /**
     * Calculate x offset of position
     *
     * @param positionInParent position inside parent
     * @return x offset from center
     */
    public int getX(int radius,int positionInParent) {
        int i = (int)(Math.cos(angleAt(positionInParent)) * radius);
        // When the step is 0, the offset is multiplied by the position, so the children line up
        // along one ray instead of stacking.
        return i * (angleStep == 0 ? positionInParent : 1);
    }

    /**
     * Calculate y offset of position
     *
     * @param positionInParent position inside parent
     * @return y offset from center
     */
    public int getY(int radius,int positionInParent) {
        int i = (int)(Math.sin(angleAt(positionInParent)) * radius);
        return i * (angleStep == 0 ? positionInParent : 1);
    }
}
