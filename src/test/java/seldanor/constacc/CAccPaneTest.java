/*
 * Tests CAccPane and its model by walking the component tree. It checks the labels and help page
 * chosen for each locale, slope dragging and its limits, starting and pausing the run by clicks,
 * and the acceleration for each object in the list. Components are found with
 * MeasurementsGraphTest's find and button helpers. Mouse events are dispatched straight to the
 * model component.
 */
package seldanor.constacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static seldanor.util.MeasurementsGraphTest.button;
import static seldanor.util.MeasurementsGraphTest.find;

import java.awt.event.MouseEvent;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTabbedPane;

import org.junit.Test;

public class CAccPaneTest {

    /**
     * Checks the button with action command "mittaa", the title of the second tab, and the end of
     * the first editor pane's page URL.
     */
    static void checkLanguage(String language, String measure, String help, String page) {
        CAccPane pane = new CAccPane(new Locale(language));
        assertEquals(measure, button(pane, "mittaa").getText());
        assertEquals(help, ((JTabbedPane) find(pane, JTabbedPane.class, 0)).getTitleAt(1));
        JEditorPane jep = (JEditorPane) find(pane, JEditorPane.class, 0);
        assertTrue(jep.getPage().toString().endsWith("/seldanor/constacc/" + page));
    }

    @Test
    public void paneSpeaksFinnishAndEnglish() {
        checkLanguage("fi", "Mittaa", "Ohje", "avustus.html");
        checkLanguage("en", "Measure", "Help", "avustus_en.html");
    }

    static void mouse(CAccModel model, int id, int x, int y) {
        // Builds an event with time 0, modifiers 0, one click and no popup trigger.
        model.dispatchEvent(new MouseEvent(model, id, 0, 0, x, y, 1, false));
    }

    @Test
    public void handleDragSetsSlopeWithinFiveToFifteenDegrees() {
        CAccModel model = (CAccModel) find(new CAccPane(new Locale("en")), CAccModel.class, 0);
        // Presses at y = 275 - 300*sin(slope), the row for the current slope, then drags to the
        // row for 10°, which must give about 10° within 0.2.
        mouse(model, MouseEvent.MOUSE_PRESSED, 20, 275-(int)(300*Math.sin(model.slope)));
        mouse(model, MouseEvent.MOUSE_DRAGGED, 20, 275-(int)Math.round(300*Math.sin(Math.toRadians(10))));
        assertEquals(10, Math.toDegrees(model.slope), 0.2);
        // Rows above and below the range clamp the slope to exactly 15° and 5°.
        mouse(model, MouseEvent.MOUSE_DRAGGED, 20, 0);
        assertEquals(15, Math.toDegrees(model.slope), 1e-9);
        mouse(model, MouseEvent.MOUSE_DRAGGED, 20, 290);
        assertEquals(5, Math.toDegrees(model.slope), 1e-9);
        mouse(model, MouseEvent.MOUSE_RELEASED, 20, 290);
        // Once the button is released, a drag must leave the slope unchanged.
        mouse(model, MouseEvent.MOUSE_DRAGGED, 20, 0);
        assertEquals(5, Math.toDegrees(model.slope), 1e-9);
    }

    @Test
    public void clickOnObjectStartsAndElsewherePauses() {
        CAccModel model = (CAccModel) find(new CAccPane(new Locale("en")), CAccModel.class, 0);
        // Presses at the ball's start height, 100 px per unit above row 250; a press away from it
        // must stop the run.
        mouse(model, MouseEvent.MOUSE_PRESSED, 50, 250-(int)(model.ballStart.y*100));
        assertTrue(model.running);
        mouse(model, MouseEvent.MOUSE_PRESSED, 300, 50);
        assertFalse(model.running);
    }

    @Test
    public void eachObjectHasItsAcceleration() {
        CAccPane pane = new CAccPane(new Locale("en"));
        CAccModel model = (CAccModel) find(pane, CAccModel.class, 0);
        JComboBox objects = (JComboBox) find(pane, JComboBox.class, 0);
        double[] factors = {2.0/3.0, 5.0/7.0, 1.0/2.0};
        for (int i = 0; i < factors.length; i++) {
            objects.setSelectedIndex(i);
            // Expected value is factor*9.80665*sin 6°; for factor 1/2 that is about 0.5125.
            assertEquals(factors[i]*9.80665*Math.sin(Math.toRadians(6)), model.ball_a, 1e-12);
        }
    }
}
