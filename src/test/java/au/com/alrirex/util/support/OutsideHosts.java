/*
 * Starts local HTTP servers for the outside services the app calls and mounts each service's
 * handler under the path of the address the app is configured with. One LocalHttpServer is made
 * per port, so services whose addresses share a port share one server and differ only by mount
 * path. The full setup runs once per sandbox; later calls only attach the push server to the
 * current Application. The public static fields let tests reach each service's recorded state.
 */
package au.com.alrirex.util.support;

import android.content.Context;

import app.support.AppConstants;

import net.tapnail.host.LocalHttpServer;
import net.tapnail.host.booking.BookingServer;
import net.tapnail.host.dropbox.DropboxServer;
import net.tapnail.host.licence.LicenceServer;
import net.tapnail.host.mail.GmailServer;
import net.tapnail.host.push.PushServer;
import net.tapnail.host.sms.SmsServer;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;

/**
 * The host replacements of stubs/net/tapnail/host, each listening on this machine where the app's
 * settings (app.support.AppConstants: server host, Dropbox and Gmail addresses) point. Started once
 * per test sandbox.
 */
public final class OutsideHosts {

	public static DropboxServer dropbox;
	public static GmailServer gmail;
	public static SmsServer sms;
	public static BookingServer booking;
	public static LicenceServer licence;
	public static PushServer push;
	/**
	 * Keyed by port, filled by at and never cleared, so a non-empty map means setup has already
	 * run.
	 */
	private static final Map<Integer, LocalHttpServer> servers = new HashMap<>();

	public static synchronized void start() throws Exception {
		if (!servers.isEmpty()) {
			// Robolectric gives each test a new Application, so the push server is pointed at the
			// current one.
			push.attach(RuntimeEnvironment.getApplication());
			return;
		}
		Context device = RuntimeEnvironment.getApplication();
		File dropboxRoot = Files.createTempDirectory("dropbox").toFile();
		dropbox = new DropboxServer(dropboxRoot, "owner@salon.example");
		gmail = new GmailServer();
		sms = new SmsServer();
		push = new PushServer(device);
		// Takes the push server, so push has to be built first.
		booking = new BookingServer(push);
		licence = new LicenceServer();
		// each replacement listens where the app's settings point
		URI own = URI.create(AppConstants.SERVER_SCHEME + "://" + AppConstants.SERVER_HOST);
		String base = AppConstants.SERVER_BASE_PATH;
		at(own).mount(base + "sms/", sms).mount(base + "booking/", booking).mount(base + "android/", licence);
		at(URI.create(AppConstants.DROPBOX_SERVER_URL)).mount("/2/", dropbox);
		URI gmailRoot = URI.create(AppConstants.GMAIL_SERVER_URL);
		at(gmailRoot).mount(gmailRoot.getPath() + "gmail/", gmail);
		// Servers are started only after every mount is in place, so none listens with part of its
		// routes.
		for (LocalHttpServer server : servers.values()) {
			server.start();
		}
	}

	/**
	 * Returns the server already made for the address's port, or creates and records a new,
	 * unstarted one that start later starts.
	 */
	private static LocalHttpServer at(URI address) throws Exception {
		LocalHttpServer server = servers.get(address.getPort());
		if (server == null) {
			server = new LocalHttpServer(address.getPort());
			servers.put(address.getPort(), server);
		}
		return server;
	}

	private OutsideHosts() {
	}
}
