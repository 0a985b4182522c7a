/*
 * Declares project operations on DynamicObject records: overloads that update a project, overloads
 * that create new data from explicit fields or parameter maps, creation through a named convert
 * rule from a source entity to a target entity, and deletion by primary keys.
 */
package kd.bd.assistant.api;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public interface ProjectService {

    DynamicObject updateProject(Object projectId, boolean saveOperation);

    DynamicObject updateProject(String entityNumber, Object dataId, boolean saveOperate);

    DynamicObject updateProject(Object dataId, Map<String, Object> paramMap);

    /**
     * This overload takes number, name, plan dates, remark and trace id explicitly, plus a
     * saveOperate flag.
     */
    DynamicObject createNewData(Object orgId, String number, String name, Object osid, Object parentId, Date planStart,
            Date planEnd, String remark, String traceId, boolean saveOperate);

    DynamicObject createNewData(String entityId, Object createOrgId, Object parentId, String parentPropName);

    DynamicObject createNewData(Object orgId, String number, Object osid, Object parentId, Object scId, Date planStart,
            Date planEnd, String remark, String traceId);

    DynamicObject createNewData(Map<String, Object> paramMap);

    DynamicObject createNewData(String entityId, Map<String, Object> paramMap);

    DynamicObject createNewDataByConvertRule(DynamicObject targetProject, String sourceEntityId, String targetEntityId,
            String convertRuleNumber, String targetOperate);

    void delete(Object[] pkIds);

    /**
     * Takes project primary keys together with a separate Long array of associated ids.
     */
    void deleteProAndAssociate(Object[] pkids, Long[] associateIds);

}
