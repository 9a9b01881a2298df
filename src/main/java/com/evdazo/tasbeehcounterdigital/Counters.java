package com.evdazo.tasbeehcounterdigital;

/**
 * A saved counter: its title, the limit in force when it was saved and its count.
 */
public class Counters {
	
	private String counterName;
	private int counterLimit,counterCounts;
	
	public String getCounterName() {
		return counterName;
	}
	public void setCounterName(String counterName) {
		this.counterName = counterName;
	}
	public int getCounterLimit() {
		return counterLimit;
	}
	public void setCounterLimit(int counterLimit) {
		this.counterLimit = counterLimit;
	}
	public int getCounterCounts() {
		return counterCounts;
	}
	public void setCounterCounts(int counterCounts) {
		this.counterCounts = counterCounts;
	}
}
