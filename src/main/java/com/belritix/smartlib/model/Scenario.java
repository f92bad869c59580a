/*
 * Scenario describes a scenario by its key, label, summary text, schedule strings, activation and
 * authorization states, an NFC flag and a TasksDescriptor. It can travel as a Parcelable, with
 * writeToParcel and the Parcel constructor exchanging eight strings and one byte in a fixed order.
 * Identity rests on the scenario key alone, because equals and hashCode ignore every other field.
 * Two instances with the same key but different labels therefore count as one entry in a set or
 * map. getHaveStateChanged compares two snapshots of a scenario by their labels.
 */
package com.belritix.smartlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Scenario implements Serializable, Parcelable {

    private static final long serialVersionUID = -313288985803114588L;

    private String scenario_key;
    private String label;
    private String resume;
    private String next_exe_date;
    private String last_exec;
    private String activate_state;
    private String authorization_act;
    private String authorization_des;
    private boolean nfc;
    private TasksDescriptor tasks;

    public Scenario() {

        nfc = false;
    }

    public Scenario(String scenario_key, String label) {

        super();
        this.scenario_key = scenario_key;
        this.label = label;

        nfc = false;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
     * without the other shifts every value into the wrong field. Any nonzero byte decodes as nfc
     * true. tasks is not read here and stays null.
     */
    protected Scenario(Parcel in) {
        scenario_key = in.readString();
        label = in.readString();
        resume = in.readString();
        next_exe_date = in.readString();
        last_exec = in.readString();
        activate_state = in.readString();
        authorization_act = in.readString();
        authorization_des = in.readString();
        nfc = in.readByte() != 0;
    }

    public static final Creator<Scenario> CREATOR = new Creator<Scenario>() {
        @Override
        public Scenario createFromParcel(Parcel in) {
            return new Scenario(in);
        }

        @Override
        public Scenario[] newArray(int size) {
            return new Scenario[size];
        }
    };

    public boolean isNfc() {
        return nfc;
    }

    public void setNfc(boolean nfc) {
        this.nfc = nfc;
    }

    /**
     * Unlike the other constructors, this one does not assign nfc explicitly, but nfc still starts
     * false as the boolean default.
     */
    public Scenario(String scenario_key) {

        this.scenario_key = scenario_key;
    }

    public String getScenario_key() {
        return scenario_key;
    }

    public TasksDescriptor getTasks() {
        return tasks;
    }

    public void setTasks(TasksDescriptor tasks) {
        this.tasks = tasks;
    }

    public void setScenario_key(String scenario_key) {
        this.scenario_key = scenario_key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getResume() {
        return resume;
    }

    public void setResume(String resume) {
        this.resume = resume;
    }

    public String getNext_exe_date() {
        return next_exe_date;
    }

    public void setNext_exe_date(String next_exe_date) {
        this.next_exe_date = next_exe_date;
    }

    public String getLast_exe() {
        return last_exec;
    }

    public void setLast_exe(String last_exec) {
        this.last_exec = last_exec;
    }

    public String getActivate_state() {
        return activate_state;
    }

    public void setActivate_state(String activate_state) {
        this.activate_state = activate_state;
    }

    public String getAuthorization_act() {
        return authorization_act;
    }

    public void setAuthorization_act(String authorization_act) {
        this.authorization_act = authorization_act;
    }

    public String getAuthorization_des() {
        return authorization_des;
    }

    public void setAuthorization_des(String authorization_des) {
        this.authorization_des = authorization_des;
    }

    /**
     * The hash depends only on scenario_key, which matches equals. A null key hashes to 31 * 1 + 0
     * = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((scenario_key == null) ? 0 : scenario_key.hashCode());
        return result;
    }

    /**
     * Two scenarios are equal when both are exactly of class Scenario and their keys are equal or
     * both null. Because getClass() is used instead of instanceof, a subclass instance never
     * equals a plain Scenario.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Scenario other = (Scenario) obj;
        if (scenario_key == null) {
            if (other.scenario_key != null)
                return false;
        } else if (!scenario_key.equals(other.scenario_key))
            return false;
        return true;
    }

    /**
     * Returns true when either argument is null and false when either label is null. Otherwise it
     * returns true only if the labels differ. For example, labels "A" and "B" give true, while two
     * scenarios with matching labels give false even if their other fields differ.
     */
    public static boolean getHaveStateChanged(Scenario currentScenario, Scenario previousScenario) {
        if (currentScenario == null || previousScenario == null)
            return true;
        if (currentScenario.getLabel() == null || previousScenario.getLabel() == null)
            return false;

        if (!currentScenario.getLabel().equals(previousScenario.getLabel()))
            return true;

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(scenario_key);
        dest.writeString(label);
        dest.writeString(resume);
        dest.writeString(next_exe_date);
        dest.writeString(last_exec);
        dest.writeString(activate_state);
        dest.writeString(authorization_act);
        dest.writeString(authorization_des);
        // nfc is written as a single byte, 1 or 0, which the Parcel constructor reads back with
        // readByte.
        dest.writeByte((byte)(nfc ? 1 : 0));
    }
}
