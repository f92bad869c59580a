package com.belritix.smartlib.model;

import java.io.Serializable;
import java.util.List;

import model.action.ActionDescriptor;

/**
 * The actions of a device as the JSON device list nests them ("actions":{"action":[...]}), the
 * counterpart of {@link StatesDescriptor} for states.
 */
public class ActionsDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<ActionDescriptor> action;

	public List<ActionDescriptor> getAction() {
		return action;
	}
}
