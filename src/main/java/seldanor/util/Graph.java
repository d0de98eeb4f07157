/*
 * Plots one quantity of a model against time, mapping seconds and values into a plot area inside
 * fixed pixel margins. Measured samples arrive through measurement and are kept as points,
 * simulationUpdate moves a gray marker to the model's current time, and fillValues samples the
 * model's curve over the x range. fillValues reads xmin, xmax and values1symbol, so those must be
 * set before it is called. Mouse motion stores a clamped pointer time, which drawIt uses for the
 * area or the tangent. config and mousefuncs are bit masks that only drawIt tests.
 */
package seldanor.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * A graph of one quantity of a model against time, x in seconds. Config flags: 1 numbers on the
 * axes, 4 the model's curve from fillValues, 16 the measured points. Mouse functions of series 1:
 * 1 the tangent at the time under the pointer, 4 the area under the curve up to that time.
 */
public class Graph extends SimpleCanvas implements SimulationCallback, Measurement {

    /**
     * Margins in pixels between the component's edges and the plot area; px and py map values into
     * the space these leave.
     */
    private static final int LEFT = 45;
    private static final int RIGHT = 15;
    private static final int TOP = 25;
    private static final int BOTTOM = 35;
    /**
     * Number of intervals for both the stored curve and the area sum, so each uses 301 samples.
     */
    private static final int STEPS = 300;

    public String xtitle = "";
    public String values1title = "";
    public String values1symbol = "";
    /**
     * Measurement name whose model value is used as the tangent's slope at the pointer.
     */
    public String values1derivative = "";

    SimulationModel model;
    int config = 0;
    int mousefuncs = 0;
    double xmin = 0;
    double xmax = 1;
    double v1min = 0;
    double v1max = 1;
    /**
     * Model time in ms at the last update, drawn as a vertical gray line.
     */
    long time = 0;
    /**
     * Each element is a double[] of {seconds, value1}; drawIt reads it while holding the Vector's
     * lock.
     */
    Vector points = new Vector();
    long[] curveTime = new long[0];
    double[] curveValue = new double[0];
    /**
     * Negative until the pointer first moves over the graph with a mouse function on; both
     * functions are skipped while it is negative.
     */
    long mouseTime = -1;
    // The tangent's slope and the area as last drawn.
    double tangent;
    double area;

    public Graph(SimulationModel model) {
        this.model = model;
    }

    public void setXInterval(double min, double max) {
        xmin = min;
        xmax = max;
    }

    public void setV1Interval(double min, double max) {
        v1min = min;
        v1max = max;
    }

    public void setConfig(int flags) {
        config = flags;
    }

    public void addConfig(int flags) {
        config |= flags;
    }

    public void remConfig(int flags) {
        config &= ~flags;
    }

    /**
     * Series 1, values1, is the only series.
     */
    public void addMouseFunc(int series, int func) {
        // The series argument is ignored, and no repaint is requested here, so the function shows
        // at the next repaint.
        mousefuncs |= func;
    }

    public void remMouseFunc(int series, int func) {
        mousefuncs &= ~func;
        repaint();
    }

    public void measurement(long time, double value1, double value2) {
        // Time is stored in seconds, so 1368 ms becomes 1.368; value2 is dropped.
        points.add(new double[] {time/1000.0, value1});
        repaint();
    }

    public void resetMeasurements() {
        points.clear();
        repaint();
    }

    public void fillValues() {
        curveTime = new long[STEPS+1];
        curveValue = new double[STEPS+1];
        for (int i = 0; i <= STEPS; i++) {
            // With an x range of 0 to 3, sample i falls at i*3/300 s, so sample 150 is at 1500 ms
            // and the last at 3000 ms; the cast truncates.
            curveTime[i] = (long)(1000*(xmin + i*(xmax-xmin)/STEPS));
            curveValue[i] = model.getValue(null, values1symbol, curveTime[i]);
        }
    }

    public void simulationUpdate(SimulationModel model) {
        time = model.getTime();
        repaint();
    }

    public void simulationReset(SimulationModel model) {
        time = 0;
        repaint();
    }

