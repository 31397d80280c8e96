/*
 * Parses protocol and code XML into static tables keyed by ids from one shared counter, then turns
 * a key into code bytes and those bytes into PCM samples. A caller loads a protocol and a code
 * first and passes both ids to getCode, processKey or processCode. An air-conditioner code keeps
 * its state in its fields' index values: processKey advances it, while getCode and
 * getAirNextStatus only preview. Multi-code handles are member lists whose waveforms
 * processKeyMultiCode joins with silence. Ids stay valid until the matching free call removes
 * them.
 */
package com.rallevia.hremotelib;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The IR code engine, written in Java. It parses the protocol and code files, gives the code bytes
 * of a key, keeps the state of air-conditioner codes and turns code bytes into the waveform that
 * AudioDevice plays. Loaded protocols, codes and multi-code handles live in process-wide tables
 * under positive ids, since a MultiRemote travels through an Intent and keeps only its handle.
 */
public class RemoteLibJni {
	/**
	 * Hashtable calls are synchronized, so loads and frees from several threads don't interleave
	 * inside a table.
	 */
	private static final Hashtable<Integer, Protocol> protocols = new Hashtable<Integer, Protocol>();
	private static final Hashtable<Integer, Object> codes = new Hashtable<Integer, Object>();
	private static final Hashtable<Integer, List<Member>> multiCodes = new Hashtable<Integer, List<Member>>();
	/**
	 * One counter serves all three tables and starts ids at 1, so 0 can mean a failed load and, in
	 * addMultiCode, a request for a new handle.
	 */
	private static int lastId = 0;
	/** 0: the second channel is driven opposite to the first, 1: equal to it. */
	private static int singleChipType = 0;

	/**
	 * Synchronized so two loads running at once never receive the same id.
	 */
	private static synchronized int nextId() {
		return ++lastId;
	}

	/** Timing of a protocol in microseconds; bits 0 sends every bit of the code. */
	static class Protocol {
		int carrier, bits, gap;
		/**
		 * True unless the order attribute is "msb": each byte's lowest bit is then sent first.
		 */
		boolean lsb;
		int leaderMark, leaderSpace, zeroMark, zeroSpace, oneMark, oneSpace, stopMark;
	}

	/** One field of an air-conditioner frame: its values in order, a code byte for each. */
	static class Field {
		String name;
		/**
		 * values and bytes are parallel lists built from the same value:byte pairs, so an index
		 * into one is valid for the other.
		 */
		List<String> values = new ArrayList<String>();
		List<Integer> bytes = new ArrayList<Integer>();
		List<String> noneModes = new ArrayList<String>();
		/**
		 * The field's position in values; all fields' indexes together form the code's current
		 * state.
		 */
		int index;
	}

	/** An air-conditioner code with its own state, one field per frame byte. */
	static class AirCode {
		byte[] head;
		List<Field> fields = new ArrayList<Field>();

		/**
		 * Linear search returning the first field with that name, or null if the code has none.
		 */
		Field field(String name) {
			for (Field f : fields) {
				if (f.name.equals(name)) {
					return f;
				}
			}
			return null;
		}

		/**
		 * The state array is indexed like fields. "" means the field is absent or empty in the
		 * current mode: if "speed" lists "dry" in none and the mode is "dry", this gives "", and
		 * frame then writes 0 for speed.
		 */
		String value(int[] state, String name) {
			Field f = field(name);
			if (f == null) {
				return "";
			}
			Field mode = field("mode");
			if (mode != null && f.noneModes.contains(mode.values.get(state[fields.indexOf(mode)]))) {
				return "";
			}
			return f.values.get(state[fields.indexOf(f)]);
		}

		/**
		 * A fresh copy, so callers can change it without touching the fields until move;
		 * synchronized with move so a copy never mixes two states.
		 */
		synchronized int[] state() {
			int[] state = new int[fields.size()];
			for (int i = 0; i < state.length; i++) {
				state[i] = fields.get(i).index;
			}
			return state;
		}

