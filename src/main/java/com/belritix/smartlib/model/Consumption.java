package com.belritix.smartlib.model;

import java.util.ArrayList;

/**
 * The site's consumption: the total and the consumption per room and per device, in the order
 * they were added. The lists start empty.
 */
public class Consumption {
	private TotalConsumption totalConsumptions;
	private ArrayList<RoomConsumption> roomConsumptions = new ArrayList<RoomConsumption>();
	private ArrayList<DeviceConsumption> deviceConsumptions = new ArrayList<DeviceConsumption>();

	public Consumption() {}

	public TotalConsumption getTotalConsumptions() {
		return totalConsumptions;
	}

	public void setTotalConsumptions(TotalConsumption totalConsumptions) {
		this.totalConsumptions = totalConsumptions;
	}

	public ArrayList<RoomConsumption> getRoomConsumptions() {
		return roomConsumptions;
	}

	public void addRoomConsumptions(RoomConsumption roomConsumption) {
		roomConsumptions.add(roomConsumption);
	}

	public ArrayList<DeviceConsumption> getDeviceConsumptions() {
		return deviceConsumptions;
	}

	public void addDeviceConsumptions(DeviceConsumption deviceConsumption) {
		deviceConsumptions.add(deviceConsumption);
	}
}
