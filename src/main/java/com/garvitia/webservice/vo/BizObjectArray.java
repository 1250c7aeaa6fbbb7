package com.garvitia.webservice.vo;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.Data;

/**
 * 表单数据对象
 *
 */
@Data
public class BizObjectArray {
    //创建人
    @JSONField(name = "CreatedBy")
    private String createdBy;
    //拥有者
    @JSONField(name = "OwnerId")
    private String ownerId;
    //类型
    @JSONField(name = "type")
    private String type;
    //地市
    @JSONField(name = "cities")
    private String cities;
    //类别
    @JSONField(name = "category")
    private String category;
    //编号
    @JSONField(name = "serialnum")
    private String serialnum;
    //工程
    @JSONField(name = "project")
    private String project;

    //产品
    @JSONField(name = "products")
    private String products;
    //主题
    @JSONField(name = "title")
    private String title;
    //状态
    @JSONField(name = "state")
    private String state;
    //产品线
    @JSONField(name = "productline")
    private String productline;
    //创建人
    @JSONField(name = "Createdwho")
    private String createdwho;
    //创建时间
    @JSONField(name = "cretime")
    private String cretime;
    //谁创建
    @JSONField(name = "whocreated")
    private String whocreated;
    //认领时间
    @JSONField(name = "asstime")
    private String asstime;
    //责任人
    @JSONField(name = "Ownerwho")
    private String ownerwho;
    //后续跟踪
    @JSONField(name = "towho")
    private String towho;
    //计划时间
    @JSONField(name = "plantime")
    private String plantime;
    //客户名称
    @JSONField(name = "customername")
    private String customername;
    //客户号
    @JSONField(name = "customernum")
    private String customernum;
    //缺陷链接
    @JSONField(name = "bugLink")
    private String bugLink;
    //关闭时间
    @JSONField(name = "closingtime")
    private String closingtime;
    //截至时间
    @JSONField(name = "deadline")
    private String deadline;
    //FTP目录
    @JSONField(name = "ftpdir")
    private String ftpdir;
    //唯一标识
    @JSONField(name = "onlyone")
    private String onlyone;

}
