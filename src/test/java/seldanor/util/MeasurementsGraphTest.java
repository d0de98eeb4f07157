/*
 * Tests the table and both graphs inside a freshly reset English CAccPane: a measured run and
 * reset, fitted curves, the point toggle, and the tangent and area. collect walks the component
 * tree depth first, so that find and button, which CAccPaneTest also uses, can reach components by
 * type or action command. setUp takes the first SimulationModel and the first two Graphs in tree
 * order.
 */
package seldanor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;

import org.junit.Before;
import org.junit.Test;

import seldanor.constacc.CAccPane;

/**
 * The table and the graphs as CAccPane joins them to its model and controls.
 */
public class MeasurementsGraphTest {

    CAccPane pane;
    SimulationModel model;
    Graph graph1;
    Graph graph2;

    /**
     * Adds a matching child before descending into it, so a matching container comes ahead of its
     * own matches.
     */
    static void collect(Container c, Class type, List found) {
        Component[] children = c.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(children[i]);
            }
            if (children[i] instanceof Container) {
                collect((Container) children[i], type, found);
            }
        }
    }

    /** The n-th component of the given type in the tree, depth first. */
    public static Component find(Container c, Class type, int n) {
        List found = new ArrayList();
        collect(c, type, found);
        // get throws when fewer than n+1 components of the type exist.
        return (Component) found.get(n);
    }

    public static AbstractButton button(Container c, String command) {
        List found = new ArrayList();
        collect(c, AbstractButton.class, found);
        for (int i = 0; i < found.size(); i++) {
            AbstractButton b = (AbstractButton) found.get(i);
            if (command.equals(b.getActionCommand())) {
                return b;
            }
        }
        // Fails the test when no button carries the command.
        throw new AssertionError("no button " + command);
    }

    @Before
    public void setUp() {
        pane = new CAccPane(new Locale("en"));
        pane.reset();
        model = (SimulationModel) find(pane, SimulationModel.class, 0);
        graph1 = (Graph) find(pane, Graph.class, 0);
        graph2 = (Graph) find(pane, Graph.class, 1);
    }

    @Test
    public void runFillsTableWithVelocitiesAndResetEmptiesIt() throws Exception {
        Measurements table = (Measurements) find(pane, Measurements.class, 0);
        double a = 2.0/3.0*9.80665*Math.sin(Math.toRadians(6));
        button(pane, "mittaa").doClick();
        // Polls up to 100 times at 100 ms intervals, about 10 s, until model time reaches 4000 ms.
        for (int i = 0; i < 100 && model.getTime() < 4000; i++) {
            Thread.sleep(100);
        }
        assertTrue(table.rows.size() > 8);
        for (int i = 0; i < table.rows.size(); i++) {
            double[] row = (double[]) table.rows.get(i);
            // Velocity is a*t until distance a*t²/2 reaches 3, at t = sqrt(6/a) ≈ 2.96 s, and 0
            // afterwards; at 1 s it is about 0.683.
            double v = row[0] < Math.sqrt(6/a) ? a*row[0] : 0;
            assertEquals(v, row[1], 1e-9);
        }
        // graph1 must receive the same measurements as the table.
        assertEquals(table.rows.size(), graph1.points.size());

        button(pane, "reset").doClick();
        assertEquals(0, table.rows.size());
        assertEquals(0, graph1.points.size());
        assertEquals(0, graph2.points.size());
    }

    @Test
    public void fitDrawsTheModelsCurvesUntilReset() {
        button(pane, "result").doClick();
        Graph[] graphs = {graph1, graph2};
        for (int g = 0; g < graphs.length; g++) {
            assertTrue((graphs[g].config & 4) != 0);
            // The last sample at 3000 ms shows that the curve was sampled up to 3 s.
            assertEquals(3000, graphs[g].curveTime[graphs[g].curveTime.length-1]);
            for (int i = 0; i < graphs[g].curveTime.length; i++) {
                // Delta 0: each stored sample must equal a fresh model value exactly.
                assertEquals(model.getValue(null, graphs[g].values1symbol, graphs[g].curveTime[i]),
                             graphs[g].curveValue[i], 0);
            }
        }
        button(pane, "reset").doClick();
        assertEquals(0, graph1.config & 4);
        assertEquals(0, graph2.config & 4);
    }

    @Test
    public void toggleHidesAndShowsThePoints() {
        AbstractButton toggle = button(pane, "mittaukset");
        toggle.doClick();
        // The first click clears bit 16 on both graphs, so the points start out shown.
        assertEquals(0, graph1.config & 16);
        assertEquals(0, graph2.config & 16);
        toggle.doClick();
        assertEquals(16, graph1.config & 16);
        assertEquals(16, graph2.config & 16);
    }

    static void pointAndDraw(Graph graph, int x) {
        // Graph sets mouseTime only while a mouse function is on, so the tests click the function
        // buttons before pointing.
        graph.dispatchEvent(new MouseEvent(graph, MouseEvent.MOUSE_MOVED, 0, 0, x, 100, 0, false));
        // drawIt is called directly, so tangent and area are computed without waiting for a
        // repaint.
        graph.drawIt(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
    }

    @Test
    public void tangentSlopeIsVelocityAndAreaIsDistance() {
        button(pane, "tan").doClick();
        pointAndDraw(graph2, 200);
        assertEquals(1368, graph2.mouseTime, 1);
        // The tangent read at the pointer must equal the model's "v".
        assertEquals(model.getValue(null, "v", graph2.mouseTime), graph2.tangent, 1e-9);

        button(pane, "int").doClick();
        pointAndDraw(graph1, 300);
        assertEquals(2250, graph1.mouseTime, 1);
        // The trapezoid sum of 300 steps must match the model's "s" within 1e-3.
        assertEquals(model.getValue(null, "s", graph1.mouseTime), graph1.area, 1e-3);
    }
}
