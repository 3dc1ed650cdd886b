/*
 * Serializable public-field price entry with a label, price and unit, and a quantity that starts
 * at zero.
 */
package com.alsania.show.bean;

import java.io.Serializable;

public class PriceInfo implements Serializable {
  public String label;
  public int price;
  public int quantity = 0;
  public String unit;
}
