package seldanor.util;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * A component that listens to its own mouse and is drawn by drawIt into an off-screen image of
 * its own size, whose identity transform is at the component's top-left. Its preferred size is
 * the one that setSize gave.
 */
public abstract class SimpleCanvas extends JComponent
    implements MouseListener, MouseMotionListener {

    public SimpleCanvas() {
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public abstract void drawIt(Graphics2D g2d);

    public void setSize(int width, int height) {
        super.setSize(width, height);
        setPreferredSize(new Dimension(width, height));
    }

    protected void paintComponent(Graphics g) {
        BufferedImage image = new BufferedImage(getWidth(), getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = image.createGraphics();
        drawIt(g2d);
        g2d.dispose();
        g.drawImage(image, 0, 0, null);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }
}
