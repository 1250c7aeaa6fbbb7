/*
 * Runs the whole service against two local fakes. One is a JDK HttpServer that serves whatever
 * HTML table the current test stores in page. The other is a MockRestServiceServer bound to the
 * shared RestTemplate, which plays the OpenApi by matching each request's ActionName and answering
 * with canned JSON. Helpers build 21-cell bug rows, wrap them in a table, and build LoadBizObjects
 * replies from onlyone/ObjectId pairs. Tests drive the SOAP and REST endpoints, the sync service
 * and the scheduler registration, and verify each mock so a missing call fails. Message.cron is
 * set to fire only on a leap day, so the sync does not run on its own mid-test.
 */
package com.garvitia.webservice;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.entry;
import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.client.ExpectedCount.once;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.header;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.jsonPath;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.method;
import static org.springframework.test.web.client.match.MockRestRequestMatchers.queryParam;
import static org.springframework.test.web.client.response.MockRestResponseCreators.withSuccess;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvitia.webservice.config.Alias;
import com.garvitia.webservice.service.GetMessage;
import com.garvitia.webservice.service.Handler;
import com.garvitia.webservice.service.HttpRequest;
import com.garvitia.webservice.service.UpdateMsg;
import com.garvitia.webservice.vo.BugMsgVo;
import com.garvitia.webservice.vo.BugReturnVo;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.scheduling.support.ScheduledMethodRunnable;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.web.client.MockRestServiceServer;
import org.springframework.web.client.RestTemplate;
import org.xml.sax.InputSource;

