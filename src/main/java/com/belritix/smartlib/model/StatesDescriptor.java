/*
 * StatesDescriptor wraps a list of StateDescriptor objects in a Serializable holder. It keeps the
 * list reference it is given, without copying it, and exposes that list through getState and
 * setState.
 */
package com.belritix.smartlib.model;

import java.io.Serializable;
import java.util.List;

import model.state.StateDescriptor;

public class StatesDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<StateDescriptor> state;
	
	public StatesDescriptor(List<StateDescriptor> state) {
		super();
		this.state = state;
	}

	public List<StateDescriptor> getState() {
		return state;
	}

	public void setState(List<StateDescriptor> state) {
		this.state = state;
	}

}
