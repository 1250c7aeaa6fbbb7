package com.garvitia.webservice.config;

import com.garvitia.webservice.service.WebService;

import javax.xml.ws.Endpoint;

import org.apache.cxf.Bus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFServlet;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * webservice配置类
 * @Title: WebServiceConfig
 */
@Configuration
public class WebServiceConfig {
    @Autowired
    Bus bus;
    @Autowired
    WebService webService;
    /**
     * 添加webservice路由
     * @return ServletRegistrationBean
     */
    @Bean
    public ServletRegistrationBean disServlet(){
        // Every request under /webservice/ goes to CXF, which resolves published endpoints
        // relative to this prefix.
        ServletRegistrationBean servletRegistrationBean =
                new ServletRegistrationBean(new CXFServlet(),"/webservice/*");
        return  servletRegistrationBean;
    }

    /**
     * 创建服务端的endpoint
     * @return
     */
    @Bean
    public Endpoint endpoint(){
        // Publishing with the relative address /Invoke puts the endpoint under the servlet prefix;
        // BaseController reads its WSDL from that path.
        EndpointImpl endpoint = new EndpointImpl(bus, webService);
        // 发布服务
        endpoint.publish("/Invoke");
        return endpoint;
    }
}
