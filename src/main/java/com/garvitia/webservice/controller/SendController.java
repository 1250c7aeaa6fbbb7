/*
 * Two HTTP triggers: /send runs CreateMsg.sendPost and returns its status text, and /update runs
 * UpdateMsg.updateMsg.
 */
package com.garvitia.webservice.controller;

import com.garvitia.webservice.service.CreateMsg;
import com.garvitia.webservice.service.UpdateMsg;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller
 * @Title: SendController
 */
@RestController
public class SendController {
    @Autowired
    CreateMsg createMsg;
    @Autowired
    UpdateMsg updateMsg;


    @RequestMapping("/send")
    public String send() throws ClassNotFoundException {
        return createMsg.sendPost();
    }

    /**
     * Returns nothing, so callers get an empty response body whatever the update did.
     */
    @RequestMapping("/update")
    public void update() throws ClassNotFoundException {
        updateMsg.updateMsg();
    }

}
