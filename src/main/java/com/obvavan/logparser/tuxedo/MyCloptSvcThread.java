package com.obvavan.logparser.tuxedo;

/**
 * 
 * @ClassName: MyCloptSvcThread.java
 * @Description: Thread running the conversion of one CLopt service file
 * 
 */
class MyCloptSvcThread extends Thread {


	/** myLogCloptSvcChooser. */
	MyLogCloptSvcChooser myLogCloptSvcChooser = null;

	/** numThread. */
	int numThread = -1;

	public MyCloptSvcThread(int numThreadIn, MyLogCloptSvcChooser myLogCloptSvcChooser) {
		super();
		this.myLogCloptSvcChooser = myLogCloptSvcChooser;
		numThread = numThreadIn;
	}

	/* (non-Javadoc)
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		// The whole conversion happens inside this constructor. numThread is the index into the
		// chooser's static arrays.
		new CLoptSvc2Csv(numThread,myLogCloptSvcChooser);
	}
}