/**
 * The service as it runs: port 8080 (BaseController reads its own WSDL there), the bug page served
 * from this test, the OpenApi answered by MockRestServiceServer on the RestTemplate bean.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT,
        properties = "Message.cron=0 0 0 29 2 ?")
class WebserviceApplicationTests {
    /**
     * The id that a form row must carry as both creator and owner; the last test checks it.
     */
    private static final String OWNER = "744f2192-bac5-4c60-b9ff-1994d5996ce0";
    /**
     * Their onlyone keys are type, number and status run together, so A is 缺陷11激活 and B is
     * 需求12已解决.
     */
    private static final String A = row("1", "缺陷", "11", "激活"), B = row("2", "需求", "12", "已解决");
    /**
     * Set by a test and read on the page server's own thread, hence volatile, so the handler sees
     * the latest assignment.
     */
    private static volatile String page;
    private static HttpServer bugServer;

    @Autowired
    TestRestTemplate http;
    /**
     * The same bean HttpRequestImpl injects, so a MockRestServiceServer bound to it intercepts the
     * httpExchange calls.
     */
    @Autowired
    RestTemplate restTemplate;
    @Autowired
    HttpRequest httpRequest;
    @Autowired
    GetMessage getMessage;
    @Autowired
    Handler handler;
    @Autowired
    ScheduledTaskHolder scheduledTasks;
    @Autowired
    UpdateMsg updateMsg;
    /**
     * Resolves to the address registered in bugPage, which overrides the configured value.
     */
    @Value("${Message.bugUrl}")
    String bugUrl;

    /**
     * Runs before the context starts: it starts the page server and publishes its address as
     * Message.bugUrl.
     */
    @DynamicPropertySource
    static void bugPage(DynamicPropertyRegistry registry) throws IOException {
        // Port 0 lets the OS pick a free port, which getPort reads back below.
        bugServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Contexts match by path prefix, so /bugs is answered while an unregistered path such as
        // /missing gets the server's own 404, which the failure test relies on.
        bugServer.createContext("/bugs", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            // The byte length, not the character count, because the Chinese cells take several
            // bytes each in UTF-8.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        bugServer.start();
        registry.add("Message.bugUrl", () -> "http://127.0.0.1:" + bugServer.getAddress().getPort() + "/bugs");
    }

    /** A bug row of 21 cells; cells not named here hold their index. */
    private static String row(String id, String type, String num, String status) {
        StringBuilder tds = new StringBuilder();
        for (int i = 0; i < 21; i++) {
            // Only cells 0, 1, 2 and 8 carry meaning; they line up with BugMsgVo's id, type, num
            // and status. For example, row("1","缺陷","11","激活") gives 1, 缺陷, 11, c3 to c7, 激活, c9
            // to c20.
            String cell = i == 0 ? id : i == 1 ? type : i == 2 ? num : i == 8 ? status : "c" + i;
            tds.append("<td>").append(cell).append("</td>");
        }
        return "<tr>" + tds + "</tr>";
    }

    private static String table(String... rows) {
        // The leading header row holds only a th cell, and the row counts asserted below show it
        // is not read as a bug.
        return "<html><body><table><tr><th>header</th></tr>" + String.join("", rows) + "</table></body></html>";
    }

    /**
     * Arguments alternate onlyone then ObjectId, so their count must be even. With none, it yields
     * an empty BizObjectArray.
     */
    private static String loaded(String... onlyoneAndIds) {
        JSONArray objects = new JSONArray();
        for (int i = 0; i < onlyoneAndIds.length; i += 2) {
            objects.add(new JSONObject().fluentPut("onlyone", onlyoneAndIds[i]).fluentPut("ObjectId", onlyoneAndIds[i + 1]));
        }
        return new JSONObject().fluentPut("Successful", true)
                .fluentPut("ReturnData", new JSONObject().fluentPut("BizObjectArray", objects)).toJSONString();
    }

    /**
     * The two loads that each sync makes here: the given first page, then an empty one. Each is
     * expected once, so a third load is not expected.
     */
    private static void expectTwoPagesLoaded(MockRestServiceServer openApi, String firstPage) {
        openApi.expect(jsonPath("$.ActionName").value("LoadBizObjects"))
                .andRespond(withSuccess(firstPage, MediaType.APPLICATION_JSON));
        openApi.expect(jsonPath("$.ActionName").value("LoadBizObjects"))
                .andRespond(withSuccess(loaded(), MediaType.APPLICATION_JSON));
    }

    /**
     * once() rejects a repeated action. A null objectId requires the body to have no BizObjectId,
     * as for a create.
     */
    private static void expectAction(MockRestServiceServer openApi, String action, String objectId) {
        openApi.expect(once(), jsonPath("$.ActionName").value(action))
                .andExpect(objectId == null ? jsonPath("$.BizObjectId").doesNotExist() : jsonPath("$.BizObjectId").value(objectId))
                .andRespond(withSuccess("{\"Successful\":true}", MediaType.APPLICATION_JSON));
    }

    @Test
    void soapInvokeAnswersTheRowOfTheGivenBugAndTheSchema() throws Exception {
        page = table(A, B);
        String envelope = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:s=\"http://service.webservice.garvitia.com\"><soapenv:Body><s:Invoke>"
                + "<s:userCode>u</s:userCode><s:schemaCode>x</s:schemaCode><s:methodName>m</s:methodName>"
                + "<s:param>{\"bug\":\"12\"}</s:param></s:Invoke></soapenv:Body></soapenv:Envelope>";
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.TEXT_XML);
        String reply = http.postForObject("/webservice/Invoke", new HttpEntity<>(envelope, headers), String.class);
        // The JSON answer travels as the text of the return element, so a DOM parser extracts it
        // before JSON parsing.
        String json = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(reply))).getElementsByTagName("return").item(0).getTextContent();

        JSONObject result = JSON.parseObject(json);
        JSONArray rows = result.getJSONObject("data").getJSONArray("list");
        assertThat(rows).hasSize(1);
        assertThat(rows.getJSONObject(0).getString("num")).isEqualTo("12");
        assertThat(rows.getJSONObject(0).getString("status")).isEqualTo("已解决");
        List<String> schema = result.getJSONObject("schema").getJSONArray("items").getJSONObject(0)
                .getJSONObject("childSchema").getJSONArray("items").stream()
                .map(item -> ((JSONObject) item).getString("name") + ":" + ((JSONObject) item).getString("displayName")
                        + ":" + ((JSONObject) item).getString("dataType"))
                .collect(Collectors.toList());
        // The expected list comes from BugMsgVo's declared fields in order, each with its Alias
        // name and the type String.
        assertThat(schema).containsExactlyElementsOf(Arrays.stream(BugMsgVo.class.getDeclaredFields())
                .map(f -> f.getName() + ":" + f.getAnnotation(Alias.class).displayName() + ":String")
                .collect(Collectors.toList()));
    }

    @Test
    void aBugPageThatCannotBeFetchedGivesTheFailureResult() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // One URL reaches the page server at a path with no context, which gives HTTP 404. The
        // other reaches nothing at all.
        for (String url : new String[] {bugUrl.replace("/bugs", "/missing"), "http://127.0.0.1:" + closedPort + "/bugs"}) {
            BugReturnVo result = getMessage.sendGetBug(url, "{}");
            // The code is "404" even for the refused connection, so it does not echo an HTTP
            // status.
            assertThat(result.getResultCode()).isEqualTo("404");
            assertThat(result.getMessage()).isEqualTo("获取数据失败");
            assertThat(result.getData()).isNull();
        }
    }

    @Test
    void invokeCallsGetSchemaThroughTheDynamicClient() {
        // The reply is compared as raw text, so any change in its JSON formatting breaks this
        // check.
        assertThat(http.getForObject("/Invoke?schemaCode=x", String.class)).isEqualTo("[\"\"]");
    }

    @Test
    void sendCreatesEveryRowOnlyWhenThereAreNoObjects() {
        page = table(A, B);
        // Binding replaces the RestTemplate's request factory, so its calls reach this mock
        // instead of the network.
        MockRestServiceServer openApi = MockRestServiceServer.bindTo(restTemplate).build();
        expectTwoPagesLoaded(openApi, loaded());
        // Exactly one bulk create carries one object per table row, so two rows give length 2.
        openApi.expect(once(), jsonPath("$.ActionName").value("CreateBizObjects"))
                .andExpect(jsonPath("$.SchemaCode").value("D00207600d5843843ca4ba7b92c9b4d5a674258"))
                .andExpect(jsonPath("$.BizObjectArray.length()").value(2))
                .andRespond(withSuccess("{\"Successful\":true}", MediaType.APPLICATION_JSON));
        assertThat(http.getForObject("/send", String.class)).isEqualTo("成功插入");
        openApi.verify();

        // A fresh mock for the second call. Because one object is already stored, no create is
        // expected, and a create would be rejected as unexpected.
        openApi = MockRestServiceServer.bindTo(restTemplate).build();
        expectTwoPagesLoaded(openApi, loaded("缺陷11激活", "id-a"));
        assertThat(http.getForObject("/send", String.class)).isEqualTo("已有数据");
        openApi.verify();
    }

    @Test
    void updateCreatesUpdatesAndRemovesTheLeftoverObjects() {
        page = table(A, B);
        // ignoreExpectOrder lets the create, update, loads and removes arrive in any order.
        MockRestServiceServer openApi = MockRestServiceServer.bindTo(restTemplate).ignoreExpectOrder(true).build();
        // 需求12已解决 matches row B, while gone1 and gone2 match no row. Row A's key, 缺陷11激活, is
        // absent.
        expectTwoPagesLoaded(openApi, loaded("需求12已解决", "id-b", "gone1", "id-x", "gone2", "id-y"));
        // Row A is not stored, so it is created singly, without an object id.
        expectAction(openApi, "CreateBizObject", null);
        // Row B is stored, so it is updated under its stored id.
        expectAction(openApi, "UpdateBizObject", "id-b");
        for (String leftover : new String[] {"id-x", "id-y"}) {
            // Each stored object that has no row is both loaded and removed by its id.
            expectAction(openApi, "LoadBizObject", leftover);
            expectAction(openApi, "RemoveBizObject", leftover);
        }
        assertThat(http.getForEntity("/update", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
        openApi.verify();
    }

    @Test
    void selectMsgKeepsAPageThatLoadedAndReadsPagesPastTheThousandthObject() {
        MockRestServiceServer openApi = MockRestServiceServer.bindTo(restTemplate).build();
        // Matches the Filter's raw text with its spacing, so reformatting the filter breaks these
        // matchers.
        openApi.expect(jsonPath("$.Filter").value(containsString("FromRowNum\":   0,")))
                .andRespond(withSuccess(loaded("缺陷11激活", "id-a"), MediaType.APPLICATION_JSON));
        // The second load fails, yet the object from the first page must still be returned.
        openApi.expect(jsonPath("$.ActionName").value("LoadBizObjects"))
                .andRespond(withSuccess("{\"Successful\":false}", MediaType.APPLICATION_JSON));
        assertThat(updateMsg.selectMsg()).containsOnly(entry("缺陷11激活", "id-a"));
        openApi.verify();

        openApi = MockRestServiceServer.bindTo(restTemplate).build();
        // Pages start at FromRowNum 0, 500 and 1000, a step of 500.
        for (int from = 0; from <= 1000; from += 500) {
            int first = from;
            // Each full page's 1000 strings form 500 pairs, o{from} to o{from+499}, used as both
            // key and id. Pages 0 and 500 give o0 to o999, and the last page adds 缺陷11激活, for 1001
            // entries.
            String objects = from == 1000 ? loaded("缺陷11激活", "id-a")
                    : loaded(IntStream.range(0, 1000).mapToObj(i -> "o" + (first + i / 2)).toArray(String[]::new));
            openApi.expect(jsonPath("$.Filter").value(containsString("FromRowNum\":   " + from + ",")))
                    .andRespond(withSuccess(objects, MediaType.APPLICATION_JSON));
        }
        assertThat(updateMsg.selectMsg()).hasSize(1001).containsEntry("缺陷11激活", "id-a");
        openApi.verify();
    }

    @Test
    void theSyncIsScheduledWithTheCronOfMessageCron() {
        assertThat(scheduledTasks.getScheduledTasks()).anySatisfy(task -> {
            assertThat(task.getTask()).isInstanceOf(CronTask.class);
            // The expression comes from Message.cron as overridden in the test annotation.
            assertThat(((CronTask) task.getTask()).getExpression()).isEqualTo("0 0 0 29 2 ?");
            assertThat(((ScheduledMethodRunnable) task.getTask().getRunnable()).getMethod().getName()).isEqualTo("updateMsg");
        });
    }

    @Test
    void bugMessageFiltersByTheBugNumberOnlyWhenOneIsGiven() throws Exception {
        // A third row with an empty number shows which rows are kept when the param has no bug
        // key.
        String html = table(A, B, row("3", "缺陷", "", "激活"));
        for (String noBug : new String[] {null, "{}"}) {
            assertThat(getMessage.bugMessage(html, new BugReturnVo(), noBug).getData().getJSONArray("list")).hasSize(3);
        }
        // An object with another key but no bug keeps only the row whose number is empty, row 3.
        JSONArray withoutNumber = getMessage.bugMessage(html, new BugReturnVo(), "{\"other\":\"1\"}").getData().getJSONArray("list");
        assertThat(withoutNumber).hasSize(1);
        // Round-trips the item through JSON text so its id can be read whatever type the list
        // holds.
        assertThat(JSON.parseObject(JSON.toJSONString(withoutNumber.get(0))).getString("id")).isEqualTo("3");
    }

    @Test
    void httpExchangeSendsTheEngineKeysAndAGetCarriesItsParametersInTheQuery() {
        MockRestServiceServer openApi = MockRestServiceServer.bindTo(restTemplate).build();
        // POST comes before GET, and the default mock enforces that order.
        HttpMethod[] verbs = {HttpMethod.POST, HttpMethod.GET};
        for (HttpMethod verb : verbs) {
            // POST must carry a and b in the JSON body, and GET must carry them in the query
            // string.
            openApi.expect(method(verb))
                    .andExpect(header("EngineCode", "localengine"))
                    .andExpect(header("EngineSecret", "localsecret"))
                    .andExpect(verb == HttpMethod.GET ? queryParam("a", "1") : jsonPath("$.a").value("1"))
                    .andExpect(verb == HttpMethod.GET ? queryParam("b", "2") : jsonPath("$.b").value("2"))
                    .andRespond(withSuccess("{\"Successful\":true}", MediaType.APPLICATION_JSON));
        }
        for (HttpMethod verb : verbs) {
            // The host is never contacted; the bound mock answers in place of the request factory.
            assertThat(httpRequest.httpExchange("http://localhost:9/OpenApi", verb, "{\"a\":\"1\",\"b\":\"2\"}")
                    .getBody().getBoolean("Successful")).isTrue();
        }
        openApi.verify();
    }

    @Test
    void aFormRowCarriesCreatorOwnerAndItsOnlyone() throws Exception {
        JSONObject json = JSON.parseObject(JSON.toJSONString(handler.message(table(A)).get(0)));
        assertThat(json.getString("CreatedBy")).isEqualTo(OWNER);
        assertThat(json.getString("OwnerId")).isEqualTo(OWNER);
        // The type, number and status of row A are joined: 缺陷 + 11 + 激活.
        assertThat(json.getString("onlyone")).isEqualTo("缺陷11激活");
    }
}
