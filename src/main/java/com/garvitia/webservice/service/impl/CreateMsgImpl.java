/*
 * Posts bug rows to the target system once, and only when UpdateMsg reports no existing data. It
 * gets rows from Handler.getForm, serialises each to a JSON string, wraps them in a
 * CreateBizObjects request for the configured schema code, and sends it through HttpRequest to
 * Message.url. The reply is not read; the method returns a fixed status text.
 */
package com.garvitia.webservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.garvitia.webservice.service.CreateMsg;
import com.garvitia.webservice.service.Handler;
import com.garvitia.webservice.service.HttpRequest;
import com.garvitia.webservice.service.UpdateMsg;
import com.garvitia.webservice.vo.BizObjectArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.stereotype.Service;

/**
 * 发送信息
 * @Title: CreateMsgImpl
 */
@Service
public class CreateMsgImpl implements CreateMsg {
    private static final Logger log = LoggerFactory.getLogger(CreateMsgImpl.class);
    @Autowired
    Handler handler;
    @Autowired
    UpdateMsg updateMsg;
    @Autowired
    HttpRequest httpRequest;
    @Value("${Message.url}")
    private String url;
    @Value("${Message.SchemaCode}")
    private String schemaCode;

    /**
     * 插入
     * @throws ClassNotFoundException
     */
    @Override
    public String sendPost() throws ClassNotFoundException {

        // Any non-empty map means data already exists, and then nothing is fetched or sent.
        Map<String, String> map = updateMsg.selectMsg();
        //判断有无数据
        if (map.isEmpty()) {
            Map<String, Object> hashMap = new HashMap<String, Object>(4);
            //获取数据
            List<BizObjectArray> bizList = handler.getForm();
            // Each row becomes its own JSON string, so BizObjectArray is sent as a list of strings
            // rather than nested objects.
            List<String> collect = bizList.stream()
                    .map(obj -> JSON.toJSONString(obj))
                    .collect(Collectors.toList());
            //数据封装
            hashMap.put("ActionName", "CreateBizObjects");
            hashMap.put("SchemaCode", schemaCode);
            hashMap.put("BizObjectArray", collect);
            // IsSubmit is sent as the string "true", not as a boolean.
            hashMap.put("IsSubmit", "true");

            log.info("插入数据："+JSON.toJSONString(collect));
            //传入数据到目标页面
            httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(hashMap));
            return "成功插入";
        } else {
            log.info("已有数据");
            return "已有数据";
        }
    }
}
