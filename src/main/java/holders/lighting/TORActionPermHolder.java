/*
 * Keeps five flags for the commands an on/off output accepts on TOR_SW. managePermission only ever
 * sets a flag to true, and clearPermissions is the only place that resets them, so flags build up
 * over successive descriptors until cleared.
 */
package holders.lighting;

import holders.ActionPermHolder;

import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;

/**
 * What an on/off output (light, socket, valve, pump, pH regulator…) may send on TOR_SW: ON, OFF,
 * OPEN, CLOSE or TOGGLE.
 */
public class TORActionPermHolder extends ActionPermHolder {

    public boolean actionToggleEnabled;
    public boolean actionOnEnabled;
    public boolean actionOffEnabled;
    public boolean actionOpenEnabled;
    public boolean actionCloseEnabled;

    @Override
    protected void clearPermissions() {
        actionToggleEnabled = false;
        actionOnEnabled = false;
        actionOffEnabled = false;
        actionOpenEnabled = false;
        actionCloseEnabled = false;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        // The != test also rejects a null property, since null never equals TOR_SW; any other
        // property, or a null action id, is reported as not handled.
        if (action.getProp_clsid() != DevicePropertyEnum.TOR_SW || action.getAction_clsid() == null) {
            return false;
        }
        switch (action.getAction_clsid()) {
            case TOGGLE: actionToggleEnabled = true; return true;
            case ON: actionOnEnabled = true; return true;
            case OFF: actionOffEnabled = true; return true;
            case OPEN: actionOpenEnabled = true; return true;
            case CLOSE: actionCloseEnabled = true; return true;
            default: return false;
        }
    }

    /** The demo outputs answer to ON and OFF. */
    @Override
    protected void enableDemoPermissions() {
        // TOGGLE is enabled here as well as ON and OFF; OPEN and CLOSE stay false.
        actionToggleEnabled = true;
        actionOnEnabled = true;
        actionOffEnabled = true;
    }
}
