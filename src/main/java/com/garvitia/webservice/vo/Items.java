package com.garvitia.webservice.vo;

import lombok.Data;

/**
 * 数据结构字段
 *
 */
@Data
public class Items {
    //字段名
    private String name;
    //显示名
    private String displayName;
    //数据类型
    private String dataType;
    //子结构
    private Schema childSchema;
}
