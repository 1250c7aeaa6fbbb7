package com.garvitia.webservice.vo;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;

/**
 * bug列表返回对象
 *
 */
@Data
public class BugReturnVo {
    //返回码
    private String resultCode;
    //返回信息
    private String message;
    //数据结构
    private Schema schema;
    //数据
    private JSONObject data;
}
