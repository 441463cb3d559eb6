package com.obvavan.logparser.tuxedo;

/**
 * 
 * @ClassName: CumulClopEnreg
 * @Description: Cumul of the CLopt durations of one service during one second
 * 
 */
public class CumulClopEnreg {

	/** name. */
	private String name = "";

	/** nbEnr : number of requests in the second, so a rate in req/s. */
	private long nbEnr = 0;

	/** sum, max and average of the durations, in ms. */
	private long sum = 0;
	private long max = 0;
	private long average = 0;

	public CumulClopEnreg(String name) {
		super();
		this.name = name;
	}

	/**
	 * Adds one request whose duration is already in ms.
	 */
	public void addNewEnr(long duration) {
		nbEnr++;
		sum += duration;
		max = Math.max(max, duration);
	}

	/**
	 * Computes the average once every request of the second has been added.
	 */
	public void closeEnr() {
		average = nbEnr == 0 ? 0 : sum / nbEnr;
	}

	public long getAverage() {
		return average;
	}

	public long getMax() {
		return max;
	}

	public long getRate() {
		return nbEnr;
	}
}
