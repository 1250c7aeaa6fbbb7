/*
 * Exposes /Invoke as a REST call that builds a CXF dynamic client from the WSDL of the local
 * /webservice/Invoke SOAP endpoint, calls its GetSchema operation with the schemaCode argument and
 * returns the reply parts.
 */
package com.garvitia.webservice.controller;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.jaxws.endpoint.dynamic.JaxWsDynamicClientFactory;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * controller
 * @Title: BaseController
 */
@RestController
public class BaseController {



    @RequestMapping("/Invoke")
    public Object[] invoke(String schemaCode){
        //创建一个代理接口实现
        JaxWsDynamicClientFactory dcf = JaxWsDynamicClientFactory.newInstance();
        Client client = dcf.createClient("http://localhost:8080/webservice/Invoke?wsdl");
        // Starts empty so a failed call still returns a zero-length array instead of null; the
        // error is only printed.
        Object[] bugs = new Object[0];
        try {
            //调用代理接口的方法调用并返回结果
            bugs = client.invoke("GetSchema",new Object[]{schemaCode});
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releases the client's conduit and interceptors; one client is made per request.
        client.destroy();
        return bugs;
    }

}
