/*
 * Refreshes the current site's group list and reconciles it with the locally stored group rows,
 * then passes both to a listener. doInBackground reads the groups from the demo store or from the
 * get-groups web service, with the same INVALID_SESSION re-login fallback as the single-group
 * task. It then loads the stored rows for the site. When counts and keys line up position by
 * position, it only realigns numbers and names. Otherwise it updates matching rows, deletes stale
 * ones and inserts missing ones. The stored rows are arranged by their display order into
 * stockedGroups, and onPostExecute reports them unless the failed flag was set.
 */
package com.belritix.smartlib.asynchronous;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.belritix.smartlib.R;
import com.belritix.smartlib.business.data.group.GetGroupsParser;
import com.belritix.smartlib.db.dao.DEMOGroupDAL;
import com.belritix.smartlib.db.dao.GroupDAL;
import com.belritix.smartlib.helpers.Global;
import com.belritix.smartlib.helpers.NetworkManager;
import com.belritix.smartlib.model.StockedGroup;

import data.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import model.group.FamilyGroupEnum;
import model.group.GroupDescriptor;

public class v2_RefreshGroupsTask extends AsyncTask<Void, Void, Void> {

    /**
     * Not used by the task itself; it is passed back unchanged so the listener can tell the first
     * refresh from later ones.
     */
    private boolean first;
    private OnGroupRefreshedListener listener = null;
    /**
     * Held in server order, and each group's index becomes the number stored on its matching row.
     */
    private ArrayList<GroupDescriptor> groups;
    private ArrayList<StockedGroup> stockedGroups;
    private boolean haveStateChanged = false;
    /**
     * Set true by any caught exception; it stops the database reconciliation and the listener
     * call.
     */
    private boolean failed;
    private AppCompatActivity activity;

    public v2_RefreshGroupsTask(AppCompatActivity activity, boolean first) {
        this.activity = activity;
        this.first = first;
        this.groups = new ArrayList<>();
        this.stockedGroups = new ArrayList<>();
    }

