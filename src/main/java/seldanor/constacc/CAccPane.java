/*
 * Builds the Swing panel for a simulation held in CAccModel: the model component shares a tab with
 * an optional HTML help page, a measurement table has its own tab pane, and two Graph plots (t
 * against v, t against s) sit in a third. The constructor lays the three tab panes out in one row
 * with their controls in the row below. It registers this panel as the listener for every control,
 * and actionPerformed dispatches on the action command string. The table and both graphs are
 * handed to the model as measurement receivers, and the graphs also as callbacks. All visible
 * labels come from a locale-specific resource bundle.
 */
package seldanor.constacc;

import seldanor.util.Graph;
import seldanor.util.Measurements;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class CAccPane extends JPanel
implements ActionListener, ChangeListener 
{
	private CAccModel cacc;
	private Measurements mittaukset;
	private Graph graph1;
	private Graph graph2;
	private JToggleButton mittaButton;
	/**
	 * Loaded in the constructor; every key used below must exist in the bundle, or getString
	 * throws MissingResourceException.
	 */
	ResourceBundle messages;

	/**
	 * Resets only the model, unlike the "reset" command, which also clears the table, the graph
	 * measurements and graph flag 4.
	 */
	public void reset() {
		cacc.resetSimulation();
	}
	/**
	 * Constructor CAccPane
	 * Initializes the Graphics
	 */
	public CAccPane(Locale l)
	{
		//otetaan resource bundle ja kutsutaan modelia

    messages = ResourceBundle.getBundle("seldanor.constacc.Viestit", l);

		// Created first because each Graph constructor takes the model.
		cacc = new CAccModel();
		
		//luodaan koko tabbedpane
		
		//ja lisataan vielä avustus	
		JTabbedPane jtb1 = new JTabbedPane();
		jtb1.addTab(messages.getString("otsikko"),
					  		cacc);  
		JEditorPane jep = new JEditorPane();
		jep.setEditable(false);
     	// The help file path is itself a bundle entry, so each locale can name its own page;
     	// getResource gives null when the file is absent, and then no help tab is added.
     	URL helppi = CAccPane.class.getResource(messages.getString("avustus.html"));

		if(helppi != null) {
			try {
            	// If setPage throws, the scroll pane and help tab are never added, so a failed
            	// load leaves only the model tab.
            	jep.setPage(helppi);
	       		JScrollPane jeppane = new JScrollPane(jep);
		    	jeppane.setVerticalScrollBarPolicy(
					ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    	   		jeppane.setPreferredSize(new Dimension(400,300));
          		jtb1.addTab(messages.getString("avustus"), jeppane);
     		} catch (IOException e) {
	   			System.err.println("bad url: "+helppi);
          	}
  		} else {
	  		System.err.println("File "+messages.getString("avustus.html")+" not found!");
		}


		//lisataan mittaukset

		mittaukset = new Measurements();
		mittaukset.setXTitle("t / s");
		mittaukset.setValues1Title("v / m/s");
		mittaukset.setSize(mittaukset.getColWidth()*2,300);
		
		//lisataan mittaukset jtb:hen

		JTabbedPane jtb = new JTabbedPane(); 
		jtb.addTab(messages.getString("mittaukset"), mittaukset);

		//luodaan uusi jtp graph-kuvaajilla
		
		JTabbedPane jtb2 = new JTabbedPane();

		//lisataan ykkosgraphi
		graph1 = new Graph(cacc);          
		graph1.setSize(400,300);
		// optiot graph1:lle
		graph1.setConfig(1); // Graph asettaa akseleilleen numerot
		// Flag 16 starts on to match mittaButton, which is created already selected.
		graph1.addConfig(16); // mittaukset piirretaan
		graph1.setXInterval(0.0,3.0);
		graph1.setV1Interval(0.0,3.2);

  		// Axis titles and symbols are public fields, set directly rather than through setters.
  		graph1.values1title = "v / m/s";
  		graph1.xtitle = "t / s";
  		graph1.values1symbol =  "v";  
  		graph1.values1derivative =  "dv";
		
		jtb2.addTab(messages.getString("(t,v)-koord."), graph1);

		//tehdaan toinen graph       
		graph2 = new Graph(cacc);

  		graph2.values1title = "s / m";
  		graph2.xtitle = "t / s";
  		graph2.values1symbol =  "s";  
  		graph2.values1derivative =  "ds";
		
		graph2.setXInterval(0.0,3.0);
		graph2.setV1Interval(0.0,3.2);
		//graph 2n optiot
		graph2.setConfig(1); // Graph asettaa akseleilleen numerot
		graph2.addConfig(16); // mittaukset piirretaan
		graph2.setSize(400,300);
		jtb2.addTab(messages.getString("(t,s)-koord."), graph2);
		
		//lisataan listener, joka kuuntelee panen vaihtoa
		jtb2.addChangeListener(this);
		
		//lisataan gridbaglayout
		GridBagLayout  gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		
		this.setLayout(gbl);
			
		// One constraints object is reused for every component; setConstraints copies it, so
		// changing only gridx and gridy between calls is enough. Row 1 holds the three tab panes
		// in columns 0 to 2, and row 2 holds each column's controls.
		gbc.gridx = 0; gbc.gridy = 1;
		gbl.setConstraints(jtb1, gbc);
		this.add(jtb1);
			
		gbc.gridx = 1; gbc.gridy = 1;
		gbl.setConstraints(jtb, gbc);
		this.add(jtb);
		gbc.gridx = 2; gbc.gridy = 1;
		gbl.setConstraints(jtb2, gbc);
		this.add(jtb2);

		//lisataan buttonpanel1, sita handlaa actionPerformed 
		
		JPanel buttonpanel1 = new JPanel();

		JButton resetButton = new JButton(messages.getString("alkuun"));
		resetButton.setActionCommand("reset");
		resetButton.addActionListener(this);


		// The item order fixes the indices 0 to 2 that the "esine" branch maps to object_type
		// strings.
		JComboBox esine =  new JComboBox();
		esine.setEditable(false);
		esine.addItem(messages.getString("kiekko"));
		esine.addItem(messages.getString("pallo"));
		esine.addItem(messages.getString("rengas"));
		esine.addActionListener(this);
		esine.setActionCommand("esine");

		JButton mittaaButton = new JButton(messages.getString("mittaa"));
		mittaaButton.setActionCommand("mittaa");
		mittaaButton.addActionListener(this);

		buttonpanel1.add(resetButton);
		buttonpanel1.add(esine);
		buttonpanel1.add(mittaaButton);	
		
		gbc.gridx = 0; gbc.gridy = 2;
		gbl.setConstraints(buttonpanel1, gbc);
		this.add(buttonpanel1);

		//lisataan mittausten nayttonappi

		mittaButton = new JToggleButton(messages.getString("mittaukset_toggle"),true);
		mittaButton.setActionCommand("mittaukset");
		mittaButton.addActionListener(this);     
		mittaButton.setToolTipText(messages.getString("mittaukset_toggle_tip"));
		gbc.gridx = 1; gbc.gridy = 2;
		gbl.setConstraints(mittaButton, gbc);
		this.add(mittaButton);

		//lisataan buttonpanel2

		JPanel buttonpanel2 = new JPanel();

		FlowLayout fl = new FlowLayout();
		fl.setAlignment(FlowLayout.LEFT);
		buttonpanel2.setLayout(fl); 

		JButton resultButton = new JButton(messages.getString("sovita"));
		resultButton.setActionCommand("result");
		resultButton.addActionListener(this);
		// Index 0 puts the fit button first, ahead of the checkboxes added later.
		buttonpanel2.add(resultButton,0);
		
		// The "nopeus" box drives graph2 (t,s) and the "matka" box drives graph1 (t,v), as the
		// "tan" and "int" branches show.
		JCheckBox tangentti = new JCheckBox(messages.getString("nopeus"));
		JCheckBox integraali = new JCheckBox(messages.getString("matka"));

		tangentti.setToolTipText(messages.getString("nopeus_tip"));
		integraali.setToolTipText(messages.getString("matka_tip"));
		
		tangentti.setActionCommand("tan");
		integraali.setActionCommand("int");
		tangentti.addActionListener(this);
		integraali.addActionListener(this);

		buttonpanel2.add(tangentti);
		buttonpanel2.add(integraali);

		gbc.gridx = 2; gbc.gridy = 2;
		gbl.setConstraints(buttonpanel2, gbc);
		this.add(buttonpanel2);
			
		this.setVisible(true);
			
//lisataan kuuntelija mittaustaulukolle ja kuvaajalle
	  	cacc.registerMeasurements(graph1);
		cacc.registerMeasurements(graph2);
	  	cacc.registerMeasurements(mittaukset);
		cacc.registerCallback(graph1);
		cacc.registerCallback(graph2);
	}
	/**
	 * The command strings are all distinct, so each event runs at most one branch; any other
	 * command is ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{

		
		if (e.getActionCommand().equals("result"))
		{
			// Each graph fills its values and gains flag 4 before simulationUpdate, then both
			// repaint.
			graph1.fillValues();
			graph1.addConfig(4);
			graph2.fillValues();
			graph2.addConfig(4);
			graph1.simulationUpdate(cacc);
			graph2.simulationUpdate(cacc);
			graph1.repaint();
			graph2.repaint();	
		}
		if (e.getActionCommand().equals("mittaukset")){
			
	    	// getSelectedObjects returns null when the toggle is not selected, so a non-null
	    	// result means it is on.
	    	if (mittaButton.getSelectedObjects()!= null) {
				//add measurement-flag to config-variable

				graph1.addConfig(16);
				graph2.addConfig(16);
			} 
	    	else 
			{
				//remove measurement-flag from config-variable			
				graph1.remConfig(16);
				graph2.remConfig(16);
			}
			graph1.repaint();
			graph2.repaint();
		}	
			
		if (e.getActionCommand().equals("reset"))
		{
			cacc.resetSimulation();
			// The table is cleared here but not in the "esine" branch, which leaves earlier rows
			// in place.
			mittaukset.resetMeasurements();
			graph1.resetMeasurements();
			graph2.resetMeasurements();
			graph1.remConfig(4);
			graph2.remConfig(4);
		}

		if (e.getActionCommand().equals("esine"))
		{
			// The cast relies on the combo box being the only source that sends "esine".
			JComboBox jcb = (JComboBox) e.getSource();
			int tmp = jcb.getSelectedIndex(); 
			
			// An index of -1 (no selection) matches no case, so object_type keeps its old value,
			// but the simulation is still reset.
			if (tmp == 0) 
				cacc.object_type = "kiekko";
			if (tmp == 1)
				cacc.object_type = "pallo";
			if (tmp == 2)
				cacc.object_type = "rengas";

			cacc.resetSimulation();
			graph1.resetMeasurements();
			graph2.resetMeasurements();
			graph1.remConfig(4);
			graph2.remConfig(4);
		}

		if (e.getActionCommand().equals("mittaa"))
		{
			// Starts the model run; results reach the table and graphs through the receivers
			// registered in the constructor.
			cacc.playSimulation();
		}

		if (e.getActionCommand().equals("int"))
		{
			JCheckBox jcb = (JCheckBox) e.getSource();
			// Mouse function (1,4) is added to or removed from graph1 according to the box's new
			// state; it is not toggled blindly.
			if (jcb.isSelected())
				graph1.addMouseFunc(1,4);
			else graph1.remMouseFunc(1,4);
		}
		if (e.getActionCommand().equals("tan"))
		{
			JCheckBox jcb = (JCheckBox) e.getSource();
			if (jcb.isSelected())
				graph2.addMouseFunc(1,1);
			else graph2.remMouseFunc(1,1);
		}
	} // actionperformed

  	//statechanged piirtaa graphit uudelleen
	public void stateChanged(ChangeEvent e) {
		// Called when the graph tab changes, so that the newly shown plot is redrawn.
		graph1.repaint();
		graph2.repaint();
   	}
}
