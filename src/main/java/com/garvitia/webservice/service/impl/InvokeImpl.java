/*
 * Implements the SOAP WebService contract. Only Invoke does work: it fetches the bug page from
 * Message.bugUrl through GetMessage and returns the result as JSON text. GetSchema prints its
 * argument and returns an empty string, while GetSchemaList and GetList return null.
 */
package com.garvitia.webservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.garvitia.webservice.service.GetMessage;
import com.garvitia.webservice.vo.BugReturnVo;

import javax.jws.WebService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@WebService(serviceName = "InvokeWebService",
        targetNamespace = "http://service.webservice.garvitia.com",
        endpointInterface = "com.garvitia.webservice.service.WebService")
@Component
public class InvokeImpl implements com.garvitia.webservice.service.WebService {
    @Autowired
    GetMessage getMessage;
    @Value("${Message.bugUrl}")
    private String url;



    @Override
    public String getSchema(String schemaCode) {
        System.out.println(schemaCode);
        return "";
    }

    @Override
    public String getSchemaList() {
        return null;
    }

    @Override
    public String getList(String userCode, String schemaCode, String filter) {
        return null;
    }

    @Override
    public String invoke(String userCode, String schemaCode, String methodName, String param) throws ClassNotFoundException {
        // userCode, schemaCode and methodName are ignored; param is passed on as the JSON filter
        // whose "bug" key selects rows by number.
        BugReturnVo bugReturnVo = getMessage.sendGetBug(url, param);
        return JSON.toJSONString(bugReturnVo);
    }
}
