/*
 * Starts the Spring Boot application with scheduled methods enabled and supplies the RestTemplate
 * bean that HttpRequestImpl injects. The converter list on that bean decides how request bodies
 * are written and how replies are read.
 */
package com.garvitia.webservice;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.web.client.RestTemplate;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 启动类
 * @Title: WebserviceApplication
 */
@SpringBootApplication
@EnableScheduling
public class WebserviceApplication {

    public static void main(String[] args) {
        SpringApplication.run(WebserviceApplication.class, args);
    }

    /**
     * String bodies go out as they are; replies are read by fastjson, so items are JSONObject.
     */
    @Bean
    public RestTemplate restTemplate() {
        // Passing a list replaces Spring's default converters, so only these two exist. The String
        // converter comes first, so String bodies are claimed before fastjson is asked to write
        // them.
        return new RestTemplate(Arrays.asList(
                new StringHttpMessageConverter(StandardCharsets.UTF_8), new FastJsonHttpMessageConverter()));
    }
}
