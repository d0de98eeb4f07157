package seldanor.util;

/**
 * Records the samples that the model takes during a run; time is in ms.
 */
public interface Measurement {

    void measurement(long time, double value1, double value2);

    void resetMeasurements();
}
