// Makes the placeholder art (README, "Placeholder art"): each drawable that the app's code or res/ names and
// that no res/drawable*/ xml file or <drawable> colour in res/values defines becomes a PNG in res/drawable-mdpi,
// one solid shape whose colour tells the thing and its state apart, with a word taken from its name.
// Run from the project's root: java src/build/Art.java
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import javax.imageio.ImageIO;

/**
 * All state is static. main fills names and prunes it before drawing anything, and colour then
 * reads names again for twins and drawer entries, so the set must be final before the first draw
 * call.
 */
public class Art {
    /**
     * Both paths are relative, so they resolve against the working directory; OUT is emptied and
     * refilled on every run.
     */
    static final Path RES = Paths.get("src/main/res"), OUT = RES.resolve("drawable-mdpi");
    // Words the rules below would not find.
    static final Map<String, String> WORD = Map.ofEntries(Map.entry("ic_action_refresh", "Refresh"),
        Map.entry("ic_action_not_important", "Star"), Map.entry("icon_favorite", "Star"), Map.entry("ic_favorite", "Star"),
        Map.entry("ic_action_view_as_list", "List"), Map.entry("ic_play_scenario", "Play"), Map.entry("ic_nfc_tag", "NFC"),
        Map.entry("ic_add_white_24dp", "+"), Map.entry("ic_remove_white_24dp", "−"), Map.entry("ic_details_plus", "+"),
        Map.entry("ic_details_minus", "−"), Map.entry("families_plus", "+"), Map.entry("families_minus", "−"),
        Map.entry("ic_details_palette", "Colour"), Map.entry("selector_alarmok", "OK"), Map.entry("icon_home", "App"),
        Map.entry("ic_logo", "Belritix"), Map.entry("icon_check", "✓"), Map.entry("drag", "≡"), Map.entry("ic_lock_open_white_24dp", "Unlock"),
        Map.entry("thermo_battery_low", "Batt low"), Map.entry("thermo_battery_medium", "Batt half"), Map.entry("scenarios_normal", "Scene"),
        Map.entry("device_velux01", "Velux 1"), Map.entry("device_velux02", "Velux 2"), Map.entry("device_velux03", "Velux 3"),
        Map.entry("battery_level_full_20dp", "Full"), Map.entry("battery_level_medium_20dp", "Half"), Map.entry("battery_level_low_20dp", "Low"),
        Map.entry("ic_chevron_right_white_24dp", "›"), Map.entry("item_arrow", "›"), Map.entry("icon_default_no_picture", "No picture"),
        Map.entry("no_picture_large", "No picture"), Map.entry("camera_list_item", "Camera"), Map.entry("category_detector", "Detector"),
        Map.entry("icon_list_netatmo", "Netatmo"), Map.entry("teleco_uni_power_on", "Power"), Map.entry("teleco_uni_power_off", "Power"), Map.entry("ic_settings", "Setup"),
        Map.entry("icon_urlscheme", "URL"), Map.entry("protection_locked_large_on", "Armed"),
        Map.entry("protection_unlocked_large_on", "Disarmed"), Map.entry("protection_maintenance_large_on", "Maint"), Map.entry("sonos_is_playing", "Playing"), Map.entry("picture_user", "User"));
    /**
     * word looks up each underscore-separated piece of a trimmed name here. A piece that is not
     * listed stays as it is, and an empty value drops the piece. For example,
     * "device_voletroulant" loses its prefix, leaving "voletroulant", which becomes "Shutter".
     */
    static final Map<String, String> TOKEN = Map.ofEntries(Map.entry("top", "▲"), Map.entry("up", "▲"), Map.entry("bottom", "▼"),
        Map.entry("down", "▼"), Map.entry("left", "◀"), Map.entry("right", "▶"), Map.entry("arrow", ""),
        Map.entry("arrowright", "›"), Map.entry("hors", "Frost"), Map.entry("gel", ""), Map.entry("power", "Off"), Map.entry("chaud", "Heat"),
        Map.entry("froid", "Cool"), Map.entry("abscence", "Away"), Map.entry("absence", "Away"), Map.entry("reduced", "Reduced"),
        Map.entry("protec", "Protect"), Map.entry("dd", ""), Map.entry("knx", ""), Map.entry("x3d", ""),
        Map.entry("chaudiere", "Boiler"), Map.entry("deshumidificateur", "Dehumid"), Map.entry("electrolyseur", "Electrol"),
        Map.entry("filtre", "Filter"), Map.entry("a", ""), Map.entry("sable", "sand"), Map.entry("radiateur", "Radiator"),
        Map.entry("seche", "Towel"), Map.entry("serviettes", "dryer"), Map.entry("secheserviettes", "Towel dryer"),
        Map.entry("nage", "Swim"), Map.entry("contre", "jet"), Map.entry("courant", ""), Map.entry("nagecontrecourant", "Swim jet"),
        Map.entry("telecommande", "Remote"), Map.entry("teleco", "Remote"), Map.entry("poussoir", "Push"), Map.entry("volet", "Shutter"),
        Map.entry("battant", "swing"), Map.entry("voletbattant", "Swing"), Map.entry("voletroulant", "Shutter"), Map.entry("voletbassin", "Pool cover"),
        Map.entry("electrovanne", "Valve"), Map.entry("cumulus", "Water heater"), Map.entry("anemometre", "Wind"), Map.entry("barometre", "Pressure"),
        Map.entry("chlore", "Chlorine"), Map.entry("cpt", "Meter"), Map.entry("compteur", "Meter"), Map.entry("eau", "Water"), Map.entry("gaz", "Gas"),
        Map.entry("liquide", "Liquid"), Map.entry("fermeture", "Closing"), Map.entry("fumees", "Smoke"), Map.entry("jauges", "Gauge"),
        Map.entry("mvt", "Motion"), Map.entry("neige", "Snow"), Map.entry("ouverture", "Opening"), Map.entry("pluie", "Rain"),
        Map.entry("tension", "Voltage"), Map.entry("windows", "Handle"), Map.entry("handle", ""), Map.entry("intermediate", "½"),
        Map.entry("detecteur", "Detector"), Map.entry("bris", "Glass"), Map.entry("de", ""), Map.entry("vitre", ""),
        Map.entry("detecteurbrisdevitre", "Glass"), Map.entry("detecteurfuiteeau", "Leak"), Map.entry("detecteurfumee", "Smoke"),
        Map.entry("detecteurgaz", "Gas"), Map.entry("detecteurmouvement", "Motion"), Map.entry("detecteurneige", "Snow"),
        Map.entry("detecteurpluie", "Rain"), Map.entry("detecteurpresence", "Presence"), Map.entry("fond", "Back"), Map.entry("porte", "Door"),
        Map.entry("portail", "Gate"), Map.entry("prises", "Socket"), Map.entry("prise", "Socket"), Map.entry("lampe", "Lamp"), Map.entry("rideaux", "Curtain"),
        Map.entry("serrure", "Lock"), Map.entry("connectee", ""), Map.entry("storebanne", "Awning"), Map.entry("storebateau", "Blind"),
        Map.entry("storevenitien", "Venetian"), Map.entry("thermometre", "Temp"), Map.entry("ventilations", "Fan"), Map.entry("filtrepiscine", "Pool filter"),
        Map.entry("regulateurph", "pH reg"), Map.entry("hygrostat", "Hygro"), Map.entry("plancher", "Floor"), Map.entry("chauffant", "heat"),
        Map.entry("calendrier", "Clock"), Map.entry("horloges", ""), Map.entry("capteur", "Sensor"), Map.entry("pieces", "Rooms"), Map.entry("autres", "Other"),
        Map.entry("favoris", "Favourite"), Map.entry("consommation", "Energy"), Map.entry("came", "Camera"),
        Map.entry("detect", "Detector"), Map.entry("ener", "Energy"), Map.entry("fav", "Favourite"), Map.entry("grou", "Group"), Map.entry("othe", "Other"),
        Map.entry("scenar", "Scenario"), Map.entry("sens", "Sensor"), Map.entry("unknow", "?"),
        Map.entry("conso", ""), Map.entry("btn", ""), Map.entry("alarmzoneon", "Zone"), Map.entry("alarmzoneoff", "Zone"), Map.entry("alarme", "Alarm"),
        Map.entry("defaults", "Faults"), Map.entry("unacknowledged", "New"),
        Map.entry("tycam", "Cam"), Map.entry("grey", ""), Map.entry("orange", ""), Map.entry("sun", "Sun"),
        Map.entry("illustration", ""), Map.entry("ui", ""), Map.entry("ld", ""), Map.entry("selector", ""), Map.entry("mode", ""),
        Map.entry("roulant", ""), Map.entry("led", "LED"), Map.entry("vmc", "VMC"), Map.entry("zwave", ""),
        Map.entry("cycle", "Repeat"), Map.entry("cycleone", "Repeat 1"), Map.entry("simon", "Lock"), Map.entry("voss", ""),
        Map.entry("locked", ""), Map.entry("icon", ""), Map.entry("flag", ""), Map.entry("graduations", "scale"), Map.entry("unlocked", "open"), Map.entry("ph", "pH"));
    // A thing's colour, the first key found in its name; other things get a colour from their name's hash.
    static final String[][] HUE = {{"comfort|confort", "FB8C00"}, {"(^|_)eco", "43A047"}, {"reduced|reduit", "00897B"}, {"hors_gel|frost", "29B6F6"},
        {"power|mode_off|stop|_off_o", "78909C"}, {"abscence|absence", "8D6E63"}, {"presence", "26A69A"}, {"auto", "7E57C2"},
        {"chaud|heat|warm", "E53935"}, {"froid|cool", "1E88E5"}, {"manual", "5C6BC0"}, {"program", "EC407A"}, {"params|tune|settings", "78909C"},
        {"unlock|lock_open", "43A047"}, {"lock", "E53935"}, {"partiel", "FFB300"}, {"maintenance", "1E88E5"}, {"battery_level_full", "43A047"},
        {"battery_level_medium", "FFB300"}, {"lamp|light|led|favori|favorite|not_important|star", "FFC107"}, {"refresh", "E1F5FE"}, {"logo|home", "1E88E5"},
        {"play", "43A047"}, {"minus|remove", "EF5350"}, {"plus|add", "66BB6A"}, {"orange", "FB8C00"}, {"opened|_open", "43A047"}, {"closed|_close", "8D6E63"}};
    /**
     * Checked before every other rule in colour, with the alpha kept, so these come out exactly as
     * given. Each key here also matches BG, so they are drawn with no word.
     */
    static final Map<String, Integer> COLOUR = Map.of("button_x3d_selector_selected", 0xFFE65100, "remoteaccess_ssid", 0xFF2196F3, "localaccess_ssid", 0xFF4CAF50,
        "default_background_port", 0xFF263238, "default_background_land", 0xFF263238, "test_circle_white_54", 0x8AFFFFFF,
        "test_circle_white_87", 0xDEFFFFFF, "details_philips_hue_mask", 0xFFFFFFFF, "icon_list_netatmo_mask", 0xFFFFFFFF);
    // Backgrounds of buttons with text, bars and screens: a plain rectangle, no word, light so the button's dark text reads.
    static final Pattern BG = Pattern.compile("button_x3d_selector_.*|.*_btn_o(n|ff)|protection_(selector_.*|.*_medium_.*|partiel_large)|.*_ssid|default_background_.*|test_circle_.*|.*_mask|thermo_bg0");
    /**
     * matches() must cover the whole name; the state may be followed by one size or position
     * piece, so "thermo_mode_eco_on_large" counts as on. In ALARM the (?<!de) keeps
     * "default_background_port" out, which is also why "defaults_on" is named outright.
     */
    static final Pattern ON = Pattern.compile(".*_(on|selected|push|marche|opened|open|is_playing|locked)(_(large|medium|detail|top|bottom|\\d+dp))?|.*_on_.*|alarmzoneon|.*_orange_.*"),
        OFF = Pattern.compile(".*_(off|unselected|idle|arret|closed|close|inactif)(_(large|medium|detail|top|bottom|\\d+dp))?|alarmzoneoff|.*_grey_.*|.*not_important"),
        ALARM = Pattern.compile(".*(alarmzoneon|warn|(?<!de)fault|battery_low|thermo_battery_|unacknowledged_on|defaults_on).*"),
        MENU = Pattern.compile("ic_action_.*|icon_favorite|ic_favorite|ic_sort|icon_grid|ic_settings|ic_play_scenario|ic_nfc_tag");
    /**
     * Loaded once in main before any drawing; text and fit derive every size from it.
     */
    static Font font;
    /**
     * Sorted, so the images are written in name order and the list of icon_menu_on_ entries, whose
     * index sets each drawer hue, comes out the same on every run.
     */
    static final Set<String> names = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        // If neither font file exists, createFont throws before OUT is touched, so no old image is
        // deleted.
        File ttf = new File("/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf");
        font = Font.createFont(Font.TRUETYPE_FONT, ttf.exists() ? ttf : new File(ttf.getParent(), "DejaVuSans-Bold.ttf"));
        Set<String> defined = new HashSet<>();
        // Reads all Java and resource sources; PNGs are skipped, and these include the previous
        // output in drawable-mdpi.
        for (Path p : files(Paths.get("src/main/java"), RES)) {
            if (p.toString().endsWith(".png")) continue;
            String text = Files.readString(p);
            // The lookbehind skips references such as android.R.drawable.x, which are the
            // platform's own images.
            grab(Pattern.compile("(?<![\\w.])R\\.drawable\\.(\\w+)"), text, names);
            grab(Pattern.compile("\"@drawable/(\\w+)\""), text, names);
            // A <drawable> entry in any values* directory counts as already defined.
            if (p.getParent().getFileName().toString().startsWith("values")) grab(Pattern.compile("<drawable name=\"(\\w+)\""), text, defined);
            // An xml file in any drawable* directory, whatever its qualifier, defines its name.
            if (p.getParent().getFileName().toString().startsWith("drawable") && p.toString().endsWith(".xml")) defined.add(p.getFileName().toString().replace(".xml", ""));
        }
        names.removeAll(defined);
        Files.createDirectories(OUT);
        // Wiping first means a name that is no longer referenced, or is now defined elsewhere,
        // leaves no stale PNG behind.
        for (Path p : files(OUT)) Files.delete(p);
        for (String n : names) ImageIO.write(draw(n), "png", OUT.resolve(n + ".png").toFile());
        System.out.println(names.size() + " images in " + OUT);
    }

    /**
     * Walks each root recursively and keeps only regular files. The stream is closed per root, and
     * a missing root throws.
     */
    static List<Path> files(Path... roots) throws Exception {
        List<Path> all = new ArrayList<>();
        for (Path r : roots) try (Stream<Path> s = Files.walk(r)) { s.filter(Files::isRegularFile).forEach(all::add); }
        return all;
    }

    /**
     * Adds group 1 of every match; the set drops repeated names.
     */
    static void grab(Pattern p, String text, Set<String> into) {
        for (Matcher m = p.matcher(text); m.find(); ) into.add(m.group(1));
    }

    /**
     * Builds one image: sizes it, picks the fill, draws the shape for its kind, and then writes
     * the word on plain icons.
     */
    static BufferedImage draw(String n) {
        Matcher dp = Pattern.compile("_(\\d+)dp$").matcher(n);
        boolean room = n.startsWith("demo_"), bg = BG.matcher(n).matches();
        // A "_Ndp" suffix wins, so "ic_add_white_24dp" is 24×24. Otherwise MENU names get 32,
        // demo_ pictures 96 wide by 64 high, and everything else 48.
        int w = dp.find() ? Integer.parseInt(dp.group(1)) : n.equals("icon_home") ? 24 : n.equals("ic_logo") ? 96 : MENU.matcher(n).matches() ? 32 : room ? 96 : 48;
        int h = room ? 64 : w;
        Color fill = colour(n, bg);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Antialiasing keeps the rounded edges and small glyphs smooth at these sizes.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(fill);
        // A mask the code tints over a picture: an opaque frame, so the tint shows round the picture's word.
        if (n.endsWith("_mask")) { g.setStroke(new BasicStroke(w / 8f)); g.draw(new RoundRectangle2D.Float(w / 16f, h / 16f, w * 7 / 8f, h * 7 / 8f, w / 4f, h / 4f)); }
        else if (bg || room) g.fillRect(0, 0, w, h);
        else if (n.equals("icon_home")) g.fillOval(0, 0, w, h);
        else g.fill(new RoundRectangle2D.Float(1, 1, w - 2, h - 2, w / 3f, h / 3f));
        // Backgrounds, masks (which BG also matches) and demo_ pictures carry no word.
        if (!bg && !room) text(g, word(n), w, h, fill);
        g.dispose();
        return img;
    }

    /**
     * Precedence runs as follows: an exact COLOUR entry, then red for an alarm that is not off,
     * then grey for unknown and inactive items, then a base from HUE, the drawer wheel or the
     * hash, which is finally shaded by state.
     */
    static Color colour(String n, boolean bg) {
        if (COLOUR.containsKey(n)) return new Color(COLOUR.get(n), true);
        // An unsuffixed name whose _on twin exists is the off state (DeviceTypeDisplayEnum uses it so), as is a
        // drawer icon beside its icon_menu_on_ twin.
        boolean off = OFF.matcher(n).matches() || names.contains(n + "_on") || n.startsWith("icon_menu_") && names.contains(n.replace("icon_menu_", "icon_menu_on_")), on = ON.matcher(n).matches() && !off;
        // An alarm name outranks HUE, so "thermo_battery_low" is red; an alarm name in its off
        // state falls through to the normal rules.
        if (ALARM.matcher(n).matches() && !off) return new Color(0xE53935);
        if (n.matches(".*(unknow|no_picture|inactif).*")) return new Color(0xBDBDBD);
        // Strips one trailing state or size piece, so "x_on" and "x_off" share the key "x" and so
        // the same hashed hue. The key is used only by the hash fallback.
        String key = n.replaceAll("_(on|off|selected|unselected|large|medium|detail|\\d+dp)$", "");
        Color base = null;
        // The first entry found anywhere in the name wins, so order matters.
        // "ic_lock_open_white_24dp" reaches "unlock|lock_open" before "lock" and turns green, not
        // red.
        for (String[] e : HUE) if (Pattern.compile(e[0]).matcher(n).find()) { base = new Color(Integer.parseInt(e[1], 16)); break; }
        // A drawer entry (both its pictures) has its own hue, the entries' hues spread evenly round the wheel.
        List<String> menu = names.stream().filter(m -> m.startsWith("icon_menu_on_")).collect(Collectors.toList());
        // "icon_menu_x" and "icon_menu_on_x" both map to "icon_menu_on_x" and share an index. With
        // four entries, index 1 gets hue 0.25. A name with no on twin gets -1 and keeps its base.
        int entry = menu.indexOf(n.replaceFirst("^icon_menu_(on_)?", "icon_menu_on_"));
        if (entry >= 0) base = Color.getHSBColor(entry / (float) menu.size(), 0.9f, 0.9f);
        // The rooms' and site's pictures (demo_) are dark: the lists draw their white names on them with no veil.
        if (base == null) base = Color.getHSBColor((key.hashCode() & 0xffff) / 65536f, 0.5f, n.startsWith("demo_") ? 0.25f : 0.85f);
        // Backgrounds are pulled toward white so dark text reads on them: 45% when on, 85% when
        // off, 60% otherwise.
        if (bg) return mix(base, Color.WHITE, on ? 0.45 : off ? 0.85 : 0.6);
        // Icons that are off are pulled 55% toward black, icons that are on keep the base, and
        // neutral ones move 25% toward white.
        return off ? mix(base, Color.BLACK, 0.55) : on ? base : mix(base, Color.WHITE, 0.25);
    }

    /**
     * Linear blend per channel: t=0 gives a and t=1 gives b. For example, red 229 mixed 0.25
     * toward white gives 229·0.75+255·0.25 = 235.5, truncated to 235. Alpha is not carried over,
     * so the result is opaque.
     */
    static Color mix(Color a, Color b, double t) {
        return new Color((int) (a.getRed() * (1 - t) + b.getRed() * t), (int) (a.getGreen() * (1 - t) + b.getGreen() * t), (int) (a.getBlue() * (1 - t) + b.getBlue() * t));
    }

    /**
     * Exact WORD entries come first, then "_key_" names, then a name trimmed of prefix and suffix
     * pieces whose parts go through TOKEN.
     */
    static String word(String n) {
        if (WORD.containsKey(n)) return WORD.get(n);
        Matcher key = Pattern.compile(".*_key_(\\w+)$").matcher(n);
        // Capitalises the part after "_key_" and turns "_plus" and "_minus" into signs, so
        // "x_key_volume_plus" becomes "Volume +".
        if (key.matches()) return key.group(1).substring(0, 1).toUpperCase() + key.group(1).substring(1).replace("_plus", " +").replace("_minus", " −");
        // end removes any run of trailing size or variant pieces and single digits. It runs again
        // after the state is removed, because "eco_on_large" only exposes "_on" once "_large" is
        // gone.
        String end = "(_(large|medium|detail|white|normal|mask|icon|deft|\\d))+$", s = n.replaceAll("_\\d+dp$", "").replaceAll(end, "");
        // Prefixes are tried in the order listed, longest first, so "icon_menu_on_x" loses all
        // three pieces. For example, "thermo_mode_eco_on_large" ends as "mode_eco", and that
        // yields "Eco" because "mode" maps to empty.
        s = s.replaceFirst("_(on|off|selected|unselected|idle|arret|marche|inactif)$", "").replaceAll(end, "").replaceAll("_(on|off)_", "_")
            .replaceAll("^(icon_menu_on|icon_menu|icon|ic_details|ic|thermo_mode_zwave|thermo|sonos_selector|sonos|teleco_uni|teleco"
            + "|device_selector|device|details|dash|demo|protection_selector|protection|climmode|clim|families|test)_", "");
        List<String> words = new ArrayList<>();
        for (String t : s.split("_")) {
            String e = TOKEN.getOrDefault(t, t);
            if (!e.isEmpty()) words.add(words.isEmpty() ? Character.toUpperCase(e.charAt(0)) + e.substring(1) : e);
        }
        // Puts back a trailing digit that end removed. "scenario_2_on" trims to "scenario" and is
        // shown as "Scenario 2".
        Matcher num = Pattern.compile("_([1-9])(_o(n|ff))?$").matcher(n);
        if (num.find()) words.add(num.group(1));
        // A name whose every piece maps to empty is shown as "?".
        return words.isEmpty() ? "?" : String.join(" ", words);
    }

    /**
     * Chooses the text colour, then lays the word out on one or two lines at the largest size that
     * fits, centred in the shape.
     */
    static void text(Graphics2D g, String word, int w, int h, Color fill) {
        // Luma with 0.299/0.587/0.114 weights. FFC107 gives about 0.75, so it gets dark text;
        // translucent fills get dark text as well.
        double lum = (0.299 * fill.getRed() + 0.587 * fill.getGreen() + 0.114 * fill.getBlue()) / 255;
        g.setColor(fill.getAlpha() < 128 || lum > 0.6 ? new Color(0x212121) : Color.WHITE);
        // Splits at the first space at or after the middle, or else at the last space. For "Towel
        // dryer" the search starts at 4 and finds 5, giving "Towel" and "dryer". The two-line
        // layout is kept only if it allows a larger font.
        int sp = word.indexOf(' ', word.length() / 2 - 1);
        if (sp < 0) sp = word.lastIndexOf(' ');
        String[] best = {word};
        float size = fit(g, best, w, h);
        if (sp > 0) {
            String[] two = {word.substring(0, sp), word.substring(sp + 1)};
            float s2 = fit(g, two, w, h);
            if (s2 > size) { size = s2; best = two; }
        }
        g.setFont(font.deriveFont(size));
        FontMetrics m = g.getFontMetrics();
        // The line block is centred vertically; y is the baseline of the first line.
        int y = (h - m.getHeight() * best.length) / 2 + m.getAscent();
        for (String line : best) { g.drawString(line, (w - m.stringWidth(line)) / 2, y); y += m.getHeight(); }
    }

    /**
     * Steps down by 0.5 from min(0.6h, 28) until every line fits. At 48 px that means a total
     * height of at most 42 and each width at most 48−4−2 = 42. If nothing fits, the result is 5
     * even though the text may overflow.
     */
    static float fit(Graphics2D g, String[] lines, int w, int h) {
        for (float s = Math.min(h * 0.6f, 28); s > 5; s -= 0.5f) {
            FontMetrics m = g.getFontMetrics(font.deriveFont(s));
            if (m.getHeight() * lines.length <= h - w / 8 && Arrays.stream(lines).allMatch(l -> m.stringWidth(l) <= w - w / 10 - 2)) return s;
        }
        return 5;
    }
}
