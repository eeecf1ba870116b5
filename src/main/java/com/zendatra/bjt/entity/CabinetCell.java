/*
 * Plain serializable holder of public cell fields; id starts at zero.
 */
package com.zendatra.bjt.entity;

import java.io.Serializable;

public class CabinetCell implements Serializable {
	public int no;
	public int id = 0;
	public String name;
	public String code;
	public String cabinet_name;
	public String cell_name;
}
