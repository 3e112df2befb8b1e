/*
 * Holds a product name and an integer unit price behind getters and setters.
 */
package com.dorbevik.mypayrollmaster;

public class Product {

	private String pName;
	private int uPrice;

	public void setpName(String pName) {
		this.pName = pName;
	}
	

	public void setuPrice(int uPrice) {
		this.uPrice = uPrice;
	}

	public String getpName() {
		return pName;
	}

	public int getuPrice() {
		return uPrice;
	}
	
}
