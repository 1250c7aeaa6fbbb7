/*
 * Downloads the page at Message.bugUrl and converts its first HTML table into BizObjectArray rows
 * for CreateMsgImpl to post. getForm does the GET and passes whatever text it got to message,
 * which skips the header row, copies cells by fixed position into each row, sets the same fixed
 * creator and owner id on every row and builds a combined onlyone value from type, serial number
 * and state.
 */
package com.garvitia.webservice.service.impl;

import com.garvitia.webservice.service.Handler;
import com.garvitia.webservice.vo.BizObjectArray;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 处理
 * @Title: HandlerImpl
 */
@Service
public class HandlerImpl implements Handler {
    private static final Logger log = LoggerFactory.getLogger(HandlerImpl.class);
    @Value("${Message.bugUrl}")
    private String url;


    //form表单
    @Override
    public ArrayList<BizObjectArray> getForm() throws ClassNotFoundException {
        // A fresh client per call, closed in finally together with the response.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        // url comes from the Message.bugUrl property, the same one InvokeImpl passes to
        // GetMessageImpl.
        HttpGet request = new HttpGet(url);
        String htmlContent = null;
        try {
            response = httpClient.execute(request);
            // On a non-200 status or a protocol or I/O error, htmlContent remains null and is
            // still passed to message.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity httpEntity = response.getEntity();
                htmlContent = EntityUtils.toString(httpEntity, "utf-8");
            } else {
                System.out.println("返回状态不是200");
                System.out.println(EntityUtils.toString(response.getEntity(), "utf-8"));
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //关闭HttpClient，释放资源
            org.apache.http.client.utils.HttpClientUtils.closeQuietly(response);
            org.apache.http.client.utils.HttpClientUtils.closeQuietly(httpClient);
        }
        return message(htmlContent);
    }

    /**
     * string转list
     *
     * @param body
     * @return
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    @Override
    public ArrayList<BizObjectArray> message(String body) throws ClassNotFoundException {
        //解析html包含数据
        Document parse = Jsoup.parse(body);
        // 获取整个table
        Element table = parse.selectFirst("table");
        //获取table下的tr
        Elements trs = table.select("tr");
        ArrayList<BizObjectArray> bizObjectArrays = new ArrayList<BizObjectArray>();
        // Index 0 is the header row and is skipped.
        for (int i = 1; i < trs.size(); i++) {
            Element tr = trs.get(i);
            //获取table下的td
            Elements tds = tr.select("td");
            // Cells 1 to 20 are read by position, so each data row needs at least 21 td cells;
            // cell 0 is never used.
            BizObjectArray bizObjectArray = new BizObjectArray();
            // The same fixed identifier string is used as both creator and owner of every row.
            bizObjectArray.setCreatedBy("744f2192-bac5-4c60-b9ff-1994d5996ce0");
            bizObjectArray.setOwnerId("744f2192-bac5-4c60-b9ff-1994d5996ce0");
            bizObjectArray.setType(tds.get(1).text());
            bizObjectArray.setSerialnum(tds.get(2).text());
            bizObjectArray.setCategory(tds.get(3).text());
            bizObjectArray.setCities(tds.get(4).text());
            bizObjectArray.setProject(tds.get(5).text());
            bizObjectArray.setProducts(tds.get(6).text());
            bizObjectArray.setTitle(tds.get(7).text());
            bizObjectArray.setState(tds.get(8).text());
            bizObjectArray.setProductline(tds.get(9).text());
            // Cell 10 fills both createdwho and whocreated, and cell 13 below fills both ownerwho
            // and towho.
            bizObjectArray.setCreatedwho(tds.get(10).text());
            bizObjectArray.setWhocreated(tds.get(10).text());
            bizObjectArray.setCretime(tds.get(11).text());
            bizObjectArray.setAsstime(tds.get(12).text());
            bizObjectArray.setOwnerwho(tds.get(13).text());
            bizObjectArray.setTowho(tds.get(13).text());
            bizObjectArray.setPlantime(tds.get(14).text());
            bizObjectArray.setCustomername(tds.get(15).text());
            bizObjectArray.setCustomernum(tds.get(16).text());
            bizObjectArray.setBugLink(tds.get(17).text());
            bizObjectArray.setDeadline(tds.get(18).text());
            bizObjectArray.setFtpdir(tds.get(19).text());
            bizObjectArray.setClosingtime(tds.get(20).text());
            // onlyone joins type, serial number and state with no separator: cells "Bug", "12" and
            // "Open" give "Bug12Open".
            bizObjectArray.setOnlyone(
                    tds.get(1).text() + tds.get(2).text() +
                    tds.get(8).text()
            );
            bizObjectArrays.add(bizObjectArray);

        }
        // The list is empty when the table has only a header row.
        return bizObjectArrays;
    }
}
