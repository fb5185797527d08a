/*
 * Stores an index and a byteValue as a plain pair; both are 0 after the no-argument constructor,
 * and toString prints both fields.
 */
package com.dalnenor.bleapi;

public class SleepData {

	/**
	 * Package-private, so classes in com.dalnenor.bleapi can read these fields without the
	 * getters.
	 */
	int index;
	int byteValue;

	
	public SleepData(){
		
	}
	public SleepData(int index,int byteValue){
		this.index = index;
		this.byteValue = byteValue;
	}

	@Override
	public String toString() {
		return "SleepData{" +
				"index=" + index +
				", byteValue=" + byteValue +
				'}';
	}

	public int getByteValue() {
		return byteValue;
	}

	public int getIndex() {
		return index;
	}

	public void setByteValue(int byteValue) {
		this.byteValue = byteValue;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
}
