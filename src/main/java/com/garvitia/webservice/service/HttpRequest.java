/*
 * Contract for sending a string payload to a URL with a chosen HTTP method and getting a JSON
 * object reply.
 */
package com.garvitia.webservice.service;

import com.alibaba.fastjson.JSONObject;

import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * 获取key的http接口
 * @Title: HttpRequest
 */
public interface HttpRequest {
    ResponseEntity<JSONObject> httpExchange(String url, HttpMethod method, String param);
}
