/*
 * Runs submitted Runnable tasks on up to a fixed number of worker threads, which are started on
 * demand and pull tasks from one shared FIFO queue. execute appends a task, starts a worker when
 * queued tasks outnumber workers and the limit allows, and then notifies one waiting worker. Each
 * worker loops taking tasks until it is closed, and marks itself busy while a task runs.
 * awaitCompletion polls until the queue is empty and no worker is busy. close stops and forgets
 * all workers, while clear drops pending tasks only.
 */
package de.lanvibex.mybib.el.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadPool {

    private static final Log LOG = LogFactory.getLog(ThreadPool.class);

    /**
     * With a size of zero no worker is ever started, so queued tasks never run.
     */
    private int maxThreads = 0;
    private boolean daemon = false;

    List<Worker> workers = new ArrayList<Worker>();

    LinkedList<Runnable> queue = new LinkedList<Runnable>();

    /**
     * Set by execute and cleared by awaitCompletion once everything is idle; while it is false,
     * awaitCompletion returns at once.
     */
    private boolean active = false;

    /**
     * Workers made through this constructor are daemon threads, which do not keep the JVM running.
     */
    public ThreadPool(int size) {
        this(size, true);
    }

    public ThreadPool(int size, boolean daemon) {
        maxThreads = size;
        this.daemon = daemon;
    }

    public synchronized void execute(Runnable runnable) {
        active = true;
        synchronized (queue) {
            queue.addLast(runnable);
            synchronized (workers) {
                // The count is taken after adding. With a limit of 2 and no workers, the first
                // task gives a queue of 1 over 0 workers and starts a worker. A second task queued
                // before that worker takes the first gives 2 over 1 and starts another.
                if ((queue.size() > workers.size()) && (workers.size() < maxThreads)) {
                    LOG.debug("create new worker");
                    Worker worker = new Worker(daemon);
                    worker.start();
                    workers.add(worker);
                }
            }
            queue.notify();
        }
    }

    public int size() {
        synchronized (workers) {
            return workers.size();
        }
    }
    
    public int queueSize() {
    	synchronized (queue) {
    		return queue.size();
    	}
    }

    public void awaitCompletion(long msec) {
        while (active) {
            synchronized (this) {
                LOG.debug(new Date() + ": " + size() + " threads are still running, waiting for completion");
                boolean anyBusy = false;
                for (Worker worker : workers) {
                    LOG.trace("check for running worker " + worker);
                    if (worker.isBusy()) {
                        anyBusy = true;
                        break;
                    }
                }
                if (!anyBusy && (queue.size() == 0)) {
                    this.active = false;
                }
            }
            try {
                LOG.debug(new Date() + ": " + queue.size() + " tasks are waiting");
                Thread.sleep(msec);
            } catch (InterruptedException x) {
                LOG.trace("sleep interrupted", x);
            }
        }
    }

    public void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public void close() {
        synchronized (workers) {
            for (Worker worker : workers) {
                worker.close();
            }
            workers.clear();
        }
    }

    class Worker extends Thread {
        private boolean running = true;
        private boolean busy = false;

        public Worker(boolean daemon) {
            super(Worker.class.getSimpleName());
            setDaemon(daemon);
        }

        public void run() {
            Runnable runnable;

            try {
                while (running) {
                    runnable = null;
                    synchronized (queue) {
                        LOG.debug("checking queue");
                        while (queue.isEmpty()) {
                            try {
                                // Waking at least once a second lets the worker recheck running;
                                // the interrupt from close also ends the wait, and is swallowed
                                // here.
                                queue.wait(1000);
                            } catch (InterruptedException ex) {
                                // ignore
                            }
                            if (!running) {
                                return;
                            }
                        }
                        runnable = queue.removeFirst();
                    }

                    try {
                        busy = true;
                        runnable.run();
                    } catch (Throwable t) {
                        // A failure in a task is printed, and the worker goes on to the next task.
                        t.printStackTrace();
                    } finally {
                        busy = false;
                    }
                }
            } finally {
                busy = false;
            }
        }

        /**
         * A worker stops after its current task, or at once if it is waiting on the queue; tasks
         * still queued stay there.
         */
        public void close() {
            this.running = false;
            interrupt();
        }

        public boolean isBusy() {
            return busy;
        }
    }

}
