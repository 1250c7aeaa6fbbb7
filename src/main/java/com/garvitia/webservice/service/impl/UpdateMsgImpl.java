/*
 * Keeps a remote set of business objects in step with form rows on a cron schedule. updateMsg
 * takes the rows from the handler, then selectMsg loads the existing objects page by page and maps
 * each onlyone to its ObjectId, reading every response through bizObjects. Each row is then posted
 * as a create when its onlyone has no ObjectId in that map, or as an update that carries the
 * ObjectId. Only when the map holds more keys than there are rows are the leftover objects loaded,
 * logged and removed. All calls go through httpRequest to the same url with the same schemaCode.
 */
package com.garvitia.webservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvitia.webservice.service.Handler;
import com.garvitia.webservice.service.HttpRequest;
import com.garvitia.webservice.service.UpdateMsg;
import com.garvitia.webservice.vo.BizObjectArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 定时同步业务对象数据
 *
 */
@Service
public class UpdateMsgImpl implements UpdateMsg {
    private static final Logger log = LoggerFactory.getLogger(UpdateMsgImpl.class);
    /**
     * Supplies the form rows that updateMsg compares against the existing business objects.
     */
    @Autowired
    Handler handler;
    /**
     * Endpoint for every load, create, update and remove call; the operation is chosen by the
     * ActionName field of the posted body, not by the path.
     */
    @Value("${Message.url}")
    private String url;

    /**
     * Sent as SchemaCode in every request body, so all reads and writes target one schema.
     */
    @Value("${Message.SchemaCode}")
    private String schemaCode;

    @Autowired
    HttpRequest httpRequest;


