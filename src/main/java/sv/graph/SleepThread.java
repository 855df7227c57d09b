package sv.graph;

/** Callers pause through the inherited static Thread.sleep, as SleepThread.sleep(ms). */
public class SleepThread extends Thread {
}
