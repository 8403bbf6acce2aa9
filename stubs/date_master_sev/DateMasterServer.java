// Stand-in for the app's own server, date_master_sev, which can't be had: a plain JDK HTTP server
// on port 8080, answering the forms the app posts from the tables of data.tsv. Comments, posts and
// thumbs are kept in memory. Run: java stubs/date_master_sev/DateMasterServer.java stubs/date_master_sev/data.tsv

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class DateMasterServer {
	/** A table of the data file: its date, its columns and its rows. */
	static class Table {
		String date;
		List<String> columns;
		List<Map<String, String>> rows = new ArrayList<>();
	}

	static final Map<String, Table> tables = new LinkedHashMap<>();
	static final int ADVICE_PER_ANSWER = 2;

	public static void main(String[] args) throws IOException {
		load(Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/date_master_sev/", DateMasterServer::handle);
		server.start();
		System.out.println("date_master_sev stand-in on port 8080 with " + tables.keySet());
	}

	/** Sections "[TABLE date]", a tab-separated header, then rows; \N is NULL. */
	static void load(List<String> lines) {
		Table table = null;
		for (String line : lines) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.startsWith("[")) {
				String[] head = line.substring(1, line.length() - 1).split(" ");
				table = new Table();
				table.date = head.length > 1 ? head[1] : null;
				tables.put(head[0], table);
			} else if (table.columns == null) {
				table.columns = Arrays.asList(line.split("\t"));
			} else {
				String[] values = line.split("\t", -1);
				Map<String, String> row = new LinkedHashMap<>();
				for (int i = 0; i < table.columns.size(); i++) {
					row.put(table.columns.get(i), i < values.length && !values[i].equals("\\N") ? values[i] : null);
				}
				table.rows.add(row);
			}
		}
	}

	static void handle(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/date_master_sev/".length());
		try {
			if (!name.endsWith(".action")) {
				picture(exchange, name);
				return;
			}
			Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			Object answer;
			switch (name) {
			case "initsync.action":
				answer = Map.of("tableSynList", initSync(form.get("tablelist")));
				break;
			case "motto.action":
				answer = Map.of("mottoBean", motto(ids(form.get("displayed_ids"))));
				break;
			case "dailyPlan.action":
				answer = Map.of("app_phase_list", advice(form));
				break;
			case "commenthandle.action":
				answer = comments(form);
				break;
			default:
				send(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			send(exchange, 200, "application/json; charset=UTF-8", json(answer).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static Map<String, String> form(String body) {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return form;
	}

	static Set<Integer> ids(String list) {
		Set<Integer> ids = new HashSet<>();
		for (String id : (list == null ? "" : list).split(",")) {
			if (!id.trim().isEmpty()) {
				ids.add(Integer.parseInt(id.trim()));
			}
		}
		return ids;
	}

	/** A date as yyyy-MM-dd, or a number of milliseconds. */
	static long time(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (ParseException e) {
			return Long.parseLong(date.trim());
		}
	}

	/** One entry per table asked for "TABLE@date||...": newer tables come with their inserts. */
	static List<Object> initSync(String tableList) {
		List<Object> entries = new ArrayList<>();
		for (String entry : tableList.split("\\|\\|")) {
			String[] parts = entry.split("@", 2);
			Table table = tables.get(parts[0]);
			boolean newer = table != null && table.date != null && time(table.date) > time(parts[1]);
			List<Object> inserts = new ArrayList<>();
			if (newer) {
				for (Map<String, String> row : table.rows) {
					inserts.add(insert(parts[0], row, table.date));
				}
			}
			Map<String, Object> sync = new LinkedHashMap<>();
			sync.put("tableName", parts[0]);
			sync.put("synIndic", newer);
			sync.put("insetList", inserts);
			entries.add(sync);
		}
		return entries;
	}

	static String insert(String name, Map<String, String> row, String date) {
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (Map.Entry<String, String> cell : row.entrySet()) {
			columns.append(cell.getKey()).append(", ");
			values.append(cell.getValue() == null ? "NULL" : "'" + cell.getValue().replace("'", "''") + "'").append(", ");
		}
		return "INSERT INTO " + name + " (" + columns + "last_update_date) VALUES (" + values + "'" + date + "')";
	}

	/** The first motto not shown yet; the first of all once all have been. */
	static Object motto(Set<Integer> shown) {
		List<Map<String, String>> mottos = tables.get("MOTTO").rows;
		for (Map<String, String> motto : mottos) {
			if (!shown.contains(Integer.parseInt(motto.get("spk")))) {
				return typed(motto);
			}
		}
		return typed(mottos.get(0));
	}

	/** The plan's advice for the phase and the class (or for every class) not shown yet, a few at a time. */
	static List<Object> advice(Map<String, String> form) {
		String cata = null;
		for (Map<String, String> plan : tables.get("PLAN_CATA_MASTER").rows) {
			if (plan.get("plan_id").equals(form.get("plan_id"))) {
				cata = plan.get("plan_cata");
			}
		}
		Set<Integer> shown = ids(form.get("displayed_ids"));
		List<Object> advice = new ArrayList<>();
		for (Map<String, String> row : tables.get("ALL_PHASE_ADVISE").rows) {
			if (row.get("plan_cata").equals(cata) && row.get("phase_id").equals(form.get("current_phase"))
					&& (row.get("mbti_class").equals("ALLL") || row.get("mbti_class").equals(form.get("mbti_class")))
					&& !shown.contains(Integer.parseInt(row.get("spk_phase"))) && advice.size() < ADVICE_PER_ANSWER) {
				advice.add(typed(row));
			}
		}
		return advice;
	}

	/** list: a board's comments (spk_phase 0 is every board); add: posts, then lists board; updateThumb: one more thumb. */
	static Object comments(Map<String, String> form) {
		List<Map<String, String>> comments = tables.get("COMMENT").rows;
		synchronized (comments) {
			String action = form.get("actionIndic");
			if ("updateThumb".equals(action)) {
				for (Map<String, String> comment : comments) {
					if (comment.get("id").equals(form.get("comment_id"))) {
						comment.put("thumb_cnt", String.valueOf(Integer.parseInt(comment.get("thumb_cnt")) + 1));
						return Map.of("thumb_cnt", Integer.parseInt(comment.get("thumb_cnt")));
					}
				}
				throw new IllegalArgumentException("no comment " + form.get("comment_id"));
			}
			String board = form.get("spk_phase");
			if ("add".equals(action)) {
				String serial = form.get("user_serial");
				Map<String, String> comment = new LinkedHashMap<>();
				comment.put("id", String.valueOf(comments.size() + 1));
				comment.put("user_name", "用户" + serial.substring(0, Math.min(4, serial.length())));
				comment.put("content", form.get("content"));
				comment.put("post_timestamp", String.valueOf(System.currentTimeMillis()));
				comment.put("comment_id", form.get("comment_id"));
				comment.put("spk_all_phase", form.get("spk_phase"));
				comment.put("thumb_cnt", "0");
				comment.put("user_serial", serial);
				comments.add(comment);
				board = form.get("board");
			} else if (!"list".equals(action)) {
				throw new IllegalArgumentException("no action " + action);
			}
			List<Object> list = new ArrayList<>();
			for (Map<String, String> comment : comments) {
				if ("0".equals(board) || comment.get("spk_all_phase").equals(board)) {
					list.add(typed(comment));
				}
			}
			return Map.of("commentList", list);
		}
	}

	/** A row for JSON: digits as numbers. */
	static Map<String, Object> typed(Map<String, String> row) {
		Map<String, Object> typed = new LinkedHashMap<>();
		for (Map.Entry<String, String> cell : row.entrySet()) {
			String value = cell.getValue();
			typed.put(cell.getKey(), value != null && value.matches("-?\\d{1,18}") ? (Object) Long.parseLong(value) : value);
		}
		return typed;
	}

	static String json(Object value) {
		if (value == null) {
			return "null";
		} else if (value instanceof Map) {
			StringBuilder out = new StringBuilder("{");
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return out.append('}').toString();
		} else if (value instanceof List) {
			StringBuilder out = new StringBuilder("[");
			for (Object item : (List<?>) value) {
				out.append(out.length() > 1 ? "," : "").append(json(item));
			}
			return out.append(']').toString();
		} else if (value instanceof String) {
			StringBuilder out = new StringBuilder("\"");
			for (char c : ((String) value).toCharArray()) {
				out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
			}
			return out.append('"').toString();
		}
		return String.valueOf(value);
	}

	/** A picture the data names, as a small placeholder of one colour taken from its name. */
	static void picture(HttpExchange exchange, String name) throws IOException {
		boolean named = false;
		for (Table table : tables.values()) {
			for (Map<String, String> row : table.rows) {
				named |= name.equals(row.get("pic_url"));
			}
		}
		if (!named) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage image = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
		Color color = Color.getHSBColor((UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).hashCode() & 0xff) / 255f, 0.5f, 0.9f);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
