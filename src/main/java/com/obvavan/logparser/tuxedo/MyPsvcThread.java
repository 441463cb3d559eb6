/*
 * Runs a Psvc2Csv on its own thread; the chooser starts it once a file is approved and polls
 * isAlive to refresh its text.
 */
package com.obvavan.logparser.tuxedo;

class MyPsvcThread extends Thread{
	
	MyLogPsvcChooser myLogPsvcChooser = null;
	
	
	/**
	 * @param logPsvcChooser : MyLogPsvcChooser
	 */
	public MyPsvcThread (MyLogPsvcChooser logPsvcChooser){
		this.myLogPsvcChooser = logPsvcChooser;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		new Psvc2Csv(myLogPsvcChooser,myLogPsvcChooser.getCurrentProject());
	}

}