		/** The state the key leads to; while the power is off only the power key changes it. */
		synchronized int[] next(short key) {
			int[] state = state();
			if (key != 0x100 && "off".equals(value(state, "power"))) {
				return state;
			}
			String[] names = {"power", "mode", "temperature", "temperature", "speed", "swing", "position"};
			// The range test comes first, so names is never indexed out of bounds; a key whose
			// field is missing or empty in this mode leaves the state as it is.
			if (key < 0x100 || key > 0x106 || value(state, names[key - 0x100]).length() == 0) {
				return state;
			}
			Field f = field(names[key - 0x100]);
			int i = fields.indexOf(f);
			int n = f.values.size();
			// Temperature stops at its ends while the other fields wrap: with 15 temperatures, up
			// at index 14 stays 14, but speed with 3 values at index 2 goes to 0.
			if (key == 0x102) {
				state[i] = Math.min(state[i] + 1, n - 1);
			} else if (key == 0x103) {
				state[i] = Math.max(state[i] - 1, 0);
			} else {
				state[i] = (state[i] + 1) % n;
			}
			return state;
		}

		/**
		 * The array must have one entry per field, in the order of fields, as state and next
		 * produce it.
		 */
		synchronized void move(int[] state) {
			for (int i = 0; i < state.length; i++) {
				fields.get(i).index = state[i];
			}
		}

		AirRemoteStatus status(int[] state) {
			return new AirRemoteStatus(value(state, "power"), value(state, "mode"), value(state, "temperature"),
					value(state, "speed"), value(state, "swing"), value(state, "position"));
		}

		/** Header bytes, one byte per field (0 for an empty one), then the sum of them all. */
		byte[] frame(int[] state) {
			byte[] frame = Arrays.copyOf(head, head.length + fields.size() + 1);
			int sum = 0;
			for (byte b : head) {
				sum += b & 0xFF;
			}
			for (int i = 0; i < fields.size(); i++) {
				Field f = fields.get(i);
				int b = value(state, f.name).length() > 0 ? f.bytes.get(state[i]) : 0;
				frame[head.length + i] = (byte) b;
				sum += b;
			}
			frame[frame.length - 1] = (byte) sum;
			return frame;
		}

		/**
		 * Only names found among a field's values are applied; an unknown or null entry leaves
		 * that field's index unchanged.
		 */
		synchronized void set(AirRemoteStatus stat) {
			String[] given = {stat.powerStatus, stat.airMode, stat.airTemperature, stat.windySpeed, stat.airSwing,
					stat.swingPosition};
			String[] names = {"power", "mode", "temperature", "speed", "swing", "position"};
			for (int i = 0; i < names.length; i++) {
				Field f = field(names[i]);
				if (f != null && f.values.contains(given[i])) {
					f.index = f.values.indexOf(given[i]);
				}
			}
		}
	}

	/** A member of a multi-code handle. */
	static class Member {
		/**
		 * interval is the silence in microseconds that processKeyMultiCode puts before this
		 * member's waveform.
		 */
		int protocol, code, type, interval;
	}

