package seldanor.util;

/**
 * A simulation that a Graph can plot: its values at any time and its current time, both in ms.
 */
public interface SimulationModel {

    double getValue(String object, String measurement, long time);

    long getTime();
}
