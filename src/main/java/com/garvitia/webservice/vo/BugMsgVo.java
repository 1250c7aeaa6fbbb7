/*
 * Holds one bug table row as strings, with each field tagged by an Alias display name. The tests
 * build the reply's expected schema from these fields in declaration order, so renaming, adding or
 * reordering a field changes that schema.
 */
package com.garvitia.webservice.vo;

import com.garvitia.webservice.config.Alias;
import lombok.Data;

/**
 * bug信息, 字段顺序同表格列
 *
 */
@Data
public class BugMsgVo {
    @Alias(displayName = "序号")
    private String id;
    @Alias(displayName = "类型")
    private String type;
    @Alias(displayName = "编号")
    private String num;
    @Alias(displayName = "级别")
    private String level;
    @Alias(displayName = "省份")
    private String provice;
    @Alias(displayName = "工程")
    private String project;
    @Alias(displayName = "产品")
    private String product;
    @Alias(displayName = "主题")
    private String title;
    /**
     * Ninth field, matching cell index 8 of a row; the tests put the status there and read it back
     * as status.
     */
    @Alias(displayName = "状态")
    private String status;
    @Alias(displayName = "部门")
    private String department;
    @Alias(displayName = "创建人")
    private String create;
    @Alias(displayName = "创建时间")
    private String createTime;
    @Alias(displayName = "认领时间")
    private String assignTime;
    @Alias(displayName = "认领人")
    private String assignEr;
    @Alias(displayName = "期望时间")
    private String hopeTime;
}
