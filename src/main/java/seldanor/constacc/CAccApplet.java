package seldanor.constacc;

import java.util.Locale;

import javax.swing.JApplet;
import javax.swing.SwingUtilities;

public class CAccApplet extends JApplet {

    CAccPane p;

    public void init() {
        // A host that calls init on the event dispatch thread, as javaws does, gets it built there,
        // since invokeAndWait may not be called from that thread.
        if (SwingUtilities.isEventDispatchThread()) {
            createGUI();
            return;
        }
        try {
            // The GUI is built on the event dispatch thread and init waits for it; a failure is
            // only logged, with its cause.
            SwingUtilities.invokeAndWait(
                new Runnable() {
                    public void run() {
                        createGUI();
                    }
                });
        } catch (Exception e) {
            System.err.println("createGUI didn't successfully complete");
            e.printStackTrace();
        }
    }

    public void createGUI() {
	Locale l = Locale.getDefault();
	// The optional "kieli" parameter overrides the default locale.
	String kieli = getParameter("kieli");
	if (kieli != null) {
	    l = new Locale(kieli);
	}
        p = new CAccPane(l);
        getContentPane().add(p);
	setVisible(true);
    }

    public void start() {
    }

    public void stop() {
    }

}
