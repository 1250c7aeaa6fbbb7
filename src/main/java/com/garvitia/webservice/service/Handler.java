/*
 * Contract for fetching the bug list page and turning its HTML table into BizObjectArray rows.
 */
package com.garvitia.webservice.service;

import com.garvitia.webservice.vo.BizObjectArray;

import java.util.ArrayList;

/**
 * 数据处理
 * @Title: Handler
 */
public interface Handler {
    /**
     * form表单
     * @return
     * @throws ClassNotFoundException
     */
    ArrayList<BizObjectArray> getForm() throws ClassNotFoundException;

    /**
     * Parses given HTML text; getForm calls it after downloading.
     */
    ArrayList<BizObjectArray> message(String body) throws ClassNotFoundException;
}
