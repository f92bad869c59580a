/*
 * Gathers what a login returns: zones, rooms, scenarios, histories, alert logs, device and group
 * lists, user rights and a box version number. Alternatively it holds an error flag with an error
 * code. Three constructors cover two success shapes and the error case, and they differ in which
 * collections they fill. Collections no constructor fills are attached later through setters and
 * stay null until then.
 */
package com.belritix.smartlib.model;

import com.belritix.smartlib.business.model.device.DeviceDescriptor;

import java.util.ArrayList;
import java.util.List;

import model.group.GroupDescriptor;

public class LoginResult
{
    private boolean loginError = false;

    /**
     * Null on success; only the error constructor sets it.
     */
    private String errorCode = null;

    private ArrayList<GlobalZone> globalZones;

    private ArrayList<StockedZone> zones;

    private List<Room> rooms;

    private ArrayList<StockedScenario> stockedScenarios;

    private List<Scenario> scenarios;

    private ArrayList<AlertLog> alertLogs;

    private ArrayList<History> histories;

    private ArrayList<DeviceDescriptor> detectors;

    private ArrayList<DeviceDescriptor> sensors;

    private ArrayList<GroupDescriptor> groups;

    private ArrayList<DeviceDescriptor> others;

    private int boxVersionResponse;

    /**
     * Filled from the caller by the first constructor. The second constructor sets an empty list,
     * and the error constructor leaves it null.
     */
    private List<String> rights;

    /***************************** Constructeurs *******************************/

    public LoginResult(ArrayList<StockedZone> zones, List<Room> rooms, ArrayList<StockedScenario> stockedScenarios,
            List<Scenario> scenarios, ArrayList<History> histories, List<String> rights, int boxVersionResponse)
    {
        // Fills zones, rooms, scenarios, histories and rights from the caller. globalZones starts
        // as an empty list, so getGlobalZones is non-null here, while alertLogs and the device and
        // group lists stay null until set.
        super();
        this.zones = zones;
        this.rooms = rooms;
        this.stockedScenarios = stockedScenarios;
        this.scenarios = scenarios;
        this.histories = histories;
        this.boxVersionResponse = boxVersionResponse;
        this.rights = rights;

        this.globalZones = new ArrayList<GlobalZone>();
    }

    public LoginResult(ArrayList<GlobalZone> globalZones, ArrayList<StockedZone> zones, ArrayList<Room> rooms,
            ArrayList<StockedScenario> stockedScenarios, List<Scenario> scenarios, ArrayList<AlertLog> alertLogs,
            ArrayList<DeviceDescriptor> detectors, ArrayList<GroupDescriptor> groups, ArrayList<Scenario> belritixScenarios, ArrayList<History> histories,
            int boxVersionResponse)
    {
        // Takes global zones and alert logs directly. rights becomes an empty list instead of
        // null, so getRights can be iterated without a null check.
        super();
        this.globalZones = globalZones;
        this.zones = zones;
        this.rooms = rooms;
        this.stockedScenarios = stockedScenarios;
        this.scenarios = scenarios;
        this.alertLogs = alertLogs;
        this.histories = histories;
        this.boxVersionResponse = boxVersionResponse;

        this.rights = new ArrayList<String>();
    }

    /**
     * Leaves every collection null and boxVersionResponse at 0, so only getLoginError and
     * getErrorCode carry meaning on this object.
     */
    public LoginResult(boolean loginError, String errorCode)
    {
        this.loginError = loginError;
        this.errorCode = errorCode;
    }

    public boolean getLoginError()
    {
        return loginError;
    }

    public String getErrorCode()
    {
        return errorCode;
    }

    public ArrayList<GlobalZone> getGlobalZones()
    {
        return globalZones;
    }

    public void setGlobalZones(ArrayList<GlobalZone> globalZones)
    {
        this.globalZones = globalZones;
    }

    public ArrayList<StockedZone> getZones()
    {
        return zones;
    }

    public void setZones(ArrayList<StockedZone> zones)
    {
        this.zones = zones;
    }

    /**
     * Typed as List because the first constructor accepts any List while the second passes an
     * ArrayList.
     */
    public List<Room> getRooms()
    {
        return rooms;
    }

    public ArrayList<StockedScenario> getStockedScenarios()
    {
        return stockedScenarios;
    }

    /**
     * Unlike the other setters, this one and setScenarios return the list just assigned, so a call
     * can be used as an expression.
     */
    public ArrayList<StockedScenario> setStockedScenarios(ArrayList<StockedScenario> stockedScenarios)
    {
        return this.stockedScenarios = stockedScenarios;
    }

    public List<Scenario> getScenarios()
    {
        return scenarios;
    }

    public List<Scenario> setScenarios(List<Scenario> scenarios)
    {
        return this.scenarios = scenarios;
    }

    public ArrayList<AlertLog> getAlertLogs()
    {
        return alertLogs;
    }

    public void setAlertLogs(ArrayList<AlertLog> alertLogs)
    {
        this.alertLogs = alertLogs;
    }

    public ArrayList<History> getHistories()
    {
        return histories;
    }

    public void setHistories(ArrayList<History> histories)
    {
        this.histories = histories;
    }

    public ArrayList<DeviceDescriptor> getDetectors()
    {
        return detectors;
    }

    public void setDetectors(ArrayList<DeviceDescriptor> detectors)
    {
        this.detectors = detectors;
    }

    public ArrayList<DeviceDescriptor> getSensors()
    {
        return sensors;
    }

    public void setSensors(ArrayList<DeviceDescriptor> sensors)
    {
        this.sensors = sensors;
    }

    public ArrayList<GroupDescriptor> getGroups()
    {
        return groups;
    }

    public void setGroups(ArrayList<GroupDescriptor> groups)
    {
        this.groups = groups;
    }

    public ArrayList<DeviceDescriptor> getOthers()
    {
        return others;
    }

    public void setOthers(ArrayList<DeviceDescriptor> others)
    {
        this.others = others;
    }

    public int getBoxVersionResponse()
    {
        return boxVersionResponse;
    }

    public void setBoxVersionResponse(int boxVersionResponse)
    {
        this.boxVersionResponse = boxVersionResponse;
    }

    public List<String> getRights()
    {
        return rights;
    }

}
