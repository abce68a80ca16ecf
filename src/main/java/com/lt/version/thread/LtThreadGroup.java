/*
 * Keeps a static map from name to task beside a shared ThreadPoolExecutor. Adding registers the
 * task under its name and then executes it. Removing takes the task out of the pool queue, sets
 * its bFinish flag and drops the map entry.
 */
package com.lt.version.thread;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LtThreadGroup {
	public static ThreadPoolExecutor executor = null;
	public static Map<String,LtThread> ts = new HashMap<String,LtThread>();
	private static BlockingQueue queue = new LinkedBlockingQueue();

	static
	{
		// The work queue is an unbounded LinkedBlockingQueue, so ThreadPoolExecutor queues extra
		// tasks instead of growing past the 5 core threads. Idle threads above the core count stay
		// alive for 180 s.
		executor = new ThreadPoolExecutor(5, 15, 180,TimeUnit.SECONDS,queue);
	}
	
	public static void addDownloadThread(String name,LtThread _thread){
		try {
			if( executor == null ){
				executor = new ThreadPoolExecutor(5, 15, 180,TimeUnit.SECONDS,queue);
			}

			// Reusing a name replaces the map entry, but the earlier task keeps running.
			ts.put(name, _thread);
			executor.execute(_thread);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	public static void removeDownloadThread(String name){
		try {
			// executor.remove only drops a task that has not started yet. A running task stops
			// only if it checks bFinish.
			executor.remove(ts.get(name));
			LtThread _thread = ts.get(name);
			if( _thread != null ){
				_thread.bFinish = true;
			}
			ts.remove(name);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
}
