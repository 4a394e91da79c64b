package com.elraren.didi.app.bean;

/**
 * 任务中心
 */
public class GrowUpTaskBean {
    /**
     * Not Serializable; num, progress, award and award_num are strings, so parse them before
     * comparing.
     */
    public int id; //记录id
    public String task_id; //任务id
    public String name; //任务名称
    public int type; //任务类型
    public String num; //完成数量
    public String progress; //完成进度
    public int status; //任务完成状态
    public String award; //任务奖励数字
    public int award_type; //任务奖励类型
    public String award_num; //奖励数量
    public String complete_time; //完成时间
    public int level; //会员等级
    public int user_id; //用户id


}
