/*
 * Runs a Psr2Csv on its own thread for the given chooser.
 */
package com.obvavan.logparser.tuxedo;

class MyPsrThread extends Thread{
	
	MyLogPsrChooser myLogPsrChooser = null;
	
	
	/**
	 * @param logPsrChooser : MyLogPsrChooser
	 */
	public MyPsrThread (MyLogPsrChooser logPsrChooser){
		this.myLogPsrChooser = logPsrChooser;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// Project is read at run time, not at construction.
		new Psr2Csv(myLogPsrChooser,myLogPsrChooser.getCurrentProject());
	}

}
