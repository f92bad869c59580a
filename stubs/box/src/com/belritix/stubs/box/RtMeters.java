package com.belritix.stubs.box;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.IntPredicate;

/**
 * Stand-in (not the real box): the energy manager's figures for the RT consumption calls, computed
 * from a meter's consumption pattern in the seed ({@link Seed.RtMeter}) between its start and now.
 * Totals are in the meter's base unit (Wh for kWh); chart values in its unit.
 */
final class RtMeters {

    private static final ZoneId ZONE = ZoneId.systemDefault();

    private RtMeters() {
    }

    /** Consumption between two instants (clipped to the meter's start and now), of the hours the filter keeps. */
    static double between(Seed.RtMeter m, long from, long to, IntPredicate hourOfDay) {
        from = Math.max(from, millis(LocalDate.parse(m.start).atStartOfDay()));
        to = Math.min(to, System.currentTimeMillis());
        double sum = 0;
        for (long t = from; t < to; ) {
            ZonedDateTime z = Instant.ofEpochMilli(t).atZone(ZONE);
            long end = Math.min(to, z.truncatedTo(ChronoUnit.HOURS).plusHours(1).toInstant().toEpochMilli());
            if (hourOfDay.test(z.getHour()))
                sum += m.hours[z.getHour()] * m.weekdays[z.getDayOfWeek().getValue() - 1] * m.months[z.getMonthValue() - 1]
                        * (end - t) / 3600000.0;
            t = end;
        }
        return sum;
    }

    static double between(Seed.RtMeter m, LocalDateTime from, LocalDateTime to) {
        return between(m, millis(from), millis(to), h -> true);
    }

    static long millis(LocalDateTime t) {
        return t.atZone(ZONE).toInstant().toEpochMilli();
    }

    static LocalDateTime resetTime(Seed.RtMeter m) {
        return m.reset.contains("T") ? LocalDateTime.parse(m.reset) : LocalDate.parse(m.reset).atStartOfDay();
    }

    /** {"value","value_reset","date_reset":{"year","month","dayInMonth"}}: since the start and since the reset. */
    static Map<String, Object> total(Seed.RtMeter m) {
        LocalDateTime now = LocalDateTime.now(ZONE), reset = resetTime(m);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("value", round(between(m, LocalDate.parse(m.start).atStartOfDay(), now)));
        out.put("value_reset", round(between(m, reset, now)));
        out.put("date_reset", date(reset.toLocalDate()));
        return out;
    }

    /** The counter starts again from now. */
    static void reset(Seed.RtMeter m) {
        m.reset = LocalDateTime.now(ZONE).toString();
    }

    static Map<String, Object> date(LocalDate d) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("year", d.getYear());
        out.put("month", d.getMonth().name());
        out.put("dayInMonth", d.getDayOfMonth());
        return out;
    }

    /**
     * One bar per hour of the day (DAY), per day of the 7 days ending on the date (WEEK), per day
     * of its month (MONTH), per month of its year (YEAR) or per year since the start (TOTAL).
     */
    static List<Map<String, Object>> histogram(Seed.RtMeter m, String chartType, LocalDate d) {
        List<Map<String, Object>> out = new ArrayList<>();
        switch (chartType) {
            case "DAY":
                for (int h = 0; h < 24; h++)
                    bar(out, m, d.atTime(h, 0), d.atTime(h, 0).plusHours(1), h + "h");
                break;
            case "WEEK":
                for (int i = 6; i >= 0; i--) {
                    LocalDate day = d.minusDays(i);
                    bar(out, m, day.atStartOfDay(), day.plusDays(1).atStartOfDay(),
                            String.format(Locale.US, "%02d/%02d", day.getDayOfMonth(), day.getMonthValue()));
                }
                break;
            case "MONTH":
                for (LocalDate day = d.withDayOfMonth(1); day.getMonth() == d.getMonth(); day = day.plusDays(1))
                    bar(out, m, day.atStartOfDay(), day.plusDays(1).atStartOfDay(), String.valueOf(day.getDayOfMonth()));
                break;
            case "YEAR":
                for (LocalDate month = d.withDayOfYear(1); month.getYear() == d.getYear(); month = month.plusMonths(1))
                    bar(out, m, month.atStartOfDay(), month.plusMonths(1).atStartOfDay(), month.getMonth().name());
                break;
            case "TOTAL":
                for (int y = LocalDate.parse(m.start).getYear(); y <= d.getYear(); y++)
                    bar(out, m, LocalDate.of(y, 1, 1).atStartOfDay(), LocalDate.of(y + 1, 1, 1).atStartOfDay(), String.valueOf(y));
                break;
            default:
                return null;
        }
        return out;
    }

    /** The period the chart type covers around the date, split into peak hours (6h-22h) and off-peak hours. */
    static List<Map<String, Object>> pie(Seed.RtMeter m, String chartType, LocalDate d) {
        LocalDateTime from, to;
        switch (chartType) {
            case "DAY": from = d.atStartOfDay(); to = from.plusDays(1); break;
            case "WEEK": from = d.minusDays(6).atStartOfDay(); to = d.plusDays(1).atStartOfDay(); break;
            case "MONTH": from = d.withDayOfMonth(1).atStartOfDay(); to = from.plusMonths(1); break;
            case "YEAR": from = d.withDayOfYear(1).atStartOfDay(); to = from.plusYears(1); break;
            case "TOTAL": from = LocalDate.parse(m.start).atStartOfDay(); to = LocalDateTime.now(ZONE); break;
            default: return null;
        }
        List<Map<String, Object>> out = new ArrayList<>();
        out.add(value(0, between(m, millis(from), millis(to), h -> h >= 6 && h < 22) / 1000, m.unit, "PEAK_HOURS"));
        out.add(value(1, between(m, millis(from), millis(to), h -> h < 6 || h >= 22) / 1000, m.unit, "OFF_PEAK_HOURS"));
        return out;
    }

    private static void bar(List<Map<String, Object>> out, Seed.RtMeter m, LocalDateTime from, LocalDateTime to, String label) {
        out.add(value(out.size(), between(m, from, to) / 1000, m.unit, label));
    }

    private static Map<String, Object> value(int index, double v, String unit, String label) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("index", index);
        out.put("value", String.format(Locale.US, "%.3f", v));
        out.put("unit", unit);
        out.put("label", label);
        return out;
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
