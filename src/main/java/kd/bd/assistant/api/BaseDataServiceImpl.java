/*
 * Serves base-data assignment, work-calendar, cost-center, invoice business type and material
 * category lookups by querying DataStore records with in-memory predicates. Assignment records tie
 * a type, an item and an org together. batchAssign and batchUnAssign add or remove them pair by
 * pair, and the org handlers copy or remove another org's assignments through the same assign
 * routine. Calendar questions first go through getWorkCalendar, which picks the version in force
 * on a date, then through mark, which turns a date into a day code that the calendar methods test.
 * The class holds no state of its own.
 */
package kd.bd.assistant.api;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.data.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

public class BaseDataServiceImpl implements IBaseData, CostCenterService, InvoiceBizTypeService, MaterialCategoryService {
    /**
     * Each assignment record holds the properties type, item and org.
     */
    private static final String ASSIGN = "bd_basedataassign";

    /**
     * Lists the items assigned to baseDataId at orgId in ascending id order: items 8 and 3 give
     * "id in (3,8)", and no assignment gives "id in ()". Repeated items are not merged here;
     * assign avoids storing them twice.
     */
    public String getBaseDataFilter(String baseDataId, Long orgId) {
        return DataStore.query(ASSIGN, a -> baseDataId.equals(a.get("type")) && orgId.equals(a.get("org")))
                .map(a -> (Long) a.get("item")).sorted().map(String::valueOf).collect(Collectors.joining(",", "id in (", ")"));
    }

    public void batchAssign(String typeId, Long[] itemList, Long[] orgList) {
        assign(typeId, itemList, orgList, true);
    }

    public void batchUnAssign(String typeId, Long[] itemList, Long[] orgList) {
        assign(typeId, itemList, orgList, false);
    }

    /**
     * Handles each item and org pair separately, with one query per pair. A record matches when
     * its type, item and org all equal the pair's; other properties such as the key are ignored.
     * Removing deletes every match. Adding saves a new record only when no match exists, so an
     * item listed twice, as in {8, 7, 8}, is stored once. Map.of throws NullPointerException if
     * typeId or any item or org is null.
     */
    private static void assign(String typeId, Long[] itemList, Long[] orgList, boolean add) {
        for (Long item : itemList) {
            for (Long org : orgList) {
                Map<String, Object> props = Map.of("type", typeId, "item", item, "org", org);
                Object[] ids = DataStore.query(ASSIGN, a -> a.entrySet().containsAll(props.entrySet()))
                        .map(DynamicObject::getPkValue).toArray();
                if (!add) {
                    DataStore.delete(ASSIGN, ids);
                } else if (ids.length == 0) {
                    DynamicObject assign = DataStore.newData();
                    assign.putAll(props);
                    DataStore.save(ASSIGN, assign);
                }
            }
        }
    }

    /**
     * Walks every assignment held by org orgId and applies its type and item to the org record
     * passed in, adding or removing according to the flag. The target is identified by org's key,
     * so org must carry one.
     */
    private static void handle(DynamicObject org, Long orgId, boolean add) {
        DataStore.query(ASSIGN, a -> orgId.equals(a.get("org"))).forEach(a -> assign((String) a.get("type"),
                new Long[] {(Long) a.get("item")}, new Long[] {(Long) org.getPkValue()}, add));
    }

    public void baseDataAddnewHandler(DynamicObject org, Long orgId) {
        handle(org, orgId, true);
    }

    public void baseDataDeleteHandler(DynamicObject org, Long orgId) {
        handle(org, orgId, false);
    }

    /**
     * A new org takes over its parent's assignments. The parent property must hold a Long, because
     * handle calls equals on it.
     */
    public void orgAddnewHandler(DynamicObject org) {
        baseDataAddnewHandler(org, (Long) org.get("parent"));
    }

    public void handleManageOrg(DynamicObject org) {
        org.set("manageorg", false);
        DataStore.save("bos_org", org);
    }

    public String getWorkCalendarVersion(Long calendarId) {
        DynamicObject version = getWorkCalendar(calendarId);
        // Builds a filter on the key of the version in force now, or returns null when the
        // calendar has no version yet.
        return version == null ? null : "id = " + version.getPkValue();
    }

