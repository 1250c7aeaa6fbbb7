/*
 * Contract to look up existing messages as a map and update them.
 */
package com.garvitia.webservice.service;

import java.util.Map;

/**
 * 更新消息
 * @Title: UpdateMsg
 */
public interface UpdateMsg {
    Map<String,String> selectMsg();
    void updateMsg() throws ClassNotFoundException;

}
