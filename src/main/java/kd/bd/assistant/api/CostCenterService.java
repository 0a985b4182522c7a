/*
 * Declares cost-center lookups: mapping fields per entity and organization, and cost centers
 * matched from dated mapping parameters.
 */
package kd.bd.assistant.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

public interface CostCenterService {
    /**
     *
     * @param entityNumber 实体编码
     * @param orgId 授权给的使用组织
     */
    Map<String, List<Pair<String, String>>> getMappingFieldByEntity(String entityNumber, Long orgId);

    /**
     * Each element pairs nested lists of id-string pairs with a date.
     */
    Map<String, Object> getCostCenterByMappingParam(List<Pair<List<List<Pair<Long, String>>>, Date>> mappingParams);
}
