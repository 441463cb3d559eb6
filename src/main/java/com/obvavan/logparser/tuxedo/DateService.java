package com.obvavan.logparser.tuxedo;

/**
 * 
 * @ClassName: DateService
 * @Description: Utility class which contains date and name.
 */
public class DateService implements Comparable {


	/** nameService. */
	private String nameService = "";
	
	/** timeInSeconds. */
	private long timeInSeconds = 0;
	
	
	public DateService(String nameService, long timeInSeconds) {
		super();
		this.nameService = nameService;
		this.timeInSeconds = timeInSeconds;
	}

	/**
	 * @return the nameService
	 */
	public String getNameService() {
		return nameService;
	}


	/**
	 * @param nameService the nameService to set
	 */
	public void setNameService(String nameService) {
		this.nameService = nameService;
	}


	/**
	 * @return the timeInSeconds
	 */
	public long getTimeInSeconds() {
		return timeInSeconds;
	}


	/**
	 * @param timeInSeconds the timeInSeconds to set
	 */
	public void setTimeInSeconds(long timeInSeconds) {
		this.timeInSeconds = timeInSeconds;
	}




	/**
	 * Orders by time ascending. It returns 0 only when both time and name match, so different
	 * services in the same second remain separate TreeMap keys.
	 */
	@Override
	public int compareTo(Object o) {
		DateService arg = (DateService) o;
		if (this.timeInSeconds < arg.timeInSeconds) {
			return -1;
		} else if ((this.timeInSeconds == arg.timeInSeconds) && (this.nameService.equals(arg.nameService))) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * Same second and same name make the same key in the per-thread HashMap.
	 */
	@Override
	public boolean equals(Object o) {
		DateService arg = (DateService) o;
		if ((this.timeInSeconds == arg.timeInSeconds) && (this.nameService.equals(arg.nameService))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Hashes time followed by name, e.g. 5 and "SVC" hash "5SVC", so keys that are equal by equals
	 * get equal hashes.
	 */
	@Override
	public int hashCode() {
		return ( (new StringBuffer().append(this.timeInSeconds).append(this.nameService).toString())).hashCode();
	}
}
