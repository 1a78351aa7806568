/*
 * Holds one lack-parts record as fifteen string fields taken by position from a split server
 * record, and is Serializable so it can go between screens as an intent extra.
 */
package com.pelvolix.mobo.buyer;

import java.io.Serializable;

public class LackPartsClass implements Serializable{
	public String listID;
	public String date;
	public String emergencyOrder;
	public String productionName;
	public String partID;
	public String partName;
	public String partType;
	public String number;
	public String totalNumber;
	public String arriveDate;
	public String delayDate;
	public String buyer;
	public String finish;
	public String remark;
	public String listNewID;
	
	/**
	 * Needs at least 15 elements, with str[0] to str[14] taken in field order; a shorter array
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public LackPartsClass(String str[]){
		listID = str[0];
		date = str[1];
		emergencyOrder = str[2];
		productionName = str[3];
		partID = str[4];
		partName = str[5];
		partType = str[6];
		number = str[7];
		totalNumber = str[8];
		arriveDate = str[9];
		delayDate = str[10];
		buyer = str[11];
		finish = str[12];
		remark = str[13];
		listNewID = str[14];
	}
}
