package holders.scenario;

import holders.ActionPermHolder;

import model.action.DeviceActionEnum;
import model.action.IActionDescriptor;
import model.device.DevicePropertyEnum;

/**
 * What a scene device may send: play a scene (SCENE on SCENE_SC, the scene numbers running from
 * the min to the max its descriptor gives, deft the one preselected, the min when it gives none) and record one (RECORDING
 * on SCENE_SC). A mobile-scheme device offers EXECUTE, whose descriptor names the Android package
 * to launch (argument "android_scheme"); actionSchemeEnabled then, with android_scheme set.
 */
public class SceneActionPermHolder extends ActionPermHolder {

    public boolean actionSceneEnabled;
    public boolean actionRecEnabled;
    public boolean actionSchemeEnabled;
    public String android_scheme;
    public float min = Float.NaN;
    public float max = Float.NaN;
    public Integer deft;

    @Override
    protected void clearPermissions() {
        actionSceneEnabled = false;
        actionRecEnabled = false;
        actionSchemeEnabled = false;
        android_scheme = null;
        min = Float.NaN;
        max = Float.NaN;
        deft = null;
    }

    @Override
    protected boolean managePermission(IActionDescriptor action) {
        if (is(action, DevicePropertyEnum.SCENE_SC, DeviceActionEnum.SCENE)) {
            actionSceneEnabled = true;
            min = descriptorMin(action);
            max = descriptorMax(action);
            float defaultScene = descriptorDefault(action);
            if (Float.isNaN(defaultScene)) {
                defaultScene = min;
            }
            deft = Float.isNaN(defaultScene) ? null : Integer.valueOf((int) defaultScene);
            return true;
        }
        if (is(action, DevicePropertyEnum.SCENE_SC, DeviceActionEnum.RECORDING)) {
            actionRecEnabled = true;
            return true;
        }
        if (action.getAction_clsid() == DeviceActionEnum.EXECUTE) {
            actionSchemeEnabled = true;
            android_scheme = descriptorArgValue(action, "android_scheme");
            return true;
        }
        return false;
    }

    /** The demo scene device plays and records scenes. */
    @Override
    protected void enableDemoPermissions() {
        actionSceneEnabled = true;
        actionRecEnabled = true;
    }
}
