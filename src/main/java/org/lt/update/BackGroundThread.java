/*
 * Thread whose run does nothing; it only carries a public bFinish flag.
 */
package org.lt.update;

public class BackGroundThread extends Thread {
	public boolean bFinish = false;
	@Override
	public void run() {
	}
}
