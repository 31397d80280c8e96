package com.rallevia.hremotelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The IR engine as the app joins it: HRemoteApp has set Remote's context, the files come from the
 * assets, and what AudioDevice writes to its AudioTrack is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteTest {
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AudioDevice.device = null;
		AudioDeviceConfig.deviceConfig = null;
		RemoteManager.manager = null;
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		audioSwitch(true);
	}

	@After
	public void tearDown() {
		new MultiRemote().SetRemoteSingleType(0);
	}

	private void audioSwitch(boolean on) {
		app.getSharedPreferences("hremote_setting", Context.MODE_PRIVATE).edit().putBoolean("audioswitch", on).commit();
	}

	/** Bytes of a waveform lasting us microseconds: 48000 frames a second of two 8-bit samples. */
	private static int len(long us) {
		return (int) (us * 48000 / 1000000) * 2;
	}

	private byte[] take() {
		byte[] b = played.toByteArray();
		played.reset();
		return b;
	}

	@Test
	public void remoteSendsKeysAndCodes() {
		TVRemote tv = new TVRemote("upd6121g", "remote_tv_231");
		assertArrayEquals(new byte[] {0x00, (byte) 0xFF, 0x10, (byte) 0xEF}, tv.getCode((short) 0x000));
		assertTrue(tv.processKey((short) 0x000));
		byte[] wave = take();
		// Leader 9000/4500, 16 ones (560/1690) and 16 zeros (560/560), stop 560, gap 40000.
		assertEquals(len(9000 + 4500 + 16 * 2250 + 16 * 1120 + 560 + 40000), wave.length);
		// The leader mark is a 19 kHz tone (38 kHz / division 2), second channel opposite.
		assertEquals((byte) 0xFF, wave[0]);
		assertEquals((byte) 0x00, wave[1]);
		int cycles = 0;
		for (int i = 0; i < len(9000); i += 2) {
			if (wave[i] == (byte) 0xFF && (i == 0 || wave[i - 2] == 0)) {
				cycles++;
			}
			assertEquals((byte) ~wave[i], wave[i + 1]);
		}
		assertEquals(9000 * 19000 / 1000000, cycles);
		assertEquals((byte) 0x80, wave[len(9000) + 2]);

		// processCode plays given bytes through the protocol alone.
		Remote protocolOnly = new Remote("upd6121g");
		assertNull(protocolOnly.getCode((short) 0x000));
		assertFalse(protocolOnly.processKey((short) 0x000));
		assertTrue(protocolOnly.processCode(tv.getCode((short) 0x000)));
		assertArrayEquals(wave, take());

		// sirc12 sends 12 bits, lsb first, without a stop mark: 0x080 is one 1 and eleven 0s.
		Remote sony = new Remote(Remote.REMOTE_TV, "remote_tv_201", "sirc12");
		assertTrue(sony.processKey((short) 0x000));
		assertEquals(len(2400 + 600 + 1800 + 11 * 1200 + 25000), take().length);

		// A key the code lacks, an unknown code file or an unknown protocol send nothing.
		assertNull(tv.getCode((short) 0x02D));
		assertFalse(tv.processKey((short) 0x02D));
		assertFalse(new TVRemote("upd6121g", "remote_none").processKey((short) 0x000));
		assertFalse(new TVRemote("none", "remote_tv_231").processKey((short) 0x000));
		assertFalse(new Remote(99, "remote_tv_231", "upd6121g").processKey((short) 0x000));
		assertEquals(0, take().length);
	}

	private static String text(AirRemoteStatus s) {
		return s.powerStatus + "/" + s.airMode + "/" + s.airTemperature + "/" + s.windySpeed + "/" + s.airSwing + "/"
				+ s.swingPosition;
	}

	@Test
	public void airConditionerKeepsItsState() {
		AirRemote ac = new AirRemote("acframe", "remote_ac_301");
		assertEquals("off/cold/25/auto/auto/auto", text(ac.getAirStatus()));
		// Preview and code bytes of the power key leave the state where it is.
		assertEquals("on/cold/25/auto/auto/auto", text(ac.getAirNextStatus((short) 0x100)));
		byte[] frame = {(byte) 0xB2, 0x4D, 0x01, 0x01, 0x09, 0x00, 0x01, 0x00, 0x0B};
		assertArrayEquals(frame, ac.getCode((short) 0x100));
		assertEquals("off/cold/25/auto/auto/auto", text(ac.getAirStatus()));
		// While off, other keys change nothing.
		assertTrue(ac.processKey((short) 0x102));
		assertEquals("off/cold/25/auto/auto/auto", text(ac.getAirStatus()));
		take();
		assertTrue(ac.processKey((short) 0x100));
		assertEquals("on/cold/25/auto/auto/auto", text(ac.getAirStatus()));
		byte[] sent = take();
		new Remote("acframe").processCode(frame);
		assertArrayEquals(sent, take());
		ac.processKey((short) 0x102);
		ac.processKey((short) 0x104);
		ac.processKey((short) 0x106);
		assertEquals("on/cold/26/low/auto/up", text(ac.getAirStatus()));
		// Temperature stops at the top of its range.
		for (int i = 0; i < 6; i++) {
			ac.processKey((short) 0x102);
		}
		assertEquals("30", ac.getAirStatus().airTemperature);

		// In fan mode the code has no temperature; unknown values are ignored.
		ac.setAirStatus(new AirRemoteStatus("on", "fan", "20", "high", "off", "hot"));
		assertEquals("on/fan//high/off/up", text(ac.getAirStatus()));
		ac.processKey((short) 0x101);
		assertEquals("on/warm/20/high/off/up", text(ac.getAirStatus()));
	}

	@Test
	public void multiRemoteRefusesAirKeysWithoutPowerOrField() {
		MultiRemote multi = new MultiRemote();
		assertEquals(0, multi.addRemote(Remote.REMOTE_AIR, "remote_ac_401", "acframe", 50000));
		assertFalse(multi.processKey((short) 0x101));
		assertTrue(multi.processKey((short) 0x100));
		assertTrue(take().length > 0);
		// remote_ac_401 has no swing position, and no temperature in fan mode.
		assertFalse(multi.processKey((short) 0x106));
		multi.setAirStatus(new AirRemoteStatus("on", "fan", "24", "low", "auto", null));
		assertFalse(multi.processKey((short) 0x102));
		assertEquals(0, take().length);
		assertTrue(multi.processKey((short) 0x104));
		assertEquals("on/fan//middle/auto/", text(multi.getAirStatus()));
	}

	@Test
	public void multiRemoteSendsEveryCodeWithTheInterval() {
		new TVRemote("upd6121g", "remote_tv_231").processKey((short) 0x004);
		byte[] first = take();
		new TVRemote("upd6121g", "remote_tv_232").processKey((short) 0x004);
		byte[] second = take();

		MultiRemote multi = new MultiRemote();
		multi.addRemote(Remote.REMOTE_TV, "remote_tv_231", "upd6121g", 50000);
		multi.addRemote(Remote.REMOTE_TV, "remote_tv_232", "upd6121g", 50000);
		assertTrue(multi.processKey((short) 0x004));
		byte[] wave = take();
		byte[] silence = new byte[len(50000)];
		Arrays.fill(silence, (byte) 0x80);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(first, 0, first.length);
		expected.write(silence, 0, silence.length);
		expected.write(second, 0, second.length);
		assertArrayEquals(expected.toByteArray(), wave);
		assertFalse(multi.processKey((short) 0x300));

		// Single-chip type 1 drives both channels alike.
		new MultiRemote().SetRemoteSingleType(1);
		multi.processKey((short) 0x004);
		wave = take();
		assertEquals((byte) 0xFF, wave[0]);
		assertEquals((byte) 0xFF, wave[1]);

		multi.release();
		assertFalse(multi.processKey((short) 0x004));
		assertEquals(0, take().length);
	}

	@Test
	public void remoteManagerSharesIdsAndQueuesKeys() {
		RemoteManager manager = RemoteManager.getInstance();
		Remote a = manager.getRemote("upd6121g", "remote_tv_231", Remote.REMOTE_TV);
		Remote b = manager.getRemote("upd6121g", "remote_tv_231", Remote.REMOTE_TV);
		assertEquals(1, manager.mapCode.size());
		assertArrayEquals(a.getCode((short) 0x002), b.getCode((short) 0x002));

		// Each air remote loads its own code and state.
		Remote ac1 = manager.getRemote("acframe", "remote_ac_302", Remote.REMOTE_AIR);
		Remote ac2 = manager.getRemote("acframe", "remote_ac_302", Remote.REMOTE_AIR);
		assertNotSame(ac1, ac2);
		ac1.processKey((short) 0x100);
		assertEquals("off", ac2.getAirStatus().powerStatus);
		take();

		manager.processKey(a, (short) 0x002);
		assertEquals(0, played.size());
		shadowOf(Looper.getMainLooper()).idle();
		byte[] queued = take();
		assertTrue(queued.length > 0);
		b.processKey((short) 0x002);
		assertArrayEquals(queued, take());

		// Releasing one remote leaves the ids that others share loaded.
		a.release();
		b.processKey((short) 0x002);
		assertArrayEquals(queued, take());
	}

	@Test
	public void audioDevicePlaysOnlyWhileSwitchedOn() {
		TVRemote tv = new TVRemote("upd6121g", "remote_tv_231");
		audioSwitch(false);
		assertTrue(tv.processKey((short) 0x000));
		assertEquals(0, take().length);
		audioSwitch(true);
		tv.processKey((short) 0x000);
		assertEquals(len(9000 + 4500 + 16 * 2250 + 16 * 1120 + 560 + 40000), take().length);
	}

	@Test
	public void audioDeviceConfigReadsTheAssetOrKeepsDefaults() {
		AudioDeviceConfig config = AudioDeviceConfig.getDeviceConfig();
		assertEquals(48000, config.getSampleFrequency());
		assertEquals(2, config.getChannelNumber());
		assertEquals(8, config.getSampleBits());
		assertEquals(2, config.getDivisionFactory());

		AudioDeviceConfig.deviceConfig = null;
		Remote.setContext(new ContextWrapper(app) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		});
		try {
			assertEquals(44100, AudioDeviceConfig.getDeviceConfig().getSampleFrequency());
		} finally {
			Remote.setContext(app);
			AudioDeviceConfig.deviceConfig = null;
		}
	}
}