    public void setOnGroupRefreshedListener(OnGroupRefreshedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        failed = false;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled())
            return null;
        GroupDAL dal = null;
        DEMOGroupDAL demoDal = null;
        try {
            if (Session.getInstance().isDemo()) {
                demoDal = new DEMOGroupDAL(activity);
                groups = demoDal.getGroups();
                demoDal.close();
            } else {
                // The inner try turns network and parse failures into failed = true, so the local
                // rows are left unchanged.
                try {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    GetGroupsParser groupsParser = new GetGroupsParser();
                    //mise en place du XML avec les donnéees reçus
                    sp.parse(NetworkManager.HttpsGetInputStream(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_get_groups) + "?session_key=" + Global.getBaseApplication(activity).getSessionKey(), activity), groupsParser);
                    GetGroupsParser loginGroupsParser = null;
                    // Same re-login fallback as the single-group task: only this code, compared
                    // case-insensitively, triggers the login-groups call, whose result then
                    // replaces the first one.
                    if (groupsParser.getErrorCode() != null && groupsParser.getErrorCode().equalsIgnoreCase("INVALID_SESSION")) {
                        loginGroupsParser = new GetGroupsParser();
                        StringBuilder url = new StringBuilder();
                        url.append(NetworkManager.GeneratePrefixUrl(activity, Global.getBaseApplication(activity).getCurrentSite().getInternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalAccess(), Global.getBaseApplication(activity).getCurrentSite().getExternalPort()) + activity.getString(R.string.ws_domobox_mobile) + activity.getString(R.string.ws_login_groups));
                        url.append("?site_key=" + Global.getBaseApplication(activity).getCurrentSite().getSiteKey());
                        url.append("&user_key=" + Global.getBaseApplication(activity).getCurrentSite().getUser_key());
                        if (Global.getBaseApplication(activity).getCurrentSite().getPassword() != null && Global.getBaseApplication(activity).getCurrentSite().getPassword().length() > 0) {
                            url.append("&password=" + Uri.encode(Global.getBaseApplication(activity).getCurrentSite().getPassword()));
                        }

                        sp.parse(NetworkManager.HttpsGetInputStream(url.toString(), activity), loginGroupsParser);
                    }
                    if (loginGroupsParser != null) {
                        if (loginGroupsParser.getToken() != null) {
                            Global.getBaseApplication(activity).setSessionKey(loginGroupsParser.getToken());
                        }
                        groups = loginGroupsParser.getGroups();
                        haveStateChanged = loginGroupsParser.getHaveStateChanged();
                    } else {
                        groups = groupsParser.getGroups();
                        haveStateChanged = groupsParser.getHaveStateChanged();
                    }
                } catch (Exception ex) {
                    failed = true;
                    ex.printStackTrace();
                }
            }
            if (failed)
                return null;
            dal = new GroupDAL(activity);
            // The fast path compares list.get(i) with groups.get(i), so it succeeds only when the
            // stored rows come back in the server's order.
            List<StockedGroup> list = dal.getAllGroupFromSiteId(Global.getBaseApplication(activity).getCurrentSite().getSiteID());
            boolean error = false;
            // Slots are indexed by display order; there are as many slots as server groups.
            StockedGroup[] tab = new StockedGroup[groups.size()];
            List<StockedGroup> errorList = null;
            if (groups.size() == list.size()) {
                for (int i = 0; i < groups.size(); i++) {
                    GroupDescriptor group = groups.get(i);
                    StockedGroup sGroup = list.get(i);
                    // A null number or a key mismatch at any position sends everything to the slow
                    // path; updates made at earlier positions have already been written.
                    if (sGroup.getNumber() == null || !group.getGroup_key().equals(sGroup.getGroupKey())) {
                        error = true;
                        break;
                    } else if (sGroup.getNumber() != i || (sGroup.getServerName() == null && group.getLabel() != null)
                            || (sGroup.getServerName() != null && group.getLabel() != null && !sGroup.getServerName().equals(group.getLabel()))) {
                        // A row is rewritten when its number differs from its position, or when a
                        // non-null server label differs from the stored name; a null label alone
                        // never triggers this.
                        sGroup.setNumber(i);
                        sGroup.setServerName(group.getLabel());
                        dal.update(sGroup);
                    }
                    // A row with a null display order, one at or above the slot count, or one
                    // whose slot is already taken goes to errorList. Example: orders 2, 0, 2 for
                    // rows A, B, C give slots [B, null, A], with C appended after.
                    if (sGroup.getDisplayOrder() != null && sGroup.getDisplayOrder() < tab.length && tab[sGroup.getDisplayOrder()] == null) {
                        tab[sGroup.getDisplayOrder()] = sGroup;
                    } else {
                        if (errorList == null)
                            errorList = new ArrayList<>();
                        errorList.add(sGroup);
                    }
                }
                if (!error) {
                    // Empty slots become null entries here, and the leftover rows are appended
                    // after the slotted ones.
                    stockedGroups = new ArrayList<>(Arrays.asList(tab));
                    if (errorList != null && !errorList.isEmpty())
                        stockedGroups.addAll(errorList);
                    // The combined size exceeds the stored count only when errorList is non-empty,
                    // since the slots plus the extras add up to that. Only then can null slots
                    // exist, and those are removed along with any row whose family is null or
                    // NONE.
                    if (stockedGroups.size() > list.size()) {
                        for (int k = 0; k < stockedGroups.size(); k++) {
                            if (stockedGroups.get(k) == null || stockedGroups.get(k).getGroupFamily() == null || stockedGroups.get(k).getGroupFamily().equals(FamilyGroupEnum.NONE.toString())) {
                                stockedGroups.remove(k);
                                // Stepping back keeps the index on the element that shifted into
                                // the removed position.
                                k--;
                            }
                        }
                    }
                }
            } else {
                // A count mismatch goes straight to the slow path.
                error = true;
            }
            if (error) {
                // The slow path starts over and discards any slot placements made by the fast
                // path.
                tab = new StockedGroup[groups.size()];
                errorList = null;
                // Each stored row is matched by key against the server groups; matches are
                // realigned to the server index, and rows with no match are deleted.
                for (StockedGroup stockedGroup : list) {
                    boolean r = true;
                    for (int i = 0; i < groups.size(); i++) {
                        GroupDescriptor group = groups.get(i);
                        if (group.getGroup_key().equals(stockedGroup.getGroupKey())) {
                            if (stockedGroup.getNumber() == null || stockedGroup.getNumber() != i || (stockedGroup.getServerName() == null && group.getLabel() != null)
                                    || (stockedGroup.getServerName() != null && group.getLabel() != null && !stockedGroup.getServerName().equals(group.getLabel()))) {
                                stockedGroup.setServerName(group.getLabel());
                                stockedGroup.setNumber(i);
                                dal.update(stockedGroup);
                            }
                            r = false;
                            break;
                        }
                    }
                    if (r) {
                        dal.delete(stockedGroup.getId());
                    }
                }


                // Reread after the deletions, so only rows whose key still exists on the server
                // remain.
                List<StockedGroup> listM2 = dal.getAllGroupFromSiteId(Global.getBaseApplication(activity).getCurrentSite().getSiteID());

                // Fewer rows than server groups means some groups have no row matched by key, so
                // each unmatched group gets a row looked up by key or newly created.
                if (groups.size() != listM2.size()) {
                    for (int i = 0; i < groups.size(); i++) {
                        GroupDescriptor group = groups.get(i);
                        boolean r = true;
                        for (StockedGroup stockedGroup : listM2) {
                            if (group.getGroup_key().equals(stockedGroup.getGroupKey())) {
                                if (stockedGroup.getNumber() == null || stockedGroup.getNumber() != i || (stockedGroup.getServerName() == null && group.getLabel() != null)
                                        || (stockedGroup.getServerName() != null && group.getLabel() != null && !stockedGroup.getServerName().equals(group.getLabel()))) {
                                    stockedGroup.setServerName(group.getLabel());
                                    stockedGroup.setNumber(i);
                                    dal.update(stockedGroup);
                                }
                                r = false;
                                break;
                            }
                        }
                        if (r) {
                            StockedGroup m = dal.getGroupFromGroupKey(Global.getBaseApplication(activity).getCurrentSite().getSiteID(), group.getGroup_key());
                            if (m == null) {
                                m = new StockedGroup(Global.getBaseApplication(activity).getCurrentSite().getSiteID(), i, group.getGroup_key(), group.getFamily_cdata(), group.getLabel(), null);
                                // insert returns the new row id, which is kept on the object.
                                m.setId(dal.insert(m));
                            } else {
                                m.setNumber(i);
                                dal.update(m);
                            }
                        }
                    }

                    // Reread so the inserted rows take part in the placement pass below.
                    listM2 = dal.getAllGroupFromSiteId(Global.getBaseApplication(activity).getCurrentSite().getSiteID());
                }

                // Rows are taken by position, and only a row whose key equals the server group's
                // at the same index is slotted; the others are left out of stockedGroups entirely.
                for (int i = 0; i < groups.size(); i++) {
                    GroupDescriptor group = groups.get(i);
                    StockedGroup stockedGroup = listM2.get(i);
                    if (group.getGroup_key().equals(stockedGroup.getGroupKey())) {
                        if (stockedGroup.getDisplayOrder() != null && stockedGroup.getDisplayOrder() < tab.length && tab[stockedGroup.getDisplayOrder()] == null) {
                            tab[stockedGroup.getDisplayOrder()] = stockedGroup;
                        } else {
                            if (errorList == null)
                                errorList = new ArrayList<>();
                            errorList.add(stockedGroup);
                        }
                    }
                }
                stockedGroups = new ArrayList<>(Arrays.asList(tab));
                if (errorList != null && !errorList.isEmpty())
                    stockedGroups.addAll(errorList);
                // Same pruning as the fast path: nulls, and rows with a null or NONE family, are
                // dropped only when extras made the list longer than the stored rows.
                if (stockedGroups.size() > listM2.size()) {
                    for (int k = 0; k < stockedGroups.size(); k++) {
                        if (stockedGroups.get(k) == null || stockedGroups.get(k).getGroupFamily() == null || stockedGroups.get(k).getGroupFamily().equals(FamilyGroupEnum.NONE.toString())) {
                            stockedGroups.remove(k);
                            k--;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Database errors land here as well, so the listener is not called; the finally block
            // still closes whichever DALs were opened.
            failed = true;
            ex.printStackTrace();
        } finally {
            if (dal != null)
                dal.close();
            if (demoDal != null)
                demoDal.close();
        }
        if (failed)
            return null;
        if (stockedGroups == null)
            stockedGroups = new ArrayList<>();
        return null;
    }

    @Override
    protected void onPostExecute(Void results) {
        if (failed)
            return;
        // groups arrive in server order, while stockedGroups are in display order followed by any
        // unslotted rows.
        if (listener != null)
            listener.onGroupRefreshedListener(first, stockedGroups, groups, haveStateChanged);
    }

    public interface OnGroupRefreshedListener {
        void onGroupRefreshedListener(boolean first, ArrayList<StockedGroup> stockedGroups, ArrayList<GroupDescriptor> returnedGroups, boolean haveStateChanged);
    }
}
