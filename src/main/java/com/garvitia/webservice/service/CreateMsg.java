package com.garvitia.webservice.service;

/**
 * 发送消息
 * @Title: CreateMsg
 */
public interface CreateMsg {
    /**
     * 插入数据
     * @return
     * @throws ClassNotFoundException
     */
    String sendPost() throws ClassNotFoundException;
}
