package com.garvitia.webservice.vo;

import java.util.List;

import lombok.Data;

/**
 * 数据结构
 *
 */
@Data
public class Schema {
    //编码
    private String code;
    //字段
    private List<Items> items;
}
