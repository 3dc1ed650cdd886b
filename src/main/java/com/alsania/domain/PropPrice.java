/*
 * Holds one VIP product offer, priced in coins, with a store product id and a length in days.
 */
package com.alsania.domain;

/**
 * A VIP product: id, name, price and renewal price in coins, store product id, days.
 */
public class PropPrice {
	private int id;
	private String name;
	private int price;
	private int renewPrice;
	private String productId;
	private int duration;

	/**
	 * All values are fixed here, since the class has no setters.
	 */
	public PropPrice(int id, String name, int price, int renewPrice, String productId, int duration) {
		this.id = id;
		this.name = name;
		this.price = price;
		this.renewPrice = renewPrice;
		this.productId = productId;
		this.duration = duration;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public int getRenewPrice() {
		return renewPrice;
	}

	public String getProductId() {
		return productId;
	}

	public int getDuration() {
		return duration;
	}
}
