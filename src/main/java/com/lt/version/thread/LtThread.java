/*
 * Runnable with an empty run. The volatile bFinish flag lets a write from another thread be seen
 * by the running task.
 */
package com.lt.version.thread;

public class LtThread implements Runnable{
	private String name = "";
	public volatile boolean bFinish = false;
	
	public void setName(String _name){
		name = _name;
	}

	public void run() {
		
	}
}