    public void mouseMoved(MouseEvent e) {
        if (mousefuncs != 0) {
            // Inverse of px: with width 400 and range 0 to 3, pointer x 200 gives 155*3/340 ≈
            // 1.3676 s.
            double x = xmin + (e.getX()-LEFT)*(xmax-xmin)/(getWidth()-LEFT-RIGHT);
            // Clamping makes a pointer in a margin pick the nearest end of the range; 1.3676 s
            // truncates to 1367 ms.
            mouseTime = (long)(1000*Math.max(xmin, Math.min(xmax, x)));
            repaint();
        }
    }

    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }

    private int px(double x) {
        return LEFT + (int)((x-xmin)*(getWidth()-LEFT-RIGHT)/(xmax-xmin));
    }

    /**
     * Rows grow downward, so v1min sits at height-BOTTOM and v1max at TOP.
     */
    private int py(double value) {
        return getHeight()-BOTTOM - (int)((value-v1min)*(getHeight()-TOP-BOTTOM)/(v1max-v1min));
    }

    public void drawIt(Graphics2D g2d) {
        g2d.setBackground(Color.white);
        g2d.clearRect(0, 0, getWidth(), getHeight());
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);

        // The +1 keeps lines on the right and bottom edges of the plot area; the clip is lifted
        // before the axes and labels are drawn.
        g2d.setClip(LEFT, TOP, getWidth()-LEFT-RIGHT+1, getHeight()-TOP-BOTTOM+1);
        g2d.setColor(Color.lightGray);
        g2d.drawLine(px(time/1000.0), py(v1min), px(time/1000.0), py(v1max));

        if ((mousefuncs & 4) != 0 && mouseTime >= 0) {
            // The area from the start of the x range to the pointer, summed by trapezoids.
            long from = (long)(1000*xmin);
            long prevTime = from;
            double prev = model.getValue(null, values1symbol, from);
            Polygon p = new Polygon();
            // The polygon starts on the zero line at the left edge, follows the curve, and closes
            // on the zero line under the pointer.
            p.addPoint(px(xmin), py(0));
            area = 0;
            for (int i = 0; i <= STEPS; i++) {
                // Integer division truncates each step, but at i = 300 t lands exactly on
                // mouseTime; the first pass has t = from and adds no area.
                long t = from + i*(mouseTime-from)/STEPS;
                double value = model.getValue(null, values1symbol, t);
                // Dividing the ms width by 1000 gives value times seconds; values 2 and 4 across
                // 500 ms add 1.5.
                area += (prev+value)/2*(t-prevTime)/1000.0;
                p.addPoint(px(t/1000.0), py(value));
                prev = value;
                prevTime = t;
            }
            p.addPoint(px(mouseTime/1000.0), py(0));
            g2d.setColor(new Color(190, 210, 255));
            g2d.fill(p);
            g2d.setColor(Color.black);
            g2d.drawString(nf.format(area), px(mouseTime/1000.0)+5, TOP+15);
        }

        // Draws whatever fillValues stored last; before the first call the arrays are empty and
        // nothing is drawn.
        if ((config & 4) != 0) {
            g2d.setColor(Color.blue);
            for (int i = 1; i < curveTime.length; i++) {
                g2d.drawLine(px(curveTime[i-1]/1000.0), py(curveValue[i-1]),
                             px(curveTime[i]/1000.0), py(curveValue[i]));
            }
        }

        if ((config & 16) != 0) {
            g2d.setColor(Color.red);
            synchronized(points) {
                for (int i = 0; i < points.size(); i++) {
                    double[] point = (double[]) points.get(i);
                    g2d.fillOval(px(point[0])-2, py(point[1])-2, 5, 5);
                }
            }
        }

        if ((mousefuncs & 1) != 0 && mouseTime >= 0) {
            double t = mouseTime/1000.0;
            double value = model.getValue(null, values1symbol, mouseTime);
            tangent = model.getValue(null, values1derivative, mouseTime);
            g2d.setColor(new Color(0, 150, 0));
            // The segment spans one second on each side of t, rising by the slope per second, so
            // it matches the derivative in plot units.
            g2d.drawLine(px(t-1), py(value-tangent), px(t+1), py(value+tangent));
            g2d.fillOval(px(t)-3, py(value)-3, 7, 7);
            g2d.setColor(Color.black);
            g2d.drawString(nf.format(tangent), px(t)+8, py(value)+15);
        }

        g2d.setClip(null);
        g2d.setColor(Color.black);
        g2d.drawLine(px(xmin), py(v1min), px(xmax), py(v1min));
        g2d.drawLine(px(xmin), py(v1min), px(xmin), py(v1max));
        g2d.drawString(xtitle, px(xmax)-40, py(v1min)+30);
        g2d.drawString(values1title, 5, TOP-10);
        if ((config & 1) != 0) {
            // Ticks fall every 0.5 from the first multiple of 0.5 at or above xmin; with xmin 0.2
            // that start is ceil(0.4)/2 = 0.5.
            for (double x = Math.ceil(xmin*2)/2; x <= xmax; x += 0.5) {
                g2d.drawLine(px(x), py(v1min), px(x), py(v1min)+4);
                g2d.drawString(""+x, px(x)-8, py(v1min)+16);
            }
            for (double v = Math.ceil(v1min*2)/2; v <= v1max; v += 0.5) {
                g2d.drawLine(px(xmin)-4, py(v), px(xmin), py(v));
                g2d.drawString(""+v, 5, py(v)+5);
            }
        }
    }
}
