/*
 * Fetches the multiroom groups of a coordinator off the main thread and stores them in
 * MultiroomData under that coordinator's key. loadGroupList records the key in a set of loads in
 * flight and runs GroupListRequest in an AsyncTask. On the main thread it then drops the key and
 * stores the list when it is not null. After reset() discards the loader, a load started before it
 * stores nothing.
 */
package data.audiovideo.multiroom;

import android.os.AsyncTask;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import model.audiovideo.multiroom.GroupDescriptor;

import net.request.BaseRequest;

/**
 * Loads multiroom groups into MultiroomData: GET
 * DomoBox/rest/Mobile/GetMultiroomGroups?session_key=K&amp;coordinator_key=C, answered with the groups
 * of the coordinator's multiroom system, {"group":[{"coordinatorKey":"DEVC_…"},…]}.
 */
public class MultiroomDataLoader {

    private static MultiroomDataLoader instance;

    private final Set<String> loading = new HashSet<>();

    public static synchronized MultiroomDataLoader getInstance() {
        if (instance == null) {
            instance = new MultiroomDataLoader();
        }
        return instance;
    }

    public static synchronized void reset() {
        instance = null;
    }

    /**
     * Loads the groups of the coordinator's multiroom system in the background, unless they are on
     * their way.
     */
    public void loadGroupList(final String coordinatorKey) {
        // Set.add returns false for a key already present, so a second call for the same
        // coordinator while its load runs starts nothing.
        if (!loading.add(coordinatorKey)) {
            return;
        }
        new AsyncTask<Void, Void, List<GroupDescriptor>>() {
            @Override
            protected List<GroupDescriptor> doInBackground(Void... voids) {
                GroupListRequest request = new GroupListRequest(coordinatorKey);
                request.execute();
                return request.getResults();
            }

            @Override
            protected void onPostExecute(List<GroupDescriptor> groups) {
                // The checks run in order: a result from a loader replaced through reset is
                // dropped. Otherwise the key leaves the set, so a failed load (null groups) can be
                // retried by a later call, and the list stored before it stays.
                if (instance != MultiroomDataLoader.this || !loading.remove(coordinatorKey) || groups == null) {
                    return;
                }
                MultiroomData.getInstance().setGroupList(coordinatorKey, groups);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static class GroupListRequest extends BaseRequest<List<GroupDescriptor>> {

        private static final String WS_GET_MULTIROOM_GROUPS = "GetMultiroomGroups";

        private static class Reply extends JsonReply {
            List<GroupDescriptor> group;
        }

        private final String coordinatorKey;

        GroupListRequest(String coordinatorKey) {
            this.coordinatorKey = coordinatorKey;
        }

        @Override
        protected List<GroupDescriptor> process(int timeout) throws Exception {
            Reply reply = getJsonWithSession(WS_GET_MULTIROOM_GROUPS, param("coordinator_key", coordinatorKey), Reply.class, timeout);
            return reply == null || reply.group == null ? null : reply.group;
        }
    }
}
