package kd.bd.assistant.api;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Covers base data assignment, organization hooks and work-calendar queries. Batch assign and
 * unassign take one type ID plus arrays of item IDs and target organization IDs. isHalfHolidays
 * returns a boxed Boolean, unlike the other day checks. Unboxing it in a condition throws
 * NullPointerException if null comes back.
 */
public interface IBaseData {
    /**
     * Gets base data filter.
     * 
     * @param baseDataId the base data id
     * @param orgId the org id
     * @return the base data filter
     */
    String getBaseDataFilter(String baseDataId, Long orgId);

    /**
     * @param typeId 基础资料类型
     * @param itemList 基础资料标识子类型数据
     * @param orgList 目标组织
     */
    void batchAssign(String typeId, Long[] itemList, Long[] orgList);

    /**
     * @param typeId 基础资料类型
     * @param itemList 基础资料标识子类型数据
     * @param orgList 目标组织
     */
    void batchUnAssign(String typeId, Long[] itemList, Long[] orgList);

    /**
     * This is the add counterpart of baseDataDeleteHandler and takes the same organization object
     * and separate Long ID. Keep the two signatures aligned so add and delete handling stay
     * symmetric.
     */
    void baseDataAddnewHandler(DynamicObject org, Long orgId);

    /**
     * Mirrors baseDataAddnewHandler. The organization object and the ID are passed separately, and
     * callers supply both.
     */
    void baseDataDeleteHandler(DynamicObject org, Long orgId);

    /**
     * 基础数据分配到全局组织（新增组织后处理）
     */
    void orgAddnewHandler(DynamicObject org);

    /**
     * 主数据管理组织转化成普通组织
     */
    void handleManageOrg(DynamicObject org);

    /**
     * 日历ID和工作日历处理
     * 
     * @param calendarId
     *            工作日历ID
     * @return 日历版本过滤器
     */
    String getWorkCalendarVersion(Long calendarId);

    /**
     * 根据工作日历ID获取工作日历( 取当天之前生效的工作日历版本中生效日期最大的那个数据。例如：工作日历版过来的是6号，那么系统取1号版本的工作日历；当前日期是6号，那么系统还是取1
     * 号版本的工作日历)
     * 
     * @param calendarId
     *            工作日历ID
     * @return 工作日历
     */
    DynamicObject getWorkCalendar(Long calendarId);

    /**
     * 根据工作日历ID及日历版本生效日期获取工作日历（ 取传入日期之前生效的工作日历版本中生效日期最大的那个数据）
     * 
     * @param calendarId
     *            日历ID
     * @param date
     *            传入日期
     * @return 工作日历
     */
    DynamicObject getWorkCalendar(Long calendarId, Date date, Date endDateTime);

    /**
     * <p>
     * 功能：判断该日期是否为工作日
     * <p>
     * 
     * @param calendarId
     *            工作日历ID
     * @param date
     *            判断日期
     * @return 判断结果
     */
    boolean isWorkDay(Long calendarId, Date date);

    /**
     * <p>
     * 功能：判断该日期是否为半工作日
     * <p>
     *
     * @param calendarId
     *            工作日历ID
     * @param date
     *            判断日期
     * @return 判断结果
     */
    Boolean isHalfHolidays(Long calendarId, Date date);

    /**
     * <p>
     * 功能：判断该日期是否为休息日，但并不判断是否公休日，工作日历中某些日期会标记为休息日
     * <p>
     * 
     * @param calendarId
     *            工作日历ID
     * @param date
     *            判断日期
     * @return 判断结果
     */
    boolean isRestDay(Long calendarId, Date date);

    /**
     * <p>
     * 功能：判断该日期是否为周末（ 根据日历表中配置的公休日进行判断，默认“六，日” 例如：
     * 在工作日历中，公休日都为周六、周日，那么判断日期是星期天，那么结果为true，否则为false。）
     * <p>
     * 
     * @param calendarId
     *            工作日历ID
     * @param date
     *            判断日期
     * @return 判断结果
     */
    boolean isWeekendDay(Long calendarId, Date date);

    /**
     * <p>
     * 功能：判断传入时间是否为工作时间
     * <p>
     * 
     * @param calendarId
     *            工作日历ID
     * @param date
     *            传入时间
     * @return 判断结果
     */
    boolean isWorkTime(Long calendarId, Date date);

    /**
     * <p>
     * 功能：按照工作日历计算连续日期间的工作日累计数
     * <p>
     * 
     * @param calendarId
     *            工作日历ID
     * @param start
     *            开始日期
     * @param end
     *            结束日期
     * @return 工作日天数
     */
    int getCalWorkDays(Long calendarId, Date start, Date end);

    /**
     * <p>
     * 功能：按照工作日历计算连续日期间的固定假日累计数
     * <p>
     * 
     * @param calendarId
     *            工作日历ID
     * @param start
     *            开始日期
     * @param end
     *            结束日期
     * @return 固定假日天数
     */
    int getCalHolidays(Long calendarId, Date start, Date end);

    /**
     * <p>
     * 功能：按照工作日历计算连续日期间的休息日累计数
     * <p>
     * 
     * @param calendarId
     *            工作日历ID
     * @param start
     *            开始日期
     * @param end
     *            结束日期
     * @return 休息日天数
     */
    int getCalRestDays(Long calendarId, Date start, Date end);

}
