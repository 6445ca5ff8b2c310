/*
 * Creates KillableClientConnectionManager instances and, on the first call, starts one daemon
 * thread that every five seconds runs the static killHungConnections sweep, which aborts
 * handed-out connections past their deadline.
 */
package com.ibm.utilities.httpclient;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ClientConnectionManagerFactory;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.params.HttpParams;

/**
 * Factory to create connection managers that will kill connections that take too long.
 */
public class KillableClientConnectionManagerFactory implements ClientConnectionManagerFactory {

	/**
	 * Static, so it is shared by every factory instance; it is set only after the sweeper is
	 * scheduled.
	 */
	private static volatile boolean initialized = false;
	
	public synchronized ClientConnectionManager newInstance(HttpParams params,
			SchemeRegistry schemeRegistry) {
		if (!initialized) initialize();
		return new KillableClientConnectionManager(params,schemeRegistry);
	}
	
	private void initialize() {
        // A daemon thread lets the JVM exit while the sweep is still scheduled.
        ScheduledThreadPoolExecutor stpe = new ScheduledThreadPoolExecutor(1, new ThreadFactory(){
        	public Thread newThread(Runnable r) {
                Thread t = new Thread(r);
                t.setDaemon(true);
                return t;
        	}});

        // With the 60-second default, a connection is aborted roughly 60 to 65 seconds after it
        // was handed out.
        stpe.scheduleAtFixedRate(new Runnable(){
        	public void run() {
	    		try {
	    			KillableClientConnectionManager.killHungConnections();
	    		} catch (RuntimeException e) {
	    			// Keep the sweeper scheduled; the next run sweeps again.
	    		}
        	}},
        	5,
        	5,
        	TimeUnit.SECONDS);
        
        initialized = true;
	}


}
