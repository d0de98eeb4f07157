/*
 * Shows measurements as a two-column table under a header of the two titles: time in seconds on
 * the left, first value on the right. measurement appends a row and resetMeasurements clears them,
 * and both ask for a repaint. drawIt lists the rows top to bottom while holding the Vector's lock.
 */
package seldanor.util;

import java.awt.Color;
import java.awt.Graphics2D;
import java.text.NumberFormat;
import java.util.Vector;

/**
 * A table of two columns: the time of each measurement in seconds and its first value. Rows
 * arrive on the model's timer thread; the Vector is locked while they are drawn.
 */
public class Measurements extends SimpleCanvas implements Measurement {

    private static final int COLWIDTH = 80;
    private static final int ROWHEIGHT = 16;

    String xtitle = "";
    String values1title = "";
    Vector rows = new Vector();

    public void setXTitle(String title) {
        xtitle = title;
    }

    public void setValues1Title(String title) {
        values1title = title;
    }

    public int getColWidth() {
        return COLWIDTH;
    }

    public void measurement(long time, double value1, double value2) {
        // Time is kept in seconds, formatted later with two decimals; value2 is dropped.
        rows.add(new double[] {time/1000.0, value1});
        repaint();
    }

    public void resetMeasurements() {
        rows.clear();
        repaint();
    }

    public void drawIt(Graphics2D g2d) {
        g2d.setBackground(Color.white);
        g2d.clearRect(0, 0, getWidth(), getHeight());
        g2d.setColor(Color.black);
        g2d.drawString(xtitle, 5, ROWHEIGHT-4);
        g2d.drawString(values1title, COLWIDTH+5, ROWHEIGHT-4);
        // The header underline spans both columns, and the divider at 275 runs the full height.
        g2d.drawLine(0, ROWHEIGHT, 2*COLWIDTH, ROWHEIGHT);
        g2d.drawLine(COLWIDTH, 0, COLWIDTH, getHeight());

        NumberFormat nf = NumberFormat.getInstance();
        nf.setMinimumFractionDigits(2);
        nf.setMaximumFractionDigits(2);
        synchronized(rows) {
            for (int i = 0; i < rows.size(); i++) {
                double[] row = (double[]) rows.get(i);
                // The header takes the first line, so row i sits on line i+2; row 0 has its
                // baseline at 2*16-4 = 28 px.
                int y = (i+2)*ROWHEIGHT - 4;
                g2d.drawString(nf.format(row[0]), 5, y);
                g2d.drawString(nf.format(row[1]), COLWIDTH+5, y);
            }
        }
    }
}
