package kd.bd.assistant.api;

import java.util.Map;
import java.util.Set;

/**
 * Both lookups are keyed by organization ID first. The inner maps go from material to category,
 * and from category to the set of material IDs.
 */
public interface MaterialCategoryService {
    /**
     * 通过组织ID-物料id组合集合获取对应物料分类信息
     * 
     * @param orgMatIds
     *            组织ID-物料ids关系
     * @return 物料分类信息
     */
    Map<Long, Map<Long, Long>> getMaterialCategoryByOrgAndMaterial(Map<Long, Set<Long>> orgMatIds);

    /**
     * 通过组织id-物料分类id组合集合获取对应物料信息
     * 
     * @param orgCategoriesIds
     *            组织id-物料分类Ids关系
     * @return 物料信息
     */
    Map<Long, Map<Long, Set<Long>>> getMaterialByOrgAndMaterialCategory(Map<Long, Set<Long>> orgCategoriesIds);

}
