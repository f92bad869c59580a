package data.audiovideo.multiroom;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.audiovideo.multiroom.GroupDescriptor;

/**
 * The multiroom groups MultiroomDataLoader got, per coordinator.
 */
public class MultiroomData {

    private static MultiroomData instance;

    private final Map<String, List<GroupDescriptor>> groupLists = new HashMap<>();

    public static synchronized MultiroomData getInstance() {
        if (instance == null) {
            instance = new MultiroomData();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    /**
     * @return the groups of the multiroom system the coordinator belongs to, null until they are
     * loaded
     */
    public List<GroupDescriptor> getGroupList(String coordinatorKey) {
        return groupLists.get(coordinatorKey);
    }

    void setGroupList(String coordinatorKey, List<GroupDescriptor> groups) {
        groupLists.put(coordinatorKey, groups);
    }
}
