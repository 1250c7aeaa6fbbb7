/*
 * Fetches a bug list page over HTTP and turns it into a BugReturnVo for the SOAP Invoke operation.
 * sendGetBug performs the GET, sets a result code and message, and hands any page body to
 * bugMessage. bugMessage builds a two-level schema describing BugMsgVo, parses the page's first
 * HTML table into BugMsgVo rows, optionally keeps only rows matching the "bug" value in the JSON
 * param, and stores them under "list". Both methods fill and return the same BugReturnVo instance.
 */
package com.garvitia.webservice.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvitia.webservice.config.Alias;
import com.garvitia.webservice.service.GetMessage;
import com.garvitia.webservice.vo.BugMsgVo;
import com.garvitia.webservice.vo.BugReturnVo;
import com.garvitia.webservice.vo.Items;
import com.garvitia.webservice.vo.Schema;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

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
import org.springframework.stereotype.Service;

/**
 * 获取消息
 * @Title: GetMessageImpl
 */
@Service
public class GetMessageImpl implements GetMessage {
    private static final Logger log = LoggerFactory.getLogger(GetMessageImpl.class);


    /**
     * httpclient获取bug列表
     * @throws ClassNotFoundException
     */
    @Override
    public BugReturnVo sendGetBug(String url, String param) throws ClassNotFoundException {
        // A new client is made per call and closed in finally, so no connection state carries over
        // between requests.
        CloseableHttpClient httpClient = HttpClients.createDefault();
        CloseableHttpResponse response = null;
        //创建get方式请求对象
        HttpGet request = new HttpGet(url);
        BugReturnVo bugReturnVo = new BugReturnVo();

        String htmlContent = null;
        // On a protocol or I/O error, htmlContent stays null and the result is code 404, as below.
        try {
            response = httpClient.execute(request);
            // Only status 200 counts as success with code "1"; any other status prints the body
            // and sets code "404" whatever the real status was.
            if (response.getStatusLine().getStatusCode() == 200) {
                //通过返回对象获取返回数据
                HttpEntity httpEntity = response.getEntity();
                htmlContent = EntityUtils.toString(httpEntity, "utf-8");
                bugReturnVo.setResultCode("1");
                bugReturnVo.setMessage("获取数据成功");
            } else {
                System.out.println("返回状态不是200");
                System.out.println(EntityUtils.toString(response.getEntity(), "utf-8"));
                bugReturnVo.setResultCode("404");
                bugReturnVo.setMessage("获取数据失败");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            bugReturnVo.setResultCode("404");
            bugReturnVo.setMessage("获取数据失败");
        } catch (IOException e) {
            e.printStackTrace();
            bugReturnVo.setResultCode("404");
            bugReturnVo.setMessage("获取数据失败");
        } finally {
            //关闭HttpClient，释放资源
            org.apache.http.client.utils.HttpClientUtils.closeQuietly(response);
            org.apache.http.client.utils.HttpClientUtils.closeQuietly(httpClient);
        }
        // Without a page the failure result is returned as it stands, with no schema or rows.
        return htmlContent == null ? bugReturnVo : bugMessage(htmlContent, bugReturnVo, param);
    }


    /**
     * 将获取到的html页面转化为特定json格式
     * @param html
     * @return
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    @Override
    public BugReturnVo bugMessage(String html, BugReturnVo bugReturnVo, String param) throws ClassNotFoundException {
        // The inner schema gets one item per declared field of BugMsgVo, holding its name, its
        // @Alias display name and a type name cut from the field's class.
        Schema schema = new Schema();
        Class<?> clazz = Class.forName("com.garvitia.webservice.vo.BugMsgVo");
        Field[] fields = clazz.getDeclaredFields();
        ArrayList<Items> items = new ArrayList<>();
        for (Field field : fields) {
            Items item = new Items();
            // Every declared field of BugMsgVo must carry @Alias, because displayName is read from
            // the annotation without a null check.
            Alias annotation = field.getAnnotation(Alias.class);
            String displayName = annotation.displayName();
            item.setDisplayName(displayName);
            String name = field.getName();
            Class<?> type = field.getType();
            item.setName(name);
            //截取类型名，如 class java.lang.String 得到 String
            item.setDataType(type.toString().substring(16, 22));
            items.add(item);
        }
        schema.setItems(items);
        schema.setCode("禅道表单");
        // The outer schema wraps the inner one as a single BizStructureArray item named "list",
        // the same key under which the rows are put in the data.
        Schema outerSchema = new Schema();
        outerSchema.setCode("aa");
        Items item = new Items();
        item.setName("list");
        item.setDisplayName("真实数据");
        item.setDataType("BizStructureArray");
        item.setChildSchema(schema);
        ArrayList<Items> itemList = new ArrayList<Items>(1);
        itemList.add(item);
        outerSchema.setItems(itemList);
        bugReturnVo.setSchema(outerSchema);
        // bug stays null when param parses to null or an empty object; if the object has keys but
        // no "bug", bug becomes "". For example {"bug":"1024"} gives "1024".
        JSONObject json = JSON.parseObject(param);
        String bug = null;
        if (json!=null && !json.isEmpty()){
            bug = json.get("bug") == null ? "" : json.getString("bug");
        }
        //解析html包含数据
        Document parse = Jsoup.parse(html);
       // 获取整个table
        Element table = parse.selectFirst("table");
        //获取table下的tr
        Elements trs = table.select("tr");
        ArrayList<BugMsgVo> bugMsgVos = new ArrayList<BugMsgVo>();
        // Row 0 is skipped as the header, so a table holding only a header yields an empty list.
        for (int i = 1; i < trs.size(); i++){
            Element tr = trs.get(i);
            //获取table下的td
            Elements tds = tr.select("td");
            // Cells are read by fixed position 0 to 14, so each data row needs at least 15 td
            // cells or get throws IndexOutOfBoundsException.
            BugMsgVo bugMsgVo = new BugMsgVo();
            bugMsgVo.setId(tds.get(0).text());
            bugMsgVo.setType(tds.get(1).text());
            bugMsgVo.setNum(tds.get(2).text());
            bugMsgVo.setLevel(tds.get(3).text());
            bugMsgVo.setProvice(tds.get(4).text());
            bugMsgVo.setProject(tds.get(5).text());
            bugMsgVo.setProduct(tds.get(6).text());
            bugMsgVo.setTitle(tds.get(7).text());
            bugMsgVo.setStatus(tds.get(8).text());
            bugMsgVo.setDepartment(tds.get(9).text());
            bugMsgVo.setCreate(tds.get(10).text());
            bugMsgVo.setCreateTime(tds.get(11).text());
            bugMsgVo.setAssignTime(tds.get(12).text());
            bugMsgVo.setAssignEr(tds.get(13).text());
            bugMsgVo.setHopeTime(tds.get(14).text());
            bugMsgVos.add(bugMsgVo);
        }
        JSONObject obj = new JSONObject();
        // With no bug number given (bug null) all rows are returned; otherwise they are filtered by
        // number.
        if (bug == null){

            obj.put("list",bugMsgVos);
            bugReturnVo.setData(obj);
        }else{
            final String finalBug = bug;
            // Matching is exact string equality on the num cell: with bug "1024" a row whose num
            // is "1024" stays but "01024" does not, and with bug "" only rows with an empty num
            // cell remain.
            List<BugMsgVo> collect = bugMsgVos.stream().filter(e ->
                     e.getNum().equals(finalBug)
            ).collect(Collectors.toList());
            obj.put("list",collect);
            bugReturnVo.setData(obj);
        }

        // On success the result carries code "1", the schema and the row list.
        return bugReturnVo;
    }
}
