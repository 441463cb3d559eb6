/*
 * Runs a Pq2Csv on its own thread for the given chooser.
 */
package com.obvavan.logparser.tuxedo;

class MyPqThread extends Thread{
	
	MyLogPqChooser myLogPqChooser = null;
	
	
	/**
	 * @param myLogPqChooser : MyLogPqChooser
	 */
	public MyPqThread (MyLogPqChooser myLogPqChooser){
		this.myLogPqChooser = myLogPqChooser;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	public void run() {
		// Project is read at run time, not at construction.
		new Pq2Csv(myLogPqChooser,myLogPqChooser.getCurrentProject());
	}

}
