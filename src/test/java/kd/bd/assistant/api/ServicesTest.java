package kd.bd.assistant.api;

import static org.junit.Assert.*;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

import kd.bos.data.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

public class ServicesTest {
    private final ProjectServiceImpl projects = new ProjectServiceImpl();

    private Long save(String entity, Map<String, Object> props) {
        return (Long) projects.createNewData(entity, props).getPkValue();
    }

    @Test
    public void createsProjects() {
        DynamicObject draft = projects.createNewData(1L, "P", "n", null, null, null, null, null, null, false);
        assertNull(DataStore.load("bd_project", draft.getPkValue()));
        assertEquals(9L, projects.createNewData(1L, "P", null, null, 9L, null, null, null, null).get("scid"));
    }

    @Test
    public void convertsByRule() {
        save("botp_convertrule", Map.of("number", "R", "source", "s", "target", "t", "fieldmap", Map.of("b", "a")));
        DynamicObject made = projects.createNewDataByConvertRule(projects.createNewData(Map.of("a", 1)), "s", "t", "R", "save");
        assertEquals(1, DataStore.load("t", made.getPkValue()).get("b"));
        assertNull(projects.createNewDataByConvertRule(made, "s", "t", "X", "save"));
    }

    @Test
    public void updatesProjects() {
        Long id = save("bd_project", Map.of());
        projects.updateProject(id.toString(), Map.of("a", 1));
        assertNotNull(DataStore.load("bd_project", id).get("modifytime"));
        assertNull(projects.updateProject(-1L, true));
    }

    @Test
    public void deletesProjectsAndTheirWbs() {
        Long p = save("bd_project", Map.of()), w = save("bd_wbs", Map.of());
        projects.deleteProAndAssociate(new Object[] {p}, new Long[] {w});
        assertNull(DataStore.load("bd_project", p));
        assertNull(DataStore.load("bd_wbs", w));
    }

    @Test
    public void findsOpenTopLevelWbs() {
        Long p = save("bd_project", Map.of("number", "P5"));
        Long top = save("bd_wbs", Map.of("number", "W", "project", p, "enable", true));
        save("bd_wbs", Map.of("number", "W", "project", p, "enable", true, "parent", top));
        save("bd_wbs", Map.of("number", "W", "project", p, "enable", true, "bizclosed", true));
        assertEquals(Set.of(top.toString()), projects.queryBdWbs("P5", "W", null, false, false).keySet());
        assertEquals(3, projects.queryBdWbsForProject(Set.of(p), Set.of(), true, false, true).size());
    }

    @Test
    public void checksBizClosed() {
        Long p = save("bd_project", Map.of("bizclosed", true));
        assertEquals(Map.of(p, true, -1L, false), projects.areProjectsBizClosed(Set.of(p, -1L)));
    }
}