    public DynamicObject getWorkCalendar(Long calendarId) {
        return getWorkCalendar(calendarId, new Date(), null);
    }

    /**
     * Among the calendar's versions whose effectdate is not after date, picks the one with the
     * latest effectdate. With versions from January 1 and January 2, a date on January 3 gets the
     * January 2 version, and December 31 gets null.
     */
    public DynamicObject getWorkCalendar(Long calendarId, Date date, Date endDateTime) {
        return DataStore.query("bd_workcalendar", c -> calendarId.equals(c.get("calendar")) && !((Date) c.get("effectdate"))
                .after(date)).max(Comparator.comparing(c -> (Date) c.get("effectdate"))).orElse(null);
    }

    /**
     * Takes the calendar day in the system default time zone, the same zone String.format uses for
     * the %tF key in mark, so both agree on the day.
     */
    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static boolean weekend(DynamicObject version, Date date) {
        // The weekend property lists ISO day-of-week digits, Monday 1 to Sunday 7, and defaults to
        // "67", Saturday and Sunday, when absent. A Saturday gives 6 and matches.
        return ((String) version.getOrDefault("weekend", "67")).contains(String.valueOf(day(date).getDayOfWeek().getValue()));
    }

    private static String mark(DynamicObject version, Date date) {
        // An explicit entry in the days map, keyed yyyy-MM-dd, wins over the weekly pattern.
        // Unmarked weekend days give the empty string, which none of the callers' tests accepts;
        // other unmarked days give "1".
        Object mark = ((Map<?, ?>) version.getOrDefault("days", Map.of())).get(String.format("%tF", date));
        return mark != null ? (String) mark : weekend(version, date) ? "" : "1";
    }

    /**
     * Each date is resolved against the version in force on that date, so a range can span several
     * versions. A null result means no version applies, and null fails every test below.
     */
    private String mark(Long calendarId, Date date) {
        DynamicObject version = getWorkCalendar(calendarId, date, null);
        return version == null ? null : mark(version, date);
    }

    private static boolean workDay(String mark) {
        // Codes 1 and 4 both count as work days, so a day marked 4, which isHalfHolidays reports,
        // is still counted by getCalWorkDays and isWorkTime.
        return "1".equals(mark) || "4".equals(mark);
    }

    private int count(Long calendarId, Date start, Date end, Predicate<String> test) {
        // Visits each calendar day from start to end inclusive, rebuilding each as local midnight,
        // with one calendar lookup per day; January 2 to 5 is four days. An end one day before
        // start gives 0, and any earlier end makes datesUntil throw IllegalArgumentException.
        return (int) day(start).datesUntil(day(end).plusDays(1))
                .map(d -> mark(calendarId, Date.from(d.atStartOfDay(ZoneId.systemDefault()).toInstant()))).filter(test).count();
    }

    public boolean isWorkDay(Long calendarId, Date date) {
        return workDay(mark(calendarId, date));
    }

    public Boolean isHalfHolidays(Long calendarId, Date date) {
        return "4".equals(mark(calendarId, date));
    }

    public boolean isRestDay(Long calendarId, Date date) {
        return "2".equals(mark(calendarId, date));
    }

    public boolean isWeekendDay(Long calendarId, Date date) {
        // Looks only at the weekly pattern, so a weekend day marked as a work day in the days map
        // still returns true.
        DynamicObject version = getWorkCalendar(calendarId, date, null);
        return version != null && weekend(version, date);
    }

    public boolean isWorkTime(Long calendarId, Date date) {
        DynamicObject version = getWorkCalendar(calendarId, date, null);
        // %tR gives 24-hour HH:mm, so plain string comparison orders times correctly as long as
        // workstart and workend use the same zero-padded form. The start is inclusive and the end
        // exclusive, so 18:00 against an 18:00 end is outside. Both properties are read only once
        // the day is a work day.
        String time = String.format("%tR", date);
        return version != null && workDay(mark(version, date)) && time.compareTo((String) version.get("workstart")) >= 0
                && time.compareTo((String) version.get("workend")) < 0;
    }

