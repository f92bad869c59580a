package com.belritix.stubs.box;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not the real box): the shape of the box stand-in's seed file, stubs/box/seed.json,
 * read with Gson. The same objects hold the live state while the stand-in runs. Field names are
 * the JSON keys; README.md ("Stand-in servers") describes the file.
 */
final class Seed {

    BoxInfo box = new BoxInfo();
    /** picture_key -> colour "#rrggbb" of the plain picture served for it */
    Map<String, String> pictures = new LinkedHashMap<>();
    /** sound_key -> the tone of the plain WAV served for it */
    Map<String, Sound> sounds = new LinkedHashMap<>();
    List<Site> sites = new ArrayList<>();
    /** how an executed action changes the states of the device it addresses */
    List<Rule> rules = new ArrayList<>();

    static final class BoxInfo {
        String uuid;
        String version;
        /** the box protocol level the app asks for (BaseApplication.SERVER_VERSION) */
        int server_version;
        /** oldest app version (a*10000+b*100+c) the box still serves */
        int min_app_version;
        int session_minutes = 30;
        /** what the box reports to the update server as its public address */
        String public_ip = "127.0.0.1";
        int port_pc;
        int port_socket;
        /** what the box tells the app's discovery: its name and its hardware, system and software codes */
        String name;
        int hardware_type, os_type, software_type;
    }

    static final class Site {
        String site_key, label, picture_key;
        String currency = "EUR";
        double price_kwh;
        List<User> users = new ArrayList<>();
        List<Room> rooms = new ArrayList<>();
        List<Device> devices = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Scenario> scenarios = new ArrayList<>();
        List<Camera> cameras = new ArrayList<>();
        List<Visiophone> visiophones = new ArrayList<>();
        List<AlertLog> alert_logs = new ArrayList<>();
        /** Sonos browse tree: explore path -> entries */
        Map<String, List<Track>> sonos_library = new LinkedHashMap<>();
    }

    static final class User {
        String user_key, nickname, picture_key, password;
        List<String> rights = new ArrayList<>();
    }

    static final class Room {
        String room_key, label, picture_key;
        /** the box's own picture of the room, which a user's picture hides until it is cancelled */
        String default_picture_key;
    }

    static final class Device {
        String device_key, device_clsid, category_clsid, room_key, label, picture_key, resume;
        boolean alarm, feedback_enbl;
        /** digits an alarm wants before it obeys (KNX arming, Tyxal+ modes, Varuna access) */
        String code;
        /** draw in watts while the device is on, for the consumption replies */
        double power_w;
        Map<String, State> states = new LinkedHashMap<>();
        List<Action> actions = new ArrayList<>();
        List<AlarmProperty> alarm_properties = new ArrayList<>();
        List<Ambiance> ambiances = new ArrayList<>();
        List<VarunaInfo> varuna_alarms = new ArrayList<>();
        List<VarunaInfo> varuna_events = new ArrayList<>();
        /** Sonos play queue */
        List<Track> queue = new ArrayList<>();
        /** the connection protocol the box reports for the device (GetProtocol) */
        String conn_clsid;
        /** Tyxal+ panel: its event history and its current faults */
        List<TyxalEvent> tyxal_history = new ArrayList<>();
        List<TyxalFault> tyxal_faults = new ArrayList<>();
        /** energy manager: data type (ELEC, GAS) -> the meter's consumption pattern and reset */
        Map<String, RtMeter> rt = new LinkedHashMap<>();
    }

    static final class State {
        String type;
        List<Value> values = new ArrayList<>();
    }

    static final class Value {
        Integer index;
        String value, unit, label;
    }

    static final class Action {
        String prop, action, descriptor;
    }

    static final class AlarmProperty {
        String label;
        int prop_numr;
    }

    static final class Ambiance {
        String prop_clsid, refr_indc, label;
        int prop_numr;
    }

    static final class VarunaInfo {
        String message;
        long date;
    }

    static final class Group {
        String group_key, label, resume, family;
        List<String> devices = new ArrayList<>();
        List<Action> actions = new ArrayList<>();
    }

    static final class Scenario {
        String scenario_key, label, resume, next_exe_date, last_exec;
        String activate_state = "true";
        String authorization_act = "true", authorization_des = "true";
        /** RUN needs the user's password */
        boolean password_required;
        List<Task> tasks = new ArrayList<>();
    }

    /** One step of a scenario: what it does (device_key, prop, action, descriptor) and how it is shown (label). */
    static final class Task {
        String device_key, prop, action, descriptor, label;
        int offset;
    }

    static final class Camera {
        String camera_key, label, url, url_ext, login, password;
        String url_up, url_down, url_left, url_right, url_preset1, url_preset2, url_preset3, url_preset4;
    }

    /** A video door phone: the app's JSON list names its first three fields; sound_key is its ring. */
    static final class Visiophone {
        String visioKey, modelClsid, type, sound_key;
    }

    static final class Sound {
        int hz, ms;
    }

    /** A Tyxal+ history entry; on_off marks arming/disarming, acknowledged whether the user saw it. */
    static final class TyxalEvent {
        String label, originatorId, originatorName, originatorType;
        long timestamp;
        List<String> zones = new ArrayList<>();
        boolean on_off, acknowledged;
    }

    /** A Tyxal+ fault; category is an XxdAlarmFaultCategoryEnum name. */
    static final class TyxalFault {
        String label, productId, productName, productType, zone, category;
    }

    /**
     * An energy meter. Consumption during hour h of a day is hours[h] (in unit/1000 per hour, Wh for
     * kWh) times weekdays[day of week, Monday first] times months[month]; it counts from start
     * (an ISO date) up to now. reset is when the user last reset the counter (ISO date or date-time).
     */
    static final class RtMeter {
        String unit, start, reset;
        double[] hours, weekdays, months;
    }

    static final class AlertLog {
        String label, message, devc_clsid;
        long date;
    }

    static final class Track {
        String id, title, album, artist, cover, description, metadata, rincon_uri, type_str, device_key;
        boolean container;
        int number, track_type;
    }

    /**
     * Executing prop/action (either may be absent = any) sets the named state, when the device has it,
     * to value: a literal, or $value (the action's argument), $rgb (its red, green and blue arguments
     * as #rrggbb), $toggle, $on or $off (true/false,
     * POSSTATE_HIGH/LOW or 100/0, after the state's current kind), or a motor's $open or $closed end.
     */
    static final class Rule {
        String prop, action, state, value;
    }
}
