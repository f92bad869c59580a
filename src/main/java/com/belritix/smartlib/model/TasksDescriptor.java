package com.belritix.smartlib.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The tasks of a scenario, as the box nests them ("tasks":{"task":[...]}), the counterpart of
 * {@link StatesDescriptor} for states.
 */
public class TasksDescriptor implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<Task> task;

	/**
	 * Keeps the given list itself, not a copy.
	 */
	public TasksDescriptor(ArrayList<Task> task) {
		this.task = task;
	}

	public List<Task> getTask() {
		return task;
	}
}
