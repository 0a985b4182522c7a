/*
 * Exercises both services end to end against DataStore, whose records live in static maps, so data
 * saved in one test stays visible to the tests that run after it. Each test saves its fixtures
 * through the save helper, then calls the service methods and checks the returned records, maps
 * and counts.
 */
package kd.bd.assistant.api;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.Test;

import kd.bos.data.DataStore;

public class ServicesTest {
    private final ProjectServiceImpl projects = new ProjectServiceImpl();
    private final BaseDataServiceImpl base = new BaseDataServiceImpl();

    /**
     * Saves through createNewData(entity, map) and returns the new key, which DataStore hands out
     * as a Long.
     */
    private Long save(String entity, Map<String, Object> props) {
        return (Long) projects.createNewData(entity, props).getPkValue();
    }

    /**
     * The deprecated constructor counts years from 1900 and months from 0, so this gives the given
     * day of January 2026 at that hour in local time. Day 0 rolls back to December 31, 2025.
     */
    private static Date day(int day, int hour) {
        return new Date(126, 0, day, hour, 0);
    }

    @Test
    public void createsUpdatesAndDeletesProjects() {
        // A record built with saveOperate false is never stored, so loading its key finds nothing.
        assertNull(DataStore.load("bd_project", projects.createNewData(1L, "P", "n", 1L, 1L, null, null, "", "", false).getPkValue()));
        save("botp_convertrule", Map.of("number", "R", "source", "s", "target", "t", "fieldmap", Map.of("b", "a")));
        // Rule R maps property a to b, so a project with a=1 converts to a record with b=1. The
        // empty operation leaves that record unsaved.
        assertEquals(1, projects.createNewDataByConvertRule(projects.createNewData(Map.of("a", 1)), "s", "t", "R", "").get("b"));
        Long p = save("bd_project", Map.of()), w = save("bd_wbs", Map.of());
        // DataStore keys records by String.valueOf, so the string form of p loads the same record.
        assertNotNull(projects.updateProject(p.toString(), false).get("modifytime"));
        // No record has key -1, so update returns null before anything is saved.
        assertNull(projects.updateProject(-1L, true));
        projects.deleteProAndAssociate(new Object[] {p}, new Long[] {w});
        assertTrue(DataStore.load("bd_project", p) == null && DataStore.load("bd_wbs", w) == null);
    }

    @Test
    public void looksUpOpenTopLevelWbs() {
        // Three WBS records share number W in project P: w is open and top level, the next is a
        // child of w, and the last is closed.
        Long p = save("bd_project", Map.of("number", "P")), w = save("bd_wbs", Map.of("number", "W", "project", p, "enable", true));
        save("bd_wbs", Map.of("number", "W", "project", p, "enable", true, "parent", w));
        Long closed = save("bd_wbs", Map.of("number", "W", "project", p, "enable", true, "bizclosed", true));
        // Null and false flags both hide the child and the closed WBS, leaving only w.
        assertEquals(Set.of(w.toString()), projects.queryBdWbs("P", "W", null, false, false).keySet());
        assertEquals(Map.of(w, false, closed, true), projects.areWbsBizClosed(Set.of(w, closed)));
    }

    @Test
    public void assignsBaseDataToOrgs() {
        // Item 8 is listed twice but stored once; 7 is then removed, leaving only 8 at org 1.
        base.batchAssign("t", new Long[] {8L, 7L, 8L}, new Long[] {1L});
        base.batchUnAssign("t", new Long[] {7L}, new Long[] {1L});
        var org = projects.createNewData("bos_org", Map.of("parent", 1L));
        // The new org copies the assignments of its parent, org 1, so its filter lists only 8.
        base.orgAddnewHandler(org);
        assertEquals("id in (8)", base.getBaseDataFilter("t", (Long) org.getPkValue()));
    }

    @Test
    public void usesCalendarVersionInForce() {
        // The January 2 version marks Saturday the 3rd as a work day and Monday the 5th as 4. The
        // older January 1 version is superseded from the 2nd on.
        save("bd_workcalendar", Map.of("calendar", 1L, "effectdate", day(2, 0), "workstart", "09:00", "workend", "18:00",
                "days", Map.of("2026-01-03", "1", "2026-01-05", "4")));
        save("bd_workcalendar", Map.of("calendar", 1L, "effectdate", day(1, 0), "days", Map.of("2026-01-03", "2")));
        // The 3rd is a work day yet still a weekend day. 09:00 on the 5th falls inside working
        // hours, while 18:00 sits on the exclusive end. December 31 precedes every version, so it
        // gives no mark.
        assertTrue(base.isWorkDay(1L, day(3, 9)) && base.isWeekendDay(1L, day(3, 9)) && base.isWorkTime(1L, day(5, 9))
                && !base.isWorkTime(1L, day(5, 18)) && !base.isHalfHolidays(1L, day(0, 9)));
        // Friday the 2nd, an unmarked weekday, counts along with the 3rd and the 5th; Sunday the
        // 4th gives the empty mark.
        assertEquals(3, base.getCalWorkDays(1L, day(2, 0), day(5, 0)));
    }

    @Test
    public void findsCostCentersInvoiceTypesAndMaterialCategories() {
        List<Pair<Long, String>> a = List.of(Pair.of(1L, "a"));
        save("bd_costcentermap", Map.of("number", "M", "entity", "e", "org", 1L, "fields", List.of()));
        // The entry applies from January 1 through January 2, inclusive.
        save("bd_costcentermapentry", Map.of("conditions", a, "costcenter", 9L, "effectdate", day(1, 0), "expdate", day(2, 0)));
        assertEquals(Map.of("M", List.of()), base.getMappingFieldByEntity("e", 1L));
        // The first parameter falls on the expiry day and matches. The second falls after it, so
        // key "1" is absent.
        assertEquals(Map.of("0", 9L), base.getCostCenterByMappingParam(List.of(Pair.of(List.of(a), day(2, 0)),
                Pair.of(List.of(a), day(3, 0)))));
        save("bd_invoicebiztype", Map.of("invoicetype", 1L, "uniqueid", "u"));
        save("bd_materialcategory", Map.of("org", 1L, "material", 5L, "category", 7L));
        assertNotNull(base.getInvoiceBizType(1L, "u"));
        assertEquals(Map.of(1L, Map.of(7L, Set.of(5L))), base.getMaterialByOrgAndMaterialCategory(Map.of(1L, Set.of(7L))));
    }
}