	/**
	 * Parses only the first len bytes. Any failure is printed and yields null, which both load
	 * methods turn into 0.
	 */
	private static Element parse(byte[] buff, int len) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(buff, 0, len)).getDocumentElement();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * DOM gives "" for an absent attribute, which selects def; text that isn't a decimal number
	 * throws NumberFormatException.
	 */
	private static int attr(Element e, String name, int def) {
		String v = e.getAttribute(name);
		return v.length() > 0 ? Integer.parseInt(v) : def;
	}

	/**
	 * Two hex digits per byte: "A1FF" gives A1 FF. An odd last character is dropped, and "" gives
	 * an empty array.
	 */
	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/**
	 * &lt;protocol carrier order bits gap&gt; with leader, zero, one (mark, space) and stop (mark).
	 * Returns the protocol id, 0 for unreadable XML.
	 */
	public int loadProtocolFromXml(byte[] buff, int len) {
		Element root = parse(buff, len);
		if (root == null || !root.getNodeName().equals("protocol")) {
			return 0;
		}
		try {
			Protocol p = new Protocol();
			p.carrier = attr(root, "carrier", 38000);
			// A missing order attribute also gives "", so least-significant-bit-first is the
			// default.
			p.lsb = !root.getAttribute("order").equals("msb");
			p.bits = attr(root, "bits", 0);
			p.gap = attr(root, "gap", 0);
			// "*" matches every descendant element, nested ones included; a later element of the
			// same name overwrites an earlier one.
			NodeList nodes = root.getElementsByTagName("*");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element e = (Element) nodes.item(i);
				int mark = attr(e, "mark", 0);
				int space = attr(e, "space", 0);
				String name = e.getNodeName();
				if (name.equals("leader")) {
					p.leaderMark = mark;
					p.leaderSpace = space;
				} else if (name.equals("zero")) {
					p.zeroMark = mark;
					p.zeroSpace = space;
				} else if (name.equals("one")) {
					p.oneMark = mark;
					p.oneSpace = space;
				} else if (name.equals("stop")) {
					p.stopMark = mark;
				}
			}
			// An id is taken only after parsing succeeds, so failed loads use up no ids.
			int id = nextId();
			protocols.put(id, p);
			return id;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Type 0: &lt;remote&gt; of &lt;keys first head&gt; lists, the codes of consecutive keys from
	 * "first" (hex), "-" for a key the remote lacks, each code preceded by the head bytes.
	 * Type 1: &lt;air head&gt; of &lt;field name start none&gt; lists of value:byte pairs, "none"
	 * naming the modes in which the field is empty. Returns the code id, 0 for unreadable XML.
	 */
	public int loadCodeFromXml(byte[] buff, int len, int type) {
		Element root = parse(buff, len);
		if (root == null || !root.getNodeName().equals(type == 1 ? "air" : "remote")) {
			return 0;
		}
		try {
			Object code;
			if (type == 1) {
				AirCode air = new AirCode();
				air.head = hex(root.getAttribute("head"));
				NodeList nodes = root.getElementsByTagName("field");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					Field f = new Field();
					f.name = e.getAttribute("name");
					// Whitespace-separated value:byte pairs; a pair without a colon throws, and
					// the RuntimeException catch turns the whole load into 0.
					for (String pair : e.getTextContent().trim().split("\\s+")) {
						String[] vb = pair.split(":");
						f.values.add(vb[0]);
						f.bytes.add(Integer.parseInt(vb[1], 16));
					}
					// A start value that isn't among the values gives indexOf -1, which is raised
					// to index 0.
					f.index = Math.max(f.values.indexOf(e.getAttribute("start")), 0);
					f.noneModes.addAll(Arrays.asList(e.getAttribute("none").split("\\s+")));
					air.fields.add(f);
				}
				code = air;
			} else {
				HashMap<Integer, byte[]> keys = new HashMap<Integer, byte[]>();
				NodeList nodes = root.getElementsByTagName("keys");
				for (int i = 0; i < nodes.getLength(); i++) {
					Element e = (Element) nodes.item(i);
					// Every token, "-" included, moves on to the next key: first="10" with "A1 -
					// B2" fills 0x10 and 0x12 and leaves 0x11 out.
					int key = Integer.parseInt(e.getAttribute("first"), 16);
					byte[] head = hex(e.getAttribute("head"));
					for (String c : e.getTextContent().trim().split("\\s+")) {
						if (!c.equals("-")) {
							// A key listed again in a later keys element replaces the earlier
							// code.
							keys.put(key, concat(head, hex(c)));
						}
						key++;
					}
				}
				code = keys;
			}
			int id = nextId();
			codes.put(id, code);
			return id;
		} catch (RuntimeException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Once an id is removed, every later lookup with it returns null, even from multi-code members
	 * that still hold it.
	 */
	public void freeProtocol(int protocol) {
		protocols.remove(protocol);
	}

	public void freeCode(int code, int type) {
		codes.remove(code);
	}

	/**
	 * Null both for an unknown id and for a key-table code.
	 */
	private static AirCode air(int code) {
		Object c = codes.get(code);
		return c instanceof AirCode ? (AirCode) c : null;
	}

	/**
	 * The code bytes of the key, for an air-conditioner code those of the state the key leads to;
	 * null for a key the code doesn't hold.
	 */
	@SuppressWarnings("unchecked")
	public byte[] getCode(int protocol, int code, int type, short key) {
		Object c = codes.get(code);
		if (c instanceof AirCode) {
			AirCode air = (AirCode) c;
			// next only previews here; getCode never calls move, so the stored state stays put.
			return key >= 0x100 && key <= 0x106 ? air.frame(air.next(key)) : null;
		}
		// The short key is widened to int first, because the map's keys are Integer and a boxed
		// Short would never match.
		return c == null ? null : ((HashMap<Integer, byte[]>) c).get((int) key);
	}

	/** The waveform of the key; an air-conditioner code moves on to the state the key leads to. */
	public byte[] processKey(int protocol, int code, int type, short key) {
		AirCode air = air(code);
		if (air != null) {
			if (key < 0x100 || key > 0x106) {
				return null;
			}
			// next and move each lock the same object, and the lock is re-entrant; holding it
			// across both stops two presses from reading the same old state and both moving to one
			// new state.
			synchronized (air) {
				int[] state = air.next(key);
				air.move(state);
				return processCode(protocol, air.frame(state));
			}
		}
		return processCode(protocol, getCode(protocol, code, type, key));
	}

	/**
	 * Leader, the code's bits in the protocol's order, a stop mark, then the gap, rendered with
	 * the settings of AudioDeviceConfig. Null for an unknown protocol or no code.
	 */
	public byte[] processCode(int protocol, byte[] code) {
		Protocol p = protocols.get(protocol);
		if (p == null || code == null) {
			return null;
		}
		// Even positions are marks and odd ones spaces; render relies on this, which is why the
		// stop mark is followed by the gap.
		List<Integer> times = new ArrayList<Integer>();
		times.add(p.leaderMark);
		times.add(p.leaderSpace);
		// With bits 12 and a two-byte code, 12 bits are sent and the last 4 of the second byte are
		// dropped; bits 0 sends all 16.
		int bits = p.bits > 0 ? Math.min(p.bits, code.length * 8) : code.length * 8;
		for (int i = 0; i < bits; i++) {
			// Byte 0x01 sends 1 first when lsb is set and 0 first when it isn't.
			int bit = (code[i / 8] >> (p.lsb ? i % 8 : 7 - i % 8)) & 1;
			times.add(bit == 1 ? p.oneMark : p.zeroMark);
			times.add(bit == 1 ? p.oneSpace : p.zeroSpace);
		}
		times.add(p.stopMark);
		times.add(p.gap);
		return render(p.carrier, times);
	}

	/**
	 * Alternating mark and space times. A mark is a square tone at carrier / division, the second
	 * channel opposite to the first (single-chip type 0) or equal to it (type 1); a space is
	 * silence. 8-bit samples are unsigned, 16-bit ones signed little-endian.
	 */
	private static byte[] render(int carrier, List<Integer> times) {
		AudioDeviceConfig config = AudioDeviceConfig.getDeviceConfig();
		long rate = config.getSampleFrequency();
		int channels = config.getChannelNumber();
		boolean wide = config.getSampleBits() != 8;
		// Integer division, so any remainder of carrier over the division factor is dropped.
		long tone = carrier / config.getDivisionFactory();
		long total = 0;
		for (int t : times) {
			total += t;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		long t0 = 0;
		for (int i = 0; i < times.size(); i++) {
			// Sample boundaries come from the running total of time, so rounding never piles up:
			// at 44100 Hz a 560 µs mark ends at sample 24, and the next one ends at 1120 µs,
			// sample 49.
			long start = t0 * rate / 1000000;
			t0 += times.get(i);
			long end = t0 * rate / 1000000;
			for (long n = start; n < end; n++) {
				// The phase restarts at each segment. With tone 11025 at 44100 Hz, n * 22050 /
				// 44100 gives 0, 0, 1, 1, so samples alternate two high and two low.
				boolean high = ((n - start) * tone * 2 / rate) % 2 == 0;
				for (int ch = 0; ch < channels; ch++) {
					// Spaces are silent. Even channels follow the square wave; odd channels invert
					// it unless singleChipType is 1.
					int level = i % 2 == 1 ? 0 : (high == (ch % 2 == 0 || singleChipType == 1) ? 1 : -1);
					if (wide) {
						// write keeps only the low 8 bits, so the value goes out low byte first:
						// -32767 becomes 01 80, and silence becomes 00 00.
						int v = level * 32767;
						out.write(v);
						out.write(v >> 8);
					} else {
						// Unsigned 8-bit audio centres at 0x80, so silence is 0x80 and the two
						// levels are 0xFF and 0x00.
						out.write(level == 0 ? 0x80 : level > 0 ? 0xFF : 0x00);
					}
				}
			}
		}
		return out.toByteArray();
	}

	/**
	 * The current state, read under the code's lock; null for a key-table or unknown code.
	 */
	public AirRemoteStatus getAirStatus(int code) {
		AirCode air = air(code);
		return air == null ? null : air.status(air.state());
	}

	/** Sets each field the status names a known value for; returns 0, or -1 for no such code. */
	public int setAirStatus(int code, AirRemoteStatus stat) {
		AirCode air = air(code);
		if (air == null || stat == null) {
			return -1;
		}
		air.set(stat);
		return 0;
	}

	/** The state the key would lead to, without moving to it. */
	public AirRemoteStatus getAirNextStatus(int protocol, int code, short key) {
		AirCode air = air(code);
		// A key outside 0x100 to 0x106 gives the current state unchanged.
		return air == null ? null : air.status(air.next(key));
	}

	/** Adds a member to the handle (a new handle for 0) and returns the handle. */
	public int addMultiCode(int handle, int protocol, int code, int type, int interval) {
		// Any handle not in the table, whether 0, freed or never issued, starts a new list, so
		// callers must keep the returned handle. Member ids aren't checked here.
		List<Member> members = multiCodes.get(handle);
		if (members == null) {
			handle = nextId();
			members = new ArrayList<Member>();
			multiCodes.put(handle, members);
		}
		Member m = new Member();
		m.protocol = protocol;
		m.code = code;
		m.type = type;
		m.interval = interval;
		synchronized (members) {
			members.add(m);
		}
		return handle;
	}

	/**
	 * Returns a copy taken under the list's lock, so callers can iterate while others add members;
	 * an unknown handle gives an empty list.
	 */
	private static List<Member> members(int handle) {
		List<Member> members = multiCodes.get(handle);
		if (members == null) {
			return new ArrayList<Member>();
		}
		synchronized (members) {
			return new ArrayList<Member>(members);
		}
	}

	/**
	 * Each member's waveform for the key in the order they were added, a member's interval (in
	 * microseconds) of silence before it; null when no member has the key.
	 */
	public byte[] processKeyMultiCode(int handle, short key) {
		byte[] wave = null;
		for (Member m : members(handle)) {
			byte[] w = processKey(m.protocol, m.code, m.type, key);
			if (w != null) {
				if (wave != null) {
					// With carrier 0 the tone is 0, and times of 0 then interval give a mark with
					// no samples followed by interval microseconds of silence.
					List<Integer> times = new ArrayList<Integer>();
					times.add(0);
					times.add(m.interval);
					wave = concat(wave, render(0, times));
				}
				wave = wave == null ? w : concat(wave, w);
			}
		}
		return wave;
	}

	/**
	 * Status reads and previews on a handle reflect only the first air-conditioner member in the
	 * order they were added.
	 */
	private static AirCode firstAir(int handle) {
		for (Member m : members(handle)) {
			if (air(m.code) != null) {
				return air(m.code);
			}
		}
		return null;
	}

	public AirRemoteStatus getAirNextStatusMulti(int handle, short key) {
		AirCode air = firstAir(handle);
		return air == null ? null : air.status(air.next(key));
	}

	public AirRemoteStatus getAirStatusMultiCode(int handle) {
		AirCode air = firstAir(handle);
		return air == null ? null : air.status(air.state());
	}

	/** Sets every air-conditioner member, so that they all move on from the same state. */
	public int setAirStatusMultiCode(int handle, AirRemoteStatus stat) {
		// Returns -1 when no member is an air-conditioner code; otherwise it returns the last
		// member's result.
		int ret = -1;
		for (Member m : members(handle)) {
			if (air(m.code) != null) {
				ret = setAirStatus(m.code, stat);
			}
		}
		return ret;
	}

	/**
	 * Only the handle goes; the members' protocol and code ids stay loaded until freed on their
	 * own.
	 */
	public void freeMultiCode(int handle) {
		multiCodes.remove(handle);
	}

	public void setSingleChipType(int type) {
		// A static field, so every waveform rendered afterwards, whichever code it belongs to,
		// uses the new channel relation.
		singleChipType = type;
	}
}
