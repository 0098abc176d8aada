/*
 * Keeps a process-wide list of pending pids and kills the current process once that list has
 * stayed empty for ten seconds. addPending only records a pid. removePending drops one, and if the
 * list is then empty it starts a fresh countdown thread, interrupting any earlier one so only the
 * latest countdown can kill.
 */
package com.lanvavik.plus.process;

import java.util.ArrayList;
import java.util.List;

public class ProcessKiller {
    private static final String TAG = ProcessKiller.class.getSimpleName();

    private static ProcessKiller instance;

    private static String exitReason;

    private Thread killerThread;

    /**
     * Sleeps 10000 ms, then rechecks under the class lock that the static synchronized methods
     * also hold, so a pid added during the sleep cancels the kill; an interrupt lands in the catch
     * and ends this countdown.
     */
    private Runnable killTask = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(10000);
                synchronized (ProcessKiller.class) {
                    if (pendingIds.size() == 0) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    private List<Integer> pendingIds = new ArrayList<Integer>();

    private static final synchronized ProcessKiller getInstance() {
        if (null == ProcessKiller.instance) {
            ProcessKiller.instance = new ProcessKiller();
        }

        return ProcessKiller.instance;
    }

    private ProcessKiller() {

    }

    public static synchronized void addPending(final String id, final Integer pid) {
        ProcessKiller killer = ProcessKiller.getInstance();

        killer.pendingIds.add(pid);
    }

    public static synchronized void removePending(final String id, final Integer pid,
            final String reason) {
        ProcessKiller killer = ProcessKiller.getInstance();

        // The Integer argument selects List.remove(Object), so one matching entry goes and a pid
        // added twice needs two removals.
        killer.pendingIds.remove(pid);
        ProcessKiller.exitReason = reason;
        killer.scheduleKill();
    }

    private void scheduleKill() {
        if (pendingIds.size() == 0) {
            if (null != killerThread) {
                killerThread.interrupt();
            }

            killerThread = new Thread(killTask);
            killerThread.start();
        }
    }

}
