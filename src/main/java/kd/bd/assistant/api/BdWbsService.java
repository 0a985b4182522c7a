package kd.bd.assistant.api;

import java.util.Map;
import java.util.Set;

/**
 * Looks up WBS base data either by project and WBS number or by sets of IDs, and checks whether
 * projects or WBS items are business-closed. The three filter flags are boxed Booleans, so null
 * can be passed. The batch checks return a map keyed by the IDs that were passed in.
 */
public interface BdWbsService {

    /**
     * *根据项目编码和WBS任务编码，查询WBS基础资料信息
     *
     * @param projectNum
     *            项目编码
     * @param wbsNum
     *            WBS任务编码
     * @param showClosed
     *            显示业务关闭的WBS
     * @param showDisable
     *            显示禁用状态的WBS
     * @param showSubWBS
     *            显示下级组织的WBS
     */
    Map<String, Object> queryBdWbs(String projectNum, String wbsNum, Boolean showClosed, Boolean showDisable,
                    Boolean showSubWBS);

    /**
     * 根据项目ID和WBS任务ID，查询WBS基础资料信息
     *
     * @param projectIds
     *            项目ID集合
     * @param wbsIds
     *            WBS任务ID集合
     * @param showClosed
     *            显示业务关闭的WBS
     * @param showDisable
     *            显示禁用状态的WBS
     * @param showSubWBS
     *            显示下级组织的WBS
     */
    Map<String, Object> queryBdWbsForProject(Set<Long> projectIds, Set<Long> wbsIds, Boolean showClosed,
                    Boolean showDisable, Boolean showSubWBS);

    /**
     * *查询项目是否已业务关闭
     *
     * @param projectId
     *            项目ID
     */
    boolean isProjectBizClosed(Long projectId);

    /**
     * *查询WBS是否已业务关闭
     *
     * @param wbsId
     *            WBS_ID
     */
    boolean isWbsBizClosed(Long wbsId);

    /**
     * 查询项目是否已业务关闭
     * 
     * @return 项目Id=> 是否是业务关闭项目
     */
    Map<Long, Boolean> areProjectsBizClosed(Set<Long> projectIds);

    /**
     * 查询WBS是否已业务关闭
     *
     * @return wbsId=> 是否业务关闭
     */
    Map<Long, Boolean> areWbsBizClosed(Set<Long> wbsIds);
}
