/*
 * Runs the pane as a standalone window. main takes the default locale, or one built from a single
 * command-line argument, and builds the pane with it; makeGui then adds, packs, shows and resets
 * it.
 */
package seldanor.constacc;

import java.util.Locale;

import javax.swing.JFrame;

public class CAccApp extends JFrame {

    CAccPane p;

    public CAccApp() {
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public void makeGui() {

        getContentPane().add(p);

        pack();
        setVisible(true);

        p.reset();

        System.out.println("" + getWidth() + ":" + getHeight());
    }

    public static void main(String[] args) {
        CAccApp app = new CAccApp();
	Locale locale = Locale.getDefault();
	if (args.length == 1) {
	    locale = new Locale(args[0]);
	};
	app.p = new CAccPane(locale);
        app.makeGui();
	app.show();
    }
}
