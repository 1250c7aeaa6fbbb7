package com.garvitia.webservice.service;

import com.garvitia.webservice.vo.BugReturnVo;

/**
 * Message
 * @Title: GetMessage
 */
public interface GetMessage {
    /**
     * 获取bug列表
     * @param url
     * @param param
     * @return
     * @throws ClassNotFoundException
     */
    BugReturnVo sendGetBug(String url, String param) throws ClassNotFoundException;

    /**
     *
     * @param html
     * @param bugReturnVo
     * @param param
     * @return
     * @throws ClassNotFoundException
     */
    BugReturnVo bugMessage(String html, BugReturnVo bugReturnVo, String param) throws ClassNotFoundException;
}
