/*
 * Reads scenarios with their task lists from a response, and keeps any session_key separately as a
 * token. Opening "scenario" starts a Scenario and sets inScenario, opening "tasks" starts a new
 * task list, and opening "task" starts a Task and sets inTask. Closing tags copy the inherited
 * buffer text into the open object. A closing "task" adds the task to the list, a closing "tasks"
 * wraps that list in a TasksDescriptor on the scenario, and a closing "scenario" appends the
 * scenario to the result.
 */
package com.belritix.smartlib.xmlparser;

import com.belritix.smartlib.model.Scenario;
import com.belritix.smartlib.model.Task;
import com.belritix.smartlib.model.TasksDescriptor;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GetScenariosParser extends ServerResponseParser {

	// structure XML

	private static final String SESSION_KEY = "session_key";
	private static final String SCENARIO_ROOT = "scenario";
	private static final String SCENARIO_KEY = "scenario_key";
	private static final String SCENARIO_LABEL = "label";
	private static final String SCENARIO_RESUME = "resume";
	private static final String SCENARIO_EXE = "next_exe_date";
	private static final String SCENARIO_LAST_EXE = "last_exec";
	private static final String SCENARIO_ACTIVATE = "activate_state";
	private static final String SCENARIO_AUTH_ACT = "authorization_act";
	private static final String SCENARIO_AUTH_DESC = "authorization_des";
	private static final String TASKS_ROOT = "tasks";
	private static final String TASK_ROOT = "task";
	private static final String TASK_TARGET = "target";
	private static final String TASK_ACTION = "action";
	private static final String TASK_CLSID = "clsid";
	private static final String TASK_ROOM = "room_label";
	private static final String TASK_OFFSET = "offset";

	private Scenario scenarioBuffer;
	private Task taskBuffer;
	/**
	 * Every task closed is added here until the next "tasks" opening replaces the list.
	 */
	private ArrayList<Task> tasks;

	// Session key
	private String sessionKey;

	// switches de localisation
	private boolean inScenario = false;
	private boolean inTask = false;

	// résultat
	private ArrayList<Scenario> scenarios = new ArrayList<Scenario>();

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		// on a atteint le daughter element

		if (localName.equalsIgnoreCase(SCENARIO_ROOT)) {
			scenarioBuffer = new Scenario();
			inScenario = true;
		} else if (localName.equalsIgnoreCase(TASKS_ROOT)) {
			tasks = new ArrayList<Task>();
		} else if (localName.equalsIgnoreCase(TASK_ROOT)) {
			taskBuffer = new Task();
			inTask = true;
		}

	}

	// Evénement fermant une balise xml
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		// Checked apart from inScenario, so the key is taken at any depth.
		if (localName.equalsIgnoreCase(SESSION_KEY)) {
			sessionKey = buffer.toString();
		}

		if (inScenario) {

			// Scenario fields are tested before the task branch, so an element named like a
			// scenario field sets the scenario even while a task is open.
			if (localName.equalsIgnoreCase(SCENARIO_KEY)) {
				scenarioBuffer.setScenario_key(buffer.toString());
			} else if (localName.equalsIgnoreCase(SCENARIO_LABEL)) {
				scenarioBuffer.setLabel(buffer.toString());
			} else if (localName.equalsIgnoreCase(SCENARIO_RESUME)) {
				scenarioBuffer.setResume(buffer.toString());
			} else if (localName.equalsIgnoreCase(SCENARIO_EXE)) {
				scenarioBuffer.setNext_exe_date(buffer.toString());
			} else if (localName.equalsIgnoreCase(SCENARIO_LAST_EXE)) {
				scenarioBuffer.setLast_exe(buffer.toString());
			} else if (localName.equalsIgnoreCase(SCENARIO_ACTIVATE)) {
				scenarioBuffer.setActivate_state(buffer.toString());
			} else if (localName.equalsIgnoreCase(SCENARIO_AUTH_ACT)) {
				scenarioBuffer.setAuthorization_act(buffer.toString());
			} else if (localName.equalsIgnoreCase(SCENARIO_AUTH_DESC)) {
				scenarioBuffer.setAuthorization_des(buffer.toString());
			} else if (inTask) {
				if (localName.equalsIgnoreCase(TASK_TARGET)) {
					taskBuffer.setTarget(buffer.toString());
				} else if (localName.equalsIgnoreCase(TASK_ACTION)) {
					taskBuffer.setAction(buffer.toString());
				} else if (localName.equalsIgnoreCase(TASK_CLSID)) {
					taskBuffer.setClsid(buffer.toString());
				} else if (localName.equalsIgnoreCase(TASK_ROOM)) {
					taskBuffer.setRoom_label(buffer.toString());
				} else if (localName.equalsIgnoreCase(TASK_OFFSET)) {
					// Integer.parseInt throws NumberFormatException on empty or non-numeric offset
					// text, and that exception propagates out of endElement.
					taskBuffer.setOffset(Integer.parseInt(buffer.toString()));
				} else if (localName.equalsIgnoreCase(TASK_ROOT)) {
					inTask = false;
					tasks.add(taskBuffer);
				}
			} else if (localName.equalsIgnoreCase(TASKS_ROOT)) {
				scenarioBuffer.setTasks(new TasksDescriptor(tasks));
			} else if (localName.equalsIgnoreCase(SCENARIO_ROOT)) {
				// A scenario is appended only when its own tag closes while inScenario is set.
				inScenario = false;
				scenarios.add(scenarioBuffer);
			}

		}
	}

	public ArrayList<Scenario> getScenarios() {
		return scenarios;
	}

	/**
	 * Null if no session_key element was seen.
	 */
	public String getToken() {
		return sessionKey;
	}

}