    public int getCalWorkDays(Long calendarId, Date start, Date end) {
        return count(calendarId, start, end, BaseDataServiceImpl::workDay);
    }

    public int getCalHolidays(Long calendarId, Date start, Date end) {
        return count(calendarId, start, end, "3"::equals);
    }

    public int getCalRestDays(Long calendarId, Date start, Date end) {
        return count(calendarId, start, end, "2"::equals);
    }

    public Map<String, List<Pair<String, String>>> getMappingFieldByEntity(String entityNumber, Long orgId) {
        // Keys the field lists by mapping number. Two mappings with the same number for the entity
        // and org make toMap throw IllegalStateException, and a mapping without a fields list
        // makes it throw NullPointerException.
        return DataStore.query("bd_costcentermap", m -> entityNumber.equals(m.get("entity")) && orgId.equals(m.get("org")))
                .collect(Collectors.toMap(m -> (String) m.get("number"), m -> (List<Pair<String, String>>) m.get("fields")));
    }

    /**
     * Each parameter's result goes under its list index as a string, "0", "1" and so on. A
     * parameter with no match gets no key.
     */
    public Map<String, Object> getCostCenterByMappingParam(List<Pair<List<List<Pair<Long, String>>>, Date>> mappingParams) {
        Map<String, Object> result = new HashMap<>();
        for (int i = 0; i < mappingParams.size(); i++) {
            String key = String.valueOf(i);
            Date date = mappingParams.get(i).getRight();
            // Each condition list is compared as a set, so order and repeats don't matter. An
            // entry applies when date falls between effectdate and expdate, both inclusive, and a
            // null expdate leaves the entry open-ended. The first condition list, in order, that
            // matches any entry decides the result. An entry effective January 1 and expiring
            // January 2 matches January 2 but not January 3.
            mappingParams.get(i).getLeft().stream().map(HashSet::new).flatMap(conditions -> DataStore.query("bd_costcentermapentry",
                    e -> conditions.equals(new HashSet<>((List<?>) e.get("conditions"))) && !((Date) e.get("effectdate")).after(date)
                            && (e.get("expdate") == null || !((Date) e.get("expdate")).before(date))))
                    .findFirst().ifPresent(e -> result.put(key, e.get("costcenter")));
        }
        return result;
    }

    public Object getInvoiceBizType(Long invoiceTypeId, String uniqueId) {
        // Returns the first record carrying both ids, or null when none matches.
        return DataStore.query("bd_invoicebiztype", t -> invoiceTypeId.equals(t.get("invoicetype"))
                && uniqueId.equals(t.get("uniqueid"))).findFirst().orElse(null);
    }

    /**
     * Runs one query per org, keeps the records whose property value is in that org's id set, and
     * reduces them with the collector. Every org in the input gets an entry, which is an empty map
     * when nothing matches. Stored values must be Longs to match the Set<Long>.
     */
    private static <T> Map<Long, T> byOrg(Map<Long, Set<Long>> orgIds, String property, Collector<DynamicObject, ?, T> collector) {
        Map<Long, T> result = new HashMap<>();
        orgIds.forEach((org, ids) -> result.put(org, DataStore.query("bd_materialcategory",
                c -> org.equals(c.get("org")) && ids.contains(c.get(property))).collect(collector)));
        return result;
    }

    public Map<Long, Map<Long, Long>> getMaterialCategoryByOrgAndMaterial(Map<Long, Set<Long>> orgMatIds) {
        // Maps material to category within each org. A material stored twice for one org makes
        // toMap throw IllegalStateException.
        return byOrg(orgMatIds, "material", Collectors.toMap(c -> (Long) c.get("material"), c -> (Long) c.get("category")));
    }

    public Map<Long, Map<Long, Set<Long>>> getMaterialByOrgAndMaterialCategory(Map<Long, Set<Long>> orgCategoriesIds) {
        // Groups materials by category: org 1 with material 5 in category 7 gives {1={7=[5]}}.
        return byOrg(orgCategoriesIds, "category", Collectors.groupingBy(c -> (Long) c.get("category"),
                Collectors.mapping(c -> (Long) c.get("material"), Collectors.toSet())));
    }
}
