package cn.pelmetix.cs2300library.model;

/**
 * The analyser's state: FREE when idle, WORKING while a check runs.
 */
public enum machineState {
    FREE,
    WORKING
}
