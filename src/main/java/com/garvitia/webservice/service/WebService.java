/*
 * Declares the SOAP contract with four operations, GetSchema, GetSchemaList, GetList and Invoke,
 * each given an explicit operation name and SOAPAction in the service namespace. Clients address
 * these wire names, not the Java method names. BaseController calls GetSchema by that name through
 * a dynamic client.
 */
package com.garvitia.webservice.service;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;

/**
 * 客户端的接口
 * @Title: WebService
 */
@javax.jws.WebService(targetNamespace = "http://service.webservice.garvitia.com")
public interface WebService {
    /**
     * Clients call this as GetSchema with a schemaCode element, and the reply element is also
     * named schemaCode; the Java name getSchema does not appear on the wire.
     */
    @WebMethod(operationName="GetSchema",action="http://service.webservice.garvitia.com/GetSchema")
    @WebResult(name = "schemaCode", targetNamespace = "http://service.webservice.garvitia.com")
    String getSchema(
        @WebParam(name = "schemaCode", targetNamespace = "http://service.webservice.garvitia.com")
        String schemaCode);

    /**
     *
     * @return
     */
    @WebMethod(operationName="GetSchemaList", action="http://service.webservice.garvitia.com/GetSchemaList")
    String getSchemaList();

    /**
     *
     * @param userCode
     * @param schemaCode
     * @param filter
     * @return
     */
    @WebMethod(operationName="GetList", action="http://service.webservice.garvitia.com/GetList")
    String getList(
        @WebParam(name = "userCode")
            String userCode,
        @WebParam(name = "schemaCode")
            String schemaCode,
        @WebParam(name = "filter")
            String filter);

    /**
     *
     * @param userCode
     * @param schemaCode
     * @param methodName
     * @param param
     * @return
     * @throws ClassNotFoundException
     */
    @WebMethod(operationName="Invoke",action="http://service.webservice.garvitia.com/Invoke")
    String invoke(
        @WebParam(name = "userCode", targetNamespace = "http://service.webservice.garvitia.com")
            String userCode,
        @WebParam(name = "schemaCode", targetNamespace = "http://service.webservice.garvitia.com")
            String schemaCode,
        @WebParam(name = "methodName", targetNamespace = "http://service.webservice.garvitia.com")
            String methodName,
        @WebParam(name = "param", targetNamespace = "http://service.webservice.garvitia.com")
            String param
    )throws ClassNotFoundException;
}
