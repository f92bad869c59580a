package model.device;

import java.util.List;

import model.action.IActionDescriptor;

/**
 * An item the box lets the user act on (a device or a group), with the actions it offers. The
 * action permission holders read these to decide which controls to enable.
 */
public interface IObjectWithAction {
	List<? extends IActionDescriptor> getActions();
}
