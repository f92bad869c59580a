package holders.universal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import holders.StateHolder;

import model.device.IDeviceLightDescriptor;
import model.state.DeviceStateEnum;
import model.state.IStateDescriptor;
import model.state.ValueDescriptor;

/**
 * What a universal remote's zones play: one entry per value index of STATE_ARTIST (artists),
 * STATE_TITLE (songs) and FRIENDLYNAME (rooms). The lists are emptied on each pass; the screens
 * fill in placeholders when one stays empty.
 */
public class RemoteUniversalStateHolder extends StateHolder {

    public List<String> listArtists = new ArrayList<String>();
    public List<String> listRooms = new ArrayList<String>();
    public List<String> listSongs = new ArrayList<String>();

    @Override
    protected void clearStates() {
        listArtists.clear();
        listRooms.clear();
        listSongs.clear();
    }

    @Override
    protected void readStates(IDeviceLightDescriptor device) {
        readAll(getState(device, DeviceStateEnum.STATE_ARTIST), listArtists);
        readAll(getState(device, DeviceStateEnum.STATE_TITLE), listSongs);
        readAll(getState(device, DeviceStateEnum.FRIENDLYNAME), listRooms);
    }

    private static void readAll(IStateDescriptor state, List<String> into) {
        if (state == null || state.getIndexes() == null) {
            return;
        }
        List<Integer> indexes = new ArrayList<Integer>(state.getIndexes());
        Collections.sort(indexes);
        for (Integer index : indexes) {
            ValueDescriptor value = index != null ? state.getValue(index) : null;
            if (value != null && value.getValue() != null) {
                into.add(value.getValue());
            }
        }
    }
}
