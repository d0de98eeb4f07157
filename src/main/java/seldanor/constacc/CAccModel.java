/*
 * Simulates an object rolling down an incline whose angle stays between 5 and 15 degrees, and
 * draws it on a canvas. A timer task advances currentTime from wall-clock time.
 * calculateBallPosition turns that time into acceleration, speed, distance and offset, then
 * notifies every registered callback, and every third tick mittaus feeds the registered
 * measurements. drawIt reads the same fields to draw the track, time marks, angle and object. A
 * mouse press plays or pauses, and dragging the round handle changes the slope, which resets the
 * run.
 */
package seldanor.constacc;

import seldanor.util.Graph;
import seldanor.util.Measurement;
import seldanor.util.SimpleCanvas;
import seldanor.util.SimulationCallback;
import seldanor.util.SimulationModel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class CAccModel extends SimpleCanvas 
    implements SimulationModel {

    /**
     * Simulated time in milliseconds; maxTime caps it at 4 s.
     */
    long currentTime = 0;
    long maxTime = 4000;

    /**
     * Incline angle in radians; the constructor replaces this start value with 6 degrees.
     */
    double slope = Math.PI/16;
    
    long timeIncrement = 100;
    /**
     * Multiplies elapsed wall-clock milliseconds, so 2.0 would run the simulation twice as fast.
     */
    double timeScale = 1.0;

    Timer timer = new Timer();
    /**
     * A new task is made on each play because a cancelled TimerTask cannot be scheduled again.
     */
    PhysTimerTask task = null;
    boolean running = false;

    /**
     * Chooses the acceleration factor and the drawing. A value other than the three checked names
     * gets the full g·sin(slope) and no drawn object.
     */
    String object_type = "kiekko";
        
    /**
     * Each run adds the wall-clock time since its previous run, scaled by timeScale, to
     * currentTime. The first run only records the clock, so a resumed run does not count the
     * paused gap.
     */
    private static class PhysTimerTask extends TimerTask {
        long lastTime;
        /**
         * Starts at 0, so the first tick measures and then every third tick does: 0 measures and
         * becomes 1, then 2, then 3, and 3 measures again. At a 100 ms period that is about every
         * 300 ms.
         */
        int mitataan;

        final CAccModel model;
        PhysTimerTask(CAccModel model) {
            this.model = model;
	    mitataan=0;
        }

        public void run() {
            long tmpTime = (new Date()).getTime();
            if (lastTime == 0) { lastTime = tmpTime; }
            model.currentTime += (long)((tmpTime - lastTime)*model.timeScale);
            // At maxTime the time is clamped, one last update is made and the task cancels itself.
            if (model.currentTime >= model.maxTime) {
                model.currentTime = model.maxTime;
		model.calculateBallPosition();
		if(mitataan%3==0) {
		    model.mittaus();
		    mitataan=1;
		} else {
		    mitataan++;
		}
		model.repaint();
                cancel();
            } else {
		lastTime = tmpTime;
		model.calculateBallPosition();
		if(mitataan%3==0) {
		    model.mittaus();
		    mitataan=1;
		} else {
		    mitataan++;
		}
		model.repaint();
            };
        }
    }
    /**
     * Derives speed v = a·t and distance s = v·t/2 = a·t²/2 from currentTime converted to seconds.
     * Example at 6 degrees with kiekko: a = 2/3·9.80665·0.1045 ≈ 0.683 m/s², so at 2000 ms v ≈
     * 1.37 m/s and s ≈ 1.37 m.
     */
    private void calculateBallPosition() {
	    // math_sin_slope == 1 marks a changed slope: recompute the cached values
	    if(math_sin_slope==1) {
		ballStart.x = 0;
		// Start height is the rise of the 3 m track plus 0.25/cos(slope), which puts the centre
		// 0.25 (the drawn radius) off the surface: 0.315 + 0.251 ≈ 0.567 at 6 degrees.
		ballStart.y = 3*Math.tan(slope) + 0.25/Math.cos(slope);
		math_sin_slope = Math.sin(slope);
		math_cos_slope = Math.cos(slope);
		math_tan_slope = Math.tan(slope);
	    }
	    // ball_a is computed once per slope; setSlope and resetSimulation zero it to force a new
	    // value.
	    if (ball_a == 0 && slope != 0) { 
		if (object_type.equals("pallo")) {
	    	ball_a = (5.0/7.0)*phys_g*math_sin_slope;
		} else if (object_type.equals("kiekko")) {
	    	ball_a = (2.0/3.0)*phys_g*math_sin_slope;
		} else if (object_type.equals("rengas")) {
	    	ball_a = (1.0/2.0)*phys_g*math_sin_slope;
		} else {
	    	ball_a = phys_g*math_sin_slope;
		};
	    }
	    ball_v = ball_a*currentTime/1000;
	    ball_s = (0.5*ball_v*currentTime/1000);
	    // Past the 3 m track the object stays at the end with zero speed.
	    if (ball_s > 3) {
		ball_s = 3;
		ball_v = 0;
	    }
	    // Offset from ballStart along the incline in metres: right by s·cos and down by s·sin.
	    ballPos.x=ball_s*math_cos_slope;
	    ballPos.y=-ball_s*math_sin_slope;
	    synchronized(callbacks) {
		Iterator cbiterator = callbacks.iterator();
		while (cbiterator.hasNext()) {
		    SimulationCallback cb = (SimulationCallback) cbiterator.next();
		    cb.simulationUpdate(this);
		}
	    };
    }

    double phys_g = 9.80665;
    double ball_m = 0.0;
    double ball_a = 0.0;
    double ball_v = 0.0;
    double ball_s = 0.0;

    /**
     * Trig cache for slope. A value of 1 in math_sin_slope marks it stale, and no angle from 5 to
     * 15 degrees gives that sine.
     */
    double math_cos_slope = 0.0; 
    double math_sin_slope = 0.0;
    double math_tan_slope = 0.0;
    
    Point2D.Double ballPos = new Point2D.Double(0,0);
    Point2D.Double ballStart = new Point2D.Double(0,0);

    /**
     * Guarded by its own lock, which calculateBallPosition, resetSimulation, register and
     * unregister all take.
     */
    Set callbacks = new HashSet();

    /**
     * Fills the trig cache directly, so the first calculateBallPosition skips the recompute.
     */
    public CAccModel() {
        setSize(400, 300);
        slope=Math.toRadians(6);
	ballStart.x = 0;
	ballStart.y = 3*Math.tan(slope) + 0.25/Math.cos(slope);
	math_sin_slope = Math.sin(slope);
	math_cos_slope = Math.cos(slope);
	math_tan_slope = Math.tan(slope);
    }

    public void setSlope(double newslope) {
        // Angles outside 5 to 15 degrees are ignored. An accepted angle marks the cache stale,
        // clears ball_a and rewinds the run to 0.
        if (newslope > Math.toRadians(15) || newslope < Math.toRadians(5)) {
        } else {
           slope = newslope;
	   math_sin_slope = 1;
	   ball_a = 0;
	   resetSimulation();
        }
    }

    /**
     * Draws at 100 pixels per metre. The track lies on the x axis of a transform rotated by slope;
     * the transform is then reset for the angle label, arc, handle and object.
     */
    public void drawIt(Graphics2D g2d) {

        int trianglex = 50;
        int triangley = 250;
        g2d.setBackground(Color.white);
        g2d.clearRect(0, 0, getWidth(), getHeight());

	AffineTransform at = new AffineTransform();
	at.translate(trianglex-(25.0*math_sin_slope), triangley-(300.0*math_tan_slope));
	Point2D.Double tmppoint1 = new Point2D.Double();
	Point2D.Double tmppoint2 = new Point2D.Double();

        at.rotate(slope);
        g2d.setTransform(at);
        g2d.setColor(Color.black);


        long prevx = 0;

        if (currentTime > 0) {
            g2d.drawString("t / s", 0, -95);

            // Marks every 300 ms at the distance reached by then. a·t²/2 metres with t in ms is
            // a·t²/2,000,000, and at 100 px per metre that is a·t²/20000: a = 0.683 and t = 1200
            // give 49 px. A label is skipped if it falls within 25 px of the previous one.
            for (long t = 0; t <= currentTime; t+=300) {
                int tmpx=(int)(ball_a*t*t/20000);
                if (tmpx>=300) { tmpx = 300;};
                g2d.drawLine(tmpx, -60, tmpx, -70);

                if ((tmpx-prevx) > 25 || tmpx==0) {
                    g2d.drawString(Double.toString(t/1000.0), tmpx-10, -75);
                    prevx=tmpx;
                }
            }
        }

        g2d.drawLine(0, 0, 300, 0);
        g2d.drawLine(0, 5, 300, 5);
        // Labels 0 to 3 m every 50 px. The ruler ticks every 25 px, with longer ticks every 2nd
        // and 4th, and fills every other 25 px block.
        for (int count = 0; count < 7; count++) {
            g2d.drawString(Double.toString(0.5*count), (50*count)-10, 25);
        }
        for (int count = 0; count < 13; count++) {
            if (count%4==0) {g2d.drawLine((25*count), 0, (25*count), 15);}
            if (count%2==0) {
                g2d.drawLine((25*count), 0, (25*count), 10);
                g2d.fillRect((25*count), 0, 25, 5);
            }
            g2d.drawLine((25*count), 0, (25*count), 5);
        }

        g2d.fillRect(325, -50, 5, 55);
        g2d.drawString("s / m", 145, 40);

        g2d.setTransform(new AffineTransform());
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        g2d.drawString(""+'\u03b1'+" = "+
	    nf.format(slope*180.0/Math.PI)+'\u00b0', 5, 270);

        // Angle mark: an arc centred on (120,275) starting from the horizontal ray, plus a ray of
        // length 80 rotated by slope.
        g2d.drawArc(60, 215, 120, 120, 180, (int)(-slope*180.0/Math.PI));

        g2d.drawLine(120, 275, 40, 275);

	tmppoint1.x = -80;
	tmppoint1.y = 0;
	at.setToIdentity();
        at.rotate(slope);
	at.transform(tmppoint1, tmppoint2);
        g2d.drawLine(120, 275, 120+(int)tmppoint2.x, 275+(int)tmppoint2.y);

        // The drag handle sits 300·sin(slope) px above y 275. mousePressed tests the same centre
        // and mouseDragged inverts it.
        int tmpx = 20;
        int tmpy = 275-(int)(300.0*Math.sin(slope));
        int tmprad = 15;
        g2d.setColor(Color.black);
        g2d.drawLine(tmpx, tmpy, tmpx+30, tmpy-25);
        g2d.setColor(Color.gray);
        g2d.fillOval(tmpx-tmprad, tmpy-tmprad, tmprad*2, tmprad*2);
        g2d.setColor(Color.black);
        g2d.drawOval(tmpx-tmprad, tmpy-tmprad, tmprad*2, tmprad*2);

        // The box is centred at (50 + x·100, 250 − y·100) with a 50 px diameter, a 0.25 m radius.
        // The turn angle is s/0.25 radians, distance over radius, and it is negated because Java
        // arcs run counter-clockwise, so the coloured quarters spin as the object rolls.
        if (object_type.equals("pallo")) {
            g2d.setColor(Color.red);
            g2d.fillArc(25+(int)((ballStart.x+ballPos.x)*100),225-(int)((ballStart.y+ballPos.y)*100),50,50,
				(int)(-(ball_s/0.25)*180/Math.PI),90);
            g2d.fillArc(25+(int)((ballStart.x+ballPos.x)*100),225-(int)((ballStart.y+ballPos.y)*100),50,50,
				(int)(-(Math.PI+(ball_s/0.25))*180/Math.PI),90);
            g2d.setColor(Color.yellow);
            g2d.fillArc(25+(int)((ballStart.x+ballPos.x)*100),225-(int)((ballStart.y+ballPos.y)*100),50,50,
				(int)(-((Math.PI/2)+(ball_s/0.25))*180/Math.PI),90);
            g2d.fillArc(25+(int)((ballStart.x+ballPos.x)*100),225-(int)((ballStart.y+ballPos.y)*100),50,50,
				(int)(-((Math.PI*(3.0/2.0))+(ball_s/0.25))*180/Math.PI),90);
            g2d.setColor(Color.black);
            g2d.drawOval(25+(int)((ballStart.x+ballPos.x)*100), 225-(int)((ballStart.y+ballPos.y)*100), 50, 50);
        }

        if (object_type.equals("kiekko")) {
            g2d.setColor(Color.red);
            g2d.fillArc(25+(int)((ballStart.x+ballPos.x)*100), 225-(int)((ballStart.y+ballPos.y)*100),50,50,
					(int)(-(ball_s/0.25)*180/Math.PI),180);
            g2d.setColor(Color.yellow);
            g2d.fillArc(25+(int)((ballStart.x+ballPos.x)*100),225-(int)((ballStart.y+ballPos.y)*100),50,50,
					(int)(-((Math.PI)+(ball_s/0.25))*180/Math.PI),180);
            g2d.setColor(Color.black);
            g2d.drawOval(25+(int)((ballStart.x+ballPos.x)*100), 225-(int)((ballStart.y+ballPos.y)*100), 50, 50);
        }

        // Coloured quarter arcs on a ring between an outer and an inner black circle.
        if (object_type.equals("rengas")) {
            g2d.setColor(Color.red);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+1, 225-(int)((ballStart.y+ballPos.y)*100)+1,
				48,48,(int)(-(ball_s/0.25)*180/Math.PI),90);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+1, 225-(int)((ballStart.y+ballPos.y)*100)+1,
				48,48,(int)(-(Math.PI+(ball_s/0.25))*180/Math.PI),90);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+3, 225-(int)((ballStart.y+ballPos.y)*100)+3,
				46,46,(int)(-(ball_s/0.25)*180/Math.PI),90);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+2, 225-(int)((ballStart.y+ballPos.y)*100)+2,
				46,46,(int)(-(Math.PI+(ball_s/0.25))*180/Math.PI),90);

            g2d.setColor(Color.yellow);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+1,225-(int)((ballStart.y+ballPos.y)*100)+1,48,48,(int)(-((Math.PI*(1.0/2))+(ball_s/0.25))*180/Math.PI),90);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+1,225-(int)((ballStart.y+ballPos.y)*100)+1,48,48,(int)(-((Math.PI*(3.0/2))+(ball_s/0.25))*180/Math.PI),90);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+2,225-(int)((ballStart.y+ballPos.y)*100)+2,46,46,(int)(-((Math.PI*(1.0/2))+(ball_s/0.25))*180/Math.PI),90);
            g2d.drawArc(25+(int)((ballStart.x+ballPos.x)*100)+2,225-(int)((ballStart.y+ballPos.y)*100)+2,46,46,(int)(-((Math.PI*(3.0/2))+(ball_s/0.25))*180/Math.PI),90);

            g2d.setColor(Color.black);
            g2d.drawOval(25+(int)((ballStart.x+ballPos.x)*100), 225-(int)((ballStart.y+ballPos.y)*100), 50, 50);
            g2d.drawOval(25+(int)((ballStart.x+ballPos.x)*100)+3, 225-(int)((ballStart.y+ballPos.y)*100)+3, 44, 44);
        }
    }
    
    /**
     * Set when a press lands on the slope handle; only then does dragging change the slope.
     */
    boolean kulmakiinni = false;

    public void mousePressed(MouseEvent e) {

	// A press within 25 px of the object's centre plays the run; a press anywhere else pauses it.
	double tmpx = e.getX() - (50.0 + (ballStart.x+ballPos.x)*100.0);
        double tmpy = e.getY() - (250.0 - ((ballStart.y+ballPos.y)*100.0));
        if (Math.sqrt((tmpx*tmpx)+(tmpy*tmpy)) < 25) {
            playSimulation();
        } else {
            pauseSimulation();
        }

        int tmpxi = e.getX() - 20;
        int tmpyi = e.getY() - 275 + (int)(300.0*Math.sin(slope));
        int tmprad = 15;
        if(Math.sqrt( (tmpxi*tmpxi) + (tmpyi*tmpyi) ) < tmprad) {
            kulmakiinni = true;
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (kulmakiinni) {
            // Inverts the handle height: sin(slope) = (275 − y)/300, so y ≈ 223 gives about 10
            // degrees. An argument past ±1 gives NaN, which becomes 5 degrees below the pivot and
            // 15 above it. Every result is then clamped to that range.
            double newslope = Math.asin((275.0-e.getY())/300.0);
            if (Double.isNaN(newslope)) {
                if (e.getY() > 275) { newslope = Math.toRadians(5); }
                if (e.getY() < 275) { newslope = Math.toRadians(15); }
            }
            if (Math.toDegrees(newslope) < 5) { newslope = Math.toRadians(5);}
            if (Math.toDegrees(newslope) > 15) { newslope = Math.toRadians(15);}
            setSlope(newslope);
            repaint();
        }
    }

    public void mouseReleased(MouseEvent e) {
        kulmakiinni = false;
    }

    /**
     * Does nothing while running; otherwise it schedules a new task to run at once and then every
     * timeIncrement ms.
     */
    public void playSimulation() {
        if (running) {
        } else {
            task = new PhysTimerTask(this);
            timer.scheduleAtFixedRate(task, 0, timeIncrement);
            running = true;
        }
    }

    /**
     * currentTime is kept, so a later play resumes from the same point.
     */
    public void pauseSimulation() {
        if (task != null) {
            task.cancel();
        }
        running = false;
        calculateBallPosition();
        repaint();
    }

    /**
     * Rewinds to 0 and recomputes with a stale cache, so callbacks get simulationUpdate before
     * simulationReset. Measurements are cleared while the callbacks lock is still held.
     */
    public void resetSimulation() {
        if (task != null) {
        task.cancel();
        }
        running = false;
        currentTime = 0;
	ball_a = 0;
	math_sin_slope=1;
        calculateBallPosition();
	synchronized(callbacks) {
	    Iterator cbiterator = callbacks.iterator();
	    while (cbiterator.hasNext()) {
		SimulationCallback cb = (SimulationCallback) cbiterator.next();
		cb.simulationReset(this);
		if (cb instanceof Graph) {
		    ((Graph)cb).remConfig(4);
		}
	    }
		Iterator i= measurements.iterator();
		while (i.hasNext()) {
		    Measurement m = (Measurement) i.next();
		    m.resetMeasurements();
		}
	};
        repaint();
    }

    /**
     * A Graph whose values1symbol is "s" gets the distance; every other measurement gets the
     * speed, each stamped with currentTime.
     */
    public void mittaus() {
	Iterator i = measurements.iterator();
	while (i.hasNext()) {
	    Measurement m = (Measurement) i.next();
	    if ( m instanceof Graph && ((Graph)m).values1symbol.equals("s")) {
		m.measurement(currentTime, ball_s, 0);
	    } else {
		m.measurement(currentTime, ball_v, 0);
	    }
	}
    }

    /**
     * Time in ms at which a·t²/2 reaches 3 m, t = √(6/a): about 2963 ms at a ≈ 0.683. If ball_a is
     * 0 the quotient is infinite and the cast gives Long.MAX_VALUE.
     */
    public long getTimeLimit() {
	return (long)(1000*Math.sqrt(6.0/ball_a));
    }

    /**
     * Times of 0 or less, or of maxTime or more, are ignored.
     */
    public void setTime(long time) {
        if (time > 0 &&  time < maxTime) {
            currentTime = time;
            calculateBallPosition();
            repaint();
        }
    }

    public long getTime() {
        return currentTime;
    }

    /**
     * Reads the current state; the object argument is not used. At or past the limit, v and ds are
     * 0 and s is 3. dv returns a large negative value exactly at the limit. Unknown names give
     * NaN.
     */
    public double getValue(String object, String measurement) {
	if (measurement.equals("v")) {
	    if (currentTime >= getTimeLimit() ) {
		return 0;
	    } else {
		return ball_v;
	    }
	} 
	if (measurement.equals("s")) {
	    if (currentTime >= getTimeLimit() ) {
		return 3;
	    } else {
		return ball_s;
	    }
	}
	if (measurement.equals("dv")) {
	    if (currentTime == getTimeLimit() ) {
		return -999999.9;
	    } 
	    if (currentTime > getTimeLimit() ) {
		return 0;
	    };
	    return ball_a;
	}

	if (measurement.equals("ds")) {
	    if (currentTime >= getTimeLimit() ) {
		return 0;
	    } else {
		return ball_v;
	    }
	}

	return Double.NaN;
    }
	
    /**
     * Gives the same quantities for the given time, computed from the current ball_a rather than
     * read from ball_v and ball_s.
     */
    public double getValue(String object, String measurement, long time) {
	if (measurement.equals("v")) {
	    if (time >= getTimeLimit() ) {
		return 0;
	    } else {
		return ball_a*time/1000;
	    }
	} 

	if (measurement.equals("dv")) {
	    if (time == getTimeLimit() ) {
		return -99999999999.0;
	    }
	    if (time > getTimeLimit() ) {
		return 0;
	    }
	    return ball_a;
	}

	if (measurement.equals("s")) {
	    if (time >= getTimeLimit() ) {
		return 3;
	    } else {
		return (0.5*ball_a*time/1000)*time/1000;
	    }
	}
	if (measurement.equals("ds")) {
	    if (time >= getTimeLimit() ) {
		return 0;
	    } else {
		return ball_a*time/1000;
	    }
	}
	return Double.NaN;
    }

    /**
     * Always returns true, even if cb was already present.
     */
    public boolean registerCallback(SimulationCallback cb) {
	synchronized(callbacks) {
	    callbacks.add(cb);
	};
	return true;
    }

    public boolean unregisterCallback(SimulationCallback cb) {
	synchronized(callbacks) {
	    callbacks.remove(cb);
	};	
	return true;
    }

    Set measurements = new HashSet();

    public boolean registerMeasurements(Measurement m) {


	measurements.add(m);
	return true;
    }

    /**
     * Returns whether m was registered.
     */
    public boolean unregisterMeasurements(Measurement m) {

	return measurements.remove(m);
    }

}
