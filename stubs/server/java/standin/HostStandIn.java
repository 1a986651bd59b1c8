// Stand-in for the gateway device and the cloud server (a host program that can't be had here).
// It computes every answer from its input and its state: the device configuration
// /standin/gateway.xml, the live equipment and security state, the bound accounts, the alarms,
// the advice handed in.
package standin;

import com.sun.net.httpserver.HttpServer;
import com.tcxy.assistance.ControlXML;
import com.tcxy.assistance.HA_ATTRID_E;
import com.tcxy.assistance.HA_CMDID_E;
import com.tcxy.assistance.MSG_TYPE_E;
import com.tcxy.assistance.ProtocolMessage;
import com.tcxy.assistance.zyt;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HostStandIn {
    static final String GWID = "GW0001", LABEL = "我的网关", NEWER = "1.1.0";
    static final String LINE = key(HA_ATTRID_E.HA_ATTRID_LINE), ADDR = key(HA_ATTRID_E.HA_ATTRID_ADDR),
            ONOFF = key(HA_ATTRID_E.HA_ATTRID_ON_OFF_STATUS), SUB = "X" + zyt.id2str(0xFF01);

    final Map<String, String> accounts = new LinkedHashMap<>();
    final Map<String, Map<String, String>> states = new HashMap<>();
    final Map<String, NodeList> scenes = new HashMap<>();
    final List<String[]> alarms = new ArrayList<>();
    final List<String> advice = new ArrayList<>();
    final List<Socket> clients = new CopyOnWriteArrayList<>();
    final String config, startTime = now();
    String security, initialSecurity, ias = "IAS_CANCEL", version = "1.0.0";
    boolean alarmActive;
    ServerSocket tcp;
    DatagramSocket udp;
    HttpServer cloud, gateway;

    static String key(HA_ATTRID_E id) {
        return "X" + zyt.id2str(id.getValue());
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    HostStandIn() throws Exception {
        InputStream in = HostStandIn.class.getResourceAsStream("/standin/gateway.xml");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        in.close();
        config = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        reset();
    }

    /** Back to the first state: accounts, live states, security, alarms, advice and firmware. */
    public synchronized void reset() throws Exception {
        accounts.clear();
        accounts.put("demo", "123456");
        accounts.put("alice", "alice1");
        accounts.put("bob", "bob123");
        states.clear();
        alarms.clear();
        advice.clear();
        ias = "IAS_CANCEL";
        version = "1.0.0";
        alarmActive = false;
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        NodeList nodes = root.getElementsByTagName("node");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            if (e.getAttribute("name").equals("security")) security = initialSecurity = e.getAttribute("value");
        }
        NodeList eqs = root.getElementsByTagName("equipment");
        for (int i = 0; i < eqs.getLength(); i++) {
            Element e = (Element) eqs.item(i);
            Map<String, String> st = new LinkedHashMap<>();
            NodeList ss = e.getElementsByTagName("state");
            for (int j = 0; j < ss.getLength(); j++)
                st.put(((Element) ss.item(j)).getAttribute("attr"), ((Element) ss.item(j)).getAttribute("value"));
            states.put(e.getAttribute("name"), st);
        }
        NodeList sc = root.getElementsByTagName("scene");
        for (int i = 0; i < sc.getLength(); i++)
            scenes.put(((Element) sc.item(i)).getAttribute("name"), ((Element) sc.item(i)).getElementsByTagName("set"));
    }

    public static HostStandIn start() {
        try {
            final HostStandIn s = new HostStandIn();
            InetAddress lo = InetAddress.getLoopbackAddress();
            s.tcp = new ServerSocket(0, 50, lo);
            s.udp = new DatagramSocket(new InetSocketAddress(lo, 0));
            s.cloud = s.http(s::cloudPage);
            s.gateway = s.http(s::gatewayPage);
            daemon(() -> {
                try {
                    while (true) {
                        Socket c = s.tcp.accept();
                        s.clients.add(c);
                        daemon(() -> s.serve(c));
                    }
                } catch (IOException e) { // closed by stop()
                }
            });
            daemon(s::search);
            System.setProperty("zyt.cloud.url", "http://" + lo.getHostAddress() + ":" + s.cloud.getAddress().getPort());
            System.setProperty("zyt.gateway.port", String.valueOf(s.tcp.getLocalPort()));
            System.setProperty("zyt.gateway.http.port", String.valueOf(s.gateway.getAddress().getPort()));
            System.setProperty("zyt.search.host", lo.getHostAddress());
            System.setProperty("zyt.search.port", String.valueOf(s.udp.getLocalPort()));
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Standard input: each line `alarm <title> <content>` raises an alarm. */
    public static void main(String[] args) throws Exception {
        HostStandIn s = start();
        for (String k : new String[]{"zyt.cloud.url", "zyt.gateway.port", "zyt.gateway.http.port", "zyt.search.host", "zyt.search.port"})
            System.out.println(k + "=" + System.getProperty(k));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+", 3);
            if (words.length == 3 && words[0].equals("alarm")) s.raiseAlarm(words[1], words[2]);
            else if (!line.trim().isEmpty()) System.out.println("usage: alarm <title> <content>");
        }
        Thread.currentThread().join();
    }

    public void stop() {
        cloud.stop(0);
        gateway.stop(0);
        udp.close();
        try {
            tcp.close();
            for (Socket c : clients) c.close();
        } catch (IOException e) { // already closed
        }
    }

    public void raiseAlarm(String title, String content) {
        ProtocolMessage pm = new ProtocolMessage(MSG_TYPE_E.MSG_REPORT);
        ControlXML a = pm.getAttrEditable();
        a.setCmdId(HA_CMDID_E.HA_CMDID_IAS_ALERM);
        synchronized (this) {
            alarmActive = true;
            alarms.add(new String[]{title, content, now()});
            a.set_txt_child("id", String.valueOf(alarms.size()));
            a.set_txt_child("title", title);
            a.set_txt_child("content", content);
            a.set_txt_child("date", alarms.get(alarms.size() - 1)[2]);
        }
        for (Socket c : clients) send(c, pm);
    }

    public synchronized String state(String eqName, String attrKey) {
        Map<String, String> st = states.get(eqName);
        return st == null ? null : st.get(attrKey);
    }

    /** Each advice handed in, "account: text". */
    public synchronized List<String> advice() {
        return new ArrayList<>(advice);
    }

    public synchronized String securityHash() {
        return security;
    }

    public synchronized String iasStatus() {
        return ias;
    }

    static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    void serve(Socket c) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                ProtocolMessage req = ProtocolMessage.fromXml(line);
                if (!req.empty()) send(c, answer(req));
            }
        } catch (IOException e) { // client gone
        }
        clients.remove(c);
    }

    static void send(Socket c, ProtocolMessage pm) {
        try {
            synchronized (c) {
                OutputStream o = c.getOutputStream();
                o.write((pm.toXml() + "\n").getBytes(StandardCharsets.UTF_8));
                o.flush();
            }
        } catch (IOException e) { // client gone; its reader ends too
        }
    }

    synchronized ProtocolMessage answer(ProtocolMessage req) {
        ControlXML in = req.getAttr();
        HA_CMDID_E cmd = in.getCmdId();
        ProtocolMessage r = new ProtocolMessage(MSG_TYPE_E.MSG_RESPONSE, req.getUuid());
        ControlXML out = r.getAttrEditable();
        if (cmd != null) out.setCmdId(cmd);
        out.setEqName(in.getEqName());
        if (cmd == HA_CMDID_E.HA_CMDID_LOGIN) {
            String pw = accounts.get(in.get_txt_child("username"));
            if (pw == null || !pw.equals(in.get_txt_child("password"))) {
                r.setError("用户名或密码错误");
            } else {
                out.set_txt_child("gwid", GWID);
                out.set_txt_child("config", config.replace(initialSecurity, security));
            }
        } else if (cmd == HA_CMDID_E.HA_CMDID_DEV_READ || cmd == HA_CMDID_E.HA_CMDID_DEV_ON_OFF
                || cmd == HA_CMDID_E.HA_CMDID_DEV_VOLUME || cmd == HA_CMDID_E.HA_CMDID_DEV_MULTI_SET) {
            Map<String, String> st = states.get(in.getEqName());
            if (st == null) {
                r.setError("设备不存在");
                return r;
            }
            if (st.containsKey("offline")) {
                r.setError(st.get("offline"));
                return r;
            }
            if (cmd != HA_CMDID_E.HA_CMDID_DEV_READ) {
                for (Map.Entry<String, String> e : in.getChildren().entrySet()) {
                    String k = e.getKey(), v = e.getValue();
                    if (k.equals(LINE) || k.equals(ADDR) || k.equals(SUB)) continue;
                    if (k.equals(ONOFF) && v.equals("SWITCH")) v = "ON".equals(st.get(k)) ? "OFF" : "ON";
                    // A device told to switch is no longer on its way up or down.
                    if (k.equals(ONOFF)) st.remove(key(HA_ATTRID_E.HA_ATTRID_LEVEL));
                    st.put(k, v);
                }
            }
            for (Map.Entry<String, String> e : st.entrySet()) out.set_txt_child(e.getKey(), e.getValue());
        } else if (cmd == HA_CMDID_E.HA_CMDID_IAS_READ || cmd == HA_CMDID_E.HA_CMDID_IAS_SET) {
            String v = in.getValue(HA_ATTRID_E.HA_ATTRID_IAS_STATUS);
            if (cmd == HA_CMDID_E.HA_CMDID_IAS_SET) {
                if (!zyt.str2ha_attr(v).name().startsWith("HA_ATTR_IAS_")) {
                    r.setError("布防状态无效");
                    return r;
                }
                ias = v;
            }
            out.setValue(HA_ATTRID_E.HA_ATTRID_IAS_STATUS, ias);
        } else if (cmd == HA_CMDID_E.HA_CMDID_IAS_ALERM_CANCEL) {
            if (!alarmActive) r.setError("当前没有报警");
            alarmActive = false;
        } else if (cmd == HA_CMDID_E.HA_CMDID_SCENE_ACTIVE) {
            String name = in.getValue(HA_ATTRID_E.HA_ATTRID_UUID);
            NodeList sets = scenes.get(name);
            if (sets == null) {
                r.setError("情景不存在");
                return r;
            }
            for (int i = 0; i < sets.getLength(); i++) {
                Element e = (Element) sets.item(i);
                Map<String, String> st = states.get(e.getAttribute("equipment"));
                if (st != null) st.put(e.getAttribute("attr"), e.getAttribute("value"));
            }
            out.setValue(HA_ATTRID_E.HA_ATTRID_UUID, name);
        } else {
            r.setError("不支持的命令");
        }
        return r;
    }

    void search() {
        byte[] b = new byte[512];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(b, b.length);
                udp.receive(p);
                String s = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8).trim();
                if (!s.startsWith("SEARCH ")) continue;
                byte[] reply = (GWID + "\t" + LABEL + "\t" + udp.getLocalAddress().getHostAddress())
                        .getBytes(StandardCharsets.UTF_8);
                udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            }
        } catch (IOException e) { // closed by stop()
        }
    }

    HttpServer http(BiFunction<String, Map<String, String>, String> pages) throws IOException {
        HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        h.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
            String body;
            synchronized (this) {
                body = pages.apply(exchange.getRequestURI().getPath(), query);
            }
            byte[] out = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (body != null && body.startsWith("<") ? "text/html" : "application/json") + "; charset=utf-8");
            exchange.sendResponseHeaders(body == null ? 404 : 200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        h.start();
        return h;
    }

    static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    String cloudPage(String path, Map<String, String> p) {
        String gwid = p.get("gwid"), user = p.get("username");
        switch (path) {
            case "/user/login":
                String pw = accounts.get(user);
                if (pw == null || !pw.equals(p.get("password"))) return "{\"result\":0,\"msg\":\"用户名或密码错误\"}";
                return "{\"result\":1,\"msg\":\"\",\"gwid\":" + q(GWID) + ",\"host\":" + q(tcp.getInetAddress().getHostAddress())
                        + ",\"port\":" + tcp.getLocalPort() + "}";
            case "/user/list":
                if (!GWID.equals(gwid)) return "{\"result\":0,\"msg\":\"网关不存在\"}";
                StringBuilder sb = new StringBuilder();
                for (String u : accounts.keySet()) sb.append(sb.length() == 0 ? "" : ",").append("{\"username\":").append(q(u)).append("}");
                return "{\"result\":1,\"msg\":\"\",\"extdata\":[" + sb + "]}";
            case "/user/delete":
                if (!GWID.equals(gwid) || accounts.remove(user) == null) return "{\"result\":0,\"msg\":\"该用户未绑定此网关\"}";
                return "{\"result\":1,\"msg\":\"\"}";
            case "/user/advice":
                if (!accounts.containsKey(user)) return "{\"result\":0,\"msg\":\"用户不存在\"}";
                advice.add(user + ": " + p.get("content"));
                System.out.println("advice " + advice.get(advice.size() - 1));
                return "{\"result\":1,\"msg\":\"\"}";
            case "/icos/push/msg/toList.html":
                StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body><ul>");
                if (!GWID.equals(gwid)) h.append("<li>网关不存在</li>");
                else if ("1".equals(p.get("type"))) {
                    for (String[] a : alarms)
                        h.append("<li><b>").append(html(a[0])).append("</b> ").append(html(a[1])).append(" <i>").append(a[2]).append("</i></li>");
                    if (alarms.isEmpty()) h.append("<li>暂无报警消息</li>");
                } else h.append("<li><b>欢迎使用智能家居</b> 网关 ").append(GWID).append(" 已接入云服务 <i>").append(startTime).append("</i></li>");
                return h.append("</ul></body></html>").toString();
        }
        return null;
    }

    String gatewayPage(String path, Map<String, String> p) {
        boolean newest = version.equals(NEWER);
        switch (path) {
            case "/system/setting":
                return "{\"gwid\":" + q(GWID) + ",\"last_start_time\":" + q(startTime) + ",\"useralias\":" + q(LABEL)
                        + ",\"version\":" + q(version) + ",\"canupdate\":" + q(String.valueOf(!newest)) + "}";
            case "/system/checkupdate":
                return newest ? "{\"code\":\"2\",\"message\":\"已是最新版本\"}" : "{\"code\":\"1\",\"message\":" + q("发现新版本 " + NEWER) + "}";
            case "/system/update":
                if (newest) return "{\"code\":\"2\",\"message\":\"已是最新版本\"}";
                version = NEWER;
                return "{\"code\":\"1\",\"message\":\"升级包已下载，网关将重启\"}";
            case "/system/password":
                String old = p.get("old"), nw = p.get("new");
                if (old == null || nw == null || !zyt.md5(old).equals(security)) return "{\"result\":\"false\"}";
                security = zyt.md5(nw);
                return "{\"result\":\"true\"}";
        }
        return null;
    }
}