    /**
     * 分两页查询已有业务对象, 返回 onlyone -> ObjectId
     */
    @Override
    public Map<String, String> selectMsg() {
        // Each request body is a flat string map serialized to JSON; Filter is itself JSON text,
        // so it travels as an escaped string value rather than as a nested object.
        Map<String, String> paramMap = new HashMap<>(4);
        paramMap.put("ActionName", "LoadBizObjects");
        paramMap.put("SchemaCode", schemaCode);
       // The first page asks for rows 0 to 500, the second for 500 to 1000; further pages of 500
       // follow below while the last one came back full.
       paramMap.put("Filter", "{\"FromRowNum\":   0,\"RequireCount\": false,\"ReturnItems\":  [], \"SortByCollection\": [],\"ToRowNum\": 500,   \"Matcher\": { \"Type\": \"And\",   \"Matchers\": []}}");
        ResponseEntity<JSONObject> response = httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(paramMap));
        // The second page gets its own map, which the paging loop below reuses by overwriting only
        // Filter.
        Map<String, String> param = new HashMap<>(4);
        param.put("ActionName", "LoadBizObjects");
        param.put("SchemaCode", schemaCode);
     param.put("Filter", "{\"FromRowNum\":   500,\"RequireCount\": false,\"ReturnItems\":  [], \"SortByCollection\": [],\"ToRowNum\": 1000,   \"Matcher\": { \"Type\": \"And\",   \"Matchers\": []}}");
        ResponseEntity<JSONObject> response1 = httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(param));
        Map<String, String> bizObjectArray = new HashMap<>(2);
        // A page without ReturnData adds nothing. If both lack it, an empty map is returned, so
        // updateMsg finds no matches and sends a create for every form row.
        JSONArray jsonArray = bizObjects(response);
        JSONArray jsonArray1 = bizObjects(response1);
        // Keys are onlyone values, so a repeated onlyone keeps the ObjectId of the later object
        // and the map size counts distinct onlyone values, not objects.
        for (Object item : jsonArray) {
            String objectId = ((JSONObject) item).getString("ObjectId");
            String onlyone = ((JSONObject) item).getString("onlyone");
            bizObjectArray.put(onlyone, objectId);
        }
        for (Object item : jsonArray1) {
            String objectId = ((JSONObject) item).getString("ObjectId");
            String onlyone = ((JSONObject) item).getString("onlyone");
            bizObjectArray.put(onlyone, objectId);
        }
        // Only the latest page's size drives paging: if rows 500 to 1000 return 500 objects, rows
        // 1000 to 1500 are fetched, and if those return 320 the loop stops. The first page's size
        // is not checked, so the second request is always made.
        for (int from = 1000; jsonArray1.size() >= 500; from += 500) {
            param.put("Filter", "{\"FromRowNum\":   " + from + ",\"RequireCount\": false,\"ReturnItems\":  [], \"SortByCollection\": [],\"ToRowNum\": " + (from + 500) + ",   \"Matcher\": { \"Type\": \"And\",   \"Matchers\": []}}");
            response1 = httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(param));
            jsonArray1 = bizObjects(response1);
            for (Object item : jsonArray1) {
                bizObjectArray.put(((JSONObject) item).getString("onlyone"), ((JSONObject) item).getString("ObjectId"));
            }
        }

   
        return bizObjectArray;
     

    }

    /**
     * The objects of one loaded page; a page without ReturnData counts as empty.
     */
    private JSONArray bizObjects(ResponseEntity<JSONObject> response) {
        JSONObject returnData = response.getBody().getJSONObject("ReturnData");
        return returnData == null ? new JSONArray() : returnData.getJSONArray("BizObjectArray");
    }

    /**
     * 同步表单数据到业务对象
     *
     * @throws ClassNotFoundException
     */

    @Override
    @Scheduled(cron = "${Message.cron}")
    public void updateMsg() throws ClassNotFoundException {

        // Rows are read before the existing objects, and each list is taken once per run; nothing
        // is reloaded while the writes are sent.
        ArrayList<BizObjectArray> bizObjectArrays = handler.getForm();
        Map<String, String> map = selectMsg();
        //新增或更新
        if (bizObjectArrays.size() >= map.size()) {
            for (BizObjectArray bizObjectArray : bizObjectArrays) {
                // A key that is absent and a key mapped to a null ObjectId both lead to a create.
                if (map.get(bizObjectArray.getOnlyone()) == null) {

                    Map<String, String> paramMap = new HashMap<>(4);
                    paramMap.put("ActionName", "CreateBizObject");
                    paramMap.put("SchemaCode", schemaCode);
                    paramMap.put("BizObject", JSON.toJSONString(bizObjectArray));
                    // Creates carry IsSubmit as the string "true"; updates carry no IsSubmit but
                    // add BizObjectId.
                    paramMap.put("IsSubmit", "true");
                    log.info("新增数据:" + JSON.toJSONString(bizObjectArray));
                    httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(paramMap));

                } else {
                    Map<String, String> paramMap = new HashMap<>(4);
                    paramMap.put("ActionName", "UpdateBizObject");
                    paramMap.put("SchemaCode", schemaCode);
                    paramMap.put("BizObject", JSON.toJSONString(bizObjectArray));
                    paramMap.put("BizObjectId", map.get(bizObjectArray.getOnlyone()));
                    log.info("更新新数据:" + JSON.toJSONString(bizObjectArray));
                    httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(paramMap));

                }
            }

        }
        //新增、更新或删除
        if (bizObjectArrays.size() < map.size()) {
            for (BizObjectArray bizObjectArray : bizObjectArrays) {
                if (map.get(bizObjectArray.getOnlyone()) == null) {

                    Map<String, String> paramMap = new HashMap<>(4);
                    paramMap.put("ActionName", "CreateBizObject");
                    paramMap.put("SchemaCode", schemaCode);
                    paramMap.put("BizObject", JSON.toJSONString(bizObjectArray));
                    paramMap.put("IsSubmit", "true");
                    log.info("新增数据:" + JSON.toJSONString(bizObjectArray));
                    httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(paramMap));

                } else {
                    Map<String, String> paramMap = new HashMap<>(4);
                    paramMap.put("ActionName", "UpdateBizObject");
                    paramMap.put("SchemaCode", schemaCode);
                    paramMap.put("BizObject", JSON.toJSONString(bizObjectArray));
                    paramMap.put("BizObjectId", map.get(bizObjectArray.getOnlyone()));
                    log.info("更新新数据:" + JSON.toJSONString(bizObjectArray));
                    httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(paramMap));

                }
                // Dropping each handled key leaves only objects that no row refers to: with keys
                // A, B and C and rows A and B, A and B are updated and only C's ObjectId remains.
                map.remove(bizObjectArray.getOnlyone());

            }
            // Each remaining ObjectId costs two calls, a load and then a remove, and the remove's
            // response is discarded.
            for (String value : map.values()) {
                Map<String, String> paramMap = new HashMap<>();
                paramMap.put("ActionName", "RemoveBizObject");
                paramMap.put("SchemaCode", schemaCode);
                paramMap.put("BizObjectId", value);
                Map<String, String> hashMap=new HashMap<>();
                hashMap.put("ActionName", "LoadBizObject");
                hashMap.put("SchemaCode", schemaCode);
                hashMap.put("BizObjectId", value);
               // The logged call loads the object being removed; the remove is sent once below.
               log.info("删除数据"+httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(hashMap)));
                httpRequest.httpExchange(url, HttpMethod.POST, JSON.toJSONString(paramMap));

            }

        }


    }
}
