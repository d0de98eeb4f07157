package seldanor.util;

/**
 * Told by the model after each step of a run and after a reset.
 */
public interface SimulationCallback {

    void simulationUpdate(SimulationModel model);

    void simulationReset(SimulationModel model);
}
