/*
 * Sends a payload to a URL with RestTemplate, adding a JSON content type plus EngineCode and
 * EngineSecret headers from configuration, and returns the reply parsed as a JSONObject. POST and
 * PUT send param as the body. GET and DELETE also parse param as a JSON object and turn its keys
 * into query template variables that RestTemplate fills from the same map. Other methods send
 * nothing.
 */
package com.garvitia.webservice.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garvitia.webservice.service.HttpRequest;

import java.util.Map;

import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestTemplate;

/**
 * key的实现类
 * @Title: HttpRequestImpl
 */
@Service
public class HttpRequestImpl implements HttpRequest {
    private static final Logger log = LoggerFactory.getLogger(HttpRequestImpl.class);
    @Value("${Message.EngineCode}")
    private String engineCode;
    @Value("${Message.EngineScret}")
    private String engineSecret;
    @Autowired
    RestTemplate restTemplate;

    @SuppressWarnings("unchecked")
    @Override
    public ResponseEntity<JSONObject> httpExchange(String url,HttpMethod httpMethod,String param){
        //传入数据
        HttpHeaders httpHeaders = new HttpHeaders();
        //设置类型
        MediaType mediaType = MediaType.parseMediaType("application/json;charset=UTF-8");
        httpHeaders.setContentType(mediaType);
        //添加key
        httpHeaders.add("EngineCode",engineCode);
        httpHeaders.add("EngineSecret",engineSecret);

        ResponseEntity<JSONObject> responseEntity = null;

        // param is sent unchanged as the body; it is not parsed or checked as JSON on this branch.
        if (httpMethod.equals(HttpMethod.POST) || httpMethod.equals(HttpMethod.PUT)) {
            //post请求
            HttpEntity<String> formEntity = new HttpEntity<String>(param, httpHeaders);
            responseEntity = this.restTemplate.exchange(url, httpMethod, formEntity, JSONObject.class);
        } else if (httpMethod.equals(HttpMethod.GET) || httpMethod.equals(HttpMethod.DELETE)){
            //get请求
            HttpEntity<String> formEntity;
            // A non-blank param is also attached as the body of a GET or DELETE; otherwise only
            // the headers are sent.
            if (Strings.isNotBlank(param) || Strings.isNotEmpty(param)) {
                formEntity = new HttpEntity<String>(param, httpHeaders);
            } else {
                formEntity = new HttpEntity<>(httpHeaders);
            }
            // param must be JSON object text for the cast to Map to hold; a JSON array or scalar
            // fails the cast.
            Map<String, Object> parse = (Map<String, Object>) JSONObject.parse(param);

            // For param {"id":"5"} this gives "id={id}", the URL becomes url?id={id}, and the
            // exchange below expands {id} to 5 from the map.
            String urlParams = getUrlParamsByMap(parse);
            // The query is appended only when param had keys.
            if (Strings.isNotBlank(urlParams)) {

                url = url + "?" + urlParams;
            }
            if (parse != null) {
                // The parsed map fills the template's variables.
                responseEntity = this.restTemplate.exchange(url, httpMethod, formEntity, JSONObject.class,
                        parse);
            } else {
                responseEntity = this.restTemplate.exchange(url, httpMethod, formEntity, JSONObject.class);
            }
        }
        // Stays null for any method other than POST, PUT, GET and DELETE.
        return responseEntity;
    }

    /**
     * 地址?参数名=参数值
     * @param map
     * @return
     */
    private String getUrlParamsByMap(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        // Each key becomes key={key}, joined by &, with the trailing & removed; values are left to
        // RestTemplate's template expansion, and an empty map gives "".
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey() + "=" + "{" + entry.getKey() + "}");
            sb.append("&");
        }
        String s = sb.toString();
        if (s.endsWith("&")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }
}
