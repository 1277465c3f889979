package au.com.alrirex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import au.com.alrirex.activity.checkout.ReceiptSendActivity;
import au.com.alrirex.db.entity.Adjustment;
import au.com.alrirex.db.entity.GiftVoucherEntity;
import au.com.alrirex.db.entity.Invoice;
import net.tapnail.R;
import net.tapnail.host.printer.EpsonPrinterDevice;

/** A receipt printed from the receipt screen on the Epson ePOS and the Bluetooth printer. */
@RunWith(RobolectricTestRunner.class)
public class PrinterStandInTest {

	private Application app;
	private Invoice sale;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		sale = ReceiptBuilder.createDemoSale(app);
		AppPreferences.setReceiptSalonName1("Salon One");
	}

	/** Opens the receipt screen and waits until its printer poll has enabled the print button. */
	private ReceiptSendActivity openReceiptScreen() throws Exception {
		ReceiptSendActivity screen = Robolectric.buildActivity(ReceiptSendActivity.class,
				new Intent(app, ReceiptSendActivity.class).putExtra("payment", sale)).setup().get();
		for (int i = 0; i < 100 && !screen.findViewById(R.id.print).isEnabled(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(screen.findViewById(R.id.print).isEnabled());
		return screen;
	}

	/** An Epson printer switched on and set as the receipt printer. */
	private static EpsonPrinterDevice epsonPrinter() {
		AppPreferences.setReceiptPrinterConnectionType(0);
		AppPreferences.setReceiptPrinterModel("TM-T20");
		AppPreferences.setReceiptEposPrinterName("TM-T20");
		AppPreferences.setReceiptEposPrinterAddress("192.168.0.50");
		return EpsonPrinterDevice.connect("192.168.0.50", "TM-T20");
	}

	@Test
	public void theReceiptIsPrintedOnTheEpsonPrinterAndCut() throws Exception {
		EpsonPrinterDevice printer = epsonPrinter();

		openReceiptScreen().findViewById(R.id.print).performClick();

		List<String> printed = printer.getPrinted();
		assertEquals(2, printed.size());
		assertTrue(printed.get(0), printed.get(0).contains(app.getString(R.string.demo_menu_1)));
		assertTrue(printed.get(1).contains("cut"));
	}

	@Test
	public void aSecondPrintAndTheDrawerWorkAfterAPrint() throws Exception {
		EpsonPrinterDevice printer = epsonPrinter();
		ReceiptSendActivity screen = openReceiptScreen();
		screen.findViewById(R.id.print).performClick();
		screen.findViewById(R.id.drawer_open).performClick();
		screen.findViewById(R.id.print).performClick();

		assertEquals(1, printer.getDrawerPulses());
		assertEquals(4, printer.getPrinted().size());
	}

	@Test
	public void theReceiptIsPrintedOnThePairedBluetoothPrinter() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		final InputStream sink = shadowOf(socket).getOutputStreamSink();
		final ByteArrayOutputStream received = new ByteArrayOutputStream();
		Thread reader = new Thread(() -> {
			byte[] buf = new byte[512];
			try {
				for (int n; (n = sink.read(buf)) > 0; ) {
					synchronized (received) {
						received.write(buf, 0, n);
					}
				}
			} catch (java.io.IOException ignored) {
				// the printer was disconnected
			}
		});
		reader.setDaemon(true);
		reader.start();
		AppPreferences.setReceiptPrinterAddress("00:11:22:33:44:55");
		GiftVoucherEntity gift = new GiftVoucherEntity();
		gift.setName("Gift 30");
		Adjustment voucher = new Adjustment();
		voucher.setGiftVoucher(gift);
		voucher.setAmount(30d);    // the voucher's sale
		voucher.setTaxAmount(0d);  // and its discount
		sale.getVoucherSaleList().add(voucher);

		ReceiptSendActivity screen = openReceiptScreen();
		screen.findViewById(R.id.print).performClick();

		String text = "";
		for (int i = 0; i < 100 && !text.contains(app.getString(R.string.demo_user_1)); i++) {
			Thread.sleep(20);
			synchronized (received) {
				text = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
			}
		}
		assertTrue(text, text.contains("Salon One"));
		assertTrue(text, text.contains(app.getString(R.string.demo_user_1)));
		// goods lines print their quantity and sale, and each line its tax once (12.50 and 50 plus 10 %)
		assertTrue(text, text.contains(" * 1\t\t") && text.contains(" 13.75\r\n") && text.contains(" 55.0\r\n"));
		assertTrue(text, text.substring(text.indexOf("Gift 30")).contains("\t\t\u001d!\u0000\u001bE\u0000   30.0\r\n"));
		assertTrue(screen.isFinishing());
	}
}
