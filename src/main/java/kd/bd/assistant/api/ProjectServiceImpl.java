/*
 * Creates, updates, deletes and queries project and WBS records through DataStore. Creation and
 * update go through two shared helpers. create fills a new record from a property map and then
 * from key-value pairs. update loads a record, merges properties into it and stamps modifytime.
 * Both save only when asked and return the record either way. The WBS queries share one filter
 * that hides closed, disabled and child entries unless a flag asks for them, and the closed checks
 * load one record per id.
 */
package kd.bd.assistant.api;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.data.DataStore;
import kd.bos.dataentity.entity.DynamicObject;

public class ProjectServiceImpl implements ProjectService, BdWbsService {
    private static final String PROJECT = "bd_project";
    private static final String WBS = "bd_wbs";

    /**
     * Pairs are applied after props, so a key present in both takes the pair's value.
     * keysAndValues must alternate String keys and values; an odd length throws
     * ArrayIndexOutOfBoundsException. entity is used only for saving, and the record is returned
     * even when it is not saved.
     */
    private static DynamicObject create(String entity, boolean save, Map<String, Object> props, Object... keysAndValues) {
        DynamicObject data = DataStore.newData();
        data.putAll(props);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.set((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        if (save) {
            DataStore.save(entity, data);
        }
        return data;
    }

    /**
     * Returns null when no record exists for dataId. Otherwise props are merged over the loaded
     * values and modifytime is set to now, even when props is empty, so a call with no properties
     * only refreshes that stamp. With save false, DataStore.save is not called.
     */
    private static DynamicObject update(String entity, Object dataId, Map<String, Object> props, boolean save) {
        DynamicObject data = DataStore.load(entity, dataId);
        if (data == null) {
            return null;
        }
        data.putAll(props);
        data.set("modifytime", new Date());
        if (save) {
            DataStore.save(entity, data);
        }
        return data;
    }

    /**
     * Refreshes modifytime of a bd_project record, saving it only if saveOperation is true.
     */
    public DynamicObject updateProject(Object projectId, boolean saveOperation) {
        return updateProject(PROJECT, projectId, saveOperation);
    }

    public DynamicObject updateProject(String entityNumber, Object dataId, boolean saveOperate) {
        return update(entityNumber, dataId, Map.of(), saveOperate);
    }

    /**
     * Merges paramMap into the project and saves in every case.
     */
    public DynamicObject updateProject(Object dataId, Map<String, Object> paramMap) {
        return update(PROJECT, dataId, paramMap, true);
    }

    /**
     * Of the overloads that take explicit fields, this is the only one that lets the caller skip
     * saving.
     */
    public DynamicObject createNewData(Object orgId, String number, String name, Object osid, Object parentId, Date planStart,
            Date planEnd, String remark, String traceId, boolean saveOperate) {
        return create(PROJECT, saveOperate, Map.of(), "createorg", orgId, "number", number, "name", name, "osid", osid, "parent",
                parentId, "planstart", planStart, "planend", planEnd, "remark", remark, "traceid", traceId);
    }

    /**
     * The parent id goes under the property name the caller chooses, and the record is saved.
     */
    public DynamicObject createNewData(String entityId, Object createOrgId, Object parentId, String parentPropName) {
        return create(entityId, true, Map.of(), "createorg", createOrgId, parentPropName, parentId);
    }

    /**
     * Differs from the first overload by taking scId instead of a name and by always saving.
     */
    public DynamicObject createNewData(Object orgId, String number, Object osid, Object parentId, Object scId, Date planStart,
            Date planEnd, String remark, String traceId) {
        return create(PROJECT, true, Map.of(), "createorg", orgId, "number", number, "scid", scId, "osid", osid, "parent",
                parentId, "planstart", planStart, "planend", planEnd, "remark", remark, "traceid", traceId);
    }

    public DynamicObject createNewData(Map<String, Object> paramMap) {
        return create(PROJECT, true, paramMap);
    }

    public DynamicObject createNewData(String entityId, Map<String, Object> paramMap) {
        return create(entityId, true, paramMap);
    }

    /**
     * The rule must match number, source and target; without such a rule the result is null.
     * fieldmap keys are the new record's properties, and its values are property names read from
     * targetProject, so a rule mapping b to a turns a=1 into b=1. The new record is saved only
     * when targetOperate is "save".
     */
    public DynamicObject createNewDataByConvertRule(DynamicObject targetProject, String sourceEntityId, String targetEntityId,
            String convertRuleNumber, String targetOperate) {
        return DataStore.query("botp_convertrule", r -> convertRuleNumber.equals(r.get("number"))
                && sourceEntityId.equals(r.get("source")) && targetEntityId.equals(r.get("target"))).findFirst().map(rule -> {
                    Map<String, Object> props = new HashMap<>();
                    ((Map<?, ?>) rule.get("fieldmap")).forEach((to, from) -> props.put((String) to, targetProject.get(from)));
                    return create(targetEntityId, "save".equals(targetOperate), props);
                }).orElse(null);
    }

    public void delete(Object[] pkIds) {
        DataStore.delete(PROJECT, pkIds);
    }

    /**
     * Deletes the projects first, then the WBS records in associateIds; the two id lists are not
     * checked against each other.
     */
    public void deleteProAndAssociate(Object[] pkids, Long[] associateIds) {
        delete(pkids);
        DataStore.delete(WBS, (Object[]) associateIds);
    }

    /**
     * Adds three filters to match. Closed records, records whose enable is not true, and records
     * with a parent are each hidden unless their flag is Boolean.TRUE, so null acts like false.
     * Results are keyed by the record key as a string.
     */
    private static Map<String, Object> wbs(Predicate<DynamicObject> match, Boolean showClosed, Boolean showDisable,
            Boolean showSubWBS) {
        return DataStore.query(WBS, match.and(w -> (Boolean.TRUE.equals(showClosed) || !w.getBoolean("bizclosed"))
                && (Boolean.TRUE.equals(showDisable) || w.getBoolean("enable")) && (Boolean.TRUE.equals(showSubWBS)
                || w.get("parent") == null))).collect(Collectors.toMap(w -> String.valueOf(w.getPkValue()), w -> (Object) w));
    }

    public Map<String, Object> queryBdWbs(String projectNum, String wbsNum, Boolean showClosed, Boolean showDisable,
            Boolean showSubWBS) {
        // Project numbers are not assumed unique, so every project with projectNum is collected.
        // If none exists, the set is empty and no WBS matches.
        Set<Object> projectIds = DataStore.query(PROJECT, p -> projectNum.equals(p.get("number"))).map(DynamicObject::getPkValue)
                .collect(Collectors.toSet());
        return wbs(w -> wbsNum.equals(w.get("number")) && projectIds.contains(w.get("project")), showClosed, showDisable, showSubWBS);
    }

    public Map<String, Object> queryBdWbsForProject(Set<Long> projectIds, Set<Long> wbsIds, Boolean showClosed,
            Boolean showDisable, Boolean showSubWBS) {
        // An empty wbsIds means every WBS of the given projects, not none.
        return wbs(w -> projectIds.contains(w.get("project")) && (wbsIds.isEmpty() || wbsIds.contains(w.getPkValue())),
                showClosed, showDisable, showSubWBS);
    }

    /**
     * A missing record counts as not closed, so an unknown id gives false.
     */
    private static boolean closed(String entity, Object id) {
        DynamicObject data = DataStore.load(entity, id);
        return data != null && data.getBoolean("bizclosed");
    }

    public boolean isProjectBizClosed(Long projectId) {
        return closed(PROJECT, projectId);
    }

    public boolean isWbsBizClosed(Long wbsId) {
        return closed(WBS, wbsId);
    }

    /**
     * Loads each id separately; the result has an entry for every id.
     */
    public Map<Long, Boolean> areProjectsBizClosed(Set<Long> projectIds) {
        return projectIds.stream().collect(Collectors.toMap(id -> id, this::isProjectBizClosed));
    }

    public Map<Long, Boolean> areWbsBizClosed(Set<Long> wbsIds) {
        return wbsIds.stream().collect(Collectors.toMap(id -> id, this::isWbsBizClosed));
    }
}
