package preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.net.settings.EndpointSettings;
import app.settings.PrefsStore;
import app.wire2.MessageFactory;

import com.lanladex.platform.LanladexInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Settings survive a save, closing the store and reading it again.
 */
public class SettingsTest {

	@Test
	public void savedValuesSurviveReopening() throws Exception {
		// The program registers this in SettingsImpl before it opens the store.
		MessageFactory.register();
		File dir = Files.createTempDirectory("prefs").toFile();
		LanladexInfo info = new LanladexInfo(new String[] { "-basepath", dir.getPath() });

		PrefsStore store = new PrefsStore(dir);
		Settings settings = new Settings(store, info);
		settings.getNetworkSettings().setOutRate(20480);
		settings.getNetworkSettings().setInRate(10240);
		settings.getNetworkSettings().setBindAddress("127.0.0.1");
		settings.getPortSettings().setLocalPort(40123);
		settings.getLimitSettings().setSizeLimit(5000000L);
		settings.getGeneralSettings().setDatabaseResetRequired(true);
		EndpointSettings status = settings.getStatusServerSettings();
		status.setHost("127.0.0.1");
		status.setPort(33444);
		status.setEnabled(true);
		settings.save();
		store.close();

		PrefsStore reopened = new PrefsStore(dir);
		Settings read = new Settings(reopened, info);
		assertEquals(20480, read.getNetworkSettings().getOutRate());
		assertEquals(10240, read.getNetworkSettings().getInRate());
		assertEquals("127.0.0.1", read.getNetworkSettings().getBindAddress());
		assertEquals(40123, read.getPortSettings().getLocalPort());
		assertEquals(5000000L, read.getLimitSettings().getSizeLimit());
		assertTrue(read.getGeneralSettings().isDatabaseResetRequired());
		assertTrue(read.getStatusServerSettings().isEnabled());
		assertEquals(33444, read.getStatusServerSettings().getPort());
		assertTrue(read.isHonourLimits());
		reopened.close();
	}
}
