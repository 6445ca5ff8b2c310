package com.ibm.utilities.httpclient;

import java.io.IOException;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.apache.http.conn.ManagedClientConnection;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * Class which keeps track of handed out connections, and allows them to be "killed" after a certain amount of time
 * has passed.
 */
public class KillableClientConnectionManager extends
		SingleClientConnManager {

	private static final Logger LOG = Logger.getLogger(KillableClientConnectionManager.class.getName());
	
	// Map of connections that we have handed out, and its time to get killed.
	private static volatile ConcurrentHashMap<ManagedClientConnection,Long> connections = new ConcurrentHashMap<ManagedClientConnection, Long>();
	
	// Amount of time to wait before aborting a connection.	
	private long timeToKill = DEFAULT_TIMEOUT; 
	public static final long DEFAULT_TIMEOUT = 60 * 1000L;

	/**
	 * Get the amount of time to wait before aborting a connection.
	 * @return the time in milliseconds
	 */
	public long getTimeToKill() {
		return timeToKill;
	}
	
	/**
	 * Set the amount of time to wait before aborting a connection.
	 * @param timeToKill the time in milliseconds
	 */
	public void setTimeToKill(long timeToKill) {
		this.timeToKill = timeToKill;
	}

	public KillableClientConnectionManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg); 
	}
	
	@Override
	public synchronized ManagedClientConnection getConnection(HttpRoute route,
			Object state) {
		ManagedClientConnection conn = super.getConnection(route, state);
		// The deadline is fixed when the connection is handed out. For example, at 1,000,000 ms
		// with the default timeout it is 1,060,000. Later calls to setTimeToKill do not move it.
		connections.put(conn, new Long(System.currentTimeMillis() + timeToKill));
		return conn;
	}
	
	@Override
	public synchronized void releaseConnection(ManagedClientConnection conn, long validDuration, TimeUnit timeUnit) {
		super.releaseConnection(conn, validDuration, timeUnit);
		// A connection released before its deadline leaves the map, so the sweep never aborts it.
		connections.remove(conn);
	}
	
	/**
	 * Go through all the hanging connections in our list, and abort those whose time has already passed.
	 */
	public static void killHungConnections() {
		// The map is static and shared by every manager instance. This method runs on the sweeper
		// thread without this object's lock. The weakly consistent enumeration tolerates puts and
		// removes during the sweep.
		Enumeration<ManagedClientConnection> e = connections.keys();
		while (e.hasMoreElements()) {
			ManagedClientConnection mcc = e.nextElement();
			Long timeShouldBeKilled = connections.get(mcc);
			// The connection may be released between keys() and get(), so the value can be null.
			// Abort only when the deadline is strictly in the past.
			if (timeShouldBeKilled != null && timeShouldBeKilled < System.currentTimeMillis()) {
				try {
					LOG.warning("Aborting hanging connection to " + mcc.getRoute().toString());
					mcc.abortConnection();
				}
				catch (IOException e2){
				}
				finally {
					// The entry is dropped even if abort throws, so a failed abort is not retried
					// on every sweep.
					connections.remove(mcc);
				}
			}
		}
	}
	

}
