// Backend replacement for the app's server, which can't be had here: a small HTTP server (JDK
// HttpServer and Gson) on 127.0.0.1:8011 and :8066 under /MobileClient_2/. Its state is kept in
// memory, seeded from stubs/server/seed.json and the files in stubs/server/files (banner images,
// news articles); every answer is computed from the request and that state. Standalone:
// java backend.BackendServer (see README).
package backend;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class BackendServer {
	/** The server's dates are milliseconds since 0001-01-01; Unix time plus this. */
	public static final long EPOCH_OFFSET = 62135596800000L;
	private static final String PREFIX = "/mobileclient_2/";
	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
			.serializeNulls().create();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final String seedPath;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private State state;
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Boolean> checkedMobiles = new HashMap<String, Boolean>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();

	public BackendServer(String seedPath) {
		this.seedPath = seedPath;
		reset();
	}

	public static void main(String[] args) throws IOException {
		BackendServer server = new BackendServer(args.length > 0 ? args[0] : "stubs/server/seed.json");
		server.start();
		System.out.println("backend listening on 127.0.0.1:8011 and :8066");
	}

	public void start() throws IOException {
		for (int port : new int[] { 8011, 8066 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", this::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			servers.add(server);
		}
	}

	public void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
	}

	/** Back to the seed: sessions, codes and feedback are dropped too. */
	public synchronized void reset() {
		try {
			state = GSON.newBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create()
					.fromJson(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8), State.class);
		} catch (IOException e) {
			throw new IllegalStateException("seed " + seedPath, e);
		}
		for (Map.Entry<String, String> file : state.files.entrySet()) {
			file.setValue(java.util.Base64.getEncoder().encodeToString(file.getValue().getBytes(StandardCharsets.UTF_8)));
		}
		// the seed's own files (banner images, news articles) in the files folder beside it
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get(seedPath).resolveSibling("files"))) {
			for (Path file : dir) {
				state.files.put(file.getFileName().toString(), java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(file)));
			}
		} catch (IOException e) {
			throw new IllegalStateException("seed files beside " + seedPath, e);
		}
		sessions.clear();
		codes.clear();
		checkedMobiles.clear();
		feedbacks.clear();
	}

	/** Publishes a newer version of the app, as an operator would. */
	public synchronized void publishVersion(String versionNumber, int updateType) {
		Version version = new Version();
		version.versionNumber = versionNumber;
		version.updateType = updateType;
		version.downloadUrl = state.versions.get(state.versions.size() - 1).downloadUrl;
		state.versions.add(version);
	}

	/** Withdraws every version record, as an operator would. */
	public synchronized void withdrawVersions() {
		state.versions.clear();
	}

	/** The verification code last sent to a mobile (what the SMS would carry). */
	public synchronized String codeSentTo(String mobile) {
		return codes.get(mobile);
	}

	/** Each feedback received: {content, contact}. */
	public synchronized List<String[]> feedbacks() {
		return new ArrayList<String[]>(feedbacks);
	}

	public synchronized Teacher teacher(String mobile) {
		for (Teacher t : state.teachers) {
			if (t.mobile.equals(mobile)) {
				return t;
			}
		}
		return null;
	}

	public synchronized Order order(long orderId) {
		for (Order o : state.orders) {
			if (o.orderId == orderId) {
				return o;
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath().toLowerCase(Locale.ROOT);
			if (!path.startsWith(PREFIX)) {
				send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
				return;
			}
			path = path.substring(PREFIX.length());
			if (path.startsWith("files/")) {
				String data;
				String name = exchange.getRequestURI().getPath().substring(PREFIX.length() + 6);
				synchronized (this) {
					data = state.files.get(name);
				}
				if (data == null) {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
				} else {
					String type = java.net.URLConnection.guessContentTypeFromName(name);
					send(exchange, 200, type == null ? "application/octet-stream" : type, java.util.Base64.getDecoder().decode(data), null);
				}
				return;
			}
			Request request = new Request(exchange);
			Object[] answer;
			synchronized (this) {
				answer = route(path.replace(".aspx", ""), request);
			}
			JsonObject body = new JsonObject();
			body.addProperty("Success", (Boolean) answer[0]);
			body.addProperty("Code", (String) answer[1]);
			body.addProperty("Message", (String) answer[2]);
			body.add("Data", GSON.toJsonTree(answer[3]));
			System.out.println("[backend] " + path + " " + request.fields.keySet() + " -> " + answer[1] + " " + answer[2]);
			send(exchange, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8),
					request.newSession);
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body, String session) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		if (session != null) {
			exchange.getResponseHeaders().add("Set-Cookie", "ASP.NET_SessionId=" + session + "; path=/");
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Object[] ok(String message, Object data) {
		return new Object[] { true, "0", message, data };
	}

	private static Object[] fail(String code, String message) {
		return new Object[] { false, code, message, null };
	}

	private Object[] route(String path, Request r) {
		Teacher me = r.sessionTeacher();
		switch (path) {
		case "appversion/getlastappversion": {
			if (state.versions.isEmpty()) {
				return fail("404", "没有版本信息");
			}
			Version latest = state.versions.get(state.versions.size() - 1);
			Version answer = new Version();
			answer.versionNumber = latest.versionNumber;
			answer.updateType = latest.versionNumber.equals(r.get("currentVersion")) ? 0 : latest.updateType;
			answer.downloadUrl = r.url(latest.downloadUrl);
			return ok("", Collections.singletonList(answer));
		}
		case "category/getprofessionalcategories": {
			List<Category> list = new ArrayList<Category>(state.categories);
			list.sort(Comparator.comparingInt(c -> c.categoryId));
			return ok("", list);
		}
		case "banner/homebanner": {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Banner b : state.banners) {
				if (b.positionId.equals(r.get("positionId"))) {
					list.add(map("Title", b.title, "ImageUrl", r.url(b.imageUrl), "ReturnUrl", b.returnUrl));
				}
			}
			return list.isEmpty() ? fail("404", "没有广告") : ok("", list);
		}
		case "information/getinformations": {
			List<News> list = new ArrayList<News>();
			for (News n : state.news) {
				if (String.valueOf(n.areaCode).equals(r.get("areaCode")) && String.valueOf(n.type).equals(r.get("type"))) {
					list.add(n);
				}
			}
			list.sort((a, b) -> Long.compare(b.dateCreated, a.dateCreated));
			List<JsonObject> answer = new ArrayList<JsonObject>();
			for (News n : page(list, r)) {
				JsonObject json = GSON.toJsonTree(n).getAsJsonObject();
				json.addProperty("DetailLink", r.url(n.detailLink));
				answer.add(json);
			}
			return answer.isEmpty() ? fail("404", "没有更多数据") : ok("", answer);
		}
		case "account/loginofteacher": {
			Teacher t = teacher(r.get("UserName"));
			if (t == null) {
				return fail("4002", "账号不存在");
			} else if (!t.password.equals(r.get("PassWord"))) {
				return fail("5004", "用户名或密码错误");
			} else if (!"approved".equals(t.status)) {
				return new Object[] { false, "incomplete".equals(t.status) ? "4003" : "4004",
						"incomplete".equals(t.status) ? "资料未完善" : "正在审核", Collections.singletonList(loginInfo(t)) };
			}
			r.newSession = UUID.randomUUID().toString();
			sessions.put(r.newSession, t.userId);
			return ok("登录成功", Collections.singletonList(loginInfo(t)));
		}
		case "account/sendverifycode": {
			String mobile = r.get("Mobile");
			if (!mobile.matches("1[3-9]\\d{9}")) {
				return fail("4001", "手机号格式不正确");
			}
			// No SMS leaves this server, unlike the app's real backend, which sends the code to
			// the phone: the code is only kept in codes and printed to standard output, and it
			// never expires until it is used or reset() runs.
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			codes.put(mobile, code);
			checkedMobiles.remove(mobile);
			System.out.println("[sms] verification code for " + mobile + ": " + code);
			return ok("验证码已发送", null);
		}
		case "account/checkverifycode": {
			if (!codeMatches(r.get("Mobile"), r.get("Code"))) {
				return fail("4005", "验证码错误");
			} else if (teacher(r.get("Mobile")) == null) {
				return fail("4002", "账号不存在");
			}
			codes.remove(r.get("Mobile"));
			checkedMobiles.put(r.get("Mobile"), true);
			return ok("验证成功", null);
		}
		case "account/registofteacher": {
			String mobile = r.get("UserName");
			if (!codeMatches(mobile, r.get("Code"))) {
				return fail("4005", "验证码错误");
			} else if (teacher(mobile) != null) {
				return fail("4006", "该手机号已注册");
			} else if (r.get("PassWord").isEmpty()) {
				return fail("4007", "密码不能为空");
			}
			codes.remove(mobile);
			Teacher t = new Teacher();
			t.userId = state.teachers.stream().mapToLong(x -> x.userId).max().orElse(0) + 1;
			t.mobile = mobile;
			t.password = r.get("PassWord");
			t.status = "incomplete";
			state.teachers.add(t);
			return ok("注册成功", Collections.singletonList(loginInfo(t)));
		}
		case "account/resetpassword":
			if (!r.get("AccountMobile").isEmpty()) {
				Teacher t = teacher(r.get("AccountMobile"));
				if (t == null || checkedMobiles.remove(r.get("AccountMobile")) == null) {
					return fail("4008", "请先验证手机号");
				}
				return setPassword(t, r.get("NewPassWord"));
			} else if (me == null) {
				return fail("401", "请先登录");
			} else if (!String.valueOf(me.userId).equals(r.get("UserId")) || !me.password.equals(r.get("OldPassword"))) {
				return fail("4009", "原密码错误");
			}
			return setPassword(me, r.get("NewPassWord"));
		case "perfectinfo/perfectbaseinfo": {
			Teacher t = registering(r);
			if (t == null) {
				return fail("4010", "用户不存在或已审核");
			}
			t.frontIdentityId = r.fileOr("FrontIdentity", "FrontIdentityId", t.frontIdentityId);
			t.reverseIdentityId = r.fileOr("ReverseIdentity", "ReverseIdentityId", t.reverseIdentityId);
			if (t.frontIdentityId == 0 || t.reverseIdentityId == 0 || r.get("Name").isEmpty()) {
				return fail("4011", "请填写姓名并上传身份证");
			}
			t.frontIdentityUrl = fileUrl(r, t.frontIdentityId);
			t.reverseIdentityUrl = fileUrl(r, t.reverseIdentityId);
			t.trueName = r.get("Name");
			t.gender = Integer.parseInt(r.get("GenderType"));
			t.email = r.get("Email");
			String[] birth = r.get("Birthday").split("-");
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(Integer.parseInt(birth[0]), Integer.parseInt(birth[1]) - 1, 1);
			t.birthday = calendar.getTimeInMillis() + EPOCH_OFFSET;
			return ok("提交成功", null);
		}
		case "perfectinfo/perfectaptitudeinfo": {
			Teacher t = registering(r);
			if (t == null) {
				return fail("4010", "用户不存在或已审核");
			}
			long id = r.fileOr("CertificateAttachment", "CertificateAttachmentIds", 0);
			if (id == 0 || r.get("SchoolName").isEmpty()) {
				return fail("4012", "请填写毕业院校并上传毕业证书");
			}
			t.schoolName = r.get("SchoolName");
			t.certificates = new ArrayList<Photo>(Collections.singletonList(new Photo(id, fileUrl(r, id))));
			return ok("提交成功", null);
		}
		case "perfectinfo/perfectteachinfo": {
			Teacher t = registering(r);
			if (t == null) {
				return fail("4010", "用户不存在或已审核");
			}
			List<Photo> photos = new ArrayList<Photo>();
			for (String id : r.get("PhotoIds").split(",")) {
				for (Photo p : t.photos) {
					if (String.valueOf(p.id).equals(id)) {
						photos.add(p);
					}
				}
			}
			for (byte[] file : r.files("Photo")) {
				long id = store(file);
				photos.add(new Photo(id, fileUrl(r, id)));
			}
			if ((r.files("Avatar").isEmpty() && t.avatar.isEmpty()) || photos.isEmpty() || r.get("Courses").isEmpty()) {
				return fail("4013", "请上传头像和展示图片并选择专业");
			}
			if (!r.files("Avatar").isEmpty()) {
				t.avatar = fileUrl(r, store(r.files("Avatar").get(0)));
			}
			t.photos = photos;
			t.name = r.get("Name");
			t.seniority = Integer.parseInt(r.get("Seniority"));
			t.price = Integer.parseInt(r.get("Price"));
			t.introduction = r.get("Introduction");
			t.motto = r.get("Motto");
			t.address = r.get("Address");
			t.longitude = Double.parseDouble(r.get("Longitude"));
			t.latitude = Double.parseDouble(r.get("Latitude"));
			t.areaCode = r.get("AreaCode");
			t.courses = courses(r.get("Courses"));
			t.status = "review";
			return ok("提交成功，请等待审核", null);
		}
		case "feedback/addfeedback":
			if (r.get("Content").trim().isEmpty()) {
				return fail("4014", "反馈内容不能为空");
			}
			feedbacks.add(new String[] { r.get("Content"), r.get("Contact") });
			return ok("感谢您的反馈！", null);
		default:
			break;
		}
		if (me == null) {
			return fail("401", "请先登录");
		}
		return sessionRoute(path, r, me);
	}

	private Object[] sessionRoute(String path, Request r, Teacher me) {
		switch (path) {
		case "account/logout":
			sessions.keySet().removeIf(session -> r.cookie.contains("ASP.NET_SessionId=" + session));
			return ok("已退出登录", null);
		case "userspace/teacherpersonalinfo":
			return ok("", Collections.singletonList(myInfo(me)));
		case "userspace/editteacherpersonalinfo": {
			if (!String.valueOf(me.userId).equals(r.get("TeacherId"))) {
				return fail("403", "只能修改自己的资料");
			}
			try {
				int seniority = Integer.parseInt(r.get("Seniority"));
				int price = Integer.parseInt(r.get("Price"));
				double longitude = Double.parseDouble(r.get("Longitude"));
				double latitude = Double.parseDouble(r.get("Latitude"));
				List<Integer> courses = courses(r.get("Courses"));
				me.seniority = seniority;
				me.price = price;
				me.longitude = longitude;
				me.latitude = latitude;
				me.courses = courses;
			} catch (NumberFormatException e) {
				return fail("4015", "资料格式不正确");
			}
			me.address = r.get("Address");
			me.motto = r.get("Motto");
			me.introduction = r.get("Introduction");
			return ok("修改成功", Collections.singletonList(myInfo(me)));
		}
		case "avatar/editavatar":
			if (r.files("Img").isEmpty()) {
				return fail("4016", "请选择头像");
			}
			me.avatar = fileUrl(r, store(r.files("Img").get(0)));
			return ok("头像修改成功", Collections.singletonList(map("Avatar", me.avatar)));
		case "photoupload/uploadphoto": {
			if (r.files("Img").isEmpty()) {
				return fail("4016", "请选择图片");
			} else if (me.photos.size() >= 9) {
				return fail("4017", "最多上传9张图片");
			}
			long id = store(r.files("Img").get(0));
			Photo photo = new Photo(id, fileUrl(r, id));
			me.photos.add(photo);
			return ok("上传成功", Collections.singletonList(photo));
		}
		case "photoupload/deletephoto":
			if (!me.photos.removeIf(p -> String.valueOf(p.id).equals(r.get("PhotoId")))) {
				return fail("4021", "图片不存在");
			}
			return ok("删除成功", null);
		case "order/teacherorderlist": {
			List<Order> list = new ArrayList<Order>();
			for (Order o : state.orders) {
				if (o.teacherId == me.userId && o.status != 6
						&& (r.get("orderStatus").isEmpty() || String.valueOf(o.status).equals(r.get("orderStatus")))) {
					list.add(withSlot(o));
				}
			}
			list.sort((a, b) -> Long.compare(b.dateCreated, a.dateCreated));
			list = page(list, r);
			return list.isEmpty() ? fail("404", "没有更多数据") : ok("", list);
		}
		case "order/setteacherorder": {
			Order o = order(parseLong(r.get("OrderId")));
			String status = r.get("OrderStatus");
			if (o == null || o.teacherId != me.userId) {
				return fail("4018", "订单不存在");
			} else if (!status.matches("[236]") || (!status.equals("6") && o.status != 1)) {
				return fail("4019", "订单状态不能修改");
			}
			o.status = Integer.parseInt(status);
			return ok("操作成功", null);
		}
		case "order/teacherorderdetail": {
			Order o = order(parseLong(r.get("orderId")));
			if (o == null || o.teacherId != me.userId) {
				return fail("4018", "订单不存在");
			}
			Slot slot = slot(me, o.dayId);
			JsonObject detail = GSON.toJsonTree(withSlot(o)).getAsJsonObject();
			detail.addProperty("TeacherName", me.name);
			detail.addProperty("ClassType", slot.classType);
			detail.addProperty("HomeService", slot.homeService);
			return ok("", Collections.singletonList(detail));
		}
		case "schedule/scheduleforteacher": {
			List<JsonElement> list = new ArrayList<JsonElement>();
			for (int dayId = 1; dayId <= 21; dayId++) {
				list.add(slotJson(me, dayId));
			}
			return ok("", list);
		}
		case "schedule/setschedule": {
			int dayId = (int) parseLong(r.get("DayId"));
			long count = parseLong(r.get("AccountOfAppointment"));
			if (dayId < 1 || dayId > 21 || count < 1 || count > 5) {
				return fail("4020", "时段或人数不正确");
			}
			Slot slot = slot(me, dayId);
			slot.homeService = (int) parseLong(r.get("HomeService"));
			slot.classType = (int) parseLong(r.get("ClassType"));
			slot.accountOfAppointment = (int) count;
			slot.accountOfAppointmentPeoples = (int) parseLong(r.get("AccountOfAppointmentPeoples"));
			slot.remarks = r.get("Remarks");
			return ok("设置成功", Collections.singletonList(slotJson(me, dayId)));
		}
		case "schedule/resetschedule": {
			int dayId = (int) parseLong(r.get("DayId"));
			if (dayId < 1 || dayId > 21) {
				return fail("4020", "时段不正确");
			}
			state.slots.remove(slot(me, dayId));
			return ok("重置成功", Collections.singletonList(slotJson(me, dayId)));
		}
		case "schedule/teacherappointmentdaydetail": {
			int dayId = (int) parseLong(r.get("dayId"));
			if (dayId < 1 || dayId > 21) {
				return fail("4020", "时段不正确");
			}
			JsonObject record = slotJson(me, dayId);
			List<Map<String, Object>> orders = new ArrayList<Map<String, Object>>();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
			for (Order o : bookings(me, dayId)) {
				orders.add(map("ContactName", o.contactName, "DateCreated",
						format.format(new Date(o.dateCreated - EPOCH_OFFSET)), "OrderStatus", o.status));
			}
			record.add("OrderList", GSON.toJsonTree(orders));
			return ok("", Collections.singletonList(record));
		}
		default:
			return fail("404", "未知的接口：" + path);
		}
	}

	private boolean codeMatches(String mobile, String code) {
		return !code.isEmpty() && code.equals(codes.get(mobile));
	}

	private Object[] setPassword(Teacher t, String password) {
		if (password.isEmpty()) {
			return fail("4007", "密码不能为空");
		}
		t.password = password;
		return ok("密码修改成功", null);
	}

	/** The teacher named by UserId while registering (not yet approved). */
	private Teacher registering(Request r) {
		for (Teacher t : state.teachers) {
			if (String.valueOf(t.userId).equals(r.get("UserId")) && !"approved".equals(t.status)) {
				return t;
			}
		}
		return null;
	}

	private long store(byte[] data) {
		long id = state.nextFileId++;
		state.files.put(id + ".jpg", java.util.Base64.getEncoder().encodeToString(data));
		return id;
	}

	private static String fileUrl(Request r, long id) {
		return r.url("Files/" + id + ".jpg");
	}

	private Slot slot(Teacher t, int dayId) {
		for (Slot s : state.slots) {
			if (s.teacherId == t.userId && s.dayId == dayId) {
				return s;
			}
		}
		Slot s = new Slot();
		s.teacherId = t.userId;
		s.dayId = dayId;
		state.slots.add(s);
		return s;
	}

	/** Bookings of a slot: its orders that are not refused or deleted. */
	private List<Order> bookings(Teacher t, int dayId) {
		List<Order> list = new ArrayList<Order>();
		for (Order o : state.orders) {
			if (o.teacherId == t.userId && o.dayId == dayId && o.status != 3 && o.status != 6) {
				list.add(o);
			}
		}
		return list;
	}

	private JsonObject slotJson(Teacher t, int dayId) {
		Slot s = slot(t, dayId);
		JsonObject json = new JsonObject();
		int booked = bookings(t, dayId).size();
		json.addProperty("DayId", dayId);
		json.addProperty("WeekId", (dayId - 1) / 3 + 1);
		json.addProperty("DayType", (dayId - 1) % 3 + 1);
		json.addProperty("IsEnabled", s.accountOfAppointment > 0);
		json.addProperty("HomeService", s.homeService);
		json.addProperty("ClassType", s.classType);
		json.addProperty("AccountOfAppointment", s.accountOfAppointment);
		json.addProperty("AccountOfAppointmentPeoples", s.accountOfAppointmentPeoples);
		json.addProperty("AppointmentNumber", Math.max(0, s.accountOfAppointment - booked));
		json.addProperty("ReservationNumber", booked);
		json.addProperty("Remarks", s.remarks);
		return json;
	}

	private static Order withSlot(Order o) {
		o.weekId = (o.dayId - 1) / 3 + 1;
		o.dayType = (o.dayId - 1) % 3 + 1;
		return o;
	}

	private static <T> List<T> page(List<T> list, Request r) {
		int size = (int) parseLong(r.get("pageSize"));
		int from = ((int) parseLong(r.get("pageIndex")) - 1) * size;
		return from < 0 || from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
	}

	private static List<Integer> courses(String text) {
		List<Integer> list = new ArrayList<Integer>();
		for (String id : text.split(",")) {
			if (!id.trim().isEmpty()) {
				list.add(Integer.parseInt(id.trim()));
			}
		}
		return list;
	}

	private static long parseLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	private static JsonObject loginInfo(Teacher t) {
		JsonObject json = GSON.toJsonTree(t).getAsJsonObject();
		json.remove("Password");
		json.remove("Status");
		json.addProperty("PefectedOfInfo", !"incomplete".equals(t.status));
		return json;
	}

	private static JsonObject myInfo(Teacher t) {
		JsonObject json = loginInfo(t);
		json.addProperty("TeacherId", t.userId);
		json.addProperty("Age", java.time.Period.between(java.time.Instant.ofEpochMilli(t.birthday - EPOCH_OFFSET)
				.atZone(java.time.ZoneId.systemDefault()).toLocalDate(), java.time.LocalDate.now()).getYears());
		return json;
	}

	/** One request's fields (query string, form or multipart body), files and session. */
	private class Request {
		final Map<String, List<String>> fields = new HashMap<String, List<String>>();
		final Map<String, List<byte[]>> fileParts = new HashMap<String, List<byte[]>>();
		final String host;
		final String cookie;
		String newSession;

		Request(HttpExchange exchange) throws IOException {
			host = exchange.getRequestHeaders().getFirst("Host");
			cookie = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			parseForm(exchange.getRequestURI().getRawQuery());
			byte[] body = readAll(exchange.getRequestBody());
			String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/form-data")) {
				parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim());
			} else {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
		}

		String get(String name) {
			List<String> values = fields.get(name);
			return values == null ? "" : values.get(0);
		}

		List<byte[]> files(String name) {
			List<byte[]> files = fileParts.get(name);
			return files == null ? new ArrayList<byte[]>() : files;
		}

		/** A new file's id if one was sent under fileName, else the id field's, else current. */
		long fileOr(String fileName, String idName, long current) {
			if (!files(fileName).isEmpty()) {
				return store(files(fileName).get(0));
			}
			long id = parseLong(get(idName));
			return id != 0 ? id : current;
		}

		String url(String path) {
			return path.isEmpty() ? "" : "http://" + host + "/MobileClient_2/" + path;
		}

		Teacher sessionTeacher() {
			for (Map.Entry<String, Long> session : sessions.entrySet()) {
				if (cookie.contains("ASP.NET_SessionId=" + session.getKey())) {
					for (Teacher t : state.teachers) {
						if (t.userId == session.getValue()) {
							return t;
						}
					}
				}
			}
			return null;
		}

		private void parseForm(String text) {
			if (text == null || text.isEmpty()) {
				return;
			}
			for (String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
				String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				fields.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
			}
		}

		/** Splits the body at the boundary; each part's headers name it and tell a file. */
		private void parseMultipart(byte[] body, String boundary) {
			String text = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split < 0) {
					continue;
				}
				String headers = part.substring(0, split);
				String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
				java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
				if (!name.find()) {
					continue;
				}
				byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
				if (headers.contains("filename=")) {
					fileParts.computeIfAbsent(name.group(1), k -> new ArrayList<byte[]>()).add(bytes);
				} else {
					fields.computeIfAbsent(name.group(1), k -> new ArrayList<String>())
							.add(new String(bytes, StandardCharsets.UTF_8));
				}
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	static class State {
		List<Teacher> teachers = new ArrayList<Teacher>();
		List<Category> categories = new ArrayList<Category>();
		List<Banner> banners = new ArrayList<Banner>();
		List<News> news = new ArrayList<News>();
		List<Slot> slots = new ArrayList<Slot>();
		List<Order> orders = new ArrayList<Order>();
		List<Version> versions = new ArrayList<Version>();
		/** file name -> its bytes in Base64 (the seed gives text, turned into Base64 on load) */
		Map<String, String> files = new HashMap<String, String>();
		long nextFileId = 1;
	}

	public static class Teacher {
		public long userId;
		public String mobile;
		public String password;
		public String status;
		public String name = "";
		public String trueName = "";
		public int gender;
		public long birthday;
		public String email = "";
		public long frontIdentityId;
		public String frontIdentityUrl = "";
		public long reverseIdentityId;
		public String reverseIdentityUrl = "";
		public String schoolName = "";
		public List<Photo> certificates = new ArrayList<Photo>();
		public String avatar = "";
		public int seniority;
		public int price;
		public String introduction = "";
		public String motto = "";
		public String address = "";
		public double longitude;
		public double latitude;
		public String areaCode = "37020000";
		public List<Photo> photos = new ArrayList<Photo>();
		public List<Integer> courses = new ArrayList<Integer>();
	}

	public static class Photo {
		public long id;
		public String path;

		public Photo(long id, String path) {
			this.id = id;
			this.path = path;
		}
	}

	public static class Order {
		public long orderId;
		public long teacherId;
		public int dayId;
		public int weekId;
		public int dayType;
		public int status;
		public String studentName;
		public int studentAge;
		public int studentGender;
		public String contactName;
		public String contactMobile;
		public String address;
		public int categoryId;
		public int price;
		public long dateCreated;
		public String introduction;
		public String remarks;
	}

	static class Slot {
		long teacherId;
		int dayId;
		int homeService;
		int classType;
		int accountOfAppointment;
		int accountOfAppointmentPeoples;
		String remarks = "";
	}

	static class Category {
		int categoryId;
		String categoryName;
		int parentId;
	}

	static class Banner {
		String positionId;
		String title;
		String imageUrl;
		String returnUrl;
	}

	static class News {
		long areaCode;
		int type;
		String title;
		String summary;
		String featuredImage = "";
		String detailLink;
		long dateCreated;
	}

	static class Version {
		String versionNumber;
		int updateType;
		String downloadUrl;
	}
}
